package com.syvemex.truspertips.model;

import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

public class FANConfigModel implements Serializable {
    public String placementId;
    public List<Integer> positions;

    public FANConfigModel() {
    }

    public FANConfigModel(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("placementId")) {
            this.placementId = json.optString("placementId");
        }
    }
}
