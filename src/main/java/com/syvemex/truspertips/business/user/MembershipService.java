/*
 * Wraps the membership endpoints of the shop server. Each method builds a path with
 * ServiceRequest.teashop and passes the HTTP method, the body, the result class and the handler to
 * ServiceRequest.shop. Status, purchase, free-trial, free-promotion and promo-code joining pass
 * MembershipModel as the result class. Transactions is the only call that passes true as the flag
 * before the handler and no result class. Only the lazily created shared instance is kept between
 * calls.
 */
package com.syvemex.truspertips.business.user;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.MembershipModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Muse membership on the shop server. Purchases only send the request; whether the membership is
 * paid is the server's answer.
 */
public class MembershipService {

    private static MembershipService instance;

    public static MembershipService getInstance() {
        // The class-level lock keeps two threads that arrive together from each creating an
        // instance.
        synchronized (MembershipService.class) {
            if (instance == null) {
                instance = new MembershipService();
            }
        }
        return instance;
    }

    /**
     * @param handler receives a MembershipModel
     */
    public void getMembershipStatus(HttpResponseHandler handler) {
        ServiceRequest.shop("GET", ServiceRequest.teashop("membership/status"), null, MembershipModel.class, false, handler);
    }

    /**
     * @param handler receives the list of payments
     */
    public void getMembershipTransactions(HttpResponseHandler handler) {
        ServiceRequest.shop("GET", ServiceRequest.teashop("membership/transactions"), null, null, true, handler);
    }

    /**
     * @param payType a MembershipModel.MembershipPayType name, or null for the default
     */
    public void purchaseMembership(String payType, HttpResponseHandler handler) {
        // The body comes from payTypeBody, so a null payType sends an empty JSON object and no
        // payType key.
        ServiceRequest.shop("POST", ServiceRequest.teashop("membership/purchase"), payTypeBody(payType),
                MembershipModel.class, false, handler);
    }

    public void freeTrailMembership(String payType, HttpResponseHandler handler) {
        // Builds its body the same way as purchaseMembership, so the same null rule applies to
        // payType.
        ServiceRequest.shop("POST", ServiceRequest.teashop("membership/freeTrial"), payTypeBody(payType),
                MembershipModel.class, false, handler);
    }

    public void freePromotionMembership(HttpResponseHandler handler) {
        ServiceRequest.shop("POST", ServiceRequest.teashop("membership/freePromotion"), null,
                MembershipModel.class, false, handler);
    }

    public void cancelMembership(HttpResponseHandler handler) {
        // Passes null as the result class, unlike the purchase calls, so no MembershipModel is
        // requested for the reply.
        ServiceRequest.shop("POST", ServiceRequest.teashop("membership/cancel"), null, null, false, handler);
    }

    public void validatePromoCode(String code, HttpResponseHandler handler) {
        // The code is joined into the path as given. It should therefore be text that is valid in
        // one path segment, and a null code becomes the segment "null".
        ServiceRequest.shop("GET", ServiceRequest.teashop("membership/promoCode/" + code), null, null, false, handler);
    }

    /**
     * Joining sends the code in a JSON body under "promoCode", while validatePromoCode puts it in
     * the path.
     */
    public void joinMembershipByPromoCode(String code, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            body.put("promoCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceRequest.shop("POST", ServiceRequest.teashop("membership/promoCode"), body.toString(),
                MembershipModel.class, false, handler);
    }

    /**
     * Shared body builder for purchase and free trial. With a payType it returns a one-key object
     * {"payType": value}; with null it returns "{}". A failed put is printed and still yields the
     * object as built so far.
     */
    private static String payTypeBody(String payType) {
        JSONObject body = new JSONObject();
        try {
            if (payType != null) {
                body.put("payType", payType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
