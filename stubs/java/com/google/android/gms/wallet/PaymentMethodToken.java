// Stand-in for the Google Pay API (play-services-wallet): the gateway token inside paid payment data.
package com.google.android.gms.wallet;

public final class PaymentMethodToken {
    private final int paymentMethodTokenizationType;
    private final String token;

    public PaymentMethodToken(int paymentMethodTokenizationType, String token) {
        this.paymentMethodTokenizationType = paymentMethodTokenizationType;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
