/*
 * Presents two answer buttons that each close the page with RESULT_OK and a boolean "not" extra:
 * true for the not-pregnant choice and false for the pregnant choice. An argument can hide the
 * second button, which leaves the first answer as the only one possible.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;

/**
 * Asked from the questionnaire's pregnancy question (request code 101): the treatment is not for use while
 * pregnant or breastfeeding. "I'm not pregnant or breastfeeding" answers RESULT_OK with "not" true, so the
 * question checks its NOT choice; "I am pregnant or breastfeeding" (hidden by "hidePregnantButton") answers
 * "not" false.
 */
public class FaceRxQuestionnairePregnantFragment extends BasicFragment {

    private TextView notPregnantButton;
    private TextView pregnantButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_questionnaire_pregnant;
    }

    @Override
    protected void initView() {
        notPregnantButton = findViewById(R.id.not_pregnant);
        pregnantButton = findViewById(R.id.pregnant);
    }

    @Override
    protected void initData() {
        // With no arguments or no "hidePregnantButton" key the flag is false and both buttons
        // show. GONE removes the hidden button from the layout instead of leaving a gap where it
        // was.
        boolean hidePregnantButton = getArguments() != null && getArguments().getBoolean("hidePregnantButton");
        pregnantButton.setVisibility(hidePregnantButton ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setEvent() {
        notPregnantButton.setOnClickListener(v -> answer(true));
        pregnantButton.setOnClickListener(v -> answer(false));
    }

    private void answer(boolean not) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("not", not));
        finishInstantly();
    }
}
