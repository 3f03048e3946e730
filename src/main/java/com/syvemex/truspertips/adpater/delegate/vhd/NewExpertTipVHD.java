/*
 * Builds a list row for an expert tip and a small product card. The delegate inflates
 * item_expert_tip_new and wraps it in an ExpertTipViewHolder, which binds a MessageData to a
 * title, author, occupation tag, counters and either a still thumbnail or a playable video.
 * Binding enters through setWrapperData, which unwraps an ItemData, then runs setData, which sets
 * mediaUri for video tips or picks the first valid image URL for the others. The holder's playback
 * callbacks then switch the thumbnail: it shows while buffering and is hidden, with the player
 * muted, once the video plays or pauses. SimpleFeatureProduct is a separate view that shows a
 * Product's image, name and shop, and opens its details on tap.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderForToro;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.BasicDataView;

import java.util.List;

/**
 * Pairs the tip layout with its holder; each row it creates gets a new ExpertTipViewHolder built
 * on the inflated view.
 */
public class NewExpertTipVHD extends SimpleVHDelegate {
    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_expert_tip_new;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ExpertTipViewHolder(getItemView(parent));
    }

    /**
     * mData and mediaUri are base-class fields; setData fills them, and mediaUri is set to the
     * video to play, or null for an image tip.
     */
    public static class ExpertTipViewHolder extends BasicViewHolderForToro<MessageData> {
        protected View container;
        protected ImageView imageView;
        protected TextView titleView;
        protected TextView usernameView;
        protected TextView expertTagView;
        protected View separatorLine;
        protected TextView likeView;
        protected TextView commentView;
        protected TextView shareView;

        /**
         * These hold the media URLs of the currently bound tip; a tip with no valid URL shows no
         * thumbnail.
         */
        protected String thumbImageUrl;
        protected String previewVideoUrl;

        public ExpertTipViewHolder(View view) {
            super(view);
        }

        /**
         * Gives the base class the row's PlayerView, found by the video id.
         */
        @Override
        protected PlayerView findSimpleExoPlayerView(View view) {
            return (PlayerView) view.findViewById(R.id.video);
        }

        @Override
        public void initView(View view) {
            container = findViewById(R.id.container);
            imageView = (ImageView) findViewById(R.id.image);
            titleView = (TextView) findViewById(R.id.title);
            usernameView = (TextView) findViewById(R.id.username);
            // A TextView applies its input filters on each setText, so the author name set during
            // binding passes through the emoji filter.
            usernameView.setFilters(new InputFilter[]{new EmojiFilter()});
            expertTagView = (TextView) findViewById(R.id.expert_tag);
            separatorLine = findViewById(R.id.separator);
            likeView = (TextView) findViewById(R.id.like);
            commentView = (TextView) findViewById(R.id.comment);
            shareView = (TextView) findViewById(R.id.share);
            // Row taps go to onClick; the title is passed to delegateClick together with the
            // container, which ties it to the row's click handling.
            container.setOnClickListener(this);
            TrusperUtils.delegateClick(titleView, container);
            // The author comes from the view's tag, which setData sets; after a bind with no user
            // the tag is null, so the tap does nothing.
            usernameView.setOnClickListener(v -> {
                if (v.getTag() instanceof UserData) {
                    UserData userData = (UserData) v.getTag();
                    long authorId = userData.getUserId();
                    IntentManager.User.viewUserProfile(mContext, authorId);
                }
            });
            TrusperUtils.delegateClick(expertTagView, usernameView);
        }

        @Override
        public void onClick(View v) {
            // The base class handles the click first; only a container tap with a bound tip opens
            // the tip screen.
            super.onClick(v);
            if (v == container) {
                MessageData messageData = mData;
                if (messageData != null) {
                    IntentManager.Tip.view(mContext, messageData, "", mContext, 0);
                }
            }
        }

        @Override
        public void setWrapperData(Object data, int tag) {
            // The data field of an ItemData wrapper must hold a MessageData, or the cast throws;
            // data that is not wrapped goes to the base class.
            if (data instanceof ItemData) {
                ItemData itemData = (ItemData) data;
                setData((MessageData) itemData.data, tag);
            } else {
                super.setWrapperData(data, tag);
            }
        }

        @Override
        public void setData(MessageData messageData) {
            super.setData(messageData);

            // A null tip skips all of the binding below, so the row keeps whatever the previous
            // tip showed.
            if (messageData != null) {
                this.mData = messageData;

                titleView.setText(messageData.getTitle());
                // mediaUri is reset at the start of each bind, so a recycled row never keeps the
                // previous tip's video.
                mediaUri = null;
                MediaIdentifier videoInfo = messageData.getFirstVideoMedia();
                // Video branch: the first video media gives the thumbnail, and the main URL is
                // played only when it ends in .mp4. For example, a main URL ending in .m3u8 falls
                // back to getLargeURL().
                if (messageData.isVTip() && videoInfo != null) {
                    thumbImageUrl = videoInfo.getThumbnailURL();
                    previewVideoUrl = videoInfo.getMainURL();
                    if (!TextUtils.isEmpty(previewVideoUrl) && previewVideoUrl.endsWith(".mp4")) {

                    } else {
                        previewVideoUrl = videoInfo.getLargeURL();
                    }
                    // If parsing throws, mediaUri stays null from the reset above.
                    try {
                        Uri uri = Uri.parse(previewVideoUrl);
                        mediaUri = uri;
                    } catch (Exception e) {
                    }
                } else {
                    // Image branch: no video is played, and the thumbnail is the first non-null
                    // media whose main URL passes URLUtil.isValidUrl. With a null entry followed
                    // by a valid https URL, the second is used; with no list or no valid URL,
                    // thumbImageUrl stays null.
                    mediaUri = null;
                    thumbImageUrl = null;
                    List<MediaIdentifier> mediaIdentifierList = messageData.getMediaIdentifierList();
                    if (mediaIdentifierList != null) {
                        for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                            if (mediaIdentifier != null && URLUtil.isValidUrl(mediaIdentifier.getMainURL())) {
                                thumbImageUrl = mediaIdentifier.getMainURL();
                                break;
                            }
                        }
                    }

                    // The image is forced visible because an earlier video bind on this recycled
                    // row may have hidden it in hideVideoThumbImage.
                    imageView.setVisibility(View.VISIBLE);
                }
                // An empty URL clears the drawable, so the row shows no stale picture.
                if (!TextUtils.isEmpty(thumbImageUrl)) {
                    TaImageLoader.load(mContext, thumbImageUrl, imageView, ImageView.ScaleType.CENTER_CROP);
                } else {
                    imageView.setImageDrawable(null);
                }

                UserData userData = messageData.getUserData();
                if (userData != null) {
                    usernameView.setText(userData.getFullName());
                    usernameView.setTag(userData);

                    String occupationName = userData.getOccupation();
                    // An empty occupation falls back to a fixed label.
                    if (TextUtils.isEmpty(occupationName)) {
                        occupationName = "Community Editors";
                    }
                    expertTagView.setText(occupationName);
                } else {
                    // With no user the texts and the tag are cleared, which also turns off the
                    // profile tap.
                    usernameView.setText("");
                    usernameView.setTag(null);
                    expertTagView.setText("");
                }

                // Each counter is formatted with numConvert and shown only when positive; zero or
                // a negative value hides it.
                if (messageData.getFavoredNumber() > 0) {
                    likeView.setText(TrusperUtils.numConvert(messageData.getFavoredNumber()));
                    likeView.setVisibility(View.VISIBLE);
                } else {
                    likeView.setVisibility(View.GONE);
                }
                if (messageData.getCommentsNumber() > 0) {
                    commentView.setText(TrusperUtils.numConvert(messageData.getCommentsNumber()));
                    commentView.setVisibility(View.VISIBLE);
                } else {
                    commentView.setVisibility(View.GONE);
                }
                if (messageData.getSharedNumber() > 0) {
                    shareView.setText(TrusperUtils.numConvert(messageData.getSharedNumber()));
                    shareView.setVisibility(View.VISIBLE);
                } else {
                    shareView.setVisibility(View.GONE);
                }

                // This must run after the three counters because it reads their visibility: the
                // separator shows if at least one counter is visible and is removed when all three
                // are hidden.
                if (likeView.getVisibility() == View.VISIBLE || commentView.getVisibility() == View.VISIBLE || shareView.getVisibility() == View.VISIBLE) {
                    separatorLine.setVisibility(View.VISIBLE);
                } else {
                    separatorLine.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onBuffering() {
            super.onBuffering();

            // While buffering, the still image is shown over the player.
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlaying() {
            super.onPlaying();
            // Once playback starts or pauses, the thumbnail is hidden so the video frame is
            // visible.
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

        /**
         * Mutes the player and hides the still image; because it runs on both play and pause,
         * inline video plays silently.
         */
        protected void hideVideoThumbImage() {
            mute();
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * A standalone view rather than a list row: the constructor sets its layout, initView wires
     * the root tap, and bindData fills it from a Product.
     */
    public static class SimpleFeatureProduct extends BasicDataView<Product> {
        protected ImageView imageView;
        protected TextView nameView;
        protected TextView byView;

        public SimpleFeatureProduct(Context context) {
            this(context, null);
        }

        public SimpleFeatureProduct(Context context, AttributeSet attrs) {
            super(context, attrs);

            setRootView(R.layout.layout_item_simple_featured_product);
        }

        @Override
        protected void initView() {
            imageView = (ImageView) findViewById(R.id.image);
            nameView = (TextView) findViewById(R.id.name);
            byView = (TextView) findViewById(R.id.by);

            mRootView.setOnClickListener(this);
        }

        @Override
        protected void bindData(Product data) {
            // A null product leaves the view unchanged.
            if (data != null) {
                TaImageLoader.load2(mContext, data.getImg(), imageView);
                nameView.setText(data.getName());
                byView.setText("By " + data.getShopName());
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the details for the bound product; taps made before any product is bound are
            // ignored.
            if (mData != null) {
                IntentManager.Product.openProductDetailsOrSampleBox(mContext, 0, mData, null);
            }
        }
    }
}
