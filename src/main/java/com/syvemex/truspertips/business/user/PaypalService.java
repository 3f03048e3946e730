/*
 * Reads, creates and updates the PayPal account on the shop server. Every call asks
 * ServiceRequest.shop for a PaypalAccount result delivered to the handler. Saving and updating
 * differ in how the body is made: save sends the caller's ready-made text, while update builds a
 * body that holds only the email.
 */
package com.syvemex.truspertips.business.user;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.marketplace.PaypalAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PayPal account cash-outs are paid to, on the shop server; results reach the handler as
 * PaypalAccount beans.
 */
public class PaypalService {

    private static PaypalService instance;

    public static PaypalService getInstance() {
        synchronized (PaypalService.class) {
            if (instance == null) {
                instance = new PaypalService();
            }
        }
        return instance;
    }

    public void getPaypalAccount(HttpResponseHandler handler) {
        ServiceRequest.shop("GET", ServiceRequest.teashop("paypal/account"), null, PaypalAccount.class, false, handler);
    }

    public void savePayPalAccount(String postData, HttpResponseHandler handler) {
        // postData is sent unchanged, so the caller must supply the complete JSON body.
        ServiceRequest.shop("POST", ServiceRequest.teashop("paypal/account"), postData, PaypalAccount.class, false, handler);
    }

    public void updatePayPalAccount(Object accountId, String email, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The account id is joined into the path with string concatenation, so a null id yields
        // "paypal/account/null". The PUT body carries only the email field.
        ServiceRequest.shop("PUT", ServiceRequest.teashop("paypal/account/" + accountId), body.toString(),
                PaypalAccount.class, false, handler);
    }
}
