/*
 * Holds one point total read from the "rewardPoint" JSON key; a null object or a missing key
 * leaves it 0.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class RewardPoint implements Serializable {
    public long rewardPoint;

    public RewardPoint() {
    }

    public RewardPoint(JSONObject json) {
        if (json == null) {
            return;
        }
        this.rewardPoint = json.optLong("rewardPoint", this.rewardPoint);
    }
}
