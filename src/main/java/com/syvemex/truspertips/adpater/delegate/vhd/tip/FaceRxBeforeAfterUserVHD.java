/*
 * Shows one user's before/after tip. The delegate inflates the dedicated layout, and the holder
 * binds a MessageData, writing the author's full name and the tip's title. initView first calls
 * BasicSectionViewHolder.fillIfEmpty with the same layout, and only then looks up the transform
 * image, name and title views. A tap on the whole row opens the tip through IntentManager.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.tip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.TransformImageView;

/**
 * A FaceRx user's before/after story, taken from one of her tips: her name, the tip's title and a
 * picture that turns from before to after as the page scrolls. A tap opens the tip.
 */
public class FaceRxBeforeAfterUserVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_face_rx_before_after_user_vhd;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new FaceRxBeforeAfterUserViewHolder(getItemView(parent));
    }

    public static class FaceRxBeforeAfterUserViewHolder extends BasicViewHolder<MessageData> {
        public TransformImageView transformImageView;
        public TextView nameView;
        public TextView titleView;

        public FaceRxBeforeAfterUserViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            BasicSectionViewHolder.fillIfEmpty(view, R.layout.layout_face_rx_before_after_user_vhd);
            transformImageView = findViewById(R.id.transform_image);
            nameView = findViewById(R.id.name);
            titleView = findViewById(R.id.title);
            view.setOnClickListener(this);
        }

        @Override
        public void setData(MessageData data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            // The name and title views are null-checked, so a layout lacking either one still
            // binds. A tip with no user data shows an empty name rather than leaving the old one.
            if (nameView != null) {
                nameView.setText(data.getUserData() != null ? data.getUserData().getFullName() : "");
            }
            if (titleView != null) {
                titleView.setText(data.getTitle());
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Only a tap on the row itself opens the tip, and only once a tip is bound; a fixed
            // label string is passed along with it.
            if (v == itemView && mData != null) {
                IntentManager.Tip.view(mContext, mData, "FaceRx Before After", mContext, 0);
            }
        }
    }
}
