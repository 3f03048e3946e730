/*
 * Shows the questionnaire intro page with its title taken from rx_before_title. The start view is
 * looked up in initView and wired in setEvent, and a tap on it finishes only this page.
 */
package com.syvemex.truspertips.fragment.questionnaire;

import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;

/**
 * Shown on top of the visit questionnaire (started right after it): what the doctor visit asks for.
 * Start closes it and leaves the user on the questionnaire.
 */
public class TeaDocQuestionnairesBeforeFragment extends BasicFragment {

    private TextView startButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_tea_doc_questionnaires_before;
    }

    @Override
    protected void initView() {
        startButton = findViewById(R.id.start);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.rx_before_title));
    }

    @Override
    protected void setEvent() {
        startButton.setOnClickListener(v -> finishInstantly());
    }
}
