/*
 * Renders each MessageData in the ItemData's list as a tip cell in the horizontal section layout.
 * The cells are built by inflateTipRow, so tapping one opens that tip.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

/**
 * A horizontal strip of community tips (MessageData); the see-more link runs the delegate's click
 * listener.
 */
public class CommunityTipsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // The see-more link gets the delegate's listener and is made visible only when that
        // listener is non-null.
        return new CommunityTipsViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class CommunityTipsViewHolder extends BasicSectionViewHolder {

        public CommunityTipsViewHolder(View view) {
            super(view);
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Items of any other type give null and leave no gap in the strip.
            return item instanceof MessageData ? inflateTipRow(parent, R.layout.layout_vhd_cell, (MessageData) item) : null;
        }
    }
}
