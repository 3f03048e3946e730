/*
 * Checks whether FaceRx treatment can ship to a zip code and state. The Next button is enabled
 * only while both fields pass refreshNextButton. checkZipCode then keeps the state in the static
 * defaultState and sends the zip code, the state and the codes of the requested rx types to the
 * doctor server. A good reply opens the next page with a copy of this page's arguments plus the
 * entered values. A failure is split by result code into a bad-zip alert, the unsupported-state
 * page or a connection alert.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vh.StateSuggestionViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * First step of a FaceRx purchase: the zip code and state the treatment ships to. The doctor
 * server answers with the doctor for that address (go on to FaceRxPurchaseZipCodeAvailableFragment
 * with the starter's arguments and "teaDocDoctor"), 400 for a bad zip code, or 403 for a state it
 * does not serve (FaceRxPurchaseZipCodeNotSupportFragment). The state is kept in defaultState for
 * the address forms that follow.
 */
public class FaceRxPurchaseZipCodeFragment extends BasicFragment {

    /** The state the user gave last; address forms start from it. */
    public static String defaultState;

    private EditText zipCodeView;
    private EditText stateView;
    private Button nextButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_purchase_zip_code;
    }

    @Override
    protected void initView() {
        zipCodeView = findViewById(R.id.zip_code);
        stateView = findViewById(R.id.state);
        nextButton = findViewById(R.id.next);
        StateSuggestionViewHolder.bindSuggestionFunction(stateView);
    }

    @Override
    protected void initData() {
        setTitle("Shipping");
        // The field is prefilled from the last state entered, which is kept in a static field for
        // the whole process.
        if (!TextUtils.isEmpty(defaultState)) {
            stateView.setText(defaultState);
        }
        // Runs once up front so the button starts disabled when the fields are empty.
        refreshNextButton();
    }

    @Override
    protected void setEvent() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButton();
            }
        };
        // One watcher is attached to both fields, so editing either one re-checks the button.
        zipCodeView.addTextChangedListener(watcher);
        stateView.addTextChangedListener(watcher);
        nextButton.setOnClickListener(v -> checkZipCode());
    }

    private void refreshNextButton() {
        // The button needs exactly five characters after trimming and a non-blank state: "9021"
        // with "CA" stays disabled, while "90210" with "CA" enables it.
        nextButton.setEnabled(zipCodeView.getText().toString().trim().length() == 5
                && !TextUtils.isEmpty(stateView.getText().toString().trim()));
    }

    private void checkZipCode() {
        final String zipCode = zipCodeView.getText().toString().trim();
        final String state = stateView.getText().toString().trim();
        // The state is saved before the request, so even a rejected check leaves it as the default
        // for later forms.
        defaultState = state;
        List<String> codes = new ArrayList<>();
        // Each rx type is converted with MuselyHelper.getRxCode, and the codes are joined with
        // commas into "sc". Two types with codes 3 and 7 give "3,7", and a missing "rxTypes"
        // argument gives an empty string.
        ArrayList<String> rxTypes = getArguments() == null ? null : (ArrayList<String>) getArguments().getSerializable("rxTypes");
        if (rxTypes != null) {
            for (String rxType : rxTypes) {
                codes.add(String.valueOf(MuselyHelper.getRxCode(rxType)));
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("sc", TextUtils.join(",", codes));
        params.put("zc", zipCode);
        params.put("s", state);
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeaDoctorApi().getDoctorAddressInfo(params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                // The arguments are copied, so the starter's values travel on without changing
                // this page's own Bundle.
                Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
                bundle.putString("zipCode", zipCode);
                bundle.putString("state", state);
                // Other reply types still open the next page, only without "teaDocDoctor".
                if (data instanceof TeaDocUserData) {
                    bundle.putSerializable("teaDocDoctor", (TeaDocUserData) data);
                }
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeAvailableFragment.class, bundle, 0);
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                // A null result is treated as code 0 and falls through to the connection alert.
                int code = result == null ? 0 : result.resultCode;
                if (code == 400) {
                    TrusperUtils.showApiFailedDialog(getContext(), "Invalid zip code.", result);
                } else if (code == 403) {
                    // This page receives the state but not the zip code.
                    Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
                    bundle.putString("state", state);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeNotSupportFragment.class, bundle, 0);
                } else {
                    TrusperUtils.showApiFailedDialog(getContext(), "Can't connect to the server. Please check the internet connection", result);
                }
            }
        });
    }
}
