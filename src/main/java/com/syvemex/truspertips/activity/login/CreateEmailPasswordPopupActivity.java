/*
 * Sets a password for the account's email. initWidget adds the form to the popup and sizes it;
 * initData works out the email; setEvent enables Continue only while both trimmed fields match;
 * createPassword sends the credential through LoginService.registerGuestUser. On success the email
 * and password are saved as the login account and the email is returned. On failure the server's
 * text is shown. onFinish dismisses the progress on both paths.
 */
package com.syvemex.truspertips.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a signed-in user whose account has no password yet to create one for the account's email
 * (Constants.INTENT_EMAIL, else the stored login email). The password credential is registered
 * the way SetPasswordSimplyPopupActivity does; on success the page returns RESULT_OK with the
 * email.
 */
public class CreateEmailPasswordPopupActivity extends BasicPopupActivity {

    private TextView titleView;
    private TextView emailView;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private Button btnContinue;
    /**
     * Worked out once in initData; a null or empty value keeps Continue disabled whatever is
     * typed.
     */
    private String email;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_set_guest_user_password_popup_simply, null));
        if (container != null) {
            // The popup spans the screen width minus 60 dp. For example, a 1080 px screen where 60
            // dp is 180 px gives 900 px.
            container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 60.0F);
        }
        titleView = findViewById(R.id.title);
        emailView = findViewById(R.id.email);
        passwordEdit = findViewById(R.id.password);
        passwordConfirmEdit = findViewById(R.id.password_confirm);
        btnContinue = findViewById(R.id.btn_continue);
    }

    @Override
    protected void initData() {
        super.initData();
        email = getIntent().getStringExtra(Constants.INTENT_EMAIL);
        // Without an email extra, the stored login email is used.
        if (TextUtils.isEmpty(email)) {
            email = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
        }
        titleView.setText("Create a password");
        emailView.setText("Email: " + (email == null ? "" : email));
        // Starts disabled; only the watcher below can enable it.
        btnContinue.setEnabled(false);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = passwordEdit.getText().toString().trim();
                // Both values are trimmed before comparing, so "abc " and "abc" count as equal and
                // "abc" is what gets sent.
                btnContinue.setEnabled(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)
                        && password.equals(passwordConfirmEdit.getText().toString().trim()));
            }
        };
        passwordEdit.addTextChangedListener(watcher);
        passwordConfirmEdit.addTextChangedListener(watcher);
        btnContinue.setOnClickListener(v -> createPassword());
    }

    private void createPassword() {
        final String password = passwordEdit.getText().toString().trim();
        // The body comes out as {"ud":{"c":{"t":"p","n":email,"d":password},"dt":"a","e":email}}.
        JSONObject params = new JSONObject();
        try {
            JSONObject credential = new JSONObject();
            credential.put("t", "p");
            credential.put("n", email);
            credential.put("d", password);
            JSONObject ud = new JSONObject();
            ud.put("c", credential);
            ud.put("dt", "a");
            ud.put("e", email);
            params.put("ud", ud);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrusperUtils.showEmptyProgress(getContext());
        LoginService.getInstance().registerGuestUser(params.toString(), new BasicUIHttpResponseHandler(getContext(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                // The trimmed password is saved with the email as the login account before the
                // page returns.
                TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, password);
                setResult(RESULT_OK, new Intent().putExtra(Constants.INTENT_EMAIL, email));
                finish();
            }

            @Override
            public void onFailed(HttpResponseResult response, Object data) {
                // A null response falls back to a generic message; otherwise the response's result
                // data is shown.
                TrusperUtils.showToast(response != null ? response.getResultData() : "Oops, something wrong.");
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }
}
