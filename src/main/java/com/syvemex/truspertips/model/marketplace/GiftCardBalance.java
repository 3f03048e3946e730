/*
 * Holds a single combinedBalance number parsed from JSON.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class GiftCardBalance implements Serializable {
    private double combinedBalance;

    public GiftCardBalance() {
    }

    public GiftCardBalance(JSONObject json) {
        if (json == null) {
            return;
        }
        // Stays 0.0 when the key is missing or not numeric.
        this.combinedBalance = json.optDouble("combinedBalance", this.combinedBalance);
    }

    public double getCombinedBalance() {
        return combinedBalance;
    }
}
