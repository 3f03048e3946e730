/*
 * Fills one question row with its title, its question text (falling back to a fixed over-18
 * question when the text is blank), and its answer text. It also underlines the edit button and
 * tags it with the question data so a shared click listener can tell rows apart. Callers decide
 * title and edit button visibility through showTitle and showEditButton.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.teadoc.TeaDocAnswerData;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;
import com.syvemex.truspertips.utils.Colors;

import java.util.ArrayList;
import java.util.List;

public class TeaDocQuestionViewHolder extends BasicViewHolder<TeaDocQuestionData> {
    public TextView editButton;
    public TextView answerView;
    public TextView questionView;
    public TextView titleView;
    public View titleLayout;

    public TeaDocQuestionViewHolder(Context context) {
        super(context, R.layout.layout_tea_doc_question_review_item);
    }

    public TeaDocQuestionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View view) {
        titleLayout = findViewById(R.id.title_layout);
        titleView = findViewById(R.id.title);
        questionView = findViewById(R.id.question);
        answerView = findViewById(R.id.answer);
        editButton = findViewById(R.id.edit);
        editButton.getPaint().setUnderlineText(true);
    }

    @Override
    public void setData(TeaDocQuestionData data) {
        super.setData(data);
        // The tag is set before the null check, so a null question clears the tag left from a
        // previous bind.
        editButton.setTag(data);
        if (null != data) {
            titleView.setText(data.getT());
            String question = data.getQ();
            questionView.setText(question);
            // This fallback applies to a null, empty or blank question.
            if ((question == null || TextUtils.isEmpty(question.trim())) && data.isOverEighteenCode()) {
                questionView.setText("Are you over 18?");
            }
            // The question line is hidden only when it is still empty after the fallback.
            questionView.setVisibility(questionView.getText().length() > 0 ? View.VISIBLE :View.GONE);
            // A highlighted question is red; every other question is reset to the standard dark
            // colour, so a reused row does not keep red text.
            if (data.isHighlightForPatient()) {
                questionView.setTextColor(Color.RED);
            } else {
                questionView.setTextColor(Colors.BLACK_33);
            }
            // Cleared first, so a question without answers never shows a previous row's answer.
            answerView.setText("");
            List<TeaDocAnswerData> teaDocAnswerData = data.getAd();
            if (null != teaDocAnswerData && !teaDocAnswerData.isEmpty()) {
                TeaDocAnswerData answerData = teaDocAnswerData.get(0);
                if (null != answerData) {
                    answerView.setText(answerData.getV());
                }
                // With several answers, each answer's extra question comes before its value. For
                // example, (extra "How often?", "Yes") and (no extra, "Daily") give "How
                // often?\nYes\nDaily". A single answer shows its value only, without the extra
                // question.
                if (teaDocAnswerData.size() > 1) {
                    List<String> answers = new ArrayList<>();
                    for (TeaDocAnswerData d : teaDocAnswerData) {
                        String extra = d.getExtraQuestion();
                        if (!TextUtils.isEmpty(extra)) {
                            answers.add(extra);
                        }
                        answers.add(d.getV());
                    }
                    answerView.setText(TextUtils.join("\n", answers));
                }
            }
        }
    }

    public void showTitle(boolean show) {
        titleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showEditButton(boolean show) {
        editButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
