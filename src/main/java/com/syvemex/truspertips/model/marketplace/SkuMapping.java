package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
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
    }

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
