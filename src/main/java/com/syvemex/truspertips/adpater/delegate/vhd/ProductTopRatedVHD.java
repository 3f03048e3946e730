/*
 * Shows a horizontal section of top rated products, one cell per Product, in the shared horizontal
 * section layout. The delegate gives its click listener to the holder as the see-more listener.
 * createRow builds each cell with inflateProductRow.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.Product;

/**
 * A horizontal strip of top rated products; a tap opens the product.
 */
public class ProductTopRatedVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ProductTopRatedViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class ProductTopRatedViewHolder extends BasicSectionViewHolder {

        public ProductTopRatedViewHolder(View view) {
            super(view);
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Any item that is not a Product yields null rather than a cell.
            return item instanceof Product ? inflateProductRow(parent, R.layout.layout_vhd_cell, (Product) item) : null;
        }
    }
}
