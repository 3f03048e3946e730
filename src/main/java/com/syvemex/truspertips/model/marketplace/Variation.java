/*
 * Holds one label and value pair read from JSON; each string is set only when its key holds a
 * non-null value and stays null otherwise.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class Variation implements Serializable {
    private String variationLabel;
    private String variationValue;

    public Variation() {
    }

    public Variation(JSONObject json) throws JSONException {
        // A null object leaves both strings null, the same as an empty one.
        if (json == null) {
            return;
        }
        if (!json.isNull("variationLabel")) {
            this.variationLabel = json.optString("variationLabel");
        }
        if (!json.isNull("variationValue")) {
            this.variationValue = json.optString("variationValue");
        }
    }

    public String getVariationLabel() {
        return variationLabel;
    }

    public String getVariationValue() {
        return variationValue;
    }
}
