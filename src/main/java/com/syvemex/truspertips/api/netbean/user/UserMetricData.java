/*
 * Keeps the body weight as the text the server sent and converts it to a number only when it is
 * read.
 */
package com.syvemex.truspertips.api.netbean.user;

import java.io.Serializable;
import org.json.JSONObject;

public class UserMetricData implements Serializable {
    private String bodyWeight;

    public UserMetricData() {
    }

    public UserMetricData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("bodyWeight")) {
            this.bodyWeight = json.optString("bodyWeight");
        }
    }

    /** The body weight; throws NumberFormatException when the server value is no number. */
    public Integer getBodyWeight() {
        // A null weight becomes "", so the failure is a NumberFormatException rather than a
        // NullPointerException; " 72 " trims to 72.
        return Integer.valueOf(bodyWeight == null ? "" : bodyWeight.trim());
    }
}
