/*
 * Parses a challenge from a JSON object into a serializable, read-only bean holding scalar fields,
 * the nested exercise and related-item lists, the participant and the challenge type. Every key is
 * optional, and a missing key leaves its field at the Java default (0, null or an unset list), so
 * callers must check lists and objects for null. Nested entries are handed to the ExerciseData,
 * RelatedItemData and UserData constructors, which each read their own keys. Once built, the
 * object has no setters.
 */
package com.syvemex.truspertips.api.netbean.challenge;

import com.syvemex.truspertips.api.netbean.user.UserData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeData implements Serializable {
    private int currentProgress;
    private String description;
    private long endTime;
    private List<ExerciseData> exerciseDataList;
    private int friendsBonusMultiplier;
    private long id;
    private String img;
    private int numberOfParticipatingFriends;
    private UserData participant;
    private int pointsEarned;
    private List<RelatedItemData> relatedItemDataList;
    private String subTitle;
    private String title;
    private ChallengeType type;

    public ChallengeData() {
    }

    /**
     * Returns early on null, which yields the same empty bean as the no-arg constructor.
     */
    public ChallengeData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt with the current value as fallback keeps 0 when the key is missing or holds
        // something that is neither a number nor a numeric string, e.g. "abc".
        this.currentProgress = json.optInt("currentProgress", this.currentProgress);
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        this.endTime = json.optLong("endTime", this.endTime);
        // The list stays null when the key is absent or not an array, but becomes an empty list
        // for [], so null and empty mean different things to callers.
        JSONArray exerciseDataListArray = json.optJSONArray("exerciseDataList");
        if (exerciseDataListArray != null) {
            this.exerciseDataList = new ArrayList<>();
            for (int i = 0; i < exerciseDataListArray.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array: [{...}, 5, {...}] yields two exercises.
                JSONObject item = exerciseDataListArray.optJSONObject(i);
                if (item != null) {
                    this.exerciseDataList.add(new ExerciseData(item));
                }
            }
        }
        this.friendsBonusMultiplier = json.optInt("friendsBonusMultiplier", this.friendsBonusMultiplier);
        this.id = json.optLong("id", this.id);
        if (!json.isNull("img")) {
            this.img = json.optString("img");
        }
        this.numberOfParticipatingFriends = json.optInt("numberOfParticipatingFriends", this.numberOfParticipatingFriends);
        // A JSONException from the UserData constructor is caught, so a bad participant stays null
        // without aborting the parse, and the fields after this point are still read.
        try {
            if (json.optJSONObject("participant") != null) {
                this.participant = new UserData(json.optJSONObject("participant"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.pointsEarned = json.optInt("pointsEarned", this.pointsEarned);
        // Follows the same rules as the exercise list: an absent key gives null, and non-object
        // entries are dropped.
        JSONArray relatedItemDataListArray = json.optJSONArray("relatedItemDataList");
        if (relatedItemDataListArray != null) {
            this.relatedItemDataList = new ArrayList<>();
            for (int i = 0; i < relatedItemDataListArray.length(); i++) {
                JSONObject item = relatedItemDataListArray.optJSONObject(i);
                if (item != null) {
                    this.relatedItemDataList.add(new RelatedItemData(item));
                }
            }
        }
        if (!json.isNull("subTitle")) {
            this.subTitle = json.optString("subTitle");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        // valueOf matches the exact, case-sensitive constant name: "DAILY_EXERCISE" sets
        // DAILY_EXERCISE, while "daily_exercise" leaves type null.
        if (!json.isNull("type")) {
            try {
                this.type = ChallengeType.valueOf(json.optString("type"));
            } catch (IllegalArgumentException e) {
                // an unknown value keeps the default
            }
        }
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<ExerciseData> getExerciseDataList() {
        return exerciseDataList;
    }

    public int getFriendsBonusMultiplier() {
        return friendsBonusMultiplier;
    }

    public long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getNumberOfParticipatingFriends() {
        return numberOfParticipatingFriends;
    }

    public UserData getParticipant() {
        return participant;
    }

    public int getPointsEarned() {
        return pointsEarned;
    }

    public List<RelatedItemData> getRelatedItemDataList() {
        return relatedItemDataList;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public ChallengeType getType() {
        return type;
    }
}
