/*
 * Records a user's progress on one journey step: photos and media, survey feedback, completed
 * actions, the step definition, timing values, reward points and completion flags, all parsed from
 * one JSON object. The nested data is built by MediaIdentifier, SurveyFeedbackData,
 * JourneyCompletedActionData and JourneyStepData from their own JSON objects. Each array becomes a
 * list only when its key holds an array, and entries that are not objects are skipped. Instances
 * have no setters and are held by JourneyDashboardItemData and JourneyProgressData.
 */
package com.syvemex.truspertips.api.netbean.journey;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.survey.SurveyFeedbackData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyStepProgressData implements Serializable {
    /**
     * allPhotos and medias both hold MediaIdentifier entries, but they come from separate keys and
     * are parsed separately.
     */
    private List<MediaIdentifier> allPhotos;
    private List<SurveyFeedbackData> allSurveyFeedback;
    private List<JourneyCompletedActionData> completedActionDataList;
    /**
     * Parsed from its own key, apart from completedActionDataList, and not looked up in that list.
     */
    private JourneyCompletedActionData completedPhotoActionData;
    private long completedTime;
    private int day;
    private String dayStr;
    private int incomplete;
    private List<MediaIdentifier> medias;
    private int nextActionId;
    private JourneyStepData stepData;
    /**
     * stepExpirationTimeStr and stepStartTimeStr are read with optLong, so they hold numbers, not
     * text.
     */
    private long stepExpirationTimeStr;
    private int stepId;
    private long stepStartTime;
    private long stepStartTimeStr;
    private int totalRewardPoints;
    private boolean missedAny;
    private boolean checkupCompleted;
    private boolean completed;

    public JourneyStepProgressData() {
    }

    public JourneyStepProgressData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A JSONException from this loop is printed and skipped, so the rest of the object is
        // still parsed. Photos added before the failure stay in allPhotos.
        try {
            JSONArray allPhotosArray = json.optJSONArray("allPhotos");
            if (allPhotosArray != null) {
                this.allPhotos = new ArrayList<>();
                for (int i = 0; i < allPhotosArray.length(); i++) {
                    JSONObject item = allPhotosArray.optJSONObject(i);
                    if (item != null) {
                        this.allPhotos.add(new MediaIdentifier(item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        // Each completed action is parsed by JourneyCompletedActionData, which reads its own id,
        // time, feedback, media and survey response.
        JSONArray completedActionDataListArray = json.optJSONArray("completedActionDataList");
        if (completedActionDataListArray != null) {
            this.completedActionDataList = new ArrayList<>();
            for (int i = 0; i < completedActionDataListArray.length(); i++) {
                JSONObject item = completedActionDataListArray.optJSONObject(i);
                if (item != null) {
                    this.completedActionDataList.add(new JourneyCompletedActionData(item));
                }
            }
        }
        // Null when the key is missing or holds something other than an object.
        if (json.optJSONObject("completedPhotoActionData") != null) {
            this.completedPhotoActionData = new JourneyCompletedActionData(json.optJSONObject("completedPhotoActionData"));
        }
        this.completedTime = json.optLong("completedTime", this.completedTime);
        this.day = json.optInt("day", this.day);
        if (!json.isNull("dayStr")) {
            this.dayStr = json.optString("dayStr");
        }
        // incomplete is read as an int, not a boolean, and falls back to 0.
        this.incomplete = json.optInt("incomplete", this.incomplete);
        // This uses the same guard as allPhotos: a failure while building media entries is
        // printed, and parsing continues with nextActionId.
        try {
            JSONArray mediasArray = json.optJSONArray("medias");
            if (mediasArray != null) {
                this.medias = new ArrayList<>();
                for (int i = 0; i < mediasArray.length(); i++) {
                    JSONObject item = mediasArray.optJSONObject(i);
                    if (item != null) {
                        this.medias.add(new MediaIdentifier(item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // nextActionId falls back to 0 when missing, which callers cannot tell apart from an
        // action whose id is 0.
        this.nextActionId = json.optInt("nextActionId", this.nextActionId);
        // The embedded step definition is parsed in full, including its action and feedback lists.
        if (json.optJSONObject("stepData") != null) {
            this.stepData = new JourneyStepData(json.optJSONObject("stepData"));
        }
        this.stepExpirationTimeStr = json.optLong("stepExpirationTimeStr", this.stepExpirationTimeStr);
        this.stepId = json.optInt("stepId", this.stepId);
        this.stepStartTime = json.optLong("stepStartTime", this.stepStartTime);
        this.stepStartTimeStr = json.optLong("stepStartTimeStr", this.stepStartTimeStr);
        this.totalRewardPoints = json.optInt("totalRewardPoints", this.totalRewardPoints);
        // The three flags default to false when they are missing or not boolean.
        this.missedAny = json.optBoolean("missedAny", this.missedAny);
        this.checkupCompleted = json.optBoolean("checkupCompleted", this.checkupCompleted);
        this.completed = json.optBoolean("completed", this.completed);
    }

    public List<MediaIdentifier> getAllPhotos() {
        return allPhotos;
    }

    public List<SurveyFeedbackData> getAllSurveyFeedback() {
        return allSurveyFeedback;
    }

    /**
     * Returns the stored list, which is null when the JSON had no such array.
     */
    public List<JourneyCompletedActionData> getCompletedActionDataList() {
        return completedActionDataList;
    }

    public JourneyCompletedActionData getCompletedPhotoActionData() {
        return completedPhotoActionData;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public int getDay() {
        return day;
    }

    public String getDayStr() {
        return dayStr;
    }

    public int getIncomplete() {
        return incomplete;
    }

    public List<MediaIdentifier> getMedias() {
        return medias;
    }

    public int getNextActionId() {
        return nextActionId;
    }

    public JourneyStepData getStepData() {
        return stepData;
    }

    public long getStepExpirationTimeStr() {
        return stepExpirationTimeStr;
    }

    public int getStepId() {
        return stepId;
    }

    public long getStepStartTime() {
        return stepStartTime;
    }

    public long getStepStartTimeStr() {
        return stepStartTimeStr;
    }

    public int getTotalRewardPoints() {
        return totalRewardPoints;
    }

    public boolean hasMissedAny() {
        return missedAny;
    }

    public boolean isCheckupCompleted() {
        return checkupCompleted;
    }

    public boolean isCompleted() {
        return completed;
    }
}
