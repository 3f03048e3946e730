/*
 * Shows a muse's tips as picture-and-title cells and opens a tip when its cell is tapped. The
 * adapter inflates the cell layout, and SimpleTipViewHolder finds its image and title views once.
 * On each setData the holder binds the title and picture, and on a tap it uses the item it last
 * bound.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * A muse's tips as small cells (picture and title); a tap opens the tip.
 */
public class MuseSimpleTipAdapter extends BasicAdvancedAdapter<MessageData> {

    public MuseSimpleTipAdapter(Context context, List<MessageData> objects) {
        super(context, objects);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vhd_cell, parent, false);
    }

    @Override
    protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View view) {
        return new SimpleTipViewHolder(view);
    }

    public static class SimpleTipViewHolder extends BasicViewHolder<MessageData> {
        protected ImageView imageView;
        protected TextView titleView;

        public SimpleTipViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            titleView = findViewById(R.id.name);
            // The holder is its own click listener, so onClick below receives taps on the whole
            // cell.
            view.setOnClickListener(this);
        }

        @Override
        public void setData(MessageData data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            titleView.setText(data.getTitle());
            // The picture is the first video's thumbnail, else the first media's main URL, else
            // none. For example, a video with an empty thumbnail and a first media whose main URL
            // is a.jpg loads a.jpg.
            MediaIdentifier media = data.getFirstVideoMedia();
            String image = media != null ? media.getThumbnailURL() : null;
            if (TextUtils.isEmpty(image) && data.getFirstMedia() != null) {
                image = data.getFirstMedia().getMainURL();
            }
            // With no URL, nothing is loaded into the image view.
            if (!TextUtils.isEmpty(image)) {
                TaImageLoader.load2(mContext, image, imageView);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // super.onClick runs for every view. Only a tap on the cell itself, with data bound,
            // opens the tip.
            if (v == itemView && mData != null) {
                IntentManager.Tip.view(mContext, mData, fromText, mContext, 0);
            }
        }
    }
}
