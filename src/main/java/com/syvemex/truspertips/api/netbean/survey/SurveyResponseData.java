package com.syvemex.truspertips.api.netbean.survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyResponseData implements Serializable {
    private List<SurveyAnswerData> answerList;

    public SurveyResponseData() {
    }

    public SurveyResponseData(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray answerListArray = json.optJSONArray("answerList");
        if (answerListArray != null) {
            this.answerList = new ArrayList<>();
            for (int i = 0; i < answerListArray.length(); i++) {
                JSONObject item = answerListArray.optJSONObject(i);
                if (item != null) {
                    this.answerList.add(new SurveyAnswerData(item));
                }
            }
        }
    }

    public List<SurveyAnswerData> getAnswerList() {
        return answerList;
    }
}
