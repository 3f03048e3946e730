/*
 * Holds the user's reward standing: level id, current points, points for the next level, day
 * counts and a list of perk summaries. The JSON constructor builds it once. update then overwrites
 * every value in place from a newer instance, so anything holding this object sees the new status
 * without a reference swap.
 */
package com.syvemex.truspertips.api.netbean.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class RewardStatusData implements Serializable {
    private int nextLevelPointsNum;
    private List<PerkSummary> perkSummaryList;
    private long remainingDaysNum;
    private int rewardLevelId;
    private int rewardPointsNum;
    private long totalDayNum;

    public RewardStatusData() {
    }

    public RewardStatusData(JSONObject json) {
        if (json == null) {
            return;
        }
        this.nextLevelPointsNum = json.optInt("nextLevelPointsNum", this.nextLevelPointsNum);
        // An absent array leaves perkSummaryList null, while an empty array gives an empty list,
        // so callers must tell these two apart.
        JSONArray perkSummaryListArray = json.optJSONArray("perkSummaryList");
        if (perkSummaryListArray != null) {
            this.perkSummaryList = new ArrayList<>();
            for (int i = 0; i < perkSummaryListArray.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array: [{...}, 5, {...}] yields two summaries.
                JSONObject item = perkSummaryListArray.optJSONObject(i);
                if (item != null) {
                    this.perkSummaryList.add(new PerkSummary(item));
                }
            }
        }
        this.remainingDaysNum = json.optLong("remainingDaysNum", this.remainingDaysNum);
        this.rewardLevelId = json.optInt("rewardLevelId", this.rewardLevelId);
        this.rewardPointsNum = json.optInt("rewardPointsNum", this.rewardPointsNum);
        this.totalDayNum = json.optLong("totalDayNum", this.totalDayNum);
    }

    public int getNextLevelPointsNum() {
        return nextLevelPointsNum;
    }

    public List<PerkSummary> getPerkSummaryList() {
        return perkSummaryList;
    }

    public long getRemainingDaysNum() {
        return remainingDaysNum;
    }

    public int getRewardLevelId() {
        return rewardLevelId;
    }

    public int getRewardPointsNum() {
        return rewardPointsNum;
    }

    public long getTotalDayNum() {
        return totalDayNum;
    }

    /** Copies every value of a fresher status into this one. */
    public void update(RewardStatusData other) {
        if (other == null) {
            return;
        }
        nextLevelPointsNum = other.nextLevelPointsNum;
        // The list reference is shared, not copied, so later changes to the list show in both
        // objects; a null list in other also clears this one.
        perkSummaryList = other.perkSummaryList;
        remainingDaysNum = other.remainingDaysNum;
        rewardLevelId = other.rewardLevelId;
        rewardPointsNum = other.rewardPointsNum;
        totalDayNum = other.totalDayNum;
    }
}
