/*
 * Shows a product's video tips as a horizontal section. The delegate inflates the horizontal
 * section layout and passes its own click listener to the holder's see-more link. The holder turns
 * each list item into a tip cell.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.product.detail;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

/**
 * The product's editorial video tips (a list of MessageData), as a horizontal strip; a tap opens a tip.
 */
public class ProductDetailVideoVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ProductDetailVideoViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class ProductDetailVideoViewHolder extends BasicSectionViewHolder {

        public ProductDetailVideoViewHolder(View view) {
            super(view);
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Only MessageData items get a cell; any other item yields null instead of a view.
            return item instanceof MessageData ? inflateTipRow(parent, R.layout.layout_vhd_cell, (MessageData) item) : null;
        }
    }
}
