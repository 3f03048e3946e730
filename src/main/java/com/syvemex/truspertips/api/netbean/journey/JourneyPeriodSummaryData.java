/*
 * Holds a period's day summaries and the ids of its journeys, both parsed from JSON arrays, and
 * tells whether any journey id is present.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyPeriodSummaryData implements Serializable {
    private List<JourneyDaySummaryData> dsl;
    private List<Integer> journeyIds;

    public JourneyPeriodSummaryData() {
    }

    public JourneyPeriodSummaryData(JSONObject json) {
        if (json == null) {
            return;
        }
        // dsl stays null when the key is absent, and entries that are not objects are skipped.
        JSONArray dslArray = json.optJSONArray("dsl");
        if (dslArray != null) {
            this.dsl = new ArrayList<>();
            for (int i = 0; i < dslArray.length(); i++) {
                JSONObject item = dslArray.optJSONObject(i);
                if (item != null) {
                    this.dsl.add(new JourneyDaySummaryData(item));
                }
            }
        }
        JSONArray journeyIdsArray = json.optJSONArray("journeyIds");
        if (journeyIdsArray != null) {
            this.journeyIds = new ArrayList<>();
            for (int i = 0; i < journeyIdsArray.length(); i++) {
                // optInt turns an entry that is not a number into 0, so the id list always has the
                // array's length. For example, [3, "x"] gives [3, 0].
                this.journeyIds.add(journeyIdsArray.optInt(i));
            }
        }
    }

    public List<JourneyDaySummaryData> getDsl() {
        return dsl;
    }

    public List<Integer> getJourneyIds() {
        return journeyIds;
    }

    /**
     * False for a missing or empty id array. An array of only zeros still counts as present.
     */
    public boolean hasPresentJourney() {
        return journeyIds != null && !journeyIds.isEmpty();
    }
}
