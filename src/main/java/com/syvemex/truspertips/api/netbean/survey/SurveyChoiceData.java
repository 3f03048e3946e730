/*
 * One choice of a survey question: an int id and its text, with 0 and null for missing keys;
 * SurveyQuestionData builds these from its choiceList array.
 */
package com.syvemex.truspertips.api.netbean.survey;

import java.io.Serializable;
import org.json.JSONObject;

public class SurveyChoiceData implements Serializable {
    private int id;
    private String longText;

    public SurveyChoiceData() {
    }

    public SurveyChoiceData(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optInt("id", this.id);
        if (!json.isNull("longText")) {
            this.longText = json.optString("longText");
        }
    }

    public int getId() {
        return id;
    }

    public String getLongText() {
        return longText;
    }
}
