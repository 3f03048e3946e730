/*
 * Supplies the row layout and view holder for tip items in a delegate-based list. The holder finds
 * its views once in initView. Each setData call then rebinds the title, the preview image or
 * proxied video URI, the author line and a pager of featured products from one MessageData;
 * setWrapperData unwraps an ItemData before that. The pager adapter reads the holder's
 * featuredProducts field directly, so setData refills that list and re-attaches the adapter.
 * Playback callbacks from the base holder show or hide the thumbnail over the player, and clicks
 * lead to the tip, the channel screen or the author's profile.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.tip;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderForToro;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.fragment.OnTheBallChannelFragment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.VideoProxy;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.ProductItemView;

import java.util.ArrayList;
import java.util.List;

public class OnTheBallVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new OnTheBallViewHolder(getItemView(parent));
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_on_the_ball_item;
    }

    /**
     * Keeps values derived from the last bind (thumbnail and video URLs, author, products) in
     * fields so click handlers and playback callbacks act on the current tip.
     */
    public static class OnTheBallViewHolder extends BasicViewHolderForToro<MessageData> {
        protected ImageView bannerView;
        protected ImageView imageView;
        protected TextView titleView;
        protected TextView userView;
        protected TextView timeView;
        protected ImageView avatarView;

        protected ViewPager viewPager;
        protected PagerAdapter pagerAdapter;
        protected List<Product> featuredProducts;
        protected String previewVideoUrl;
        protected String thumbImageUrl;
        protected UserData userData;
        protected View videoLayout;
        protected View featuredProductsLayout;
        public TextView seeMore;
        public TextView seeLatestEpisodeLabel;
        public View userLayout;

        public OnTheBallViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected PlayerView findSimpleExoPlayerView(View view) {
            // Stores the player in the inherited playerView field as well as returning it; the
            // lookup goes through the holder's findViewById, so the view argument is not used.
            playerView = findViewById(R.id.video);
            return playerView;
        }

        @Override
        public void initView(View view) {
            bannerView = findViewById(R.id.banner);
            videoLayout = findViewById(R.id.video_layout);
            imageView = findViewById(R.id.image);

            titleView = findViewById(R.id.title);
            userView = findViewById(R.id.user);
            timeView = findViewById(R.id.time);
            avatarView = findViewById(R.id.avatar);
            seeMore = findViewById(R.id.see_more);
            userLayout = findViewById(R.id.user_layout);
            seeLatestEpisodeLabel = findViewById(R.id.latest_label);

            // The label is the title TextView nested inside the included featured_product_label
            // view; scoping the lookup to that view picks the nested one.
            TextView featuredProductLabel = findViewById(R.id.featured_product_label).findViewById(R.id.title);
            featuredProductLabel.setText("Featured product");
            featuredProductsLayout = findViewById(R.id.featured_products);
            viewPager = findViewById(R.id.products);
            // The pager adapter below reads this field on every call rather than keeping a copy,
            // and setData clears and refills the same instance.
            featuredProducts = new ArrayList<>();

            pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return featuredProducts.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // A new product view is built for each page the pager instantiates and is
                    // removed again in destroyItem; isViewFromObject works because the page view
                    // itself is the key object.
                    ProductItemView productItemView = ProductItemView.CreateHorizontalProductItemView(container.getContext());
                    productItemView.setData(featuredProducts.get(position));
                    container.addView(productItemView);
                    return productItemView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
            viewPager.setAdapter(pagerAdapter);

            // Make the video area square, using the full screen width
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            // The cast requires videoLayout's parent to be a LinearLayout. The existing params are
            // changed in place, so on a screen 1080 px wide the area becomes 1080 by 1080.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = width;

            videoLayout.setOnClickListener(v -> {
                if (mData != null) {
                    IntentManager.Tip.view(mContext, mData, "", mContext, 0);
                }
            });

            seeMore.setOnClickListener(v -> {
                if (mData != null) {
                    Bundle bundle = new Bundle();
                    // The whole tip goes to the channel fragment as a Serializable extra under
                    // Constants.INTENT_TIP.
                    bundle.putSerializable(Constants.INTENT_TIP, (MessageData) mData);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), OnTheBallChannelFragment.class, bundle, 0);
                }
            });

            userLayout.setOnClickListener(v -> {
                // The author line doubles as a shortcut: while See more is visible it opens the
                // channel screen, otherwise it opens the author's profile through goProfilePage.
                if (seeMore.getVisibility() == View.VISIBLE) {
                    seeMore.performClick();
                } else {
                    goProfilePage();
                }
            });

            bannerView.setOnClickListener(v -> {
                // The banner reacts only while See more is visible; otherwise taps on it do
                // nothing.
                if (seeMore.getVisibility()==View.VISIBLE){
                    seeMore.performClick();
                }
            });
        }

        @Override
        public void setWrapperData(Object data, int position) {
            // Only an ItemData wrapping a MessageData is unwrapped here; anything else, including
            // an ItemData with null data, goes to the base implementation.
            if (data instanceof ItemData && ((ItemData) data).data instanceof MessageData) {
                MessageData messageData = (MessageData) ((ItemData) data).data;
                setData(messageData, position);
            } else {
                super.setWrapperData(data, position);
            }
        }

        @Override
        public void setData(MessageData notification) {
            super.setData(notification);
            // Hidden first so a recycled row never shows the previous tip's products; it is shown
            // again below only if this tip has products. With a null notification this is the only
            // change, and the other views keep their old content.
            featuredProductsLayout.setVisibility(View.GONE);
            if (notification != null) {
                titleView.setText(notification.getTitle());

                MediaIdentifier mediaIdentifier = notification.getFirstVideoMedia();
                // A video tip needs both the flag and a first video media entry; a flagged tip
                // without one falls through to the image branch.
                if (notification.isVTip() && mediaIdentifier != null) {
                    thumbImageUrl = mediaIdentifier.getThumbnailURL();
                    previewVideoUrl = mediaIdentifier.getLargeURL();
                    try {
                        // The player gets a URI from VideoProxy for the large URL rather than that
                        // URL itself. Any exception is swallowed, leaving mediaUri with its
                        // previous value.
                        mediaUri = Uri.parse(VideoProxy.getProxyUrl(mContext, previewVideoUrl));
                    } catch (Exception e) {
                    }
                } else {
                    // Reset so a tip without a usable image does not reuse the thumbnail of the
                    // row's previous tip.
                    thumbImageUrl = null;
                    List<MediaIdentifier> mediaIdentifiers = notification.getMediaIdentifierList();
                    if (mediaIdentifiers != null) {
                        // Use the first media entry with a valid URL as the thumbnail
                        for (MediaIdentifier mediaIdentifier1 : mediaIdentifiers) {
                            // Null entries and entries whose main URL fails URLUtil.isValidUrl are
                            // skipped: for [null, entry with a malformed URL, entry with an http
                            // URL], the third entry wins.
                            if (mediaIdentifier1 != null && URLUtil.isValidUrl(mediaIdentifier1.getMainURL())) {
                                thumbImageUrl = mediaIdentifier1.getMainURL();
                                break;
                            }
                        }
                    }
                }

                // With no thumbnail the image is cleared and the view's visibility is left as it was.
                if (!TextUtils.isEmpty(thumbImageUrl)) {
                    TaImageLoader.load(mContext, thumbImageUrl, imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    // Both the loader and the drawable are cleared so no image from an earlier
                    // bind stays on the recycled view.
                    TaImageLoader.clear(mContext, imageView);
                    imageView.setImageDrawable(null);
                }

                // Kept in a field because goProfilePage reads it later on click.
                userData = notification.getUserData();

                if (userData != null) {
                    userLayout.setVisibility(View.VISIBLE);
                    userView.setText(userData.getFullName());
                    MediaIdentifier ui = userData.getMediaIdentifier();
                    if (ui != null) {
                        TaImageLoader.load2(avatarView.getContext(), ui.getCover(1), avatarView, TaImageLoader.getHeaderOptions());
                    }
                    // The " · " prefix joins the creation time, as rendered by
                    // TrusperUtils.countDate, onto the author's line.
                    timeView.setText(new StringBuilder().append(" · ").append(TrusperUtils.countDate(notification.getCreatedTime())).toString());
                } else {
                    userLayout.setVisibility(View.GONE);
                }
                List<Product> products = notification.getAllMPProducts();
                // Cleared before refilling so the pager never holds products from an earlier bind;
                // a null or empty product list leaves it empty.
                featuredProducts.clear();
                if (products != null && products.size() > 0) {
                    featuredProducts.addAll(products);
                }
                if (!featuredProducts.isEmpty()) {
                    // Setting the adapter again makes the ViewPager drop its current pages and
                    // rebuild them from the refilled list, since the adapter is never notified of
                    // the change.
                    viewPager.setAdapter(pagerAdapter);
                    featuredProductsLayout.setVisibility(View.VISIBLE);
                } else {
                    featuredProductsLayout.setVisibility(View.GONE);
                }
            }
        }

        protected void goProfilePage() {
            if (userData != null) {
                // Uses the author from the most recent setData; with no author the click does
                // nothing.
                IntentManager.User.viewUserProfile(mContext, userData.getUserId());
            }
        }

        @Override
        public void onBuffering() {
            super.onBuffering();
            // The thumbnail covers the player while it buffers.
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlaying() {
            super.onPlaying();
            // Once playback is running or paused, the thumbnail is removed and sound is muted
            // through hideVideoThumbImage.
            hideVideoThumbImage();
        }

        @Override
        public void onPaused() {
            super.onPaused();
            hideVideoThumbImage();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
        }

        protected void hideVideoThumbImage() {
            // mute() comes from the base holder, so every call here both mutes playback and hides
            // the thumbnail.
            mute();
            imageView.setVisibility(View.GONE);
        }
    }
}
