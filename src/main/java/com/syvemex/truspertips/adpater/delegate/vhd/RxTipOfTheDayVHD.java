/*
 * Shows one tip as a row with a picture, the tip's title and its author's full name, and opens the
 * tip on tap. The holder inflates the generic row layout from a Context, which also lets
 * RxTipsOfTheDayVHD construct it directly for each tip. setData fills the views and keeps the
 * MessageData for onClick.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * One Rx tip of the day: picture, title and author; a tap opens the tip.
 */
public class RxTipOfTheDayVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new SimpleRxTipViewHolder(parent.getContext());
    }

    public static class SimpleRxTipViewHolder extends BasicViewHolder<MessageData> {
        protected ImageView imageView;
        protected TextView titleView;
        protected TextView authorView;

        public SimpleRxTipViewHolder(Context context) {
            super(context, R.layout.layout_vhd_row);
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            titleView = findViewById(R.id.name);
            authorView = findViewById(R.id.desc);
            // The whole row is the click target, matched in onClick against itemView.
            view.setOnClickListener(this);
        }

        @Override
        public void setData(MessageData data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            titleView.setText(data.getTitle());
            // A tip without user data shows an empty author instead of failing.
            authorView.setText(data.getUserData() != null ? data.getUserData().getFullName() : "");
            // The picture prefers the first video's thumbnail. For example, a tip with no video
            // falls back to the first media's main URL.
            MediaIdentifier media = data.getFirstVideoMedia();
            String image = media != null ? media.getThumbnailURL() : null;
            // This fallback applies when the video thumbnail is missing or empty, and only if the
            // tip has any media at all.
            if (TextUtils.isEmpty(image) && data.getFirstMedia() != null) {
                image = data.getFirstMedia().getMainURL();
            }
            // When neither source gives a URL, nothing is loaded.
            if (!TextUtils.isEmpty(image)) {
                TaImageLoader.load2(mContext, image, imageView);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v == itemView && mData != null) {
                // The tip opens with a fixed source label, the context passed twice and 0 as the
                // last argument.
                IntentManager.Tip.view(mContext, mData, "Rx Tip of the Day", mContext, 0);
            }
        }
    }
}
