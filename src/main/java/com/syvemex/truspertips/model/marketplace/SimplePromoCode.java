/*
 * Holds one promo code and whether it was used, read from JSON; a missing or JSON-null code stays
 * null and a missing flag stays false.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class SimplePromoCode implements Serializable {
    private String promoCode;
    private boolean didUsed;

    public SimplePromoCode() {
    }

    public SimplePromoCode(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("promoCode")) {
            this.promoCode = json.optString("promoCode");
        }
        this.didUsed = json.optBoolean("didUsed", this.didUsed);
    }

    public String getPromoCode() {
        return promoCode;
    }

    public boolean isDidUsed() {
        return didUsed;
    }
}
