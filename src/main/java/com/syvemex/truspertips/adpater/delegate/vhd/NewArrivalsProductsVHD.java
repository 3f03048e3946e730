/*
 * Shows a horizontal section of products, one cell per Product, in the shared horizontal section
 * layout. The delegate passes its click listener to the holder as the see-more listener. createRow
 * turns each item into a product cell through inflateProductRow.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.Product;

/**
 * A horizontal strip of new products; the see-more link runs the delegate's click listener.
 */
public class NewArrivalsProductsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new NewArrivalsProductsViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class NewArrivalsProductsViewHolder extends BasicSectionViewHolder {

        public NewArrivalsProductsViewHolder(View view) {
            super(view);
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Items that are not Product instances get null instead of a cell.
            return item instanceof Product ? inflateProductRow(parent, R.layout.layout_vhd_cell, (Product) item) : null;
        }
    }
}
