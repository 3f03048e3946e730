/*
 * Adds to the single-choice question a test of whether the picked formula is the user's current
 * one, found by looking for the word "current" in the chosen option's text.
 */
package com.syvemex.truspertips.widget.custom.questionnaire;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Variant question of a dosage change: the formulas to choose from, one of which is the formula
 * the user has now (its text says "current").
 */
public class TeaDocChangeDosageQuestionView extends TeaDocQuestionBaseVariantView {
    public TeaDocChangeDosageQuestionView(Context context) {
        super(context);
    }

    public TeaDocChangeDosageQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the chosen formula is the one the user uses now. */
    public boolean isSelectedCurrentDosageOption() {
        // Value and description are joined with a space, null parts as empty, and matched
        // case-insensitively in the US locale: "Formula B (Current)" gives true, and no choice
        // gives false.
        com.syvemex.truspertips.model.teadoc.TeaDocChoiceData choice = getCheckedChoice();
        if (choice == null) {
            return false;
        }
        String text = (choice.getV() == null ? "" : choice.getV()) + " "
                + (choice.getDescription() == null ? "" : choice.getDescription());
        return text.toLowerCase(java.util.Locale.US).contains("current");
    }
}
