/*
 * Carries no fields; the JSON constructor returns without reading anything, whether json is null
 * or not.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardEngagementModel implements Serializable {

    public RewardEngagementModel() {
    }

    public RewardEngagementModel(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
    }
}
