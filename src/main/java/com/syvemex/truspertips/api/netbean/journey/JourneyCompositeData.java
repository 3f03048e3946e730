/*
 * Pairs a JourneyDashboardItemData and a JourneyProgressData parsed from the JSON keys "m" and
 * "p". Each stays null when its key is missing or is not a JSON object.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import org.json.JSONObject;

public class JourneyCompositeData implements Serializable {
    private JourneyDashboardItemData m;
    private JourneyProgressData p;

    public JourneyCompositeData() {
    }

    public JourneyCompositeData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Both keys are read on their own, so either one can be set without the other.
        if (json.optJSONObject("m") != null) {
            this.m = new JourneyDashboardItemData(json.optJSONObject("m"));
        }
        if (json.optJSONObject("p") != null) {
            this.p = new JourneyProgressData(json.optJSONObject("p"));
        }
    }

    public JourneyDashboardItemData getM() {
        return m;
    }

    public JourneyProgressData getP() {
        return p;
    }
}
