/*
 * Describes a reward level: its name, medal image, point bounds, perk list text and id, plus the
 * following level in the public next field. Parsing recurses into the "next" object, so one
 * payload can yield a chain of levels. Callers walk the chain by following next until it is null.
 */
package com.syvemex.truspertips.api.netbean.profile;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusLevel implements Serializable {
    public StatusLevel next;
    private String levelName;
    private String medalUrl;
    private int minPoint;
    private int nextLevelPoint;
    private String perkList;
    private int rewardLevelId;

    public StatusLevel() {
    }

    public StatusLevel(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // Each nested "next" object becomes another StatusLevel, so the chain is as deep as the
        // JSON nesting and the last level keeps next null.
        if (json.optJSONObject("next") != null) {
            this.next = new StatusLevel(json.optJSONObject("next"));
        }
        if (!json.isNull("levelName")) {
            this.levelName = json.optString("levelName");
        }
        if (!json.isNull("medalUrl")) {
            this.medalUrl = json.optString("medalUrl");
        }
        this.minPoint = json.optInt("minPoint", this.minPoint);
        this.nextLevelPoint = json.optInt("nextLevelPoint", this.nextLevelPoint);
        if (!json.isNull("perkList")) {
            // perkList is kept as one string exactly as sent; nothing here splits it into items.
            this.perkList = json.optString("perkList");
        }
        this.rewardLevelId = json.optInt("rewardLevelId", this.rewardLevelId);
    }

    public String getLevelName() {
        return levelName;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public int getMinPoint() {
        return minPoint;
    }

    public int getNextLevelPoint() {
        return nextLevelPoint;
    }

    public String getPerkList() {
        return perkList;
    }

    public int getRewardLevelId() {
        return rewardLevelId;
    }
}
