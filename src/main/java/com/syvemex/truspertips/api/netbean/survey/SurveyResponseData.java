/*
 * Collects the answers to a survey and turns them into the JSON body sent back to the server.
 * Answers come either from a parsed payload or from setAnswerList. toJSON writes each answer's
 * questionId, answer and answerInt.
 */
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
        // A missing answerList leaves the field null, and array entries that are not objects are
        // skipped.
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

    public void setAnswerList(List<SurveyAnswerData> answerList) {
        this.answerList = answerList;
    }

    /** {"answerList":[{"questionId","answer","answerInt"}...]}, as the step's completed action sends it. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // A null list still produces {"answerList":[]}, so the body always carries the key.
            if (answerList != null) {
                for (SurveyAnswerData answer : answerList) {
                    JSONObject item = new JSONObject();
                    item.put("questionId", answer.getQuestionId());
                    // JSONObject.put with a null value removes the key, so an answer with no text
                    // is sent without "answer".
                    item.put("answer", answer.getAnswer());
                    item.put("answerInt", answer.getAnswerInt());
                    array.put(item);
                }
            }
            json.put("answerList", array);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
