/*
 * Asks the user for an email address and sends them to the sign-in flow that fits it. initData
 * fills the field from the intent. With the "auto" extra and a valid address it starts the lookup
 * at once; otherwise Continue starts it, and Continue is enabled only while the text passes
 * TrusperUtils.checkEmail. checkEmailExisted asks LoginService for the credential types of the
 * address and passes the returned string to loginByType. That method opens email login, offers
 * another login flow through a confirmation dialog, starts a password reset, rejects the address,
 * or attaches the email to the current guest.
 */
package com.syvemex.truspertips.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.util.HashMap;

public class ProvideEmailPopupActivity extends BasicPopupActivity {
    private EditText editEmail;
    private Button btnContinue;
    private View loginLayout;
    private View loginFBButton;
    private View loginGoogleButton;
    private View loginMobileButton;
    private View otherLoginLayout;
    private TextView loginOptionsLabel;
    private ImageView loginOptionsArrow;
    /**
     * Set from the "auto" extra in initData. Together with hide, it decides whether cancelling an
     * intercept dialog closes this screen.
     */
    private boolean auto;

    /**
     * Read from the "hide" extra. onResume applies it again every time, because onPause always
     * hides the container.
     */
    private boolean hide;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_provide_email_popup, null));
        // Makes the popup narrower than the screen by the pixel value that TrusperUtils.dip2px
        // returns for 40, leaving a margin around it.
        container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 40.0F);

        editEmail = (EditText) findViewById(R.id.edit_email);
        btnContinue = (Button) findViewById(R.id.btn_continue);
        loginLayout = findViewById(R.id.login_layout);
        otherLoginLayout = findViewById(R.id.other_login_layout);
        loginOptionsLabel = (TextView) findViewById(R.id.login_options_label);
        loginOptionsLabel.getPaint().setUnderlineText(true);
        loginOptionsArrow = (ImageView) findViewById(R.id.login_options_arrow);
        loginFBButton = findViewById(R.id.login_with_facebook);
        loginGoogleButton = findViewById(R.id.login_with_google);
        loginMobileButton = findViewById(R.id.login_with_mobile);
        // The mobile login button stays only when the locale's country is US, compared ignoring
        // case. For any other country, or an empty one, the button is removed from layout with
        // GONE.
        if (!getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("US")) {
            loginMobileButton.setVisibility(View.GONE);
        }

        hide = getIntent().getBooleanExtra("hide", false);
        if (hide) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // With "hideSocial" the whole social login block is removed, so only the email field and
        // Continue remain.
        if (getIntent().getBooleanExtra("hideSocial", false)) {
            hideSocialLoginOptions(true);
        }

        String oldEmail = getIntent().getStringExtra(Constants.INTENT_EMAIL);
        if (!TextUtils.isEmpty(oldEmail)) {
            editEmail.setText(oldEmail);
        }

        auto = getIntent().getBooleanExtra("auto", false);
        // The automatic lookup runs only when a prefilled address is present and passes checkEmail
        // after trimming. An empty or malformed value waits for the user to press Continue.
        if (auto && TrusperUtils.checkEmail(editEmail.getText().toString().trim())) {
            checkEmailExisted();
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        btnContinue.setOnClickListener(this);
        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked again on every edit, so the button turns off as soon as the text stops
                // being a valid address.
                btnContinue.setEnabled(TrusperUtils.checkEmail(s.toString()));
            }
        });
        // Toggles the extra login options and swaps the arrow to match: shown options get the up
        // arrow, hidden options get the down arrow.
        loginOptionsLabel.setOnClickListener(v -> {
            if (otherLoginLayout.getVisibility() == View.VISIBLE) {
                loginOptionsArrow.setImageResource(R.drawable.down_grey_arrow);
                otherLoginLayout.setVisibility(View.GONE);
            } else {
                loginOptionsArrow.setImageResource(R.drawable.up_grey_arrow);
                otherLoginLayout.setVisibility(View.VISIBLE);
            }
        });
        // Each social button hands off to LoginPopupActivity with its own autoLogin code and
        // finishes this popup, so it isn't left underneath.
        loginFBButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), LoginPopupActivity.class).putExtra("autoLogin", "f"));
            finish();
        });
        loginGoogleButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), LoginPopupActivity.class).putExtra("autoLogin", "g"));
            finish();
        });
        loginMobileButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), LoginPopupActivity.class).putExtra("autoLogin", "m"));
            finish();
        });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    private void hideSocialLoginOptions(boolean hide) {
        if (hide) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the container again after onPause hid it, except in hide mode, where it stays
        // invisible.
        if (hide) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
        // Once the user is no longer anonymous, for example after signing in on another screen,
        // this popup closes itself when it comes back to the front.
        if (!MuselyHelper.isAnonymousUser()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the container while another screen covers this one; onResume decides whether to
        // show it again.
        container.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnContinue) {
            checkEmailExisted();
        }
    }

    private void checkEmailExisted() {
        // The trimmed text is what gets looked up. The progress shown here is dismissed in
        // onFinish, whatever the result.
        String email = editEmail.getText().toString().trim();
        TrusperUtils.showEmptyProgress(getContext());
        LoginService.getInstance().getCredentialsTypesForEmail(email, new BasicUIHttpResponseHandler(getContext(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                // Only String payloads are routed. Any other data type leaves the screen
                // unchanged, apart from the progress being dismissed.
                if (data instanceof String) {
                    String obj = (String) data;
                    loginByType(obj);
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    // Picks the login flow from the credential type codes returned for the email
    private void loginByType(String obj) {
        // Codes are tested as substrings in a fixed order, and the first match wins. A response of
        // "pm" opens email login and never shows the "m" prompt, and "fg" offers only the Facebook
        // prompt. The email screen receives the trimmed address, hideSocial and from=provide.
        if (obj.contains("a") || obj.contains("p")) {
            startActivity(new Intent(getActivity(), EmailLoginPopupActivity.class)
                    .putExtra("hideSocial", true)
                    .putExtra("from", "provide")
                    .putExtra(Constants.INTENT_EMAIL, editEmail.getText().toString().trim()));
            finish();
        } else if (obj.contains("m")) {
            // The mobile, Facebook and Google branches ask before acting. Only "Yes" starts the
            // other flow and finishes this popup; "Cancel" keeps the user here unless hide and
            // auto are both set.
            showInterceptDialog("This is a mobile account. Do you want to continue with Mobile?", new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getActivity(), MobileSignUpActivity.class).putExtra("popup", true));
                    finish();
                }
            });
        } else if (obj.contains("f")) {
            showInterceptDialog("This is a facebook account. Do you want to continue with Facebook?", new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getActivity(), LoginPopupActivity.class).putExtra("autoLogin", "f"));
                    finish();
                }
            });
        } else if (obj.contains("g")) {
            showInterceptDialog("This is a google account. Do you want to continue with Google?", new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getActivity(), LoginPopupActivity.class).putExtra("autoLogin", "g"));
                    finish();
                }
            });
        } else if (obj.contains("r")) {
            // After confirmation, resetPassword sends a reset request for the typed email while
            // this popup stays open.
            showInterceptDialog("An account already existed for this email. Please setup a new password to complete the account registration.", new Runnable() {
                @Override
                public void run() {
                    resetPassword();
                }
            });
        } else if (obj.contains("d") || obj.contains("n")) {
            // "d" or "n" only shows an alert, so the user can correct the address and press
            // Continue again.
            TrusperUtils.showAlertDialog("Not recognized email", getContext());
        } else if (TextUtils.isEmpty(obj)) {
            loginAsGuest();
        }
    }

    private void showInterceptDialog(String message, Runnable runnable) {
        // Skipped when the activity is already finishing, because the lookup response can arrive
        // after the user has left and the dialog would have no screen to belong to.
        if (isFinishing()) {
            return;
        }
        CommonAlertDialog dialog = TrusperUtils.getChooseDialog(getContext(), "", message, "Yes", "Cancel", runnable, () -> {
            // In hide mode the container never shows, so after Cancel nothing would be visible;
            // when auto is also set, the popup finishes instead.
            if (hide && auto) {
                finish();
            }
        });
        // Touching outside won't dismiss the dialog, so the user must pick Yes or Cancel and one
        // of the two runnables always runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void resetPassword() {
        TrusperUtils.showEmptyProgress(getContext());
        new LoginService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TrusperUtils.dismissProgress();
                // The progress is dismissed first in every case. The result is ignored when the
                // screen is finishing or the message carries no object. A what equal to
                // PWD_RESET_RESPONSE_CODE_204 shows the guest reset text from resources; any other
                // what shows msg.obj as the message.
                if (!isFinishing() && msg.obj != null) {
                    String content = msg.obj.toString();
                    if (msg.what == Constants.PWD_RESET_RESPONSE_CODE_204) {
                        String message = getString(R.string.guest_user_reset_password);
                        TrusperUtils.showExitAlertDialog(getActivity(), "", message, "OK", null);
                    } else {
                        TrusperUtils.showAlertDialog(content, getContext());
                    }
                }
            }
        }).pwdReset(editEmail.getText().toString().trim());
    }

    private void loginAsGuest() {
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> params = new HashMap<>();
        String email = editEmail.getText().toString().trim();
        params.put("e", email);
        LoginService.getInstance().addEmailAddressToGuestUser(editEmail.getText().toString().trim(), new BasicUIHttpResponseHandler(getContext(), new Handler()) {

            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                // On success the stored user becomes a fresh UserModel holding only this email,
                // and the saved login account gets the email with an empty password.
                UserModel userInfo = new UserModel();
                userInfo.setLoginEmail(email);
                TrusperUtils.setUserInfo(getContext(), userInfo);
                TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, "");
                // When the caller passed "newPassword", the simple set-password popup opens on top
                // before this one finishes.
                if (getIntent().getBooleanExtra("newPassword", false)) {
                    startActivity(new Intent(getContext(), SetPasswordSimplyPopupActivity.class));
                }
                // Starts a cart update for the new identity, then reports RESULT_OK to the caller.
                MuselyHelper.startTaskForUpdateCart(ChajiApplication.getInstance());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(HttpResponseResult response, Object data) {
                // A failure only shows a toast. The popup stays open so the user can try again,
                // and onFinish clears the progress.
                TrusperUtils.showToast("Oops, something wrong.");
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

}
