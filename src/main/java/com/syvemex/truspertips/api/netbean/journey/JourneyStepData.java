/*
 * Describes one step of a journey as the server defines it: its actions, day text, description,
 * duration unit, texts, possible feedback options, tip value and flags. The JSON constructor
 * builds each action through JourneyActionData and each feedback option through
 * SurveyFeedbackData, keeping array order. JourneyData holds these in its step list, and
 * JourneyStepProgressData embeds one as stepData. After construction the object has no setters;
 * only the lists returned by its getters can change.
 */
package com.syvemex.truspertips.api.netbean.journey;

import com.syvemex.truspertips.api.netbean.survey.SurveyFeedbackData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyStepData implements Serializable {
    private List<JourneyActionData> actionDataList;
    private String dayStr;
    private String description;
    private String durationUnit;
    private int id;
    private String longText;
    private List<SurveyFeedbackData> potentialFeedbackList;
    private String s1;
    private String s2;
    private String s3;
    private String s4;
    private String shortText;
    private long tipOfTheDay;
    private boolean expectation;
    private boolean lastStep;

    public JourneyStepData() {
    }

    public JourneyStepData(JSONObject json) {
        if (json == null) {
            return;
        }
        // actionDataList stays null when the array is missing and drops entries that are not
        // objects. Because of that, an index here need not match the index in the JSON array.
        JSONArray actionDataListArray = json.optJSONArray("actionDataList");
        if (actionDataListArray != null) {
            this.actionDataList = new ArrayList<>();
            for (int i = 0; i < actionDataListArray.length(); i++) {
                JSONObject item = actionDataListArray.optJSONObject(i);
                if (item != null) {
                    this.actionDataList.add(new JourneyActionData(item));
                }
            }
        }
        // Strings are set only when the key is present and not JSON null. Otherwise they stay null
        // rather than empty.
        if (!json.isNull("dayStr")) {
            this.dayStr = json.optString("dayStr");
        }
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        if (!json.isNull("durationUnit")) {
            this.durationUnit = json.optString("durationUnit");
        }
        this.id = json.optInt("id", this.id);
        if (!json.isNull("longText")) {
            this.longText = json.optString("longText");
        }
        // potentialFeedbackList follows the same rules as the action list: it is null when absent,
        // and entries that are not objects are skipped.
        JSONArray potentialFeedbackListArray = json.optJSONArray("potentialFeedbackList");
        if (potentialFeedbackListArray != null) {
            this.potentialFeedbackList = new ArrayList<>();
            for (int i = 0; i < potentialFeedbackListArray.length(); i++) {
                JSONObject item = potentialFeedbackListArray.optJSONObject(i);
                if (item != null) {
                    this.potentialFeedbackList.add(new SurveyFeedbackData(item));
                }
            }
        }
        // s1 to s4 are stored as given, and each is null when absent.
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
        if (!json.isNull("s2")) {
            this.s2 = json.optString("s2");
        }
        if (!json.isNull("s3")) {
            this.s3 = json.optString("s3");
        }
        if (!json.isNull("s4")) {
            this.s4 = json.optString("s4");
        }
        if (!json.isNull("shortText")) {
            this.shortText = json.optString("shortText");
        }
        // tipOfTheDay is read as a long and falls back to 0.
        this.tipOfTheDay = json.optLong("tipOfTheDay", this.tipOfTheDay);
        // Both flags default to false, so a step is not the last step unless the JSON says so.
        this.expectation = json.optBoolean("expectation", this.expectation);
        this.lastStep = json.optBoolean("lastStep", this.lastStep);
    }

    /**
     * Returns the stored list itself, which is null when the array was missing.
     */
    public List<JourneyActionData> getActionDataList() {
        return actionDataList;
    }

    public String getDayStr() {
        return dayStr;
    }

    public String getDescription() {
        return description;
    }

    public String getDurationUnit() {
        return durationUnit;
    }

    public int getId() {
        return id;
    }

    public String getLongText() {
        return longText;
    }

    public List<SurveyFeedbackData> getPotentialFeedbackList() {
        return potentialFeedbackList;
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    public String getS3() {
        return s3;
    }

    public String getS4() {
        return s4;
    }

    public String getShortText() {
        return shortText;
    }

    public long getTipOfTheDay() {
        return tipOfTheDay;
    }

    public boolean hasExpectation() {
        return expectation;
    }

    public boolean isLastStep() {
        return lastStep;
    }
}
