/*
 * Shows stores exactly as SearchStoreRecyclerAdapter does. isSearchMode is only stored for callers
 * and is never read here.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;

import com.syvemex.truspertips.model.marketplace.Shop;

import java.util.List;

/**
 * Popular stores; in search mode (isSearchMode) the list holds search results rather than the
 * popular stores.
 */
public class StoreWithProductAdapter extends SearchStoreRecyclerAdapter {

    public boolean isSearchMode;

    public StoreWithProductAdapter(Context context, List<Shop> objects) {
        super(context, objects);
    }
}
