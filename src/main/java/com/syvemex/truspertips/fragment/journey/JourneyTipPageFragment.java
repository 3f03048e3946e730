/*
 * After the base page's content, adds a tappable text that opens the step's tip of the day. It
 * appears only when a step is present and its tip id is above 0.
 */
package com.syvemex.truspertips.fragment.journey;

import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * A check-up step's tip (a Tip action): the action's texts and, when the step names a tip of the day, a link that
 * opens that tip; the button reports the action done.
 */
public class JourneyTipPageFragment extends JourneyPageFragment {

    @Override
    protected void initData() {
        super.initData();
        if (stepData != null && stepData.getTipOfTheDay() > 0) {
            TextView tipView = new TextView(getContext());
            tipView.setText(R.string.enurse_read_tip_of_the_day);
            tipView.setOnClickListener(v -> startActivity(
                    IntentManager.Tip.generateViewTipIntent(getContext(), stepData.getTipOfTheDay(), "eNurse Check-Up", false, null)));
            contentLayout.addView(tipView);
        }
    }
}
