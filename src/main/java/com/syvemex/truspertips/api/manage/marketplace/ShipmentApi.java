/*
 * Keeps one shared instance whose four methods each make one sendMarket call without a parser. The
 * GET calls put params in the query, and the POST sends them as a form body.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.manage.user.BasicApi;

/**
 * Blocking teashop shipment requests (return labels and tracking). onSuccess gets the "data"
 * part as it came.
 */
public class ShipmentApi extends BasicApi {

    /**
     * Created lazily under the class lock.
     */
    private static ShipmentApi instance;

    public static ShipmentApi getInstance() {
        synchronized (ShipmentApi.class) {
            if (instance == null) instance = new ShipmentApi();
        }
        return instance;
    }

    public void getShipmentAddress(String params, HttpResponseHandler handler) {
        // GET with params joined as the query and no body.
        sendMarket("GET", appendQuery(MarketplaceApi.SHIPMENT_ADDRESS, params), null, JSON, handler, null);
    }

    public void getShipmentRates(String params, HttpResponseHandler handler) {
        // Same request shape as getShipmentAddress, sent to the rates URL.
        sendMarket("GET", appendQuery(MarketplaceApi.SHIPMENT_RATES, params), null, JSON, handler, null);
    }

    public void buyRefund(String params, HttpResponseHandler handler) {
        // The only call here that sends params as a form-encoded POST body instead of a query.
        sendMarket("POST", MarketplaceApi.SHIPMENT_BUY_REFUND, params, "application/x-www-form-urlencoded", handler, null);
    }

    public void getShipmentInfo(String params, HttpResponseHandler handler) {
        // GET for tracking details, with params joined as the query.
        sendMarket("GET", appendQuery(MarketplaceApi.SHIPMENT_INFO, params), null, JSON, handler, null);
    }
}
