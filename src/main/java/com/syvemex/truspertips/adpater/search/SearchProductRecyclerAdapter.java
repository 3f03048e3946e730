/*
 * Reuses ProductAdapter unchanged for search results, passing the context and the list straight
 * through.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;

import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.model.marketplace.Product;

import java.util.List;

/**
 * Products found by a search, shown like the shop's product grid.
 */
public class SearchProductRecyclerAdapter extends ProductAdapter {

    public SearchProductRecyclerAdapter(Context context, List<Product> objects) {
        super(context, objects);
    }
}
