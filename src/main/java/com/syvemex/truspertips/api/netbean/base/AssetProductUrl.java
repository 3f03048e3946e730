/*
 * Holds a string slot s1 and a code t, read from JSON, changeable through setters and written back
 * under the same keys.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetProductUrl implements Serializable {
    private String s1;
    private String t;

    public AssetProductUrl() {
    }

    public AssetProductUrl(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
        if (!json.isNull("t")) {
            this.t = json.optString("t");
        }
    }

    public String getS1() {
        return s1;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    /**
     * put drops null fields, so an object with only t set yields just {"t": ...}.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("s1", s1);
        object.put("t", t);
        return object;
    }
}
