/*
 * Reuses the header holder and layout of InspireFollowingHeaderVHD, so the row shows the
 * ItemData's title or, when that is null, its tag.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;

/**
 * A plain title row: the ItemData's title, or its tag.
 */
public class TitleVHD extends InspireFollowingHeaderVHD {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_inspire_following_header_vhd;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new InspireFollowingHeaderViewHolder(getItemView(parent));
    }
}
