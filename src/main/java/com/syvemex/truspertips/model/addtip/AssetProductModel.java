/*
 * A product asset with only the shared base fields and no extra keys.
 */
package com.syvemex.truspertips.model.addtip;

import org.json.JSONObject;

public class AssetProductModel extends AssetBaseModel {

    public AssetProductModel() {
    }

    public AssetProductModel(JSONObject json) {
        super(json);
    }
}
