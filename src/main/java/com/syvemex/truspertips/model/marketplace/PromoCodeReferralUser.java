/*
 * Records a user who used a referral promo code: their full name and when they used it, parsed
 * from JSON.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PromoCodeReferralUser implements Serializable {
    private String fullName;
    private long usedAt;

    public PromoCodeReferralUser() {
    }

    public PromoCodeReferralUser(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("fullName")) {
            this.fullName = json.optString("fullName");
        }
        // usedAt is a long and is 0 when the key is absent.
        this.usedAt = json.optLong("usedAt", this.usedAt);
    }

    public String getFullName() {
        return fullName;
    }

    public long getUsedAt() {
        return usedAt;
    }
}
