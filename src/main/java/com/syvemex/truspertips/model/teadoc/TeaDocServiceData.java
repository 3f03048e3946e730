/*
 * Reads a service's c, ctg, familyCode and n strings from JSON and classifies ctg as a new or a
 * renew type.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocServiceData implements Serializable {
    private String c;
    private String ctg;
    private String familyCode;
    private String n;

    public TeaDocServiceData() {
    }

    public TeaDocServiceData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("c")) {
            this.c = json.optString("c");
        }
        if (!json.isNull("ctg")) {
            this.ctg = json.optString("ctg");
        }
        if (!json.isNull("familyCode")) {
            this.familyCode = json.optString("familyCode");
        }
        if (!json.isNull("n")) {
            this.n = json.optString("n");
        }
    }

    public String getC() {
        return c;
    }

    public String getCtg() {
        return ctg;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public String getN() {
        return n;
    }

    /**
     * The match ignores case, so "N" or "New" also count; a null ctg gives false, and a value such
     * as "r" makes only the renew check true.
     */
    public boolean isNewServiceType() {
        return "n".equalsIgnoreCase(ctg) || "new".equalsIgnoreCase(ctg);
    }

    /**
     * Both checks are false together for any ctg outside these four spellings, for example "x".
     */
    public boolean isRenewServiceType() {
        return "r".equalsIgnoreCase(ctg) || "renew".equalsIgnoreCase(ctg);
    }

    public static TeaDocServiceData parseJSON(JSONObject json) {
        return json == null ? null : new TeaDocServiceData(json);
    }
}
