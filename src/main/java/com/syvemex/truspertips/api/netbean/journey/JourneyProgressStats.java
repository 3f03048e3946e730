/*
 * Holds four counts of journey items read from JSON: available, completed, missed and remaining.
 * Each falls back to 0 when its key is missing or not numeric. The class does no checks between
 * them, so their sum need not match any total.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import org.json.JSONObject;

public class JourneyProgressStats implements Serializable {
    private int availableNumber;
    private int completedNumber;
    private int missedNumber;
    private int remainingNumber;

    public JourneyProgressStats() {
    }

    public JourneyProgressStats(JSONObject json) {
        if (json == null) {
            return;
        }
        this.availableNumber = json.optInt("availableNumber", this.availableNumber);
        this.completedNumber = json.optInt("completedNumber", this.completedNumber);
        this.missedNumber = json.optInt("missedNumber", this.missedNumber);
        this.remainingNumber = json.optInt("remainingNumber", this.remainingNumber);
    }

    public int getAvailableNumber() {
        return availableNumber;
    }

    public int getCompletedNumber() {
        return completedNumber;
    }

    public int getMissedNumber() {
        return missedNumber;
    }

    public int getRemainingNumber() {
        return remainingNumber;
    }
}
