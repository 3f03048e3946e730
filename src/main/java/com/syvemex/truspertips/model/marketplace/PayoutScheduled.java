/*
 * Records a payout planned for later, parsed from JSON, with the same account and amount fields as
 * PayoutHistory but a scheduledAt time in place of updatedAt.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PayoutScheduled implements Serializable {
    private String accountId2;
    private int amount;
    private long scheduledAt;

    public PayoutScheduled() {
    }

    /**
     * A null json or missing keys leave accountId2 null and the numbers at 0.
     */
    public PayoutScheduled(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("accountId2")) {
            this.accountId2 = json.optString("accountId2");
        }
        this.amount = json.optInt("amount", this.amount);
        this.scheduledAt = json.optLong("scheduledAt", this.scheduledAt);
    }

    public String getAccountId2() {
        return accountId2;
    }

    public int getAmount() {
        return amount;
    }

    public long getScheduledAt() {
        return scheduledAt;
    }
}
