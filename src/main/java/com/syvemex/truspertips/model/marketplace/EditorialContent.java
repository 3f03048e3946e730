/*
 * Reads an optional description and subHeader string from JSON into a serializable holder.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorialContent implements Serializable {
    private String description;
    private String subHeader;

    public EditorialContent() {
    }

    /**
     * The body uses only isNull and optString, which do not throw, yet callers must still handle
     * the declared checked JSONException.
     */
    public EditorialContent(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        if (!json.isNull("subHeader")) {
            this.subHeader = json.optString("subHeader");
        }
    }

    public String getDescription() {
        return description;
    }

    public String getSubHeader() {
        return subHeader;
    }
}
