/*
 * Holds one config key and its value, parsed from a JSON object.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class AppConfigModel implements Serializable {
    private String value;
    private String key;

    public AppConfigModel() {
    }

    public AppConfigModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each field is set only when present and not JSON null, and a number is stored in its
        // string form.
        if (!json.isNull("value")) {
            this.value = json.optString("value");
        }
        if (!json.isNull("key")) {
            this.key = json.optString("key");
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
