/*
 * Pairs a help-out JSON text with the time its record was generated, both restorable from a JSON
 * object.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class TempHelpOutModel implements Serializable {
    private String json;
    private long recordGeneratedTime;

    public TempHelpOutModel() {
    }

    public TempHelpOutModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Checked first, because optString would store a JSON null as the text "null".
        if (!jsonObject.isNull("json")) {
            this.json = jsonObject.optString("json");
        }
        // Missing or non-numeric time keeps 0; this class fixes no unit.
        this.recordGeneratedTime = jsonObject.optLong("recordGeneratedTime", this.recordGeneratedTime);
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getRecordGeneratedTime() {
        return recordGeneratedTime;
    }

    public void setRecordGeneratedTime(long recordGeneratedTime) {
        this.recordGeneratedTime = recordGeneratedTime;
    }
}
