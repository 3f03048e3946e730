/*
 * Describes one survey question: its id, text, kind and the choices offered. Choices are parsed
 * into SurveyChoiceData objects, and the kind is matched to a SurveyQuestionType by exact name.
 * The static getPercentIndex maps a percent answer to the index of a choice for percent questions.
 */
package com.syvemex.truspertips.api.netbean.survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyQuestionData implements Serializable {
    private List<SurveyChoiceData> choiceList;
    private long id;
    private String longText;
    private SurveyQuestionType type;

    public SurveyQuestionData() {
    }

    public SurveyQuestionData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing choiceList leaves the field null, while an empty one gives an empty list;
        // entries that are not objects are skipped.
        JSONArray choiceListArray = json.optJSONArray("choiceList");
        if (choiceListArray != null) {
            this.choiceList = new ArrayList<>();
            for (int i = 0; i < choiceListArray.length(); i++) {
                JSONObject item = choiceListArray.optJSONObject(i);
                if (item != null) {
                    this.choiceList.add(new SurveyChoiceData(item));
                }
            }
        }
        this.id = json.optLong("id", this.id);
        if (!json.isNull("longText")) {
            this.longText = json.optString("longText");
        }
        if (!json.isNull("type")) {
            try {
                // Matching is case-sensitive: "singleChoice" maps, but "SingleChoice" throws and
                // leaves type null.
                this.type = SurveyQuestionType.valueOf(json.optString("type"));
            } catch (IllegalArgumentException e) {
                // an unknown value keeps the default
            }
        }
    }

    public List<SurveyChoiceData> getChoiceList() {
        return choiceList;
    }

    public long getId() {
        return id;
    }

    public String getLongText() {
        return longText;
    }

    public SurveyQuestionType getType() {
        return type;
    }

    /**
     * The choice for a percent answer: the choices of a percent question are steps of 25 (0, 25,
     * 50, 75, 100), so 0-12 gives 0, 13-37 gives 1 and so on; negative answers give -1.
     */
    public static int getPercentIndex(int percent) {
        if (percent < 0) {
            return -1;
        }
        // Values above 100 are clamped first, so 150 becomes 100 and gives (100 + 12) / 25 = 4;
        // the index never exceeds 4.
        return (Math.min(percent, 100) + 12) / 25;
    }
}
