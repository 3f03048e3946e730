/*
 * A serializable model with no fields; its JSON constructor reads nothing beyond a null check.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class Fee implements Serializable {

    public Fee() {
    }

    public Fee(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
    }
}
