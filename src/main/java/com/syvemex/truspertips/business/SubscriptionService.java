/*
 * Fronts the subscription endpoints. Most methods hand a SubscriptionApi call to a Runnable
 * started through the manager Thread class and report only through the HttpResponseHandler.
 * updateSubscription instead enqueues a call on a service interface obtained from ApiFactory and
 * adapts the response with BasicHttpResultResponseCallback. Query strings are built on the calling
 * thread before the Runnable starts. getInstance fills the static api reference, so it must run
 * before any method that uses api.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.SubscriptionApi;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.SubscriptionApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Map;

public class SubscriptionService {

    /**
     * Read by every method except updateSubscription, and null until getInstance runs.
     */
    private static SubscriptionApi api;
    private static SubscriptionService instance;

    /**
     * Holds the class lock while lazily creating both statics, so concurrent first calls share one
     * instance.
     */
    public static SubscriptionService getInstance() {
        synchronized (SubscriptionService.class) {
            if (api == null) { api = SubscriptionApi.getInstance(); }
            if (instance == null) { instance = new SubscriptionService(); }
        }
        return instance;
    }

    public void getSubscriptionList(Map<String, String> paramMap, final HttpResponseHandler responseHandler) {
        // An empty string rather than null when paramMap is null, so the api always receives a
        // String. Otherwise generateUrlParamFromMap builds it with "?" as its second argument, on
        // the caller's thread.
        String temp = "";
        if (paramMap != null) {
            temp = TrusperUtils.generateUrlParamFromMap(paramMap, "?");
        }
        final String reqStr = temp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getSubscriptionList(reqStr, responseHandler);
            }
        }).start();
    }

    public void getSubscriptionDetails(final String subscriptionId, Map<String, String> paramMap,
                                       final HttpResponseHandler responseHandler) {
        // Same null-map rule as getSubscriptionList.
        String temp = "";
        if (paramMap != null) {
            temp = TrusperUtils.generateUrlParamFromMap(paramMap, "?");
        }
        final String reqStr = temp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getSubscriptionDetails(subscriptionId, reqStr, responseHandler);
            }
        }).start();
    }

    public void cancelSubscription(final String subscriptionItemId, final String jsonStr,
                                   final HttpResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.cancelSubscription(subscriptionItemId, jsonStr, responseHandler);
            }
        }).start();
    }

    public void reactivateSubscription(final String subscriptionItemId, final String jsonStr,
                                       final HttpResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.reactivateSubscription(subscriptionItemId, jsonStr, responseHandler);
            }
        }).start();
    }

    public void updateSubscription(String subscriptionId, String jsonBody,
                                   final HttpResponseHandler responseHandler) {
        // Bypasses both the Thread wrapper and the static api, so it works even before getInstance
        // has filled api. The JSON string is wrapped by ApiServiceHelper.createJsonBody, and the
        // callback forwards the outcome to responseHandler.
        ApiFactory.getTeashopApi(SubscriptionApiService.class)
                .updateSubscription(subscriptionId, ApiServiceHelper.createJsonBody(jsonBody))
                .enqueue(new BasicHttpResultResponseCallback(responseHandler));
    }

    public void skipNextShipment(final String subscriptionId, final long estimateNextOrderDate,
                                 final HttpResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The long is appended in decimal, so an estimateNextOrderDate of 42 gives
                // "enod=42". No other parameter is sent in this string.
                api.skipNextShipment(subscriptionId, "enod=" + estimateNextOrderDate,
                        responseHandler);
            }
        }).start();
    }

    public void getSubscriptionOrders(final String subscriptionId, final String reqStr,
                                      final HttpResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // reqStr is passed through exactly as given, unlike the list and details calls,
                // which build theirs from a map.
                api.getSubscriptionOrders(subscriptionId, reqStr, responseHandler);
            }
        }).start();
    }
}
