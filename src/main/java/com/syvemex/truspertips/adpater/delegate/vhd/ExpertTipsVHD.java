/*
 * Shows expert tips as plain rows in the vertical section layout, capped by MAX_COUNTS through
 * getMaxCount. The see-more link runs the delegate's listener.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

/**
 * A titled block of up to MAX_COUNTS expert tips; the see-more link (shown when there are more)
 * runs the delegate's click listener.
 */
public class ExpertTipsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ExpertTipsViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class ExpertTipsViewHolder extends BasicSectionViewHolder {
        /**
         * Static and not final, so a change affects every holder's next bind; with 3, a list of 10
         * tips shows 3 rows.
         */
        public static int MAX_COUNTS = 3;

        public ExpertTipsViewHolder(View view) {
            super(view);
        }

        @Override
        protected int getMaxCount() {
            return MAX_COUNTS;
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Items that are not MessageData give null; they add no row but still take one of the
            // capped slots.
            return item instanceof MessageData ? inflateTipRow(parent, R.layout.layout_vhd_row, (MessageData) item) : null;
        }
    }
}
