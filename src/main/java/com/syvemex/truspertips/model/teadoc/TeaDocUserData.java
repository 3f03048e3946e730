/*
 * Reads a TeaDoctor user from JSON into read-only fields, with a nested TeaDocDoctorInfoData for
 * did. From these fields it derives a display name, an age-and-gender check and role tests.
 * Missing strings stay null and missing numbers stay 0.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocUserData implements Serializable {
    private int cot;
    private int cov;
    private TeaDocDoctorInfoData did;
    private String dob;
    private String e;
    private String fn;
    private double fs;
    private String fullName;
    private String g;
    private int i;
    private String ln;
    private String ope;
    private long ut;
    /** Role: "p" patient, "d" doctor, "cs" customer service. */
    private String r;

    public TeaDocUserData() {
    }

    public TeaDocUserData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each numeric fallback is the current field value, which is still 0 here, so a missing
        // cot, cov, fs, i or ut reads as 0.
        this.cot = json.optInt("cot", this.cot);
        this.cov = json.optInt("cov", this.cov);
        // did is null unless the key holds a JSON object.
        if (json.optJSONObject("did") != null) {
            this.did = new TeaDocDoctorInfoData(json.optJSONObject("did"));
        }
        if (!json.isNull("dob")) {
            this.dob = json.optString("dob");
        }
        if (!json.isNull("e")) {
            this.e = json.optString("e");
        }
        if (!json.isNull("fn")) {
            this.fn = json.optString("fn");
        }
        this.fs = json.optDouble("fs", this.fs);
        // The full name comes from the key "n", not from "fullName".
        if (!json.isNull("n")) {
            this.fullName = json.optString("n");
        }
        if (!json.isNull("g")) {
            this.g = json.optString("g");
        }
        this.i = json.optInt("i", this.i);
        if (!json.isNull("ln")) {
            this.ln = json.optString("ln");
        }
        if (!json.isNull("ope")) {
            this.ope = json.optString("ope");
        }
        this.ut = json.optLong("ut", this.ut);
        if (!json.isNull("r")) {
            this.r = json.optString("r");
        }
    }

    public int getCot() {
        return cot;
    }

    public int getCov() {
        return cov;
    }

    public TeaDocDoctorInfoData getDid() {
        return did;
    }

    public String getDob() {
        return dob;
    }

    public String getE() {
        return e;
    }

    public String getFn() {
        return fn;
    }

    public double getFs() {
        return fs;
    }

    /** The full name, else first and last name joined. */
    public String getFullName() {
        if (!TextUtils.isEmpty(fullName)) {
            return fullName;
        }
        // Missing parts become empty strings and the joined result is trimmed: fn "A" with a null
        // ln gives "A", while both null give " ", which trims to empty and so returns null.
        String name = ((fn == null ? "" : fn) + " " + (ln == null ? "" : ln)).trim();
        return name.isEmpty() ? null : name;
    }

    public String getG() {
        return g;
    }

    public int getI() {
        return i;
    }

    public String getLn() {
        return ln;
    }

    public String getOpe() {
        return ope;
    }

    public long getUt() {
        return ut;
    }

    /** True when both the birth date and the gender are known. */
    public boolean hasAgeAndGenderInfo() {
        // TextUtils.isEmpty treats null and "" alike, so an empty string counts as unknown.
        return !TextUtils.isEmpty(dob) && !TextUtils.isEmpty(g);
    }

    /**
     * The role checks ignore case, so "CS" matches; a null or any other role makes all three
     * false.
     */
    public boolean isCustomerService() {
        return "cs".equalsIgnoreCase(r);
    }

    public boolean isDoctorRole() {
        return "d".equalsIgnoreCase(r);
    }

    public boolean isPatientRole() {
        return "p".equalsIgnoreCase(r);
    }

    /**
     * Null input gives null instead of a user with every field unset.
     */
    public static TeaDocUserData parseJSON(JSONObject json) {
        return json == null ? null : new TeaDocUserData(json);
    }
}
