/*
 * Parses an action of a journey step from a JSON object: its texts, button label, target, type,
 * optional survey and flags. Every key is optional, and each missing one leaves its field at the
 * Java default. journeyId and stepId are public and can be reassigned after parsing; the rest is
 * read through getters.
 */
package com.syvemex.truspertips.api.netbean.journey;

import com.syvemex.truspertips.api.netbean.survey.SurveyData;
import java.io.Serializable;
import org.json.JSONObject;

public class JourneyActionData implements Serializable {
    public int journeyId;
    public int stepId;
    private String actionAttribute;
    private String buttonText;
    private int disabled;
    private int id;
    private String longText;
    private String shortText;
    private SurveyData surveyData;
    private String targetStr;
    private JourneyActionType type;
    private boolean optional;

    public JourneyActionData() {
    }

    public JourneyActionData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt keeps 0 when the key is missing or holds something that is neither a number nor a
        // numeric string; a numeric string such as "12" becomes 12.
        this.journeyId = json.optInt("journeyId", this.journeyId);
        this.stepId = json.optInt("stepId", this.stepId);
        if (!json.isNull("actionAttribute")) {
            this.actionAttribute = json.optString("actionAttribute");
        }
        if (!json.isNull("buttonText")) {
            this.buttonText = json.optString("buttonText");
        }
        // Kept as an int, not a boolean, so the getter returns whatever number the server sent, or
        // 0 when it is absent.
        this.disabled = json.optInt("disabled", this.disabled);
        this.id = json.optInt("id", this.id);
        if (!json.isNull("longText")) {
            this.longText = json.optString("longText");
        }
        if (!json.isNull("shortText")) {
            this.shortText = json.optString("shortText");
        }
        // SurveyData is built only when "surveyData" holds an object; otherwise it stays null.
        if (json.optJSONObject("surveyData") != null) {
            this.surveyData = new SurveyData(json.optJSONObject("surveyData"));
        }
        if (!json.isNull("targetStr")) {
            this.targetStr = json.optString("targetStr");
        }
        // Matched by exact constant name, so "picture" leaves type null while "Picture" gives
        // JourneyActionType.Picture.
        if (!json.isNull("type")) {
            try {
                this.type = JourneyActionType.valueOf(json.optString("type"));
            } catch (IllegalArgumentException e) {
                // an unknown value keeps the default
            }
        }
        // A missing or non-boolean "optional" keeps false.
        this.optional = json.optBoolean("optional", this.optional);
    }

    public String getActionAttribute() {
        return actionAttribute;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getDisabled() {
        return disabled;
    }

    public int getId() {
        return id;
    }

    public String getLongText() {
        return longText;
    }

    public String getShortText() {
        return shortText;
    }

    public SurveyData getSurveyData() {
        return surveyData;
    }

    public String getTargetStr() {
        return targetStr;
    }

    public JourneyActionType getType() {
        return type;
    }

    public boolean isOptional() {
        return optional;
    }
}
