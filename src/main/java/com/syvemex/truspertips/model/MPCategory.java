/*
 * A shop category with id, name and image URL read from JSON; imgRes is never read from JSON and
 * is only set by callers.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class MPCategory implements Serializable {
    public String id;
    /** A bundled drawable shown instead of img_url; 0 when none. */
    public int imgRes;
    public String img_url;
    public String name;

    public MPCategory() {
    }

    public MPCategory(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // Missing or JSON null keys leave fields null; other values are kept as text, so an id of
        // 7 becomes "7".
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("img_url")) {
            this.img_url = json.optString("img_url");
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

    public String getImgUrl() {
        return img_url;
    }
}
