/*
 * A movie asset with only the shared base fields and no extra keys.
 */
package com.syvemex.truspertips.model.addtip;

import org.json.JSONObject;

public class AssetMovieModel extends AssetBaseModel {

    public AssetMovieModel() {
    }

    public AssetMovieModel(JSONObject json) {
        super(json);
    }
}
