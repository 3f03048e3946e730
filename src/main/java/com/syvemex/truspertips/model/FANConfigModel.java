/*
 * Holds a placement id and a list of integer positions parsed from JSON.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class FANConfigModel implements Serializable {
    public String placementId;
    public List<Integer> positions;

    public FANConfigModel() {
    }

    public FANConfigModel(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("placementId")) {
            this.placementId = json.optString("placementId");
        }
        // A missing, null or non-array "positions" leaves the list null, and an empty array gives
        // an empty list.
        if (!json.isNull("positions")) {
            JSONArray array = json.optJSONArray("positions");
            if (array != null) {
                this.positions = new ArrayList<Integer>();
                for (int i = 0; i < array.length(); i++) {
                    // optInt turns entries that are not numbers into 0, so [2, "x", 7] becomes [2,
                    // 0, 7].
                    this.positions.add(array.optInt(i));
                }
            }
        }
    }
}
