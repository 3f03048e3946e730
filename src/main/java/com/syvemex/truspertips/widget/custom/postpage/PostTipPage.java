/*
 * Fills a post preview card with a tip's title, author line and one picture, and opens the tip
 * when the card is tapped. initView finds the three views in the layout the constructors set as
 * root. bindData writes a MessageData into them and ignores any other type. onRootViewClick reads
 * a MessageData back from the root view's tag.
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

public class PostTipPage extends PostPageView {

    ImageView tipImageView;
    TextView tipTitleView;
    TextView userNameView;


    public PostTipPage(Context context) {
        super(context);
        setRootView(R.layout.layout_post_tip_page);
    }

    public PostTipPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_post_tip_page);
    }

    @Override
    protected void initView() {
        tipImageView = findViewById(R.id.tip_image);
        tipTitleView = findViewById(R.id.tip_title);
        userNameView = findViewById(R.id.user_name);
    }

    @Override
    protected void bindData(Object o) {
        if (o instanceof MessageData) {
            MessageData messageData = (MessageData) o;

            tipTitleView.setText(messageData.getTitle());
            UserData userData = messageData.getUserData();
            if (userData != null) {
                userNameView.setText("By " + userData.getFullName());
            }

            List<MediaIdentifier> medias = messageData.getMediaIdentifierList();

            // The loop leaves imageUrl as the main URL of the first media item whose main URL is
            // non-empty; for items A (main URL "") and B (main URL "x") it sets "" on A, then "x"
            // on B, and stops at the next check.
            String imageUrl = null;
            if (medias != null && medias.size() > 0) {
                for (MediaIdentifier item : medias) {

                    if (!TextUtils.isEmpty(imageUrl))
                        break;

                    imageUrl = item.getMainURL();

                    if (item.getMediaIdentifierList() == null || item.getMediaIdentifierList().size() <= 0)
                        continue;

                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = item.getMainURL();
                    } else {
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                if (!imageUrl.startsWith("http")) {
                    imageUrl = "file://" + imageUrl;
                }
                TaImageLoader.load2(tipImageView.getContext(), imageUrl, tipImageView, TaImageLoader.getIntersOptions());
            } else {
                // With no usable URL the card shows a bundled text-only graphic, cropped to fill
                // the view.
                tipImageView.setImageBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.text_only_graphic));
                tipImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    @Override
    protected void onRootViewClick() {
        // Acts only when the tag holds a MessageData; with any other tag the tap does nothing.
        if (mRootView.getTag() instanceof MessageData) {
            IntentManager.Tip.view(mContext, (MessageData) mRootView.getTag(), "",
                    mContext, null);
        }
    }
}
