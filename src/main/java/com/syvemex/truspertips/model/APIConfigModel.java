/*
 * Holds one API config string read from JSON.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class APIConfigModel implements Serializable {
    private String apiJSON;

    public APIConfigModel() {
    }

    public APIConfigModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // An absent or JSON-null "apiJSON" leaves the field null; any other value is kept in its
        // string form.
        if (!json.isNull("apiJSON")) {
            this.apiJSON = json.optString("apiJSON");
        }
    }

    public String getApiJSON() {
        return apiJSON;
    }

    public void setApiJSON(String apiJSON) {
        this.apiJSON = apiJSON;
    }
}
