/*
 * One pending seed entry, read from JSON: an amount, a message and two long times, createdAt and
 * redeemableAt. Missing numbers become 0 and a missing or JSON-null message stays null.
 */
package com.syvemex.truspertips.api.netbean.profile;

import java.io.Serializable;
import org.json.JSONObject;

public class SeedPendingHistory implements Serializable {
    private int amount;
    private long createdAt;
    private String message;
    private long redeemableAt;

    public SeedPendingHistory() {
    }

    public SeedPendingHistory(JSONObject json) {
        if (json == null) {
            return;
        }
        this.amount = json.optInt("amount", this.amount);
        // Both times are read with optLong, so values beyond the int range are kept whole.
        this.createdAt = json.optLong("createdAt", this.createdAt);
        if (!json.isNull("message")) {
            this.message = json.optString("message");
        }
        this.redeemableAt = json.optLong("redeemableAt", this.redeemableAt);
    }

    public int getAmount() {
        return amount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getMessage() {
        return message;
    }

    public long getRedeemableAt() {
        return redeemableAt;
    }
}
