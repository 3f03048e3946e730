/*
 * Keeps one shared instance that reads and changes the user's saved card through
 * BasicApi.sendMarket. Every call maps the reply's data part to a PaymentMethod, so the handler
 * always receives the card as it stands after the call.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.manage.user.BasicApi;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;

/**
 * Blocking teashop requests for the user's saved card (kept at Stripe by the server).
 */
public class StripeApi extends BasicApi {

    /**
     * Created lazily under the class lock.
     */
    private static StripeApi instance;

    public static StripeApi getInstance() {
        synchronized (StripeApi.class) {
            if (instance == null) instance = new StripeApi();
        }
        return instance;
    }

    /**
     * onSuccess gets the saved card as PaymentMethod.
     */
    public void getRetrieve(HttpResponseHandler handler) {
        // GET with no body or query.
        sendMarket("GET", MarketplaceApi.STRIPE_RETRIEVE, null, JSON, handler, objectParser(PaymentMethod.class));
    }

    public void updateBillingAddress(String json, HttpResponseHandler handler) {
        // json is sent as the PUT body, and the updated card comes back.
        sendMarket("PUT", MarketplaceApi.STRIPE_BILLING_ADDRESS, json, JSON, handler, objectParser(PaymentMethod.class));
    }

    /**
     * params is "token=&lt;card token&gt;".
     */
    public void updateCreditCard(String params, HttpResponseHandler handler) {
        // Sent as a form-encoded PUT, unlike the JSON billing call.
        sendMarket("PUT", MarketplaceApi.STRIPE_UPDATE_CARD, params, "application/x-www-form-urlencoded", handler, objectParser(PaymentMethod.class));
    }

    public void saveCreditCard(String params, HttpResponseHandler handler) {
        // Same form body as updateCreditCard, but sent as a POST to the save URL.
        sendMarket("POST", MarketplaceApi.STRIPE_SAVE_CARD, params, "application/x-www-form-urlencoded", handler, objectParser(PaymentMethod.class));
    }
}
