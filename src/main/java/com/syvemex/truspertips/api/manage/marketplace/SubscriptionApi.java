/*
 * Keeps one shared instance that sends subscription requests through BasicApi.sendMarket. Each
 * request fills "{subscriptionId}" or "{subscriptionItemId}" in the URL and maps the data part to
 * a Subscription, a list of Subscription, or SubscriptionOrders. GET calls join params as the
 * query, and PUT calls send a body.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.manage.user.BasicApi;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.model.marketplace.SubscriptionOrders;

/**
 * Blocking teashop subscription requests.
 */
public class SubscriptionApi extends BasicApi {

    /**
     * Created lazily under the class lock.
     */
    private static SubscriptionApi instance;

    public static SubscriptionApi getInstance() {
        synchronized (SubscriptionApi.class) {
            if (instance == null) instance = new SubscriptionApi();
        }
        return instance;
    }

    public void getSubscriptionList(String params, HttpResponseHandler handler) {
        // Each entry of the data list becomes a Subscription.
        sendMarket("GET", appendQuery(MarketplaceApi.SUBSCRIPTION_LIST, params), null, JSON, handler, listParser(Subscription.class));
    }

    public void getSubscriptionDetails(String subscriptionId, String params, HttpResponseHandler handler) {
        // A null id becomes the text "null" in the URL, and params are joined after the filled
        // template.
        sendMarket("GET", appendQuery(MarketplaceApi.SUBSCRIPTION_DETAIL.replace("{subscriptionId}", String.valueOf(subscriptionId)), params),
                null, JSON, handler, objectParser(Subscription.class));
    }

    public void cancelSubscription(String subscriptionItemId, String json, HttpResponseHandler handler) {
        // Acts on one subscription item rather than the whole subscription, with json as the PUT
        // body.
        sendMarket("PUT", MarketplaceApi.SUBSCRIPTION_ITEM_CANCEL.replace("{subscriptionItemId}", String.valueOf(subscriptionItemId)),
                json, JSON, handler, objectParser(Subscription.class));
    }

    public void reactivateSubscription(String subscriptionItemId, String json, HttpResponseHandler handler) {
        // Same request shape as cancelSubscription, sent to the reactivate URL.
        sendMarket("PUT", MarketplaceApi.SUBSCRIPTION_ITEM_REACTIVATE.replace("{subscriptionItemId}", String.valueOf(subscriptionItemId)),
                json, JSON, handler, objectParser(Subscription.class));
    }

    public void skipNextShipment(String subscriptionId, String params, HttpResponseHandler handler) {
        // Sends an empty PUT body, with params in the query. The updated Subscription comes back.
        sendMarket("PUT", appendQuery(MarketplaceApi.SUBSCRIPTION_SKIP_NEXT.replace("{subscriptionId}", String.valueOf(subscriptionId)), params),
                "", JSON, handler, objectParser(Subscription.class));
    }

    public void getSubscriptionOrders(String subscriptionId, String params, HttpResponseHandler handler) {
        // The reply maps to one SubscriptionOrders object, not a list.
        sendMarket("GET", appendQuery(MarketplaceApi.SUBSCRIPTION_ORDERS.replace("{subscriptionId}", String.valueOf(subscriptionId)), params),
                null, JSON, handler, objectParser(SubscriptionOrders.class));
    }
}
