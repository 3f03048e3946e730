/*
 * A serializable type with no fields; parseJSON returns null for null input and otherwise a new
 * instance that holds nothing.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocPharmacyData implements Serializable {

    public TeaDocPharmacyData() {
    }

    public TeaDocPharmacyData(JSONObject json) {
        if (json == null) {
            return;
        }
    }

    public static TeaDocPharmacyData parseJSON(JSONObject json) {
        return json == null ? null : new TeaDocPharmacyData(json);
    }
}
