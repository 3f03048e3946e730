/*
 * Offers two buttons that each set an OK result carrying a boolean "regret" extra and then close
 * the page at once. The caller always gets RESULT_OK and reads the user's choice from the extra,
 * not from the result code.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;

/**
 * Asked from the questionnaire's body cream study question (request code 101): the study needs the user's
 * commitment. "I'll commit" answers RESULT_OK with "regret" true, so the question checks its YES choice;
 * "Not now" answers "regret" false.
 */
public class FaceRxQuestionnaireCommitmentFragment extends BasicFragment {

    private TextView commitButton;
    private TextView notNowButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_questionnaire_commitment;
    }

    @Override
    protected void initView() {
        commitButton = findViewById(R.id.commit);
        notNowButton = findViewById(R.id.not_now);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
        commitButton.setOnClickListener(v -> answer(true));
        notNowButton.setOnClickListener(v -> answer(false));
    }

    /**
     * The result is set before finishInstantly, so it is already in place when the page closes;
     * the extra is true for commit and false for not now.
     */
    private void answer(boolean regret) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("regret", regret));
        finishInstantly();
    }
}
