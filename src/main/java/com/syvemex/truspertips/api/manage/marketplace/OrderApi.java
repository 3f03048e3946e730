/*
 * Wraps each order request in one BasicApi.sendMarket call. Each call chooses the HTTP method, the
 * URL with its query or id filled in, and a parser for the reply's data part. listParser and
 * objectParser map the data to lists or single objects of the given model class, while
 * getMyOrderStats uses its own DATAParser. Results reach the caller only through the handler.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import android.util.Pair;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.manage.user.BasicApi;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.PaymentApprovalVO;

import org.json.JSONObject;

/**
 * Blocking teashop order requests.
 */
public class OrderApi extends BasicApi {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static OrderApi instance;

    public static OrderApi getInstance() {
        synchronized (OrderApi.class) {
            if (instance == null) instance = new OrderApi();
        }
        return instance;
    }

    /**
     * Places the order (one per shop); onSuccess gets the orders as a list of OrderVO.
     */
    public void submitOrder(String params, HttpResponseHandler handler) {
        // params are the POST body, and each entry of the data list maps to an OrderVO.
        sendMarket("POST", MarketplaceApi.ORDER_SUBMIT, params, JSON, handler, listParser(OrderVO.class));
    }

    public void myOrders(String params, HttpResponseHandler handler) {
        sendMarket("GET", appendQuery(MarketplaceApi.ORDER_LIST, params), null, JSON, handler, listParser(OrderVO.class));
    }

    public void orderDetail(String params, HttpResponseHandler handler) {
        sendMarket("GET", appendQuery(MarketplaceApi.ORDER_DETAIL, params), null, JSON, handler, objectParser(OrderVO.class));
    }

    public void saveComments(String orderId, String params, HttpResponseHandler handler) {
        // orderId fills "{orderId}". String.valueOf makes a null id the text "null".
        sendMarket("POST", MarketplaceApi.ORDER_SAVE_COMMENTS.replace("{orderId}", String.valueOf(orderId)), params, JSON, handler, null);
    }

    public void orderSaveComments(String id, String params, HttpResponseHandler handler) {
        // Unlike saveComments, this targets one order item through the "{id}" placeholder.
        sendMarket("POST", MarketplaceApi.ORDER_ITEM_SAVE_COMMENTS.replace("{id}", String.valueOf(id)), params, JSON, handler, null);
    }

    /**
     * onSuccess gets the time of the user's latest order (as seller) as a Long.
     */
    public void getMyOrderStats(String params, HttpResponseHandler handler) {
        // The anonymous parser accepts three shapes of data and never reports failure.
        sendMarket("GET", appendQuery(MarketplaceApi.ORDER_MY_STATS, params), null, JSON, handler, new DATAParser() {
            @Override
            protected Pair<Boolean, Object> parseDataObject(Object data) {
                // A bare number becomes a Long, so the Integer 1700 becomes 1700L.
                if (data instanceof Number) {
                    return new Pair<Boolean, Object>(true, ((Number) data).longValue());
                }
                // An object yields its lastOrderTime field, and optLong gives 0 when that field is
                // missing.
                if (data instanceof JSONObject) {
                    return new Pair<Boolean, Object>(true, ((JSONObject) data).optLong("lastOrderTime"));
                }
                // Any other data, null included, is passed on unchanged with success true.
                return new Pair<Boolean, Object>(true, data);
            }
        });
    }

    /**
     * onSuccess gets one PayPal approval link per shop as a list of PaymentApprovalVO.
     */
    public void requestPaypalExpressCheckoutRedirectLinks(String json, HttpResponseHandler handler) {
        // json is the POST body.
        sendMarket("POST", MarketplaceApi.ORDER_PAYPAL_EXPRESS_CHECKOUT, json, JSON, handler, listParser(PaymentApprovalVO.class));
    }
}
