/*
 * Shows one press article per row (picture, title and source, with a bottom divider view) and
 * opens the article's URL in an external browser on tap. Unlike the layout-id delegates, the
 * holder inflates its own layout from a Context. setData fills the views from the PressArticle,
 * and onClick reads the stored mData, so a tap acts on whichever article was bound last.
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
import com.syvemex.truspertips.api.bean.PressArticle;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * One press article: its picture, title and source, with a divider under it; a tap opens the
 * article in the browser.
 */
public class MuselyPressVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // The holder is built from the parent's context and inflates its layout itself, which is
        // why this delegate overrides no layout id.
        return new MuselyPressViewHolder(parent.getContext());
    }

    public static class MuselyPressViewHolder extends BasicViewHolder<PressArticle> {
        public ImageView imageView;
        public TextView titleView;
        public TextView sourceView;
        public View bottomLine;

        public MuselyPressViewHolder(Context context) {
            super(context, R.layout.layout_musely_press_vhd);
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            titleView = findViewById(R.id.title);
            sourceView = findViewById(R.id.source);
            bottomLine = findViewById(R.id.bottom_line);
            // The whole row is the click target; onClick tells it apart by comparing the clicked
            // view against itemView.
            view.setOnClickListener(this);
        }

        @Override
        public void setData(PressArticle data) {
            super.setData(data);
            // A null article leaves all views as they were.
            if (data == null) {
                return;
            }
            titleView.setText(data.getTitle());
            sourceView.setText(data.getSource());
            // The image loader is called only for a non-empty URL.
            if (!TextUtils.isEmpty(data.getImage())) {
                TaImageLoader.load2(mContext, data.getImage(), imageView);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The URL must be non-empty before the app hands it to the browser. A tap before any
            // data is bound does nothing.
            if (v == itemView && mData != null && !TextUtils.isEmpty(mData.getUrl())) {
                IntentManager.openExternalWebBrowser(mContext, mData.getUrl());
            }
        }
    }
}
