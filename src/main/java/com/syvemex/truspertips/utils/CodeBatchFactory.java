/*
 * Logs the STARTED_CHECKOUT event through the GlobalAnalytics singleton with a single HasCart
 * parameter, which records only whether a cart was passed and none of its contents.
 */
package com.syvemex.truspertips.utils;

import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events that more than one page sends the same way.
 */
public class CodeBatchFactory {

    /** The checkout of the cart has started. */
    public static void logStartedCheckout(CartObject cart) {
        Map<String, Object> params = new HashMap<>();
        params.put("HasCart", cart != null);
        GlobalAnalytics.getInstance().log("STARTED_CHECKOUT", params);
    }
}
