/*
 * Sends user-level calls to the shop server through ServiceRequest.shop, each with a path from
 * ServiceRequest.teashop and, for writes, a small JSON body built here. Authentication reads the
 * app token from SystemApi.TOKEN_STR, so that token must be set before authenticateTeaShop can
 * send anything. Follow and unfollow share one path and differ only in the HTTP method. Payout
 * calls add caller-built query parameters.
 */
package com.syvemex.truspertips.business;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.marketplace.PayoutHistory;
import com.syvemex.truspertips.model.marketplace.PayoutScheduled;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user on the shop server: opening the shop session from the app token, shop follows and
 * the cart email.
 */
public class MPUserService {

    private static MPUserService instance;

    public static MPUserService getInstance() {
        synchronized (MPUserService.class) {
            if (instance == null) {
                instance = new MPUserService();
            }
        }
        return instance;
    }

    /**
     * Opens a shop session for the current app token; the shop server answers with its session
     * cookie, which MarketplaceHttpHelper keeps for the next calls. Nothing is sent without a token.
     */
    public void authenticateTeaShop(HttpResponseHandler handler) {
        // TextUtils.isEmpty covers both null and empty; the handler is then never called, so a
        // caller waiting on it gets no answer.
        if (TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("token", SystemApi.TOKEN_STR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is {"token": ...}, and no bean class is passed, so the answer reaches the
        // caller's handler unmapped to any bean.
        ServiceRequest.shop("POST", ServiceRequest.teashop("user/authenticate"), body.toString(), null, false, handler);
    }

    public void followShop(String shopId, HttpResponseHandler handler) {
        ServiceRequest.shop("POST", ServiceRequest.teashop("shop/" + shopId + "/follow"), null, null, false, handler);
    }

    public void unfollowShop(String shopId, HttpResponseHandler handler) {
        ServiceRequest.shop("DELETE", ServiceRequest.teashop("shop/" + shopId + "/follow"), null, null, false, handler);
    }

    /**
     * @param handler receives the email the cart now uses, as a String
     */
    public void changeCartEmail(String email, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put with a null email removes the key, so the body sent is then {}.
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceRequest.shop("PUT", ServiceRequest.teashop("cart/email"), body.toString(), null, false, handler);
    }

    /**
     * @param handler receives a list of PayoutHistory
     */
    public void getPayoutHistoryList(String urlParams, HttpResponseHandler handler) {
        String url = ServiceRequest.query(ServiceRequest.teashop("payout/history"), urlParams);
        // Passes true here and false for the scheduled call below, matching the list and
        // single-object results the two methods document.
        ServiceRequest.shop("GET", url, null, PayoutHistory.class, true, handler);
    }

    /**
     * @param handler receives the scheduled PayoutScheduled, or null when none is scheduled
     */
    public void getPayoutScheduledList(String urlParams, HttpResponseHandler handler) {
        String url = ServiceRequest.query(ServiceRequest.teashop("payout/scheduled"), urlParams);
        ServiceRequest.shop("GET", url, null, PayoutScheduled.class, false, handler);
    }
}
