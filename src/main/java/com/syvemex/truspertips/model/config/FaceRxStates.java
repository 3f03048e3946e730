/*
 * Maps a product id to a list of state strings, filled once from a JSON object and afterwards only
 * read through the getters.
 */
package com.syvemex.truspertips.model.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class FaceRxStates implements Serializable {
    private String productId;
    private List<String> states;

    public FaceRxStates() {
    }

    public FaceRxStates(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
        // A missing or non-array "states" leaves states null rather than empty, so callers must
        // check for null; an empty array gives an empty list.
        JSONArray statesArray = json.optJSONArray("states");
        if (statesArray != null) {
            this.states = new ArrayList<>();
            for (int i = 0; i < statesArray.length(); i++) {
                // optString turns non-string elements into text, so 5 is stored as "5".
                this.states.add(statesArray.optString(i));
            }
        }
    }

    public String getProductId() {
        return productId;
    }

    public List<String> getStates() {
        return states;
    }
}
