/*
 * Final screen of a prescription renewal: it logs a completion analytics event when its view is
 * created and offers one button that leaves the flow. The title bar's back action is routed to the
 * same button. A click returns to the main page, opens the prescription selection page, and, when
 * there is at most one code/visit entry, also opens a single prescription page before closing this
 * screen.
 */
package com.syvemex.truspertips.fragment.rx;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;

public class RenewPrescriptionFinishFragment extends BasicFragment {

    protected TextView button;
    /**
     * Map read from the "codesVisitIds" argument; its size decides whether a single prescription
     * page is opened.
     */
    protected HashMap<String, String> codeVisitIdMap;
    protected String oldVisitId;
    protected boolean expired;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_renew_prescription_finish, container, false);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Step", "Complete");
        GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", paramsMap);

        return rootView;
    }

    @Override
    protected void initView() {
        button = (TextView) findViewById(R.id.button);

    }

    @Override
    protected void initData() {
        setTitle("Renew Prescription");

        Bundle bundle = getArguments();
        if (bundle != null) {
            codeVisitIdMap = (HashMap<String, String>) bundle.getSerializable("codesVisitIds");
            oldVisitId = bundle.getString("oldVisitId");
            expired = bundle.getBoolean("expired");
        }
    }

    @Override
    protected void setEvent() {
        if (getTitleBar() != null) {
            // Back runs the same navigation as the button.
            TrusperUtils.delegateClick(getTitleBar().back, button);
        }

        button.setOnClickListener(v -> {

            // Pages are launched in order: main page, then prescription selection, then possibly
            // one prescription page.
            startActivity(IntentManager.MainPage.generateMainIntent(getContext()));

            IntentManager.FaceRx.viewPrescriptionSelectionPage(getContext(), null);

            // Example: a map with two entries stops at the selection page; a null map or a single
            // entry goes on to a prescription page.
            if (codeVisitIdMap == null || codeVisitIdMap.size() <= 1) {

                if (expired) {
                    // The expired case opens the page with an empty id and forwards this screen's
                    // own arguments.
                    IntentManager.FaceRx.viewPrescriptionPage(getContext(), "", getArguments(), getTitle());
                } else if (!TextUtils.isEmpty(oldVisitId)) {
                    IntentManager.FaceRx.viewPrescriptionPage(getContext(), oldVisitId, null, getTitle());
                }

            }

            finishInstantly();

        });
    }

}
