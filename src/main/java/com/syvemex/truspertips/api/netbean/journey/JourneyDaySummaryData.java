/*
 * Wraps the details of a first journey day. They are parsed through JourneyDayDetailsData when the
 * key firstJourneyDayDetails holds a JSON object and left null otherwise.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import org.json.JSONObject;

public class JourneyDaySummaryData implements Serializable {
    private JourneyDayDetailsData firstJourneyDayDetails;

    public JourneyDaySummaryData() {
    }

    public JourneyDaySummaryData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.optJSONObject("firstJourneyDayDetails") != null) {
            this.firstJourneyDayDetails = new JourneyDayDetailsData(json.optJSONObject("firstJourneyDayDetails"));
        }
    }

    /**
     * Returns null for summaries built without that key, so callers must check the result.
     */
    public JourneyDayDetailsData getFirstJourneyDayDetails() {
        return firstJourneyDayDetails;
    }
}
