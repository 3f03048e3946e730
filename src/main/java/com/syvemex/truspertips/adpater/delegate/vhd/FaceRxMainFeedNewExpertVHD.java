/*
 * Binds a FaceRxMainFeedExpert into three different expert layouts, each with its own holder
 * class. The three are a compact card with a review label and an HTML-formatted title, a fuller
 * profile with education, a muse line and a bio link, and a dermatologist item whose "View Bio"
 * link opens the bio. All three pick the avatar the same way: a non-empty image URL is loaded
 * through TaImageLoader.load2s, otherwise a non-empty icon goes to
 * TrusperUtils.setImageViewByUrlOrId. Where the bio field is used, it is treated as a web address
 * and opened in an external browser. The compact card is what the product feed's doctor pager
 * creates for each page.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.config.FaceRxMainFeedExpert;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * FaceRx新版首页专家信息
 */

public class FaceRxMainFeedNewExpertVHD extends SimpleVHDelegate {
    public static class FaceRxMainFeedNewExpertViewHolder extends BasicViewHolder<FaceRxMainFeedExpert> {
        public ImageView avatarView;
        public TextView nameView;
        public TextView bioView;
        public TextView reviewLabel;
        public TextView titleView;

        public FaceRxMainFeedNewExpertViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_feed_new_expert);
        }

        public FaceRxMainFeedNewExpertViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            avatarView = findViewById(R.id.avatar);
            reviewLabel = findViewById(R.id.review);
            nameView = findViewById(R.id.name);
            bioView = findViewById(R.id.bio);
            // The underline is set on the paint once during setup, so it holds across every later
            // bind.
            bioView.getPaint().setUnderlineText(true);
            titleView = findViewById(R.id.title);
        }

        @Override
        public void setData(FaceRxMainFeedExpert expert) {
            super.setData(expert);

            if (expert != null) {
                nameView.setText(expert.name);
                // Set without an emptiness check, so a null review leaves the label empty but
                // still visible.
                reviewLabel.setText(expert.review);

                // When both image and icon are empty, the avatar is left untouched and keeps any
                // picture from an earlier bind.
                if (!TextUtils.isEmpty(expert.image)) {
                    TaImageLoader.load2s(mContext, expert.image, avatarView);
                } else if (!TextUtils.isEmpty(expert.icon)) {
                    TrusperUtils.setImageViewByUrlOrId(avatarView, expert.icon);
                }

                if (!TextUtils.isEmpty(expert.title)) {
                    // The title may carry HTML markup, which Html.fromHtml turns into styled text;
                    // the other two holders set their titles as plain text.
                    titleView.setText(Html.fromHtml(expert.title));
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        }
    }


    public static class FaceRxExpertViewHolder extends BasicViewHolder<FaceRxMainFeedExpert> {
        public ImageView avatarView;
        public TextView nameView;
        public TextView bioView;
        public TextView titleView;
        public TextView educationView;
        public TextView museTitleView;

        public FaceRxExpertViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_feed_face_rx_expert);
        }

        public FaceRxExpertViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            avatarView = findViewById(R.id.avatar);
            nameView = findViewById(R.id.name);
            bioView = findViewById(R.id.bio);
            bioView.getPaint().setUnderlineText(true);
            titleView = findViewById(R.id.title);
            educationView = findViewById(R.id.education);
            museTitleView = findViewById(R.id.muse_title);
        }

        @Override
        public void setData(FaceRxMainFeedExpert expert) {
            super.setData(expert);

            if (expert != null) {
                nameView.setText(expert.name);
                titleView.setText(expert.title);

                if (!TextUtils.isEmpty(expert.education)) {
                    educationView.setText(expert.education);
                    educationView.setVisibility(View.VISIBLE);
                } else {
                    educationView.setVisibility(View.GONE);
                }

                // The muse line is shown only when the expert has a muse value, and hidden again
                // on rebinds without one.
                if (!TextUtils.isEmpty(expert.muse)) {
                    museTitleView.setText(expert.muse);
                    museTitleView.setVisibility(View.VISIBLE);
                } else {
                    museTitleView.setVisibility(View.GONE);
                }

                // Bio is a link here: the view shows only when one exists, and the click listener
                // is replaced on each bind so it captures the expert just bound.
                if (!TextUtils.isEmpty(expert.bio)) {
                    bioView.setVisibility(View.VISIBLE);
                    bioView.setOnClickListener((_view) -> {
                        IntentManager.openExternalWebBrowser(mContext, expert.bio);
                    });
                } else {
                    bioView.setVisibility(View.GONE);
                }

                // Same avatar fallback as the compact card: image URL first, then icon; with
                // neither, the previous avatar remains.
                if (!TextUtils.isEmpty(expert.image)) {
                    TaImageLoader.load2s(mContext, expert.image, avatarView);
                } else if (!TextUtils.isEmpty(expert.icon)) {
                    TrusperUtils.setImageViewByUrlOrId(avatarView, expert.icon);
                }
            }
        }
    }

    /**
     * 带点击效果
     */
    public static class FaceRxDermatologistItemViewHolder extends BasicViewHolder<FaceRxMainFeedExpert> {
        public ImageView avatarView;
        public TextView nameView;
        public TextView titleView;
        public TextView educationView;
        public TextView linkView;

        @Deprecated
        public View separator;
        @Deprecated
        public TextView descView;


        /**
         * Uses the layout with the optional link view; the click handling for that link is set up
         * once in initView.
         */
        public FaceRxDermatologistItemViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_feed_3_dermatologist);
        }

        public FaceRxDermatologistItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            avatarView = findViewById(R.id.avatar);
            nameView = findViewById(R.id.name);
            titleView = findViewById(R.id.title);
            educationView = findViewById(R.id.education);
            separator = findViewById(R.id.separator);
            descView = findViewById(R.id.desc);

            linkView = findViewById(R.id.link);

            // The link view is optional: a layout without R.id.link skips all link handling, both
            // here and in setData.
            if (linkView != null) {
                linkView.getPaint().setUnderlineText(true);
                linkView.setText("View Bio");
                // Registered once, this listener reads mData at click time instead of capturing an
                // expert, so it acts on the expert bound most recently and does nothing when that
                // expert has no bio.
                linkView.setOnClickListener((_view) -> {
                    if (mData != null && !TextUtils.isEmpty(mData.bio)) {
                        IntentManager.openExternalWebBrowser(getContext(), mData.bio);
                    }
                });
            }
        }

        @Override
        public void setData(FaceRxMainFeedExpert expert) {
            super.setData(expert);

            if (expert != null) {
                nameView.setText(expert.name);
                titleView.setText(expert.title);

                if (!TextUtils.isEmpty(expert.education)) {
                    educationView.setText(expert.education);
                    educationView.setVisibility(View.VISIBLE);
                } else {
                    educationView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(expert.image)) {
                    TaImageLoader.load2s(mContext, expert.image, avatarView);
                } else if (!TextUtils.isEmpty(expert.icon)) {
                    TrusperUtils.setImageViewByUrlOrId(avatarView, expert.icon);
                }

                if (linkView != null) {
                    // Hiding the link when bio is empty matches the listener's own check, so the
                    // link only shows when there is an address to open.
                    if (!TextUtils.isEmpty(expert.bio)) {
                        linkView.setVisibility(View.VISIBLE);
                    } else {
                        linkView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Hides description and separator together; unlike linkView, these two are not
         * null-checked, so the inflated layout must contain both.
         */
        public void hideDesc() {
            descView.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
    }
}
