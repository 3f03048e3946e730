/*
 * Holds one record with an id, a country code, five string slots s1 to s5, a types string and an
 * integer version, and converts it to and from org.json objects. The JSONObject constructor reads
 * short keys and unwraps an outer "amd" object when there is one. toJSONObject writes the bare key
 * set, and potting nests that output under "amd", so potting output can be passed back to the
 * constructor.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetBookData implements Serializable, Jsonable {

    private String id;
    private String countryCode;
    private String s1;
    private String s2;
    private String s3;
    private String s4;
    private String s5;
    private String types;
    private int version;

    public AssetBookData() {

    }

    /**
     * Accepts either the wrapped form {"amd":{...}} or the bare inner object. A null argument, or
     * a missing or null key, leaves the field at null, or at 0 for version. A JSONException raised
     * by getString or getInt propagates to the caller.
     */
    public AssetBookData(JSONObject jo) throws JSONException {
        if (jo != null) {
            // From here on jo is the inner object, so every key below is looked up there and any
            // keys next to "amd" in the outer object are ignored.
            if (!jo.isNull("amd")) {
                jo = jo.getJSONObject("amd");
            }

            if (!jo.isNull("i")) {
                id = jo.getString("i");
            }
            if (!jo.isNull("c")) {
                countryCode = jo.getString("c");
            }

            if (!jo.isNull("s1")) {
                s1 = jo.getString("s1");
            }

            if (!jo.isNull("s2")) {
                s2= jo.getString("s2");
            }

            if (!jo.isNull("s3")) {
                s3 = jo.getString("s3");
            }

            if (!jo.isNull("s4")) {
                s4 = jo.getString("s4");
            }

            if (!jo.isNull("s5")) {
                s5 = jo.getString("s5");
            }

            if (!jo.isNull("t")) {
                types = jo.getString("t");
            }

            if (!jo.isNull("v")) {
                version = jo.getInt("v");
            }
        }
    }

    /**
     * id
     * string
     * amd.i
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * country code
     * string
     * amd.c
     */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getS1() {
        return s1;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public String getS2() {
        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public String getS3() {
        return s3;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public String getS4() {
        return s4;
    }

    public void setS4(String s4) {
        this.s4 = s4;
    }

    public String getS5() {
        return s5;
    }

    public void setS5(String s5) {
        this.s5 = s5;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public JSONObject potting() {
        JSONObject jio = new JSONObject();
        // The inner body is built first and then nested, mirroring the "amd" unwrapping done by
        // the constructor.
        JSONObject jo = toJSONObject();
        try {
            jio.put("amd", jo);
        } catch (JSONException e) {
            // On failure the stack trace is printed and the wrapper is returned without the body
            // instead of throwing.
            e.printStackTrace();
        }
        return jio;
    }

    /**
     * Emits only string fields that are non-null and non-empty, so an empty string and null both
     * read back as null after a round trip through the constructor. For example, a countryCode of
     * "" produces no "c" key, and parsing that output leaves countryCode null.
     */
    public JSONObject toJSONObject() {
        JSONObject body = new JSONObject();

        try {
            if (this.id != null && !"".equals(this.id)) {
                body.put("i", this.id);
            }

            if (this.countryCode != null && !"".equals(this.countryCode)) {
                body.put("c", this.countryCode);
            }

            if (this.s1 != null && !"".equals(this.s1)) {
                body.put("s1", this.s1);
            }

            if (this.s2 != null && !"".equals(this.s2)) {
                body.put("s2", this.s2);
            }

            if (this.s3!= null && !"".equals(this.s3)) {
                body.put("s3", this.s3);
            }

            if (this.s4!= null && !"".equals(this.s4)) {
                body.put("s4", this.s4);
            }

            if (this.s5!= null && !"".equals(this.s5)) {
                body.put("s5", this.s5);
            }

            if (this.types!= null && !"".equals(this.types)) {
                body.put("t", this.types);
            }

        } catch (JSONException e) {
            // The exception is printed, and the keys added before the failure are still returned.
            e.printStackTrace();
        }
        return body;
    }


}
