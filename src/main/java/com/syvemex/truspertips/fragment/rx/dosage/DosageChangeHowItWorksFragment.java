/*
 * First step of the dosage-change flow. It logs the "Start" step and decides where the bottom
 * button leads. The visit comes from the "teaVisit" argument or, if that is missing and a
 * "visitId" is present, from a background fetch that only stores the result. The button goes to
 * the doctor screen while the visit's consultation period has not ended, and otherwise to the
 * service options screen. Both targets get this screen's arguments unchanged.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;

public class DosageChangeHowItWorksFragment extends BasicFragment {
    protected TextView bottomButton;

    /**
     * Stays null until passed in or fetched. While it is null, the button always leads to the
     * service options screen.
     */
    protected TeaDocVisitData teaVisit;

    protected String extId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dosage_change_how_it_works, container, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("Step", "Start");
        GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", map);
        return rootView;
    }

    @Override
    protected void initView() {
        bottomButton = findViewById(R.id.bottom_button);
    }

    @Override
    protected void initData() {
        setTitle(getContext().getResources().getText(R.string.request_dosage_change));
        Bundle bundle = getArguments();
        if (bundle != null) {
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            extId = bundle.getString("visitId");
        }
        if (teaVisit == null) {
            // No progress indicator is shown and no view changes when the result arrives, because
            // only the button's routing reads teaVisit.
            getTeaDocVisitDetail();
        }
    }

    protected void getTeaDocVisitDetail() {
        // Without a visit id the request is skipped, so teaVisit stays null.
        if (!TextUtils.isEmpty(extId)) {
            // The retry action reruns this method with the same extId.
            ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDocVisitDetail()) {
                @Override
                public void onSucceed(HttpResponseResult httpResponseResult, Object data) {
                    if (data instanceof TeaDocVisitData) {
                        teaVisit = (TeaDocVisitData) data;
                    }
                }
            });
        }
    }

    @Override
    protected void setEvent() {
        // Debug hook that opens the doctor screen regardless of the consultation period.
        DebugTools.setViewDebug(bottomButton, (e) -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangeDoctorFragment.class, getArguments(), 0);
        }, "force to doctor page");

        bottomButton.setOnClickListener((e) -> {
            // The period counts as open only when cet is after the current time in epoch
            // milliseconds. A zero cet, a past cet or a visit that is not yet loaded all route to
            // the service options screen.
            if (teaVisit != null && teaVisit.getCet() > System.currentTimeMillis()) {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangeDoctorFragment.class, getArguments(), 0);
            } else {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangeServiceOptionsFragment.class, getArguments(), 0);
            }
        });
    }
}
