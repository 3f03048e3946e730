/*
 * Carries two quota values from JSON: ptq as an int and publicTipQuotaLimit as text. There are no
 * setters.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class TipQuotaData implements Serializable {
    private int ptq;
    private String publicTipQuotaLimit;

    public TipQuotaData() {
    }

    public TipQuotaData(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // An absent or non-numeric ptq keeps 0, and a numeric string such as "3" becomes 3.
        this.ptq = json.optInt("ptq", this.ptq);
        if (!json.isNull("publicTipQuotaLimit")) {
            this.publicTipQuotaLimit = json.optString("publicTipQuotaLimit");
        }
    }

    public int getPtq() {
        return ptq;
    }

    public String getPublicTipQuotaLimit() {
        return publicTipQuotaLimit;
    }
}
