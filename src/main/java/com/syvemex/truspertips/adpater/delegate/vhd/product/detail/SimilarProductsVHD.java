/*
 * Shows related products as a horizontal section. The delegate inflates the horizontal section
 * layout and passes its click listener to the holder's see-more link. The holder builds one
 * product cell per Product item in the list.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.product.detail;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;

/**
 * Products shown with the product page's product (similar, or often bought together), as a
 * horizontal strip; a tap opens a product.
 */
public class SimilarProductsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new SimilarProductsViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class SimilarProductsViewHolder extends BasicSectionViewHolder {

        public SimilarProductsViewHolder(View view) {
            super(view);
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Anything that is not a Product returns null instead of a cell.
            return item instanceof Product ? inflateProductRow(parent, R.layout.layout_vhd_cell, (Product) item) : null;
        }
    }
}
