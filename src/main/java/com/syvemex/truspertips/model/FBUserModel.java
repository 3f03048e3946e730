/*
 * Reads name, pic_square, statue and uid from a JSON object into a serializable model that offers
 * getters only.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class FBUserModel implements Serializable {
    private String name;
    private String pic_square;
    private String statue;
    private String uid;

    public FBUserModel() {
    }

    public FBUserModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each key is copied only when present and not JSON null, since optString would turn a
        // JSON null into the text "null"; a null object or missing keys leave the fields null.
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("pic_square")) {
            this.pic_square = json.optString("pic_square");
        }
        if (!json.isNull("statue")) {
            this.statue = json.optString("statue");
        }
        if (!json.isNull("uid")) {
            this.uid = json.optString("uid");
        }
    }

    public String getName() {
        return name;
    }

    public String getPic_square() {
        return pic_square;
    }

    public String getStatue() {
        return statue;
    }

    public String getUid() {
        return uid;
    }
}
