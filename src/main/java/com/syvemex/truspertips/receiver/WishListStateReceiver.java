/*
 * Reads a wish-list change broadcast's product ids and new membership flag and passes them to
 * updateWishListState, an empty hook that subclasses override.
 */
package com.syvemex.truspertips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives "updateWishListState" (sent when products enter or leave the wish list): the product
 * ids ("products") and whether they are now in the list ("exist").
 */
public class WishListStateReceiver extends BroadcastReceiver {

    public static final String ACTION = "updateWishListState";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        List<String> productIds = intent.getStringArrayListExtra("products");
        // A missing id list becomes an empty list, so overrides never receive null and can loop
        // without a check.
        if (productIds == null) {
            productIds = new ArrayList<>();
        }
        // A missing flag reads as false, meaning the products are reported as not in the list.
        updateWishListState(productIds, intent.getBooleanExtra("exist", false));
    }

    public void updateWishListState(List<String> productIds, boolean exist) {
    }
}
