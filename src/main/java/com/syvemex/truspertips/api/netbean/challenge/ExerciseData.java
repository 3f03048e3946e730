/*
 * Parses one exercise of a challenge from a JSON object: its id, title, share and exercise types,
 * completion flag and s1. Enum fields are filled only when the JSON string equals a constant name
 * exactly, so an unknown or differently cased value leaves them null. The completion flag and s1
 * can be changed after parsing through their setters.
 */
package com.syvemex.truspertips.api.netbean.challenge;

import java.io.Serializable;
import org.json.JSONObject;

public class ExerciseData implements Serializable {
    private String id;
    private ExerciseData.ShareType shareType;
    private String title;
    private ExerciseType type;
    private boolean completed;
    private String s1;

    public ExerciseData() {
    }

    public ExerciseData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        if (!json.isNull("shareType")) {
            try {
                this.shareType = ExerciseData.ShareType.valueOf(json.optString("shareType"));
            } catch (IllegalArgumentException e) {
                // an unknown value keeps the default
            }
        }
        if (!json.isNull("type")) {
            try {
                this.type = ExerciseType.valueOf(json.optString("type"));
            } catch (IllegalArgumentException e) {
                // an unknown value keeps the default
            }
        }
        // A missing or non-boolean "completed" keeps false; optBoolean also accepts the strings
        // "true" and "false".
        this.completed = json.optBoolean("completed", this.completed);
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
    }

    public String getId() {
        return id;
    }

    public ExerciseData.ShareType getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public ExerciseType getType() {
        return type;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    /**
     * Share options, matched by exact constant name against the "shareType" key.
     */
    public static enum ShareType {
        CAN_SHARE, CAN_SHARE_WITH_TIP;
    }
}
