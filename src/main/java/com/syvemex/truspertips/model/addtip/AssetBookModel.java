/*
 * A book asset with only the shared base fields and no extra keys.
 */
package com.syvemex.truspertips.model.addtip;

import org.json.JSONObject;

public class AssetBookModel extends AssetBaseModel {

    public AssetBookModel() {
    }

    public AssetBookModel(JSONObject json) {
        super(json);
    }
}
