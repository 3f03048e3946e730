/*
 * Reads a group-buy price and percentage from JSON; both stay 0 when their keys are missing or not
 * numeric.
 */
package com.syvemex.truspertips.model.marketplace.groupbuy;

import java.io.Serializable;
import org.json.JSONObject;

public class GroupBuyInfo implements Serializable {
    private double percentage;
    private double price;

    public GroupBuyInfo() {
    }

    public GroupBuyInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        this.percentage = json.optDouble("percentage", this.percentage);
        this.price = json.optDouble("price", this.price);
    }

    public double getPercentage() {
        return percentage;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The constructor returns a zeroed object for null, but this returns null, so callers can tell
     * absent data apart.
     */
    public static GroupBuyInfo parseJSON(JSONObject json) {
        return json == null ? null : new GroupBuyInfo(json);
    }
}
