/*
 * Builds the survey form in code. initData walks every section and question, adds a label, and
 * then adds a 0 to 100 SeekBar for percent questions or a RadioGroup for every other type. Each
 * question and its input are stored at the same index in two parallel lists.
 * setJourneyCompletedActionData later walks both lists together to turn the inputs into answers on
 * the completed action.
 */
package com.syvemex.truspertips.fragment.journey;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.survey.SurveyAnswerData;
import com.syvemex.truspertips.api.netbean.survey.SurveyChoiceData;
import com.syvemex.truspertips.api.netbean.survey.SurveyQuestionData;
import com.syvemex.truspertips.api.netbean.survey.SurveyQuestionType;
import com.syvemex.truspertips.api.netbean.survey.SurveyResponseData;
import com.syvemex.truspertips.api.netbean.survey.SurveySectionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A check-up step's survey (a Survey action): each question of the action's survey, a single choice as radio
 * buttons and a percent as a slider; the button sends the answers with the completed action.
 */
public class JourneySurveyQuestionsFragment extends JourneyPageFragment {
    /**
     * questions and inputs grow together, one entry each per question, so index i in one list
     * always matches index i in the other.
     */
    protected List<SurveyQuestionData> questions = new ArrayList<>();
    protected List<Object> inputs = new ArrayList<>();

    @Override
    protected void initData() {
        super.initData();
        // Without an action, a survey or a section list, no form is built and both lists stay
        // empty, so an empty answer list is sent.
        if (actionData == null || actionData.getSurveyData() == null || actionData.getSurveyData().getSurveySectionList() == null) {
            return;
        }
        for (SurveySectionData section : actionData.getSurveyData().getSurveySectionList()) {
            if (section.getQuestionList() == null) {
                continue;
            }
            for (SurveyQuestionData question : section.getQuestionList()) {
                TextView label = new TextView(getContext());
                label.setText(question.getLongText());
                contentLayout.addView(label);
                if (question.getType() == SurveyQuestionType.percent) {
                    SeekBar seekBar = new SeekBar(getContext());
                    seekBar.setMax(100);
                    contentLayout.addView(seekBar);
                    inputs.add(seekBar);
                } else {
                    RadioGroup group = new RadioGroup(getContext());
                    if (question.getChoiceList() != null) {
                        for (SurveyChoiceData choice : question.getChoiceList()) {
                            RadioButton button = new RadioButton(getContext());
                            // Each radio button takes its choice id as its view id, which is how
                            // the checked id later becomes the answer's integer.
                            button.setId(choice.getId());
                            button.setText(choice.getLongText());
                            group.addView(button);
                        }
                    }
                    contentLayout.addView(group);
                    inputs.add(group);
                }
                questions.add(question);
            }
        }
    }

    @Override
    protected void setJourneyCompletedActionData(JourneyCompletedActionData completedActionData) {
        List<SurveyAnswerData> answers = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            SurveyAnswerData answer = new SurveyAnswerData();
            answer.setQuestionId(questions.get(i).getId());
            if (inputs.get(i) instanceof SeekBar) {
                answer.setAnswerInt(((SeekBar) inputs.get(i)).getProgress());
            } else {
                RadioGroup group = (RadioGroup) inputs.get(i);
                int checked = group.getCheckedRadioButtonId();
                // An unanswered radio question is skipped and sends no answer at all, while a
                // slider always sends its position, which is 0 if it was never moved.
                if (checked == -1) {
                    continue;
                }
                answer.setAnswerInt(checked);
                // The answer text is the label of the checked button, found by the view id it was
                // given from its choice.
                answer.setAnswer(String.valueOf(((RadioButton) group.findViewById(checked)).getText()));
            }
            answers.add(answer);
        }
        SurveyResponseData response = new SurveyResponseData();
        response.setAnswerList(answers);
        completedActionData.setSurveyResponseData(response);
    }
}
