/*
 * Reads an int "mxf" and a string "t" from JSON; parseJSON returns null for null input instead of
 * an empty object.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocAssetTypeInfoData implements Serializable {
    private int mxf;
    private String t;

    public TeaDocAssetTypeInfoData() {
    }

    public TeaDocAssetTypeInfoData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or non-numeric "mxf" leaves 0; a missing or null "t" leaves null.
        this.mxf = json.optInt("mxf", this.mxf);
        if (!json.isNull("t")) {
            this.t = json.optString("t");
        }
    }

    public int getMxf() {
        return mxf;
    }

    public String getT() {
        return t;
    }

    public static TeaDocAssetTypeInfoData parseJSON(JSONObject json) {
        return json == null ? null : new TeaDocAssetTypeInfoData(json);
    }
}
