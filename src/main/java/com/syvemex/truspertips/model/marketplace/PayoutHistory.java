/*
 * Records one completed payout from JSON: an account identifier, the amount and when it was last
 * updated.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PayoutHistory implements Serializable {
    private String accountId2;
    private int amount;
    private long updatedAt;

    public PayoutHistory() {
    }

    /**
     * Absent keys leave accountId2 null and amount and updatedAt at 0.
     */
    public PayoutHistory(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("accountId2")) {
            this.accountId2 = json.optString("accountId2");
        }
        // amount is an int, and a non-numeric value falls back to 0.
        this.amount = json.optInt("amount", this.amount);
        this.updatedAt = json.optLong("updatedAt", this.updatedAt);
    }

    public String getAccountId2() {
        return accountId2;
    }

    public int getAmount() {
        return amount;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
