/*
 * Holds two string slots, s1 and s2, read from JSON and written back under the same keys.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetMovieData implements Serializable {
    private String s1;
    private String s2;

    public AssetMovieData() {
    }

    public AssetMovieData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
        if (!json.isNull("s2")) {
            this.s2 = json.optString("s2");
        }
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    /**
     * Null fields are left out of the output because put with null removes the key. An object
     * holding only s2 gives {"s2": ...}.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("s1", s1);
        object.put("s2", s2);
        return object;
    }
}
