/*
 * A song asset that adds nothing to AssetBaseData; all parsing and output come from the base
 * class.
 */
package com.syvemex.truspertips.api.netbean.base;

import org.json.JSONObject;

public class AssetSongData extends AssetBaseData {

    public AssetSongData() {
    }

    public AssetSongData(JSONObject json) {
        super(json);
    }
}
