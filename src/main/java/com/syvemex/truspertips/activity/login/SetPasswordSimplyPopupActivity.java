/*
 * Sets a password for the current guest's stored email, asking only for the password and its
 * confirmation, with no name fields. Continue is enabled only while both fields match and are
 * non-empty. Pressing it posts the registration JSON through LoginService.registerGuestUser. On
 * success the email and password are saved as the login account and the popup finishes with
 * RESULT_OK. On failure a toast appears and the form stays open.
 */
package com.syvemex.truspertips.activity.login;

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
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordSimplyPopupActivity extends BasicPopupActivity {

    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private TextView titleView;
    private TextView descView;
    private TextView emailView;
    private Button btnContinue;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_set_guest_user_password_popup_simply, null));
        // The popup is narrower than the screen by the pixel value dip2px gives for 60, the same
        // as the full guest form.
        container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 60.0F);

        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        emailView = (TextView) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm);
        btnContinue = (Button) findViewById(R.id.btn_continue);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        // The click goes straight to submission, because the watcher below keeps the button
        // disabled until the input is valid.
        btnContinue.setOnClickListener(v -> setGuestUserPassword());
        // Shared by both fields and checked on any change. Passwords are compared after trimming,
        // so "abc " and "abc" enable the button, while an empty or mismatched pair disables it.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = passwordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(pwd)
                        && pwd.equals(passwordConfirmEdit.getText().toString().trim())) {
                    btnContinue.setEnabled(true);
                } else {
                    btnContinue.setEnabled(false);
                }
            }
        };
        passwordEdit.addTextChangedListener(watcher);
        passwordConfirmEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void initData() {
        super.initData();
        // Disabled until the user has typed a matching pair.
        btnContinue.setEnabled(false);
        UserModel userModel = TrusperUtils.getUserInfo(getContext());
        emailView.setText("Email: " + userModel.getLoginEmail());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the account is no longer a guest there is nothing to set, so the popup closes when
        // it returns to the front.
        if (!MuselyHelper.isGuestUser(getContext())) {
            finish();
        }
    }

    private void setGuestUserPassword() {
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject params = new JSONObject();
        JSONObject ud = new JSONObject();
        JSONObject c = new JSONObject();
        // Email and password are captured before the request, so the success callback saves
        // exactly what was sent even if the fields change meanwhile.
        String email = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
        String password = passwordEdit.getText().toString().trim();
        // Produces {"ud":{"c":{"t":"p","n":email,"d":password},"dt":"a","e":email}}, the same
        // shape as the full guest form but without the name keys. A JSONException is only printed,
        // and the request still goes out.
        try {
            c.put("t", "p");
            c.put("n", email);
            c.put("d", password);
            ud.put("c", c);
            ud.put("dt", "a");
            ud.put("e", email);
            params.put("ud", ud);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginService.getInstance().registerGuestUser(params.toString(), new BasicUIHttpResponseHandler(getContext(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                // Only after the server accepts the password are the email and password written to
                // TaPersistentPreferences as the login account.
                TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, password);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(HttpResponseResult response, Object data) {
                // Shows the server's result data when there is a response, otherwise a generic
                // message, and keeps the popup open for another try.
                TrusperUtils.showToast(response != null ? response.getResultData() : "Oops, something wrong.");
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    protected void close() {
        // Both exit paths only defer to BasicPopupActivity and change no other state.
        super.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
