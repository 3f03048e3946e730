/*
 * Holds a journey's name texts, id and ordered list of step definitions, parsed from JSON. Each
 * step is built by JourneyStepData's JSON constructor, which in turn builds that step's actions
 * and feedback options.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyData implements Serializable {
    private String enrollName;
    private int id;
    private List<JourneyStepData> journeyStepDataList;
    private String shortText;

    public JourneyData() {
    }

    public JourneyData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("enrollName")) {
            this.enrollName = json.optString("enrollName");
        }
        this.id = json.optInt("id", this.id);
        // The step list keeps the array's order, skips entries that are not objects, and stays
        // null when the key is missing.
        JSONArray journeyStepDataListArray = json.optJSONArray("journeyStepDataList");
        if (journeyStepDataListArray != null) {
            this.journeyStepDataList = new ArrayList<>();
            for (int i = 0; i < journeyStepDataListArray.length(); i++) {
                JSONObject item = journeyStepDataListArray.optJSONObject(i);
                if (item != null) {
                    this.journeyStepDataList.add(new JourneyStepData(item));
                }
            }
        }
        if (!json.isNull("shortText")) {
            this.shortText = json.optString("shortText");
        }
    }

    public String getEnrollName() {
        return enrollName;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so a change made by a caller is seen by every holder of this
     * object.
     */
    public List<JourneyStepData> getJourneyStepDataList() {
        return journeyStepDataList;
    }

    public String getShortText() {
        return shortText;
    }
}
