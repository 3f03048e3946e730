/*
 * Holds one bucket entry with its category, concern and icon text plus a numeric id, parsed once
 * from a JSON object whose keys match the field names. Every field is read only through getters.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class Bucket implements Serializable {
    private String catId;
    private String catName;
    private String concernId;
    private String concernName;
    private String iconUrl;
    /**
     * Unlike catId and concernId, which are kept as text, id is an int and defaults to 0 when
     * absent.
     */
    private int id;
    private String name;
    private String value;

    public Bucket() {
    }

    public Bucket(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("catId")) {
            this.catId = json.optString("catId");
        }
        if (!json.isNull("catName")) {
            this.catName = json.optString("catName");
        }
        if (!json.isNull("concernId")) {
            this.concernId = json.optString("concernId");
        }
        if (!json.isNull("concernName")) {
            this.concernName = json.optString("concernName");
        }
        if (!json.isNull("iconUrl")) {
            this.iconUrl = json.optString("iconUrl");
        }
        // A numeric string like "7" becomes 7, and a fraction such as 7.9 is truncated to 7;
        // anything else keeps 0.
        this.id = json.optInt("id", this.id);
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        // value is kept as text even when the JSON holds a number, so 3 becomes "3".
        if (!json.isNull("value")) {
            this.value = json.optString("value");
        }
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getConcernId() {
        return concernId;
    }

    public String getConcernName() {
        return concernName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
