/*
 * Holds two activity counts read from JSON, both 0 until a reply or a setter supplies them.
 */
package com.syvemex.truspertips.api.netbean.user;

import java.io.Serializable;
import org.json.JSONObject;

public class InfoMessageCountData implements Serializable {
    private int activityNum;
    private int umActivityNum;

    public InfoMessageCountData() {
    }

    public InfoMessageCountData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt falls back to the field's current 0 for a missing or non-numeric key and accepts
        // a numeric string, so "3" becomes 3.
        this.activityNum = json.optInt("activityNum", this.activityNum);
        this.umActivityNum = json.optInt("umActivityNum", this.umActivityNum);
    }

    public int getActivityNum() {
        return activityNum;
    }

    public void setActivityNum(int activityNum) {
        this.activityNum = activityNum;
    }

    public int getUmActivityNum() {
        return umActivityNum;
    }

    public void setUmActivityNum(int umActivityNum) {
        this.umActivityNum = umActivityNum;
    }
}
