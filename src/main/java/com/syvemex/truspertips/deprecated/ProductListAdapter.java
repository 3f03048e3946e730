/*
 * Adapts a list of products to the generic advanced adapter: every row gets a fresh
 * ProductItemView, and the base class's view holder is used with its autoSetDataInView flag
 * switched on.
 */
package com.syvemex.truspertips.deprecated;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.widget.custom.ProductItemView;

import java.util.List;

/**
 * The old shop's product grid: one ProductItemView per product.
 */
public class ProductListAdapter extends BasicAdvancedAdapter<Product> {

    public ProductListAdapter(List<Product> products) {
        super(products);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Every view type gets the same item view, so viewType is ignored here.
        return new ProductItemView(parent.getContext());
    }

    @Override
    protected BasicViewHolder<Product> onCreateBasicViewHolder(View itemView, int viewType) {
        // Keeps the holder the base class builds, switches on autoSetDataInView, and returns what
        // that call gives back.
        return super.onCreateBasicViewHolder(itemView, viewType).autoSetDataInView(true);
    }
}
