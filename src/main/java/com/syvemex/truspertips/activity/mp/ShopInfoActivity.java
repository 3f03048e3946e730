/*
 * Shows a store's profile and, for other people's stores, a follow button that updates at once.
 * initData reads the shop and whether it is the user's own, then draws the fields. onClick flips
 * the follow state locally through setFollowed and sends the matching request. If the request
 * fails, the change is undone. Every change also records the new state as the activity result.
 */
package com.syvemex.truspertips.activity.mp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.business.MPUserService;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A store's info: its picture, name, counts and description, with the follow button for other
 * people's stores (Constants.INTENT_SHOP, Constants.INTENT_LAUNCH_TYPE = the store is mine). A
 * follow change goes back to ShopProfileActivity as "follow_this" / "follow_num".
 */
public class ShopInfoActivity extends BasicActivity implements View.OnClickListener {

    private Shop shop;
    private boolean isMine;
    private TextView contentsView;
    private TextView followStoreView;
    private RequestOptions options = TaImageLoader.gettipTabOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        contentsView = findViewById(R.id.shop_info_contents);
        followStoreView = findViewById(R.id.follow_store);
    }

    @Override
    protected void initData() {
        shop = (Shop) getIntent().getSerializableExtra(Constants.INTENT_SHOP);
        // True when the store belongs to the user; the follow button is then hidden.
        isMine = getIntent().getBooleanExtra(Constants.INTENT_LAUNCH_TYPE, false);
        if (title != null) {
            title.setText(R.string.shop_info_title);
        }
        // The title is set first, so it is already in place if the page closes here.
        if (shop == null) {
            LogUtils.d(TAG, "no shop");
            finish();
            return;
        }
        String profile = shop.getImgUrl();
        if (!TextUtils.isEmpty(profile)) {
            if (!profile.startsWith("http")) {
                profile = "file://" + profile;
            }
            ImageView image = findViewById(R.id.shop_info_image);
            TaImageLoader.load2(this, profile, image, options);
        }
        ((TextView) findViewById(R.id.shop_info_name)).setText(shop.getName());
        ((TextView) findViewById(R.id.shop_info_desc)).setText(shop.getDescription());
        followStoreView.setVisibility(isMine ? View.GONE : View.VISIBLE);
        updateFollowState();
    }

    @Override
    protected void setEvent() {
        followStoreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.follow_store && shop != null) {
            // When the login check stops the tap, nothing changes and no request is sent.
            if (MuselyHelper.loginIntercept(this, view)) {
                return;
            }
            final boolean follow = !shop.isFollowed();
            BasicHttpResponseHandler handler = new BasicHttpResponseHandler(new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object ob) {
                }

                @Override
                public void onFailed(HttpResponseResult result) {
                    // The change is undone only if the shop still shows the state this tap set; if
                    // a later tap already flipped it, that later state is kept.
                    if (shop.isFollowed() == follow) {
                        setFollowed(!follow);
                    }
                }
            };
            if (follow) {
                MPUserService.getInstance().followShop(shop.getId(), handler);
            } else {
                MPUserService.getInstance().unfollowShop(shop.getId(), handler);
            }
            // The screen updates before the server answers. For example, 10 followers become 11
            // with "following" shown, and a failed request brings them back to 10.
            setFollowed(follow);
        }
    }

    /**
     * Applies the state, moves the follower count by one in the matching direction and redraws the
     * page. It sets the result on every call, so the caller gets the latest state and count when
     * this page closes.
     */
    private void setFollowed(boolean follow) {
        shop.setFollowed(follow);
        shop.setFollowerCount(shop.getFollowerCount() + (follow ? 1 : -1));
        updateFollowState();
        setResult(RESULT_OK, new Intent().putExtra("follow_this", follow)
                .putExtra("follow_num", shop.getFollowerCount()));
    }

    /**
     * Shows the shop's available product count and follower count, and labels the button from the
     * current follow state.
     */
    private void updateFollowState() {
        contentsView.setText(getString(R.string.shop_info_contents,
                shop.getCountAllAvailableProduct(), shop.getFollowerCount()));
        followStoreView.setText(shop.isFollowed() ? R.string.following : R.string.follow);
    }
}
