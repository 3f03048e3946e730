/*
 * Holds the details of one journey day read from JSON: the day text, the values of "ji" and "si",
 * and a start time.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import org.json.JSONObject;

public class JourneyDayDetailsData implements Serializable {
    private String dayStr;
    private int ji;
    private int si;
    private long startTime;

    public JourneyDayDetailsData() {
    }

    public JourneyDayDetailsData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("dayStr")) {
            this.dayStr = json.optString("dayStr");
        }
        // A missing or non-numeric ji or si falls back to 0, which a caller cannot tell apart from
        // a real 0.
        this.ji = json.optInt("ji", this.ji);
        this.si = json.optInt("si", this.si);
        this.startTime = json.optLong("startTime", this.startTime);
    }

    public String getDayStr() {
        return dayStr;
    }

    public int getJi() {
        return ji;
    }

    public int getSi() {
        return si;
    }

    public long getStartTime() {
        return startTime;
    }
}
