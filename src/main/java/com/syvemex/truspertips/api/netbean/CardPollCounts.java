/*
 * Reads a poll tally, which is a nested CardPollCount under "firstSelection" and a "remain" count;
 * each stays at its default when its key is absent.
 */
package com.syvemex.truspertips.api.netbean;

import java.io.Serializable;
import org.json.JSONObject;

public class CardPollCounts implements Serializable {
    private CardPollCount firstSelection;
    private int remain;

    public CardPollCounts() {
    }

    public CardPollCounts(JSONObject json) {
        if (json == null) {
            return;
        }
        // firstSelection stays null unless the key holds a JSON object, so callers must check it
        // before reading its number.
        if (json.optJSONObject("firstSelection") != null) {
            this.firstSelection = new CardPollCount(json.optJSONObject("firstSelection"));
        }
        this.remain = json.optInt("remain", this.remain);
    }

    public CardPollCount getFirstSelection() {
        return firstSelection;
    }

    public int getRemain() {
        return remain;
    }
}
