/*
 * Pairs a shop id with a token, either parsed from JSON or supplied directly; both fields are
 * public and mutable.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PayPalTokenBean implements Serializable {
    public String shopId;
    public String token;

    public PayPalTokenBean() {
    }

    public PayPalTokenBean(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("shopId")) {
            this.shopId = json.optString("shopId");
        }
        if (!json.isNull("token")) {
            this.token = json.optString("token");
        }
    }

    /**
     * Stores the given values as they are, with no null checks.
     */
    public PayPalTokenBean(String shopId, String token) {
        this.shopId = shopId;
        this.token = token;
    }
}
