/*
 * Reads a prize offer from JSON: points as a long, an id, popup and title strings, and a numeric
 * kind. The kind is kept as the raw int and is turned into a PrizeType only when getType is
 * called.
 */
package com.syvemex.truspertips.api.netbean.profile;

import java.io.Serializable;
import org.json.JSONObject;

public class PrizeData implements Serializable {
    private long points;
    private int prizeID;
    private String successPopupMessage;
    private String title;
    private int type;

    public PrizeData() {
    }

    public PrizeData(JSONObject json) {
        if (json == null) {
            return;
        }
        this.points = json.optLong("points", this.points);
        this.prizeID = json.optInt("prizeID", this.prizeID);
        if (!json.isNull("successPopupMessage")) {
            this.successPopupMessage = json.optString("successPopupMessage");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        this.type = json.optInt("type", this.type);
    }

    public long getPoints() {
        return points;
    }

    public int getPrizeID() {
        return prizeID;
    }

    public String getSuccessPopupMessage() {
        return successPopupMessage;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Computed on every call; a stored number outside the enum's range gives null, so callers must
     * handle a null type.
     */
    public PrizeType getType() {
        return PrizeType.fromValue(type);
    }

    /** Kind of prize; type holds its ordinal. */
    public enum PrizeType {
        /**
         * The order of these constants is the number-to-kind mapping, so inserting or reordering
         * one changes what every stored type means.
         */
        Perk, GiftCard, Seeds;

        public static PrizeType fromValue(int value) {
            PrizeType[] values = values();
            // Example: 0 gives Perk and 2 gives Seeds, while 3 or -1 fail the bounds check and
            // return null instead of throwing.
            return value >= 0 && value < values.length ? values[value] : null;
        }
    }
}
