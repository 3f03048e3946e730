/*
 * Keeps one shared instance that sends refund requests through BasicApi.sendMarket. Each request
 * maps the reply's data part to one OrderRefundVO for the handler.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.manage.user.BasicApi;
import com.syvemex.truspertips.model.marketplace.OrderRefundVO;

/**
 * Blocking teashop requests for returns and refunds.
 */
public class OrderRefundApi extends BasicApi {

    /**
     * Created lazily under the class lock.
     */
    private static OrderRefundApi instance;

    public static OrderRefundApi getInstance() {
        synchronized (OrderRefundApi.class) {
            if (instance == null) instance = new OrderRefundApi();
        }
        return instance;
    }

    public void request(String params, HttpResponseHandler handler) {
        // The refund request is sent as a form-encoded POST body.
        sendMarket("POST", MarketplaceApi.ORDER_REFUND_REQUEST, params, "application/x-www-form-urlencoded", handler, objectParser(OrderRefundVO.class));
    }

    public void getOrderRefundDetail(String orderRefundId, HttpResponseHandler handler) {
        // Fills "{orderRefundId}" in the detail URL and sends no body. A null id becomes the text
        // "null".
        sendMarket("GET", MarketplaceApi.ORDER_REFUND_DETAIL.replace("{orderRefundId}", String.valueOf(orderRefundId)), null, JSON, handler,
                objectParser(OrderRefundVO.class));
    }
}
