/*
 * Carries no fields; the JSON constructor ignores its argument beyond the null check.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements Serializable {

    public Tag() {
    }

    public Tag(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
    }
}
