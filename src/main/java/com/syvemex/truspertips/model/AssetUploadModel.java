/*
 * Holds one asset upload entry, filled either from JSON, where every field is optional, or from
 * the four-string constructor. That constructor leaves assetId and tipId at 0.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class AssetUploadModel implements Serializable {
    public int assetId;
    public long tipId;
    private String contentType;
    private String key;
    private String value;
    private String types;

    public AssetUploadModel() {
    }

    public AssetUploadModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing or unparsable ids fall back to the current value, which is 0 on a fresh object,
        // so "assetId": "7" gives 7 and "assetId": "x" gives 0.
        this.assetId = json.optInt("assetId", this.assetId);
        this.tipId = json.optLong("tipId", this.tipId);
        // The string fields follow one rule: absent or JSON null stays null, and any other value
        // is stored through optString.
        if (!json.isNull("contentType")) {
            this.contentType = json.optString("contentType");
        }
        if (!json.isNull("key")) {
            this.key = json.optString("key");
        }
        if (!json.isNull("value")) {
            this.value = json.optString("value");
        }
        if (!json.isNull("types")) {
            this.types = json.optString("types");
        }
    }

    /** One part of an asset upload: its key, the value (a file path or text), content type, types. */
    public AssetUploadModel(String key, String value, String contentType, String types) {
        this.key = key;
        this.value = value;
        this.contentType = contentType;
        this.types = types;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTypes(String types) {
        this.types = types;
    }
}
