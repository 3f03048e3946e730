/*
 * Keeps one shared instance that posts brand requests and fetches brand name suggestions through
 * BasicApi.sendMarket. Both calls report to the handler.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.manage.user.BasicApi;

/**
 * Blocking teashop requests asking for brands and products the shop lacks.
 */
public class ProductRequestApi extends BasicApi {

    /**
     * Created lazily under the class lock.
     */
    private static ProductRequestApi instance;

    public static ProductRequestApi getInstance() {
        synchronized (ProductRequestApi.class) {
            if (instance == null) instance = new ProductRequestApi();
        }
        return instance;
    }

    public void requestBrand(String params, HttpResponseHandler handler) {
        // Sent as a form-encoded POST. No parser is given, so the data is not mapped to a model
        // class.
        sendMarket("POST", MarketplaceApi.PRODUCT_REQUEST_BRAND, params, "application/x-www-form-urlencoded", handler, null);
    }

    /**
     * onSuccess gets the suggested brand names as a list of String.
     */
    public void getRequestBrandSuggest(String params, HttpResponseHandler handler) {
        // params become the query, and each item of the data list is mapped as a String.
        sendMarket("GET", appendQuery(MarketplaceApi.PRODUCT_REQUEST_BRAND_SUGGEST, params), null, JSON, handler, listParser(String.class));
    }
}
