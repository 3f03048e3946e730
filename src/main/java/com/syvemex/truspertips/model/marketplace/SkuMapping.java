/*
 * Reads a spec key, a spec name and the values mapped to that spec from one JSON object into a
 * String array.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuMapping implements Serializable {
    private String[] mappingValues;
    private String specKey;
    private String specName;

    public SkuMapping() {
    }

    public SkuMapping(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("specKey")) {
            this.specKey = json.optString("specKey");
        }
        if (!json.isNull("specName")) {
            this.specName = json.optString("specName");
        }
        JSONArray values = json.optJSONArray("mappingValues");
        if (values != null) {
            // The array matches the JSON array's length exactly; optString turns each element into
            // text, so ["Red", 5] gives {"Red", "5"} and a JSON null gives empty text.
            this.mappingValues = new String[values.length()];
            for (int i = 0; i < values.length(); i++) {
                mappingValues[i] = values.optString(i);
            }
        }
    }

    /**
     * Returns the held array itself, so changes a caller makes to it show in this object.
     */
    public String[] getMappingValues() {
        return mappingValues;
    }

    public String getSpecKey() {
        return specKey;
    }

    public String getSpecName() {
        return specName;
    }
}
