/*
 * Has no fields. Both constructors yield an empty object, and the JSON constructor reads no keys.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONObject;

public class GeoInfo implements Serializable {

    public GeoInfo() {
    }

    public GeoInfo(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
