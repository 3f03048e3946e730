/*
 * Holds a help-out id and its JSON text payload, filled from a JSON object.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class HelpOutModel implements Serializable {
    private long helpOutid;
    private String json;

    public HelpOutModel() {
    }

    public HelpOutModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // The current value, 0, is the default, so a missing or non-numeric id stays 0.
        this.helpOutid = jsonObject.optLong("helpOutid", this.helpOutid);
        // The payload stays raw text and is not parsed here.
        if (!jsonObject.isNull("json")) {
            this.json = jsonObject.optString("json");
        }
    }

    public long getHelpOutid() {
        return helpOutid;
    }

    public void setHelpOutid(long helpOutid) {
        this.helpOutid = helpOutid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
