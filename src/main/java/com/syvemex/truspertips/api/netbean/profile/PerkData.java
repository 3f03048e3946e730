/*
 * Holds one perk as the server describes it: counts, id, name, scope, type, icon URL and points.
 * The constructor fills every field from a JSON object, leaving 0 for missing numbers and null for
 * missing strings. After construction only perkSummary can change, through its setter.
 */
package com.syvemex.truspertips.api.netbean.profile;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class PerkData implements Serializable {
    private int availableNum;
    private int extraNum;
    private String perkIconUrl;
    private int perkId;
    private String perkName;
    private String perkScope;
    private int perkSummary;
    private String perkType;
    private int pointsNum;
    private int usageConsumedNum;

    public PerkData() {
    }

    /**
     * A null object yields an instance with every field at its default: 0 or null.
     */
    public PerkData(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        this.availableNum = json.optInt("availableNum", this.availableNum);
        this.extraNum = json.optInt("extraNum", this.extraNum);
        // String keys are read only when present and not JSON null, so these fields stay null
        // rather than becoming the empty string optString gives for a missing key.
        if (!json.isNull("perkIconUrl")) {
            this.perkIconUrl = json.optString("perkIconUrl");
        }
        this.perkId = json.optInt("perkId", this.perkId);
        if (!json.isNull("perkName")) {
            this.perkName = json.optString("perkName");
        }
        if (!json.isNull("perkScope")) {
            this.perkScope = json.optString("perkScope");
        }
        // This is the only numeric field with a setter, so callers may later replace the value
        // read here.
        this.perkSummary = json.optInt("perkSummary", this.perkSummary);
        if (!json.isNull("perkType")) {
            this.perkType = json.optString("perkType");
        }
        this.pointsNum = json.optInt("pointsNum", this.pointsNum);
        this.usageConsumedNum = json.optInt("usageConsumedNum", this.usageConsumedNum);
    }

    public int getAvailableNum() {
        return availableNum;
    }

    public int getExtraNum() {
        return extraNum;
    }

    public String getPerkIconUrl() {
        return perkIconUrl;
    }

    public int getPerkId() {
        return perkId;
    }

    public String getPerkName() {
        return perkName;
    }

    public String getPerkScope() {
        return perkScope;
    }

    public int getPerkSummary() {
        return perkSummary;
    }

    public void setPerkSummary(int perkSummary) {
        this.perkSummary = perkSummary;
    }

    public String getPerkType() {
        return perkType;
    }

    public int getPointsNum() {
        return pointsNum;
    }

    public int getUsageConsumedNum() {
        return usageConsumedNum;
    }
}
