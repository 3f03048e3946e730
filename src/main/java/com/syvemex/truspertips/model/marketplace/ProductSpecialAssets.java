/*
 * Holds a label and a tip id parsed from JSON; the label can be replaced later through its setter,
 * the tip id cannot.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSpecialAssets implements Serializable {
    private String label;
    private long tipId;

    public ProductSpecialAssets() {
    }

    public ProductSpecialAssets(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("label")) {
            this.label = json.optString("label");
        }
        // tipId is read as a long and is 0 when missing or not numeric.
        this.tipId = json.optLong("tipId", this.tipId);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTipId() {
        return tipId;
    }
}
