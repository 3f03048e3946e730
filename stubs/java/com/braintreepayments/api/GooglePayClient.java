// Stand-in for the Braintree Android SDK (Google Pay): Google Pay is not available here, so a payment
// request reports that at once. A result intent is read as Braintree does: a nonce comes back only from
// payment data that the intent carries (which only a test's own call puts there).
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayClient {
    private final BraintreeClient braintreeClient;

    public GooglePayClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    /**
     * Reports an error at once and never looks at the activity or the request; the Braintree SDK
     * instead checks that Google Pay is ready and opens the Google Pay sheet.
     */
    public void requestPayment(FragmentActivity activity, GooglePayRequest request, GooglePayRequestPaymentCallback callback) {
        if (callback != null) {
            callback.onResult(new Exception("Google Pay is not available"));
        }
    }

    /**
     * RESULT_OK with payment data whose token holds androidPayCards[0].nonce gives that nonce;
     * a cancel or anything else gives an error.
     */
    public void onActivityResult(int resultCode, Intent data, GooglePayOnActivityResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A cancel gives a plain Exception here, where the Braintree SDK reports a
            // UserCanceledException.
            callback.onResult(null, new Exception("Google Pay was cancelled"));
            return;
        }
        PaymentData paymentData = PaymentData.getFromIntent(data);
        PaymentMethodToken token = paymentData != null ? paymentData.getPaymentMethodToken() : null;
        String nonce = null;
        if (token != null && token.getToken() != null) {
            try {
                JSONArray cards = new JSONObject(token.getToken()).getJSONArray("androidPayCards");
                nonce = cards.getJSONObject(0).optString("nonce", null);
            } catch (JSONException e) {
                nonce = null;
            }
        }
        if (nonce == null || nonce.isEmpty()) {
            callback.onResult(null, new Exception("No Google Pay payment data"));
        } else {
            callback.onResult(new PaymentMethodNonce(nonce, false), null);
        }
    }
}
