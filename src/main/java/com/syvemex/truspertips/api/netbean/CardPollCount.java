/*
 * Holds one count, read from the "number" key of a JSON object.
 */
package com.syvemex.truspertips.api.netbean;

import java.io.Serializable;
import org.json.JSONObject;

public class CardPollCount implements Serializable {
    private int number;

    public CardPollCount() {
    }

    public CardPollCount(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or non-numeric value keeps the field's default of 0.
        this.number = json.optInt("number", this.number);
    }

    public int getNumber() {
        return number;
    }
}
