/*
 * Carries no data: the JSON constructor reads nothing, so every instance is the same whatever
 * object it gets.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class ShareEmail implements Serializable {

    public ShareEmail() {
    }

    public ShareEmail(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
