/*
 * Holds one completed action of a journey step, read from a server JSON object and written back
 * out as JSON for sending. The JSON constructor fills fields key by key and builds the nested
 * survey feedback, media and survey response objects through their own JSON constructors.
 * toJSONWithWrapper is the way back out but writes only the id, time, media list and survey
 * response. JourneyStepProgressData builds instances of this class for its completed-action list
 * and for its photo action.
 */
package com.syvemex.truspertips.api.netbean.journey;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.survey.SurveyFeedbackData;
import com.syvemex.truspertips.api.netbean.survey.SurveyResponseData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyCompletedActionData implements Serializable {
    private int actionId;
    private List<SurveyFeedbackData> allSurveyFeedback;
    private List<MediaIdentifier> mediaIdentifierList;
    private SurveyResponseData surveyResponseData;
    private long time;

    public JourneyCompletedActionData() {
    }

    public JourneyCompletedActionData(JSONObject json) {
        if (json == null) {
            return;
        }
        // The fallback is the field's own value, 0 on a fresh object, so a missing or non-numeric
        // actionId stays 0.
        this.actionId = json.optInt("actionId", this.actionId);
        // A missing array leaves the list null rather than empty. Entries that are not objects are
        // skipped, so the list can be shorter than the array.
        JSONArray allSurveyFeedbackArray = json.optJSONArray("allSurveyFeedback");
        if (allSurveyFeedbackArray != null) {
            this.allSurveyFeedback = new ArrayList<>();
            for (int i = 0; i < allSurveyFeedbackArray.length(); i++) {
                JSONObject item = allSurveyFeedbackArray.optJSONObject(i);
                if (item != null) {
                    this.allSurveyFeedback.add(new SurveyFeedbackData(item));
                }
            }
        }
        // If a JSONException escapes this loop, its trace is printed and parsing goes on with the
        // remaining keys. Media entries added before the failure stay in the list.
        try {
            JSONArray mediaIdentifierListArray = json.optJSONArray("mediaIdentifierList");
            if (mediaIdentifierListArray != null) {
                this.mediaIdentifierList = new ArrayList<>();
                for (int i = 0; i < mediaIdentifierListArray.length(); i++) {
                    JSONObject item = mediaIdentifierListArray.optJSONObject(i);
                    if (item != null) {
                        this.mediaIdentifierList.add(new MediaIdentifier(item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // surveyResponseData stays null unless the key holds a JSON object.
        if (json.optJSONObject("surveyResponseData") != null) {
            this.surveyResponseData = new SurveyResponseData(json.optJSONObject("surveyResponseData"));
        }
        this.time = json.optLong("time", this.time);
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public List<SurveyFeedbackData> getAllSurveyFeedback() {
        return allSurveyFeedback;
    }

    public List<MediaIdentifier> getMediaIdentifierList() {
        return mediaIdentifierList;
    }

    public void setMediaIdentifierList(List<MediaIdentifier> mediaIdentifierList) {
        this.mediaIdentifierList = mediaIdentifierList;
    }

    public void setSurveyResponseData(SurveyResponseData surveyResponseData) {
        this.surveyResponseData = surveyResponseData;
    }

    public SurveyResponseData getSurveyResponseData() {
        return surveyResponseData;
    }

    public long getTime() {
        return time;
    }

    /**
     * Builds a new JSONObject on each call. actionId and time are always written, so values never
     * set go out as 0. allSurveyFeedback, which the constructor reads, is not written.
     */
    public JSONObject toJSONWithWrapper() {
        JSONObject object = new JSONObject();
        try {
            object.put("actionId", actionId);
            object.put("time", time);
            // the photos of a photo action go with it, as the step's attach call sends them
            if (mediaIdentifierList != null) {
                JSONArray mediaArray = new JSONArray();
                for (MediaIdentifier identifier : mediaIdentifierList) {
                    mediaArray.put(identifier.toSimpleJSONObject());
                }
                object.put("mediaIdentifierList", mediaArray);
            }
            if (surveyResponseData != null) {
                object.put("surveyResponseData", surveyResponseData.toJSON());
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the object is returned with whatever keys were set
            // before it.
            e.printStackTrace();
        }
        return object;
    }
}
