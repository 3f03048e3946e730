// Stand-in for the Braintree Android SDK: holds the context and authorization; nothing is sent anywhere.
package com.braintreepayments.api;

import android.content.Context;

public class BraintreeClient {
    private final Context context;
    private final String authorization;

    public BraintreeClient(Context context, String authorization) {
        this.context = context;
        this.authorization = authorization;
    }

    public Context getContext() {
        return context;
    }

}
