/*
 * Stores a createdTime number and a media description kept as raw JSON text. The text is held as a
 * string and is not parsed into objects here.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class TempTipMediaModel implements Serializable {
    private long createdTime;
    private String mediaIdentifierJSON;

    public TempTipMediaModel() {
    }

    public TempTipMediaModel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.createdTime = json.optLong("createdTime", this.createdTime);
        // optString stringifies whatever is under this key, so a nested object is stored as its
        // JSON text rather than rejected.
        if (!json.isNull("mediaIdentifierJSON")) {
            this.mediaIdentifierJSON = json.optString("mediaIdentifierJSON");
        }
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getMediaIdentifierJSON() {
        return mediaIdentifierJSON;
    }

    public void setMediaIdentifierJSON(String mediaIdentifierJSON) {
        this.mediaIdentifierJSON = mediaIdentifierJSON;
    }
}
