/*
 * Holds one medication entry parsed from JSON, which may be wrapped under "mdd" or given directly,
 * and keeps its free-form extra data as the raw string e. The extra readers parse e again on every
 * call. getExtra returns either the whole parsed value or one key of it, and getExtraString
 * narrows that to strings. The category and product helpers use getExtraString to build a display
 * label from two keys.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeaDocMedicationData implements Serializable {
    private int i;
    private String n;
    private String d;
    private int ds;
    private String dr;
    private int ddui;
    private int q;
    private int rf;
    private String igd;
    private String e;
    private boolean hhc;

    public static TeaDocMedicationData parseJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new TeaDocMedicationData(jsonObject);
        }
        return null;
    }

    public TeaDocMedicationData() {
    }

    public TeaDocMedicationData(JSONObject jsonObject) {
        this.parseTeaDocMedicationData(jsonObject);
    }

    public void parseTeaDocMedicationData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject mddJsonObj = jsonObject.optJSONObject("mdd");
        JSONObject jObj = mddJsonObj != null ? mddJsonObj : jsonObject;

        // Fields are assigned directly rather than through the setters. Missing keys leave 0,
        // false or an empty string.
        i = jObj.optInt("i");
        n = jObj.optString("n");
        d = jObj.optString("d");
        ds = jObj.optInt("ds");
        dr = jObj.optString("dr");
        ddui = jObj.optInt("ddui");
        q = jObj.optInt("q");
        // Unlike the other numeric fields, rf falls back to -1 when the key is missing or is not a
        // number. This lets -1 mark absence as distinct from an explicit 0.
        rf = jObj.optInt("rf", -1);
        igd = jObj.optString("igd");
        e = jObj.optString("e");
        hhc = jObj.optBoolean("hhc");
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public int getDs() {
        return ds;
    }

    public void setDs(int ds) {
        this.ds = ds;
    }

    public String getDr() {
        return dr;
    }

    public void setDr(String dr) {
        this.dr = dr;
    }

    public int getDdui() {
        return ddui;
    }

    public void setDdui(int ddui) {
        this.ddui = ddui;
    }

    public int getQ() {
        return q;
    }

    public void setQ(int q) {
        this.q = q;
    }

    public int getRf() {
        return rf;
    }

    public void setRf(int rf) {
        this.rf = rf;
    }

    public String getIgd() {
        return igd;
    }

    public void setIgd(String igd) {
        this.igd = igd;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public boolean isHhc() {
        return hhc;
    }

    public void setHhc(boolean hhc) {
        this.hhc = hhc;
    }

    /**
     * An empty or null key returns the whole parsed value, which may be a JSONObject, JSONArray,
     * String, number or Boolean. A non-empty key returns that key's raw value, but only when the
     * extra is an object. An empty e, a parse error (printed, not thrown) or a missing key all
     * give null.
     */
    public Object getExtra(String key) {
        if (!TextUtils.isEmpty(this.e)) {
            try {
                Object extra = new JSONTokener(this.e).nextValue();
                if (TextUtils.isEmpty(key)) {
                    return extra;
                } else if (extra instanceof JSONObject) {
                    return ((JSONObject) extra).opt(key);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns "" instead of null, including for values that are not strings. For example,
     * {"category":5} gives "" rather than "5".
     */
    public String getExtraString(String extraKey) {
        Object extra = getExtra(extraKey);
        if (extra instanceof String) {
            return (String) extra;
        }
        return "";
    }

    public String getExtraCategory() {
        return getExtraString("category");
    }

    public String getExtraProductName() {
        return getExtraString("product");
    }

    /**
     * Example: extra {"product":"Cream","category":"Topical"} gives "Cream - Topical", and without
     * a category it gives "Cream". With only a category it gives " - Topical", because only the
     * category decides whether the separator is added. Each call parses e twice, once per key.
     */
    public String getExtraProductCategoryStr() {
        StringBuilder sb = new StringBuilder();
        sb.append(getExtraProductName());
        String extraCategory = getExtraCategory();
        if (!TextUtils.isEmpty(extraCategory)) {
            sb.append(" - ").append(extraCategory);
        }
        return sb.toString();
    }
}
