/*
 * A song asset made of the base fields plus s6. s6 is read after the base constructor runs and is
 * written through the pottingMore hook.
 */
package com.syvemex.truspertips.model.addtip;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetSongModel extends AssetBaseModel {
    private String s6;

    public AssetSongModel() {
    }

    public AssetSongModel(JSONObject json) {
        super(json);
        // The null check is repeated because the base constructor's early return on null does not
        // stop this constructor.
        if (json != null && !json.isNull("s6")) {
            this.s6 = json.optString("s6");
        }
    }

    public void setS6(String s6) {
        this.s6 = s6;
    }

    @Override
    protected void pottingMore(JSONObject object) throws JSONException {
        object.put("s6", s6);
    }
}
