/*
 * Re-authenticates the doctor-service session by asking for the password again. initData shows the
 * login email from the stored user info, and the continue button calls login, which sends that
 * email and the typed password to the TeaDoctor login call. A non-empty string token in the reply
 * is saved to TaUserPreference before the host activity gets RESULT_OK and the popup closes. A
 * failure shows an alert and leaves the popup open for another try.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Collections;

/**
 * Asks for the account's password again when the doctor service's session has lapsed: the
 * password logs in to TeaDoctor with the login email, the new token is kept and the popup closes
 * with RESULT_OK.
 */
public class ReenterPasswordPopupFragment extends BasicFragment {

    protected TextView emailView;
    protected EditText passwordEdit;
    protected TextView continueButton;
    /**
     * The login email is read once in initData, and login sends this value rather than reading
     * emailView again.
     */
    protected String email;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_reenter_password_popup;
    }

    @Override
    protected void initView() {
        emailView = findViewById(R.id.reenter_password_email);
        passwordEdit = findViewById(R.id.reenter_password_password);
        continueButton = findViewById(R.id.reenter_password_continue);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.reenter_password_title));
        email = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
        emailView.setText(email);
    }

    @Override
    protected void setEvent() {
        continueButton.setOnClickListener(v -> login());
    }

    protected void login() {
        // The password is trimmed, so one made only of spaces counts as empty and is stopped with
        // an alert before any request is sent.
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            TrusperUtils.showAlertDialog(getString(R.string.password_cannot_be_empty), getContext());
            return;
        }
        // This progress is dismissed in onFinish below, not in onSucceed or onFailed.
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeaDoctorApi().login(email, ApiServiceHelper.createTextBody(password),
                Collections.<String, String>emptyMap()).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // A reply that is not a non-empty string, or one that arrives after the fragment
                // has lost its activity, is ignored: no token is stored and the popup stays open.
                if (data instanceof String && !TextUtils.isEmpty((String) data) && getActivity() != null) {
                    TaUserPreference.getInstance(getContext()).setTeaDoctorToken((String) data);
                    getActivity().setResult(Activity.RESULT_OK);
                    finishInstantly();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                if (getContext() != null) {
                    TrusperUtils.showAlertDialog(getString(R.string.reenter_password_failed), getContext());
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }
}
