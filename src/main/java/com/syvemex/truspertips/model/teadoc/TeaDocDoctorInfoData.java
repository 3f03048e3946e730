/*
 * Reads three optional strings, piu, pr and pu, from a JSON object into read-only fields.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocDoctorInfoData implements Serializable {
    private String piu;
    private String pr;
    private String pu;

    public TeaDocDoctorInfoData() {
    }

    public TeaDocDoctorInfoData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each key stays null when it is missing or JSON null; any other value is kept in its
        // string form, so the number 5 becomes "5".
        if (!json.isNull("piu")) {
            this.piu = json.optString("piu");
        }
        if (!json.isNull("pr")) {
            this.pr = json.optString("pr");
        }
        if (!json.isNull("pu")) {
            this.pu = json.optString("pu");
        }
    }

    public String getPiu() {
        return piu;
    }

    public String getPr() {
        return pr;
    }

    public String getPu() {
        return pu;
    }
}
