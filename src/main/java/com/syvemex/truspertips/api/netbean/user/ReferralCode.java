/*
 * Wraps a referral code read from the "code" key; it stays null when the key is missing or JSON
 * null, or when the object itself is null.
 */
package com.syvemex.truspertips.api.netbean.user;

import java.io.Serializable;
import org.json.JSONObject;

public class ReferralCode implements Serializable {
    private String code;

    public ReferralCode() {
    }

    public ReferralCode(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("code")) {
            this.code = json.optString("code");
        }
    }

    public String getCode() {
        return code;
    }
}
