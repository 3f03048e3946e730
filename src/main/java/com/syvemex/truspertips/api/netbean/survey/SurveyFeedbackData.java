/*
 * Three optional strings, longText, shortText and sit, read from one feedback entry;
 * SurveyAnswerData collects these in its feedback list. Each stays null when its key is missing or
 * JSON null.
 */
package com.syvemex.truspertips.api.netbean.survey;

import java.io.Serializable;
import org.json.JSONObject;

public class SurveyFeedbackData implements Serializable {
    private String longText;
    private String shortText;
    private String sit;

    public SurveyFeedbackData() {
    }

    public SurveyFeedbackData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("longText")) {
            this.longText = json.optString("longText");
        }
        if (!json.isNull("shortText")) {
            this.shortText = json.optString("shortText");
        }
        if (!json.isNull("sit")) {
            this.sit = json.optString("sit");
        }
    }

    public String getLongText() {
        return longText;
    }

    public String getShortText() {
        return shortText;
    }

    public String getSit() {
        return sit;
    }
}
