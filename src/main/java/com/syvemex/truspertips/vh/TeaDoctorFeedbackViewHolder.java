/*
 * Builds the form from feedback data and keeps two parallel lists, ratingViews and commentViews,
 * with one slot per question in question order. A rating question fills its rating slot and leaves
 * null in the comment slot; a comment question does the reverse. refreshSubmitButton, hasComment
 * and getFeedback all walk these lists, so index i must keep matching question i of the data. Any
 * change the user makes to stars, text or the anonymous box sets inputChangeAny, and star changes
 * also re-check whether submit is enabled.
 */
package com.syvemex.truspertips.vh;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData.TeaDocChannelFeedbackAnswerData;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData.TeaDocChannelFeedbackChoiceData;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData.TeaDocChannelFeedbackQuestionData;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor feedback form: one row per question (stars for rating questions, a text box for
 * comment questions), an "anonymous" box and the submit button. Earlier answers are shown again;
 * getFeedback writes the current input back into the feedback data.
 */
public class TeaDoctorFeedbackViewHolder extends CustomBaseViewHolder {

    public LinearLayout questionsLayout;
    public CheckBox anonymousView;
    public TextView submitButton;
    /**
     * Set once the user changes any answer, so leaving can be confirmed.
     */
    public boolean inputChangeAny;

    protected TeaDocChannelFeedbackData feedbackData;
    protected List<RatingBar> ratingViews = new ArrayList<>();
    protected List<EditText> commentViews = new ArrayList<>();

    public TeaDoctorFeedbackViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_tea_doctor_feedback);
        questionsLayout = (LinearLayout) findViewById(R.id.questions);
        anonymousView = (CheckBox) findViewById(R.id.anonymous);
        submitButton = (TextView) findViewById(R.id.submit);
        if (anonymousView != null) {
            // Changing the box in code fires this listener too, which is why setData resets
            // inputChangeAny only after it sets the box.
            anonymousView.setOnCheckedChangeListener((buttonView, isChecked) -> inputChangeAny = true);
        }
    }

    public void setData(TeaDocChannelFeedbackData data) {
        this.feedbackData = data;
        // Old rows and lists are dropped before the null check, so binding null, or data without
        // questions, leaves an empty question area.
        questionsLayout.removeAllViews();
        ratingViews = new ArrayList<>();
        commentViews = new ArrayList<>();
        if (data == null || data.getFqdl() == null) {
            return;
        }
        anonymousView.setChecked(data.isA());
        // The rows below restore earlier answers before attaching their listeners, so loading the
        // form does not count as a change.
        inputChangeAny = false;
        for (TeaDocChannelFeedbackQuestionData question : data.getFqdl()) {
            TextView label = new TextView(getContext());
            label.setText(question.getQ());
            questionsLayout.addView(label);
            TeaDocChannelFeedbackAnswerData answer = question.getFirstAnswerData();
            if (question.isRatingType()) {
                RatingBar ratingBar = new RatingBar(getContext());
                // One star per choice; a question without a choice list falls back to 5 stars.
                ratingBar.setNumStars(question.getFcdl() != null ? question.getFcdl().size() : 5);
                ratingBar.setStepSize(1);
                if (answer != null && question.getFcdl() != null) {
                    for (int i = 0; i < question.getFcdl().size(); i++) {
                        // Example: choices with ids 7, 8 and 9 and an answer whose choice id is 8
                        // give a rating of 2 stars.
                        if (question.getFcdl().get(i).getI() == answer.getCi()) {
                            ratingBar.setRating(i + 1);
                        }
                    }
                }
                ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
                    // fromUser is false when the rating is set in code, so only the user's own
                    // changes mark the form as changed.
                    inputChangeAny |= fromUser;
                    refreshSubmitButton();
                });
                questionsLayout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ratingViews.add(ratingBar);
                // The null placeholder keeps both lists the same length as the question list, so
                // index i still points at question i.
                commentViews.add(null);
            } else {
                EditText editText = new EditText(getContext());
                editText.setMinLines(3);
                if (answer != null) {
                    editText.setText(answer.getV());
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        inputChangeAny = true;
                    }
                });
                questionsLayout.addView(editText);
                ratingViews.add(null);
                commentViews.add(editText);
            }
        }
        refreshSubmitButton();
    }

    /**
     * Submitting is only allowed once every rating question has stars, as the chat's feedback
     * form allows it (TeaDoctorChatDetailItemVHDGroup.refreshSubmitButton).
     */
    public void refreshSubmitButton() {
        boolean canSubmit = true;
        for (RatingBar ratingBar : ratingViews) {
            // Comment slots hold null and never block. Any rating question left at zero stars
            // disables submit, and a form with no rating questions can always be submitted.
            if (ratingBar != null && ratingBar.getRating() <= 0) {
                canSubmit = false;
            }
        }
        submitButton.setEnabled(canSubmit);
    }

    public boolean hasComment() {
        for (EditText editText : commentViews) {
            // Text that is only whitespace does not count as a comment.
            if (editText != null && !TextUtils.isEmpty(editText.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnonymous() {
        return anonymousView.isChecked();
    }

    /**
     * The feedback with the current answers: a rating answers with the choice of that many stars,
     * a comment with its text.
     */
    public TeaDocChannelFeedbackData getFeedback() {
        if (feedbackData == null || feedbackData.getFqdl() == null) {
            return feedbackData;
        }
        List<TeaDocChannelFeedbackQuestionData> questions = feedbackData.getFqdl();
        // Bounded by ratingViews as well, so only questions that received a row in setData are
        // written.
        for (int i = 0; i < questions.size() && i < ratingViews.size(); i++) {
            TeaDocChannelFeedbackQuestionData question = questions.get(i);
            TeaDocChannelFeedbackAnswerData answer = question.getFirstAnswerData();
            if (answer == null) {
                // A question with no earlier answer gets a new answer object.
                answer = new TeaDocChannelFeedbackAnswerData();
            }
            if (ratingViews.get(i) != null) {
                int stars = (int) ratingViews.get(i).getRating();
                List<TeaDocChannelFeedbackChoiceData> choices = question.getFcdl();
                // No stars, or more stars than there are choices, leaves the question's answers
                // unchanged. Example: 3 stars with choices of ids 7, 8 and 9 writes choice id 9.
                if (stars <= 0 || choices == null || stars > choices.size()) {
                    continue;
                }
                answer.setCi(choices.get(stars - 1).getI());
            } else {
                answer.setV(commentViews.get(i).getText().toString().trim());
            }
            // The question's answer list is replaced by this single answer, dropping any others it
            // held.
            List<TeaDocChannelFeedbackAnswerData> answers = new ArrayList<>();
            answers.add(answer);
            question.setFadl(answers);
        }
        // The data given to setData is changed in place and returned as the same object.
        feedbackData.setA(isAnonymous());
        return feedbackData;
    }
}
