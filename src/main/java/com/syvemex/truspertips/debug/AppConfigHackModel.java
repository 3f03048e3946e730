/*
 * A single config override, made of a key, a value and an enabled flag, that converts to and from
 * a JSONObject and to an AppConfigModel.
 */
package com.syvemex.truspertips.debug;

import com.syvemex.truspertips.model.AppConfigModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigHackModel {
    public String key = "";
    public String value = "";
    public boolean enable = true;

    public AppConfigHackModel(String key, String value) {
        this(key, value, true);
    }

    public AppConfigHackModel(String key, String value, boolean enable) {
        this.key = key;
        this.value = value;
        this.enable = enable;
    }

    /**
     * Absent or null fields keep their defaults of "", "" and true, and a null object yields all
     * defaults. If a field fails to parse, fields read before it stay set, later ones keep their
     * defaults, and the error is printed.
     */
    public AppConfigHackModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (!jsonObject.isNull("key")) key = jsonObject.getString("key");
                if (!jsonObject.isNull("value")) value = jsonObject.getString("value");
                if (!jsonObject.isNull("enable")) enable = jsonObject.getBoolean("enable");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("value", value);
            jsonObject.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The enabled flag is not carried over; only the key and the value are.
     */
    public AppConfigModel toAppConfigModel() {
        AppConfigModel model = new AppConfigModel();
        model.setKey(key);
        model.setValue(value);
        return model;
    }
}
