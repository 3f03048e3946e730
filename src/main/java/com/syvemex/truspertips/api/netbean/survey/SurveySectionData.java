/*
 * One section of a survey, holding its questions as SurveyQuestionData; SurveyData builds these
 * from its section array.
 */
package com.syvemex.truspertips.api.netbean.survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class SurveySectionData implements Serializable {
    private List<SurveyQuestionData> questionList;

    public SurveySectionData() {
    }

    public SurveySectionData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing questionList leaves the field null, an empty one gives an empty list, and
        // entries that are not objects are skipped.
        JSONArray questionListArray = json.optJSONArray("questionList");
        if (questionListArray != null) {
            this.questionList = new ArrayList<>();
            for (int i = 0; i < questionListArray.length(); i++) {
                JSONObject item = questionListArray.optJSONObject(i);
                if (item != null) {
                    this.questionList.add(new SurveyQuestionData(item));
                }
            }
        }
    }

    public List<SurveyQuestionData> getQuestionList() {
        return questionList;
    }
}
