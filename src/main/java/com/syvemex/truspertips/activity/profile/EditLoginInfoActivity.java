/*
 * Shows the account's login email and lets the user change the email, the password or both.
 * initData shows the stored login email at once, then asks UserSafetyService for the credential
 * list and replaces it with the login name of a "p" entry when the reply arrives. save checks the
 * fields and sends the update. On success it writes the new values into the stored user info
 * before closing.
 */
package com.syvemex.truspertips.activity.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Login info: shows the account's login email (its credentials) and changes the email and the
 * password (UserSafetyService.updateUserData).
 */
public class EditLoginInfoActivity extends BasicActivity {

    protected TextView loginEmailView;
    protected EditText emailEdit;
    protected EditText passwordEdit;
    protected EditText password2Edit;
    protected TextView saveButton;

    /**
     * Kept as a field because its handler reads credentialsDatas from this same instance once
     * getCredentialDataList answers.
     */
    private UserSafetyService credentialsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_login_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        loginEmailView = findViewById(R.id.login_info_email);
        emailEdit = findViewById(R.id.login_info_new_email);
        passwordEdit = findViewById(R.id.login_info_password);
        password2Edit = findViewById(R.id.login_info_password2);
        saveButton = findViewById(R.id.login_info_save);
    }

    @Override
    protected void initData() {
        if (title != null) {
            title.setText(R.string.login_info_title);
        }
        // Filled from the stored user info so the field is not blank while the credential request
        // runs.
        loginEmailView.setText(TrusperUtils.getUserInfo(getContext()).getLoginEmail());
        credentialsService = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Failed replies, and replies that arrive after the page began finishing, change
                // nothing.
                if (msg.what != Constants.RESPONSE_SUCCESS || isFinishing()) return;
                // If several "p" entries have a login name, the last one in the list is the one
                // shown.
                for (CredentialsData data : credentialsService.credentialsDatas) {
                    if ("p".equals(data.getType()) && !TextUtils.isEmpty(data.getLoginName())) {
                        loginEmailView.setText(data.getLoginName());
                    }
                }
            }
        });
        credentialsService.getCredentialDataList();
    }

    @Override
    protected void setEvent() {
        saveButton.setOnClickListener(v -> save());
    }

    protected void save() {
        final String email = emailEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // An empty field means "leave unchanged"; the request is refused only when both are empty.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {
            TrusperUtils.showAlertDialog(getString(R.string.login_info_nothing_to_save), getContext());
            return;
        }
        // The email format is checked only when an email was entered, so a password-only change
        // skips it.
        if (!TextUtils.isEmpty(email) && !TrusperUtils.checkEmail(email)) {
            TrusperUtils.showAlertDialog(getString(R.string.email_error), getContext());
            return;
        }
        // Both trimmed values must match, so two empty fields pass, as in an email-only change. A
        // password with an empty confirmation fails.
        if (!password.equals(password2Edit.getText().toString().trim())) {
            TrusperUtils.showAlertDialog("Please check your password.", getContext());
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        // A separate service instance whose handler closes the progress dialog first on every
        // outcome.
        new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TrusperUtils.dismissProgress();
                if (msg.what != Constants.RESPONSE_SUCCESS) {
                    TrusperUtils.showAlertDialog(getString(R.string.login_info_failed), getContext());
                    return;
                }
                UserModel user = TrusperUtils.getUserInfo(getContext());
                // Only the values that were sent non-empty are copied into the stored user; the
                // new email becomes both the login email and the email.
                if (!TextUtils.isEmpty(email)) {
                    user.setLoginEmail(email);
                    user.setEmail(email);
                }
                if (!TextUtils.isEmpty(password)) {
                    user.setPassword(password);
                }
                TrusperUtils.setUserInfo(getContext(), user);
                TrusperUtils.showToast(getString(R.string.login_info_saved));
                finish();
            }
        }).updateUserData(password, email);
    }
}
