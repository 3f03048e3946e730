/*
 * A locally kept record of a JSON text payload with a local id and an int type, rebuilt from a
 * JSON object.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class TempCommontModel implements Serializable {
    private String json;
    private long localid;
    private int types;

    public TempCommontModel() {
    }

    public TempCommontModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // The payload stays raw text and is not parsed here; a JSON null leaves it null.
        if (!jsonObject.isNull("json")) {
            this.json = jsonObject.optString("json");
        }
        // Missing or non-numeric localid and types keep 0.
        this.localid = jsonObject.optLong("localid", this.localid);
        this.types = jsonObject.optInt("types", this.types);
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getLocalid() {
        return localid;
    }

    public void setLocalid(long localid) {
        this.localid = localid;
    }

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }
}
