/*
 * Builds a Google Pay client for an activity by wrapping a new Braintree client that authorizes
 * with the key BuildEnvironmentManager returns for the current settings.
 */
package com.syvemex.truspertips.utils;

import android.app.Activity;


import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.GooglePayClient;

/**
 * The Braintree Google Pay client of the current environment's key.
 */
public class BraintreeUtils {

    public static GooglePayClient createGooglePayClient(Activity activity) {
        BraintreeClient braintreeClient = new BraintreeClient(activity,
                BuildEnvironmentManager.getInstance().getBraintreeKey());
        return new GooglePayClient(braintreeClient);
    }
}
