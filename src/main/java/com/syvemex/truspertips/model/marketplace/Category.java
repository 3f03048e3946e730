/*
 * A serializable model with no fields; the JSON constructor only returns early on null and reads
 * nothing from the object.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {

    public Category() {
    }

    public Category(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
    }
}
