// Stand-in for the Braintree Android SDK (Google Pay): told whether the payment sheet could be shown.
package com.braintreepayments.api;

public interface GooglePayRequestPaymentCallback {
    void onResult(Exception error);
}
