// Stand-in for the Braintree Android SDK (Google Pay): gets the nonce, or the error, of a Google Pay result.
package com.braintreepayments.api;

public interface GooglePayOnActivityResultCallback {
    void onResult(PaymentMethodNonce paymentMethodNonce, Exception error);
}
