/*
 * Reuses CancelPrescriptionBreakFragment as a next-refill-date screen: it hides the top layout,
 * label and continue button, sets a new title and relabels the date button "Save".
 */
package com.syvemex.truspertips.fragment.enurse;

import android.view.View;

public class ChangeRefillScheduleFragment extends CancelPrescriptionBreakFragment {

    @Override
    protected void initView() {
        super.initView();
        topLayout.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("Next refill order date");
        changeRefillDateButton.setText("Save");
    }
}
