/*
 * Holds one answer to a survey question: the question id, a text answer, an integer answer and
 * feedback entries. It is either parsed from JSON or built with the no-argument constructor and
 * the setters. SurveyResponseData.toJSON later sends questionId, answer and answerInt, but not the
 * feedback list.
 */
package com.syvemex.truspertips.api.netbean.survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyAnswerData implements Serializable {
    private String answer;
    private int answerInt;
    private List<SurveyFeedbackData> feedbackDataList;
    private long questionId;

    public SurveyAnswerData() {
    }

    public SurveyAnswerData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("answer")) {
            this.answer = json.optString("answer");
        }
        this.answerInt = json.optInt("answerInt", this.answerInt);
        // A missing feedbackDataList leaves the field null, an empty array gives an empty list,
        // and entries that are not objects are skipped.
        JSONArray feedbackDataListArray = json.optJSONArray("feedbackDataList");
        if (feedbackDataListArray != null) {
            this.feedbackDataList = new ArrayList<>();
            for (int i = 0; i < feedbackDataListArray.length(); i++) {
                JSONObject item = feedbackDataListArray.optJSONObject(i);
                if (item != null) {
                    this.feedbackDataList.add(new SurveyFeedbackData(item));
                }
            }
        }
        // Read as a long, the same type SurveyQuestionData uses for its id.
        this.questionId = json.optLong("questionId", this.questionId);
    }

    public String getAnswer() {
        return answer;
    }

    public int getAnswerInt() {
        return answerInt;
    }

    public List<SurveyFeedbackData> getFeedbackDataList() {
        return feedbackDataList;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerInt(int answerInt) {
        this.answerInt = answerInt;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }
}
