/*
 * Root of a parsed survey: a list of sections, each holding questions, each holding choices. One
 * call to this constructor cascades down through the SurveySectionData, SurveyQuestionData and
 * SurveyChoiceData constructors.
 */
package com.syvemex.truspertips.api.netbean.survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyData implements Serializable {
    private List<SurveySectionData> surveySectionList;

    public SurveyData() {
    }

    public SurveyData(JSONObject json) {
        if (json == null) {
            return;
        }
        // With no surveySectionList key the list stays null rather than empty, and array entries
        // that are not objects are dropped.
        JSONArray surveySectionListArray = json.optJSONArray("surveySectionList");
        if (surveySectionListArray != null) {
            this.surveySectionList = new ArrayList<>();
            for (int i = 0; i < surveySectionListArray.length(); i++) {
                JSONObject item = surveySectionListArray.optJSONObject(i);
                if (item != null) {
                    this.surveySectionList.add(new SurveySectionData(item));
                }
            }
        }
    }

    public List<SurveySectionData> getSurveySectionList() {
        return surveySectionList;
    }
}
