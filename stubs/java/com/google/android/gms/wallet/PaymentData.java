// Stand-in for the Google Pay API (play-services-wallet): the result of a paid request, which the
// stand-in PaymentsClient never gives.
package com.google.android.gms.wallet;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Google Pay JSON; the token is read from paymentMethodData.tokenizationData.token.
 */
public final class PaymentData {
    static final String EXTRA_KEY = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /**
     * The payment data carried by a result intent, or null when it carries none.
     */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String json = data.getStringExtra(EXTRA_KEY);
        return json == null ? null : new PaymentData(json);
    }

    public void putIntoIntent(Intent data) {
        data.putExtra(EXTRA_KEY, json);
    }

    public PaymentMethodToken getPaymentMethodToken() {
        try {
            JSONObject tokenization = new JSONObject(json).getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData");
            String type = tokenization.optString("type");
            int tokenizationType = "DIRECT".equalsIgnoreCase(type)
                    ? WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_NETWORK_TOKEN
                    : WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY;
            return new PaymentMethodToken(tokenizationType, tokenization.optString("token"));
        } catch (JSONException e) {
            return null;
        }
    }
}
