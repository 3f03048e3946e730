/*
 * Sends a password reset for the typed email. onCreate reads the popup flag, initContentView
 * places the form and sizes the popup, and Send is enabled only while TrusperUtils.checkEmail
 * accepts the trimmed text. resetPassword calls LoginService.pwdReset with a Handler that
 * dismisses the progress and shows msg.obj as the message.
 */
package com.syvemex.truspertips.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Forgot password: sends the reset email for the address given (prefilled from
 * Constants.INTENT_EMAIL). The server's answer (sent, bad address, unknown account...) is shown;
 * once sent, closing the message closes the page.
 */
public class ResetPasswordActivity extends BasicPopupActivity {

    private EditText emailEdit;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place when the inherited setup
        // runs.
        popupMode = getIntent().getBooleanExtra("popup", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView(android.widget.LinearLayout contentLayout) {
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_reset_password, null));
        if (container != null) {
            // The popup spans the screen width minus 40 dp.
            container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 40);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        emailEdit = findViewById(R.id.reset_password_email);
        sendButton = findViewById(R.id.reset_password_send);
    }

    @Override
    protected void initData() {
        super.initData();
        String email = getIntent().getStringExtra(Constants.INTENT_EMAIL);
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
        }
        // A valid prefilled email enables Send at once; an empty field leaves it disabled.
        sendButton.setEnabled(TrusperUtils.checkEmail(emailEdit.getText().toString().trim()));
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(TrusperUtils.checkEmail(s.toString().trim()));
            }
        });
        sendButton.setOnClickListener(v -> resetPassword());
    }

    private void resetPassword() {
        hideSoftKeyboard();
        TrusperUtils.showEmptyProgress(getContext());
        new LoginService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TrusperUtils.dismissProgress();
                // If the page closed while the request ran, no dialog is shown.
                if (isFinishing()) {
                    return;
                }
                // A null obj gives an empty message rather than "null".
                String content = msg.obj == null ? "" : msg.obj.toString();
                // Only PWD_RESET_RESPONSE_CODE_204 uses the exit dialog; any other code shows a
                // plain alert and keeps the page open for another try.
                if (msg.what == Constants.PWD_RESET_RESPONSE_CODE_204) {
                    TrusperUtils.showExitAlertDialog(getActivity(), "", content, "OK", null);
                } else {
                    TrusperUtils.showAlertDialog(content, getContext());
                }
            }
        }).pwdReset(emailEdit.getText().toString().trim());
    }
}
