/*
 * Shows the question with its extra text on a second line above the choices; otherwise it behaves
 * as the base single-choice question.
 */
package com.syvemex.truspertips.widget.custom.questionnaire;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Variant question whose choices are shown under a header (the question's extra text).
 */
public class TeaDocChoiceHeaderQuestionView extends TeaDocQuestionBaseVariantView {
    public TeaDocChoiceHeaderQuestionView(Context context) {
        super(context);
    }

    public TeaDocChoiceHeaderQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(com.syvemex.truspertips.model.teadoc.TeaDocQuestionData data) {
        // The base sets the plain question and builds the choices first; the text is then replaced
        // only when the extra text is non-empty, so q "Q" and e "E" show as Q, a line break, then
        // E.
        super.setData(data);
        if (data != null && data.getE() != null && !data.getE().isEmpty()) {
            questionView.setText(data.getQ() + "\n" + data.getE());
        }
    }
}
