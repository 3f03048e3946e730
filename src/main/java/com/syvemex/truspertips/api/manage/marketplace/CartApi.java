/*
 * Holds one shared instance that sends cart calls through BasicApi.sendMarket. Each call passes a
 * method, a URL, a body, a content type and the caller's handler, and gives no data parser.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.manage.user.BasicApi;

/**
 * Blocking teashop cart requests that are not on the Retrofit path: card check and tax.
 */
public class CartApi extends BasicApi {

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static CartApi instance;

    public static CartApi getInstance() {
        synchronized (CartApi.class) {
            if (instance == null) instance = new CartApi();
        }
        return instance;
    }

    /**
     * params is a form string (card[number]=..&amp;card[exp_year]=..); onSuccess gets the "data" part.
     */
    public void verifyCreditCard(String params, HttpResponseHandler handler) {
        // params are sent as a form-encoded POST body.
        sendMarket("POST", MarketplaceApi.CART_VERIFY_CREDIT_CARD, params, "application/x-www-form-urlencoded", handler, null);
    }

    public void getTax(String params, HttpResponseHandler handler) {
        // The GET sends no body, and params are joined to the tax URL as the query.
        sendMarket("GET", appendQuery(MarketplaceApi.CART_TAX, params), null, JSON, handler, null);
    }
}
