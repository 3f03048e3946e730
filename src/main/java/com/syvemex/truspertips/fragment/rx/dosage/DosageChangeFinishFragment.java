/*
 * Closing screen of the dosage-change flow, which logs the "Complete" step on view creation. Its
 * one button starts the main page, then the prescription page, then the manage-prescription
 * screen, each with this screen's arguments, and finally closes itself. When a title bar exists,
 * its back view is delegated to that same button.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.enurse.ManagePrescriptionFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;

public class DosageChangeFinishFragment extends BasicFragment {

    protected TextView backToButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dosage_change_finish, container, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("Step", "Complete");
        GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", map);
        return rootView;
    }

    @Override
    protected void initView() {
        backToButton = findViewById(R.id.back_to_prescription);
    }

    @Override
    protected void initData() {
        setTitle(getContext().getResources().getText(R.string.request_dosage_change));
    }

    @Override
    protected void setEvent() {
        // The title bar can be absent, in which case only the on-screen button carries the exit
        // action.
        if (getTitleBar() != null) {
            TrusperUtils.delegateClick(getTitleBar().back, backToButton);
        }
        backToButton.setOnClickListener((e) -> {
            startActivity(IntentManager.MainPage.generateMainIntent(getContext()));
            // Passed an empty string, the original arguments and this screen's title.
            IntentManager.FaceRx.viewPrescriptionPage(getContext(), "", getArguments(), getTitle());
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ManagePrescriptionFragment.class, getArguments(), 0);
            // Closes this screen after the three new screens have been started.
            finishInstantly();
        });
    }
}
