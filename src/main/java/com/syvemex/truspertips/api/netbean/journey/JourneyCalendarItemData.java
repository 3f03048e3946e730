/*
 * Holds one calendar slot of a journey: its start and expiration times and its step data, each
 * read from its own optional key.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import org.json.JSONObject;

public class JourneyCalendarItemData implements Serializable {
    private long expirationTime;
    private long startTime;
    private JourneyStepData stepData;

    public JourneyCalendarItemData() {
    }

    public JourneyCalendarItemData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Both times keep 0 when missing or non-numeric; nothing here checks that startTime comes
        // before expirationTime.
        this.expirationTime = json.optLong("expirationTime", this.expirationTime);
        this.startTime = json.optLong("startTime", this.startTime);
        // stepData stays null unless "stepData" holds a JSON object.
        if (json.optJSONObject("stepData") != null) {
            this.stepData = new JourneyStepData(json.optJSONObject("stepData"));
        }
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public JourneyStepData getStepData() {
        return stepData;
    }
}
