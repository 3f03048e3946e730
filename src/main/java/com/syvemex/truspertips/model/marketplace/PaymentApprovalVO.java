/*
 * Parses a payment approval reply: a success flag, an optional nested order summary, a redirect
 * link, and the shop id and token.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PaymentApprovalVO implements Serializable {
    public boolean result;
    private PaymentOrderVO orderInfo;
    private String redirectLink;
    private String shopId;
    private String token;

    public PaymentApprovalVO() {
    }

    public PaymentApprovalVO(JSONObject json) {
        if (json == null) {
            return;
        }
        // result has no getter and is read directly as a public field; it is false when the key is
        // absent.
        this.result = json.optBoolean("result", this.result);
        // orderInfo is built only when the key holds a JSON object; otherwise it stays null, so
        // callers must check it before reading the totals.
        if (json.optJSONObject("orderInfo") != null) {
            this.orderInfo = new PaymentOrderVO(json.optJSONObject("orderInfo"));
        }
        if (!json.isNull("redirectLink")) {
            this.redirectLink = json.optString("redirectLink");
        }
        if (!json.isNull("shopId")) {
            this.shopId = json.optString("shopId");
        }
        if (!json.isNull("token")) {
            this.token = json.optString("token");
        }
    }

    public PaymentOrderVO getOrderInfo() {
        return orderInfo;
    }

    public String getRedirectLink() {
        return redirectLink;
    }

    public String getShopId() {
        return shopId;
    }

    public String getToken() {
        return token;
    }
}
