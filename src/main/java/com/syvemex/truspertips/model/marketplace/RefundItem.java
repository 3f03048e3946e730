/*
 * Names one order item and a quantity to refund; it can be parsed from JSON or built directly, and
 * both fields are public.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class RefundItem implements Serializable {
    public int amount;
    public String orderItemId;

    public RefundItem() {
    }

    public RefundItem(JSONObject json) {
        if (json == null) {
            return;
        }
        this.amount = json.optInt("amount", this.amount);
        if (!json.isNull("orderItemId")) {
            this.orderItemId = json.optString("orderItemId");
        }
    }

    /**
     * Sets both fields directly, with no checks on the values.
     */
    public RefundItem(String orderItemId, int amount) {
        this.orderItemId = orderItemId;
        this.amount = amount;
    }
}
