/*
 * Holds a display string, a numeric discount value and an integer maxAmount parsed from JSON, plus
 * a null-returning factory.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class EffectiveDiscount implements Serializable {
    private String discountOffStr;
    private double discountValue;
    private int maxAmount;

    public EffectiveDiscount() {
    }

    public EffectiveDiscount(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("discountOffStr")) {
            this.discountOffStr = json.optString("discountOffStr");
        }
        // Both numbers fall back to 0 when absent; maxAmount is read as int, so a JSON value of
        // 12.9 becomes 12.
        this.discountValue = json.optDouble("discountValue", this.discountValue);
        this.maxAmount = json.optInt("maxAmount", this.maxAmount);
    }

    public String getDiscountOffStr() {
        return discountOffStr;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    /**
     * Returns null for null input so callers can tell a missing discount apart from an empty one.
     */
    public static EffectiveDiscount parseJSON(JSONObject json) {
        return json == null ? null : new EffectiveDiscount(json);
    }
}
