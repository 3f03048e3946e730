/*
 * Carries no data; both constructors leave the object empty, and the JSON one reads nothing.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class LoyaltyRewardStat implements Serializable {

    public LoyaltyRewardStat() {
    }

    public LoyaltyRewardStat(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
