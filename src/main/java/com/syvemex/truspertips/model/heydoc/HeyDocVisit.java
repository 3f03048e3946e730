/*
 * Holds a visit's id, rxTypeStr and status as plain strings, read once from a JSON object and
 * exposed only through getters; nothing here interprets the status text.
 */
package com.syvemex.truspertips.model.heydoc;

import java.io.Serializable;
import org.json.JSONObject;

public class HeyDocVisit implements Serializable {
    private String id;
    private String rxTypeStr;
    private String status;

    public HeyDocVisit() {
    }

    public HeyDocVisit(JSONObject json) {
        if (json == null) {
            return;
        }
        // id is kept as a string, so a numeric id such as 17 is stored as "17"; missing or null
        // keys leave the fields null.
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("rxTypeStr")) {
            this.rxTypeStr = json.optString("rxTypeStr");
        }
        if (!json.isNull("status")) {
            this.status = json.optString("status");
        }
    }

    public String getId() {
        return id;
    }

    public String getRxTypeStr() {
        return rxTypeStr;
    }

    public String getStatus() {
        return status;
    }
}
