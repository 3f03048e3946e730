/*
 * Handles the no-results reason for cancelling refills by offering a prescription change request
 * instead, or else cancelling all future auto refills. The prescription comes from the arguments,
 * and the screen closes without one. The change option is hidden when the prescription is not
 * changeable. An open last order triggers a warning popup before the change request screen opens.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.rx.dosage.DosageChangeHowItWorksFragment;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

public class CancelPrescriptionNoResultFragment extends BasicFragment {

    protected String extId;
    protected Prescription prescription;

    protected TextView requestDosageChangeButton;
    protected TextView continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cancel_prescription_no_result, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        requestDosageChangeButton = findViewById(R.id.request_dosage_change);
        continueButton = findViewById(R.id.continue_button);
    }

    @Override
    protected void initData() {
        setTitle("Cancel All Future Refills");
        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = bundle.getString("visitId");
            prescription = (Prescription) bundle.getSerializable("prescription");
        }
        // visitId wins; the prescription's external id is used only when it is missing or empty,
        // and it is later passed on as visitId.
        if (TextUtils.isEmpty(extId) && prescription != null) {
            extId = prescription.getExternalId();
        }
        if (prescription == null) {
            finishInstantly();
            return;
        }
        if (!prescription.isChangeable()) {
            requestDosageChangeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {
        requestDosageChangeButton.setOnClickListener(v -> {
            if (prescription == null) {
                return;
            }
            OrderVO orderVO = prescription.getLastOrder();
            // The status comparison ignores case, so OPEN and open both count as pending; a
            // missing last order goes straight to the change request.
            if (orderVO != null && "OPEN".equalsIgnoreCase(orderVO.getStatus())) {
                SimpleMessagePopup2 messagePopup = new SimpleMessagePopup2(getContext());
                messagePopup.setTitle("Pending Prescription");
                messagePopup.setButton(1, "Continue Prescription Change",
                        null, true);
                messagePopup.setButton(2, "Cancel",
                        null, true);
                messagePopup.setDescriptionLeftGravity();
                messagePopup.setButton2Style();
                messagePopup.setDescription(Html.fromHtml(String.format("Completing this Prescription Change Request will <b>cancel your current pending order</b> of %s.",
                        prescription.getProductName())));
                // Proceeding from the popup opens the change request and then closes the popup.
                messagePopup.button.setOnClickListener(v1 -> {
                    requestNewPrescriptionPage();
                    messagePopup.dismiss();
                });
                messagePopup.show(v);
            } else {
                requestNewPrescriptionPage();
            }
        });

        continueButton.setOnClickListener(v -> PrescriptionLogicHelper.cancelAutoRefillApi(getContext(), v,
                prescription, new LoginRunnable() {
                    @Override
                    public void run() {
                        finishInstantly();
                    }
                }));
    }

    /**
     * Passes on all arguments and the prescription, and overwrites visitId with the resolved
     * extId, so the change flow gets an id even when the arguments lacked one.
     */
    protected void requestNewPrescriptionPage() {
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        if (prescription != null) {
            bundle.putSerializable("prescription", prescription);
        }
        bundle.putString("visitId", extId);
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangeHowItWorksFragment.class, bundle, 0);
    }

}
