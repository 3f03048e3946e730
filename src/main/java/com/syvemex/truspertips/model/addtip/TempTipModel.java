/*
 * A stored record of an id, a JSON text and a generation time, read from a JSONObject and edited
 * through setters. The json string is kept as text and is not parsed.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class TempTipModel implements Serializable {
    private long id;
    private String json;
    private long recordGeneratedTime;

    public TempTipModel() {
    }

    public TempTipModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Both longs fall back to 0 when missing or not numeric, so a record without an id reads
        // as id 0.
        this.id = jsonObject.optLong("id", this.id);
        if (!jsonObject.isNull("json")) {
            // optString stores a nested object under this key as its JSON text, and a number as
            // its digits.
            this.json = jsonObject.optString("json");
        }
        this.recordGeneratedTime = jsonObject.optLong("recordGeneratedTime", this.recordGeneratedTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
