/*
 * Holds a user's progress through one journey as the server reports it: the journey definition,
 * the current day, the current step's progress, the earlier steps' progress, timing values and
 * completion flags. The JSON constructor parses nested objects through JourneyData and
 * JourneyStepProgressData, so the whole journey tree is built in one pass. Two setters let callers
 * replace the current step progress and the start time after parsing. JourneyCompositeData builds
 * one of these from its "p" key.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyProgressData implements Serializable {
    /**
     * journeyData is public and can be read or replaced directly, unlike the other fields.
     */
    public JourneyData journeyData;
    private int checkupDoneCount;
    private int currentDay;
    private JourneyStepProgressData currentStepProgressData;
    private int journeyId;
    private long journeyNextStartDuration;
    private long journeyNextStartTime;
    private String journeyRxType;
    private long journeyStartTime;
    private long lastCheckupTime;
    private List<JourneyStepProgressData> previousProgressDataList;
    private boolean firstDayCompleted;
    private boolean journeyAllCompleted;

    public JourneyProgressData() {
    }

    public JourneyProgressData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Stays null when the key is missing or not an object, so callers must check it before
        // reading steps.
        if (json.optJSONObject("journeyData") != null) {
            this.journeyData = new JourneyData(json.optJSONObject("journeyData"));
        }
        // The counters and times fall back to 0 when they are missing or not numeric.
        this.checkupDoneCount = json.optInt("checkupDoneCount", this.checkupDoneCount);
        this.currentDay = json.optInt("currentDay", this.currentDay);
        if (json.optJSONObject("currentStepProgressData") != null) {
            this.currentStepProgressData = new JourneyStepProgressData(json.optJSONObject("currentStepProgressData"));
        }
        this.journeyId = json.optInt("journeyId", this.journeyId);
        this.journeyNextStartDuration = json.optLong("journeyNextStartDuration", this.journeyNextStartDuration);
        this.journeyNextStartTime = json.optLong("journeyNextStartTime", this.journeyNextStartTime);
        if (!json.isNull("journeyRxType")) {
            this.journeyRxType = json.optString("journeyRxType");
        }
        this.journeyStartTime = json.optLong("journeyStartTime", this.journeyStartTime);
        this.lastCheckupTime = json.optLong("lastCheckupTime", this.lastCheckupTime);
        // The earlier step records keep the array's order and skip entries that are not objects.
        // The list stays null when the key is absent.
        JSONArray previousProgressDataListArray = json.optJSONArray("previousProgressDataList");
        if (previousProgressDataListArray != null) {
            this.previousProgressDataList = new ArrayList<>();
            for (int i = 0; i < previousProgressDataListArray.length(); i++) {
                JSONObject item = previousProgressDataListArray.optJSONObject(i);
                if (item != null) {
                    this.previousProgressDataList.add(new JourneyStepProgressData(item));
                }
            }
        }
        this.firstDayCompleted = json.optBoolean("firstDayCompleted", this.firstDayCompleted);
        this.journeyAllCompleted = json.optBoolean("journeyAllCompleted", this.journeyAllCompleted);
    }

    public int getCheckupDoneCount() {
        return checkupDoneCount;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public JourneyStepProgressData getCurrentStepProgressData() {
        return currentStepProgressData;
    }

    /**
     * Only this field changes here. previousProgressDataList keeps its entries.
     */
    public void setCurrentStepProgressData(JourneyStepProgressData currentStepProgressData) {
        this.currentStepProgressData = currentStepProgressData;
    }

    public int getJourneyId() {
        return journeyId;
    }

    public long getJourneyNextStartDuration() {
        return journeyNextStartDuration;
    }

    public long getJourneyNextStartTime() {
        return journeyNextStartTime;
    }

    public String getJourneyRxType() {
        return journeyRxType;
    }

    public long getJourneyStartTime() {
        return journeyStartTime;
    }

    /**
     * Lets a caller overwrite the parsed start time. No other field here is derived from it, so
     * nothing else changes.
     */
    public void setJourneyStartTime(long journeyStartTime) {
        this.journeyStartTime = journeyStartTime;
    }

    public long getLastCheckupTime() {
        return lastCheckupTime;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<JourneyStepProgressData> getPreviousProgressDataList() {
        return previousProgressDataList;
    }

    public boolean isFirstDayCompleted() {
        return firstDayCompleted;
    }

    public boolean isJourneyAllCompleted() {
        return journeyAllCompleted;
    }
}
