/*
 * Pairs an available count with a perk id read from JSON, with 0 for a missing key;
 * RewardStatusData builds its perkSummaryList from these.
 */
package com.syvemex.truspertips.api.netbean.profile;

import java.io.Serializable;
import org.json.JSONObject;

public class PerkSummary implements Serializable {
    private int availableNum;
    private int perkDataID;

    public PerkSummary() {
    }

    public PerkSummary(JSONObject json) {
        if (json == null) {
            return;
        }
        this.availableNum = json.optInt("availableNum", this.availableNum);
        this.perkDataID = json.optInt("perkDataID", this.perkDataID);
    }

    public int getAvailableNum() {
        return availableNum;
    }

    public int getPerkDataID() {
        return perkDataID;
    }
}
