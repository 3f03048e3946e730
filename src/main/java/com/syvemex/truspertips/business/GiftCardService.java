/*
 * Calls the shop server's gift-card endpoints through ServiceRequest.shop, with paths built by
 * ServiceRequest.teashop. Redemption and history hand the caller's handler straight through with
 * GiftCard as the bean class. The history call passes true where the single-object call passes
 * false. The balance call instead wraps the handler, so that whatever shape the balance arrives in
 * is turned into one Double before the caller sees it.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.marketplace.GiftCard;

import org.json.JSONObject;

/**
 * Gift card balance, redemption and history on the shop server.
 */
public class GiftCardService {

    private static GiftCardService instance;

    public static GiftCardService getInstance() {
        synchronized (GiftCardService.class) {
            if (instance == null) {
                instance = new GiftCardService();
            }
        }
        return instance;
    }

    /**
     * @param handler receives the balance as a Double
     */
    public void getGiftCardBalance(final HttpResponseHandler handler) {
        ServiceRequest.shop("GET", ServiceRequest.teashop("giftcard/balance"), null, null, false, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, Object data) {
                // With no caller handler the result is dropped; onError below does the same.
                if (handler == null) {
                    return;
                }
                Double balance = null;
                if (data instanceof Number) {
                    balance = ((Number) data).doubleValue();
                } else if (data instanceof JSONObject) {
                    // A missing or non-numeric "balance" key gives 0 through the optDouble
                    // fallback, not null.
                    balance = ((JSONObject) data).optDouble("balance", 0);
                } else if (data != null) {
                    try {
                        // Any other value is parsed from its text: "12.50" gives 12.5, while "n/a"
                        // gives null; a null data also leaves the balance null.
                        balance = Double.valueOf(String.valueOf(data));
                    } catch (NumberFormatException e) {
                        balance = null;
                    }
                }
                handler.onSuccess(result, balance);
            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
                if (handler != null) {
                    handler.onError(result, data);
                }
            }
        });
    }

    /**
     * @param handler receives the redeemed GiftCard
     */
    public void redeemGiftCard(String postData, HttpResponseHandler handler) {
        ServiceRequest.shop("POST", ServiceRequest.teashop("giftcard/redeem"), postData, GiftCard.class, false, handler);
    }

    /**
     * @param handler receives a list of GiftCard
     */
    public void getRedeemedHistoryList(HttpResponseHandler handler) {
        ServiceRequest.shop("GET", ServiceRequest.teashop("giftcard/redeemed/list"), null, GiftCard.class, true, handler);
    }
}
