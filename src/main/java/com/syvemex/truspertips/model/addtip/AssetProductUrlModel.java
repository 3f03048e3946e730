/*
 * A two-string asset with keys s1 and t. It reads itself from JSON and writes itself back with
 * potting, and it does not share the base asset fields.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetProductUrlModel implements Serializable {
    private String s1;
    private String t;

    public AssetProductUrlModel() {
    }

    public AssetProductUrlModel(JSONObject json) {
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

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public void setT(String t) {
        this.t = t;
    }

    /**
     * Unlike the base asset potting, this catches JSONException itself, logs it and returns
     * whatever keys were already put. A null field leaves its key out.
     */
    public JSONObject potting() {
        JSONObject object = new JSONObject();
        try {
            object.put("s1", s1);
            object.put("t", t);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
