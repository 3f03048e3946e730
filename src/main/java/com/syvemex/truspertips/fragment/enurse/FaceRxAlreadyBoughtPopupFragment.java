/*
 * Builds the message from the "rxType" argument, falling back to a generic name when it is empty,
 * and shows the View my treatment button only when a "visitId" came with it.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.text.TextUtils;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

/**
 * The popup that tells the user a treatment of this type ("rxType") is already bought. View my
 * treatment opens the prescription of "visitId"; OK closes the popup.
 */
public class FaceRxAlreadyBoughtPopupFragment extends BasicFragment {

    private TextView messageView;
    private TextView viewTreatmentButton;
    private TextView okButton;
    private String visitId;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_already_bought_popup;
    }

    @Override
    protected void initView() {
        messageView = findViewById(R.id.message);
        viewTreatmentButton = findViewById(R.id.view_treatment);
        okButton = findViewById(R.id.ok);
    }

    @Override
    protected void initData() {
        String rxType = getArguments() == null ? null : getArguments().getString("rxType");
        visitId = getArguments() == null ? null : getArguments().getString("visitId");
        // MuselyHelper.getRxTypeStr turns the type into the name that is put into the message
        // format.
        String name = TextUtils.isEmpty(rxType) ? getString(R.string.rx_already_bought_any) : MuselyHelper.getRxTypeStr(rxType);
        messageView.setText(getString(R.string.rx_already_bought_message, name));
        // Without a visit id there is no prescription to open, so the button is hidden.
        viewTreatmentButton.setVisibility(TextUtils.isEmpty(visitId) ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    @Override
    protected void setEvent() {
        viewTreatmentButton.setOnClickListener(v -> {
            // Starts the prescription page with "Already Bought" as its last argument, then closes
            // the popup.
            IntentManager.FaceRx.viewPrescriptionPage(getContext(), visitId, null, "Already Bought");
            finishInstantly();
        });
        okButton.setOnClickListener(v -> finishInstantly());
    }
}
