/*
 * Collects a free-text reason when the user picks other for cancelling future refills, then sends
 * it with the auto-refill cancellation. The continue button is enabled only while the trimmed
 * reason is non-empty, and this is re-checked after each edit. The cancel button leaves without
 * calling the API. The screen closes at once when no prescription was passed in, and a link opens
 * a page about staying and saving for the prescription's type.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;

public class CancelPrescriptionOtherFragment extends BasicFragment {

    protected String extId;
    protected Prescription prescription;

    @Deprecated
    protected View saveLayout;
    protected EditText reasonEdit;
    protected TextView refillView;
    protected TextView whatIsSavingView;
    protected TextView descView;

    protected TextView continueButton;
    protected TextView cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cancel_prescription_other, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        saveLayout = findViewById(R.id.save_layout);
        reasonEdit = findViewById(R.id.edit_reason);
        refillView = findViewById(R.id.refill);
        whatIsSavingView = findViewById(R.id.what_is_saving);
        descView = findViewById(R.id.desc);
        continueButton = findViewById(R.id.continue_button);
        cancelButton = findViewById(R.id.cancel_button);
        // The description string resource is rendered as HTML, and the link label is underlined
        // through its paint.
        descView.setText(Html.fromHtml(getContext().getString(R.string.cancel_prescription_desc2)));
        whatIsSavingView.getPaint().setUnderlineText(true);
    }

    @Override
    protected void initData() {
        setTitle("Cancel All Future Refills");
        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = bundle.getString("visitId");
            prescription = (Prescription) bundle.getSerializable("prescription");
        }
        // extId falls back to the prescription's external id only when visitId is missing or
        // empty.
        if (TextUtils.isEmpty(extId) && prescription != null) {
            extId = prescription.getExternalId();
        }
        if (prescription == null) {
            finishInstantly();
            return;
        }
        // Sets the initial state, disabled while the field is empty; it is skipped when the screen
        // is already closing.
        updateButton();
    }

    @Override
    protected void setEvent() {
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateButton();
            }
        });
        whatIsSavingView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            if (prescription != null) {
                // The page gets the prescription's rx type under Constants.TYPE, an empty string
                // argument and this screen's title.
                bundle.putString(Constants.TYPE, prescription.getRxType());
            }
            IntentManager.FaceRx.viewStaySavePage(getActivity(), "", bundle, getTitle());
        });

        continueButton.setOnClickListener(v -> PrescriptionLogicHelper.cancelAutoRefillApi(getContext(), v,
                prescription, reasonEdit.getText().toString().trim(), new LoginRunnable() {
                    @Override
                    public void run() {
                        finishInstantly();
                    }
                }));
        cancelButton.setOnClickListener(v -> {
            finishInstantly();
        });
    }

    protected void updateButton() {
        // Whitespace-only input counts as empty: three spaces trim to an empty string and disable
        // the button, while any visible character enables it.
        String reason = reasonEdit.getText().toString().trim();
        continueButton.setEnabled(!TextUtils.isEmpty(reason));
    }

}
