/*
 * A serializable id/name pair read from JSON, with a null-returning factory for optional nested
 * objects.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class Concern implements Serializable {
    private String id;
    private String name;

    public Concern() {
    }

    public Concern(JSONObject json) {
        if (json == null) {
            return;
        }
        // isNull is true both for a missing key and for JSON null, so in either case the field
        // stays null rather than receiving optString's fallback text.
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike the constructor, which gives an empty Concern for null, this returns null for null
     * input.
     */
    public static Concern parseJSON(JSONObject json) {
        return json == null ? null : new Concern(json);
    }
}
