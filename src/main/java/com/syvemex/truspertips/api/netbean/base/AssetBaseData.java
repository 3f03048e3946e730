/*
 * Parses an id and six string slots from JSON and writes them back under the same keys. A subclass
 * that calls super(json) and super.toJSONObject() therefore gets the shared part of both
 * directions and only adds its own keys.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Id, s1 to s6, JSON constructor and toJSONObject shared by AssetSongData and AssetProductData.
 */
public abstract class AssetBaseData implements Serializable {
    private String id;
    private String s1;
    private String s2;
    private String s3;
    private String s4;
    private String s5;
    private String s6;

    public AssetBaseData() {
    }

    /**
     * A null object or a key that is absent or JSON null leaves the field null. Any other value is
     * stored as text.
     */
    public AssetBaseData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
        if (!json.isNull("s2")) {
            this.s2 = json.optString("s2");
        }
        if (!json.isNull("s3")) {
            this.s3 = json.optString("s3");
        }
        if (!json.isNull("s4")) {
            this.s4 = json.optString("s4");
        }
        if (!json.isNull("s5")) {
            this.s5 = json.optString("s5");
        }
        if (!json.isNull("s6")) {
            this.s6 = json.optString("s6");
        }
    }

    public String getId() {
        return id;
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    public String getS3() {
        return s3;
    }

    public String getS4() {
        return s4;
    }

    public String getS5() {
        return s5;
    }

    public String getS6() {
        return s6;
    }

    /**
     * JSONObject.put with a null value removes the key instead of storing JSON null, so only
     * non-null fields appear. An object with only id "7" set gives {"id":"7"}. Because the result
     * is a new, mutable object, subclasses add their keys to it.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("s1", s1);
        object.put("s2", s2);
        object.put("s3", s3);
        object.put("s4", s4);
        object.put("s5", s5);
        object.put("s6", s6);
        return object;
    }
}
