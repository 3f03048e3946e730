/*
 * Carries no data: neither constructor sets anything, and the JSON one returns on null and
 * otherwise reads no keys.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class BatchPromoteProductResponse implements Serializable {

    public BatchPromoteProductResponse() {
    }

    public BatchPromoteProductResponse(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
