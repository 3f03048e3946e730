/*
 * Puts the special concerns layout into the section's root view. The section shows fixed content
 * and binds nothing after that.
 */
package com.syvemex.truspertips.vh;

import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;

/**
 * The special concerns section of the Rx main feed: which treatments suit which skin concerns.
 */
public class RxFeedSpecialConcernsSection extends CustomBaseViewHolder {

    public RxFeedSpecialConcernsSection(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_rx_feed_special_concerns_section);
    }
}
