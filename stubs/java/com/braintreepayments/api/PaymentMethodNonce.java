// Stand-in for the Braintree Android SDK: a one-time payment method nonce.
package com.braintreepayments.api;

public class PaymentMethodNonce {
    private final String nonce;
    private final boolean isDefault;

    public PaymentMethodNonce(String nonce, boolean isDefault) {
        this.nonce = nonce;
        this.isDefault = isDefault;
    }

    public String getString() {
        return nonce;
    }

}
