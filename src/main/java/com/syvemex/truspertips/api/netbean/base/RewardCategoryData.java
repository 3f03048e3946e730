/*
 * Builds a serializable reward category holder from a JSON object; no keys are read, so every
 * instance carries the same empty state.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONObject;

public class RewardCategoryData implements Serializable {

    public RewardCategoryData() {
    }

    public RewardCategoryData(JSONObject json) {
        if (json == null) {
            return;
        }
    }

    /**
     * Returns null for null input and a new holder otherwise, so callers can tell an absent object
     * from a present one.
     */
    public static RewardCategoryData parseJSON(JSONObject json) {
        return json == null ? null : new RewardCategoryData(json);
    }
}
