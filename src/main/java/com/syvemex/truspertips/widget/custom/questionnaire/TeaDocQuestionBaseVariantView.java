/*
 * Builds in code a vertical form of question text, a RadioGroup of choices and a row of
 * Previous/Next buttons. setData fills the group from the question's choice list, keeping a
 * parallel list so a button id maps back to its choice, then re-checks any saved answer. Every
 * check change, and every setData or bindBottomButtons call, refreshes whether Next is enabled.
 * getAnswer turns the checked choice into an answer list.
 */
package com.syvemex.truspertips.widget.custom.questionnaire;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvemex.truspertips.model.teadoc.TeaDocAnswerData;
import com.syvemex.truspertips.model.teadoc.TeaDocAnswerDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocChoiceData;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the questionnaire's special question layouts: the question, its choices as a single
 * choice list, and the Previous/Next buttons (its own, or the questionnaire's after
 * bindBottomButtons). Next is enabled once a choice is made; getAnswer gives the choice.
 */
public class TeaDocQuestionBaseVariantView extends LinearLayout {
    public TextView nextButton;
    protected TextView previousButton;
    protected TextView questionView;
    protected RadioGroup choicesGroup;
    protected LinearLayout buttonLayout;
    protected TeaDocQuestionData mData;
    /**
     * Same order as the radio buttons: the button with id n is choices.get(n - 1).
     */
    protected final List<TeaDocChoiceData> choices = new ArrayList<>();

    public TeaDocQuestionBaseVariantView(Context context) {
        this(context, null);
    }

    public TeaDocQuestionBaseVariantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16dp in pixels, e.g. 32 px at density 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        questionView = new TextView(context);
        questionView.setTextSize(17);
        choicesGroup = new RadioGroup(context);
        buttonLayout = new LinearLayout(context);
        previousButton = new TextView(context);
        previousButton.setText("Previous");
        nextButton = new TextView(context);
        nextButton.setText("Next");
        buttonLayout.addView(previousButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonLayout.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(questionView);
        addView(choicesGroup);
        addView(buttonLayout);
        // Keeps Next in step with the selection for user taps and for the checks made by
        // restoreAnswer.
        choicesGroup.setOnCheckedChangeListener((group, checkedId) -> updateNextButton());
    }

    public void setData(TeaDocQuestionData data) {
        this.mData = data;
        // Old buttons and choices go first, so a null question leaves an empty group under the
        // previous question text.
        choicesGroup.removeAllViews();
        choices.clear();
        if (data == null) {
            return;
        }
        questionView.setText(data.getQ());
        List<TeaDocChoiceData> cd = data.getCd();
        if (cd != null) {
            for (int i = 0; i < cd.size(); i++) {
                TeaDocChoiceData choice = cd.get(i);
                RadioButton button = new RadioButton(getContext());
                // Ids start at 1 so that id - 1 is the index into choices, and the group's -1 for
                // nothing checked falls outside the range tested in getCheckedChoice.
                button.setId(i + 1);
                // An empty value falls back to the description as the label.
                button.setText(TextUtils.isEmpty(choice.getV()) ? choice.getDescription() : choice.getV());
                choicesGroup.addView(button);
                choices.add(choice);
            }
        }
        // Restored before Next is updated, so a saved answer enables Next at once.
        restoreAnswer(data.getAd());
        updateNextButton();
    }

    private void restoreAnswer(List<TeaDocAnswerData> answers) {
        if (answers == null) {
            return;
        }
        for (TeaDocAnswerData answer : answers) {
            for (int i = 0; i < choices.size(); i++) {
                // A choice's i is matched against the answer's ci; in a single-choice group each
                // later match replaces the earlier one, so with several answers the last matching
                // one stays checked.
                if (choices.get(i).getI() == answer.getCi()) {
                    choicesGroup.check(i + 1);
                }
            }
        }
    }

    protected TeaDocChoiceData getCheckedChoice() {
        int id = choicesGroup.getCheckedRadioButtonId();
        // Any id outside 1..size, including -1 when nothing is checked, yields null.
        return id >= 1 && id <= choices.size() ? choices.get(id - 1) : null;
    }

    protected void updateNextButton() {
        // bindBottomButtons may pass null, which leaves no Next to update.
        if (nextButton != null) {
            nextButton.setEnabled(getCheckedChoice() != null);
        }
    }

    public void setButtonLayoutVisible(boolean visible) {
        buttonLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Uses the questionnaire's own Previous/Next buttons. */
    public void bindBottomButtons(TextView previous, TextView next) {
        // From here on, the enabled state goes only to the bound Next; the own button row stays on
        // screen unless setButtonLayoutVisible(false) hides it.
        this.previousButton = previous;
        this.nextButton = next;
        updateNextButton();
    }

    /** The chosen answer; null while nothing is chosen. */
    public TeaDocAnswerDataList getAnswer() {
        TeaDocChoiceData choice = getCheckedChoice();
        if (choice == null) {
            return null;
        }
        TeaDocAnswerDataList list = new TeaDocAnswerDataList();
        List<TeaDocAnswerData> answers = new ArrayList<>();
        // Always a one-item list, built from the checked choice.
        answers.add(new TeaDocAnswerData(choice));
        list.setList(answers);
        return list;
    }
}
