/*
 * Reuses the gift products grid with a fixed config key and a fixed title, so it needs neither the
 * "product_list_name" nor the "title" argument.
 */
package com.syvemex.truspertips.fragment;

import com.syvemex.truspertips.R;

/**
 * The free gift promotion's products (a popup from the Rx feed, which passes "from" for the log):
 * the products whose ids the app config holds under FreeGiftPromotionalProducts.
 */
public class FreeGiftPromotionalProductsFragment extends GiftProductsFragment {

    @Override
    protected void initData() {
        super.initData();
        // Runs after the parent's initData, so this title replaces any "title" argument the parent
        // set.
        setTitle(getString(R.string.free_gift_promotional_title));
    }

    @Override
    protected String getListKey() {
        return "FreeGiftPromotionalProducts";
    }
}
