/*
 * Reads an integer amount and a long createdAt from JSON; both default to 0 when absent.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class GiftCard implements Serializable {
    private int amount;
    private long createdAt;

    public GiftCard() {
    }

    public GiftCard(JSONObject json) {
        if (json == null) {
            return;
        }
        this.amount = json.optInt("amount", this.amount);
        // Read as long, so large numeric values are not truncated the way an int would truncate
        // them.
        this.createdAt = json.optLong("createdAt", this.createdAt);
    }

    public int getAmount() {
        return amount;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
