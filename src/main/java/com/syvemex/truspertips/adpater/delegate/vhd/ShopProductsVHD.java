/*
 * Shows a horizontal section of shop products with a configurable cap on how many cells appear.
 * The cap is set on the delegate through the chainable setMaxCounts and copied into each holder as
 * it is created, where getMaxCount reports it. createRow builds a product cell for each Product.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.Product;

/**
 * A horizontal strip of shop products; the see-more link runs the delegate's click listener.
 */
public class ShopProductsVHD extends SimpleVHDelegate {

    /**
     * The cap stays 0 until setMaxCounts is called.
     */
    protected int maxCounts;

    /**
     * At most this many products are shown; 0 shows all.
     */
    public ShopProductsVHD setMaxCounts(int maxCounts) {
        this.maxCounts = maxCounts;
        return this;
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        ShopProductsViewHolder holder = new ShopProductsViewHolder(getItemView(parent));
        // The cap is copied when the holder is created, so a later setMaxCounts call affects only
        // holders created after it.
        holder.maxCounts = maxCounts;
        return holder.setSeeMoreListener(onClickListener);
    }

    public static class ShopProductsViewHolder extends BasicSectionViewHolder {
        protected int maxCounts;

        public ShopProductsViewHolder(View view) {
            super(view);
        }

        @Override
        protected int getMaxCount() {
            return maxCounts;
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Items that are not a Product give null.
            return item instanceof Product ? inflateProductRow(parent, R.layout.layout_vhd_cell, (Product) item) : null;
        }
    }
}
