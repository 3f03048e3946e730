/*
 * Runs the email-and-password login screen, shown either as a popup card or full screen depending
 * on intent extras, and carries a successful login through to a stored session. initData fills the
 * fields from intent extras or from the stored account pair, then asks SmartLockHelperNew for a
 * saved credential after a short delay; the text watchers keep the login button enabled only while
 * both fields hold text. login() checks the input and then calls loginTeapot, or, for a teadoc
 * login with an existing session, checkAccountEmail, which picks loginTeaDoctor, loginTeapot or
 * the set-password popup. On success, loginSuccess stores the token and credentials, fetches the
 * profile and a second TeaDoctor token, and next() decides, only once, where to go before
 * finishing.
 */
package com.syvemex.truspertips.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.WhoReferredYouActivity;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.HttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.StaticHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.CustomEditTextWrapper;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.VerifyEmailDialog;

import java.util.Collections;
import java.util.List;

public class EmailLoginPopupActivity extends BasicPopupActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance: initWidget resets it to false and loginSuccess
     * sets it to true as its last state change.
     */
    @Deprecated
    public static boolean logined = false;
    protected UserSafetyService updateUser;
    protected LoginService loginService;

    /**
     * 编辑邮箱
     */
    protected EditText editEmail;
    /**
     * 编辑密码
     */
    protected EditText editPassword;
    /**
     * 忘记密码
     */
    protected View forgotPassword;
    /**
     * 注册按钮
     */
    protected TextView btnSignUp;
    /**
     * 登陆按钮
     */
    protected TextView btnLogin;
    /**
     * 显示密码按钮
     */
    protected ImageView imgShowPassword;
    protected boolean isShowPassword;
    protected View bgView;
    /**
     * Guards next() so the navigation and finish() run at most once, even though the profile
     * handler and the updateUserInfo handler can both reach it.
     */
    protected boolean alreadyNext = false;
    protected View otherLoginLayout;
    protected CustomEditTextWrapper editEmailContainer;

    /**
     * Time in milliseconds when smartLockLogin last started a credential lookup; the text watcher
     * waits 3000 ms after it before starting another when both fields are cleared.
     */
    protected long lastShowSmartLockDialog;

    protected LoginService resetPasswordService;

    protected SmartLockHelperNew smartLockHelper;
    protected TextView titleView;
    protected TextView descView;
    protected UserSafetyService getUser;

    /**
     * Set only when a popup is opened with an email and a "from" extra of "provide"; a 404 login
     * reply for that same email is then shown as a wrong password instead of the server text.
     */
    protected String provideEmail;

    protected View loginLayout;

    protected View registerLayout;
    protected DebugTextView debugTextView;
    /**
     * When true, onResume keeps the screen open even when no login is needed; the value is also
     * passed on to the social-login screens.
     */
    protected boolean forceShow;
    /**
     * From the "teadoc" extra; with an existing session it sends login() through
     * checkAccountEmail, and it also keeps onResume from finishing the screen.
     */
    protected boolean teadocLogin;
    /**
     * From the "cancelable" extra, default true; when false the back key is ignored and the top
     * cancel view is hidden.
     */
    protected boolean cancelable;
    protected View topSessionExpiredLayout;
    protected View loginOptionsLayout;
    protected TextView loginOptionsLabel;
    protected ImageView loginOptionsArrow;

    protected View loginFBButton, loginGoogleButton, loginMobileButton;
    /**
     * From the "enurse" extra; in popup mode it replaces the title and description and hides the
     * sign-up row and the other login options.
     */
    protected boolean enurseMode;
    /**
     * When it holds a media identifier, getUserInfo takes that image URL for the user and saves
     * the profile through updateUserInfo; otherwise the profile's own media URL is used.
     */
    protected MediaService mediaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so the flags are already set when the base
        // class runs its setup. popupMode defaults to the opposite of needLoginBeforeMainPage(),
        // so an app that requires login first shows the full-screen form unless the caller asks
        // for a popup.
        popupMode = getIntent().getBooleanExtra("popup", !AppConfigHelper.needLoginBeforeMainPage());
        teadocLogin = getIntent().getBooleanExtra("teadoc", false);
        cancelable = getIntent().getBooleanExtra("cancelable", true);
        setContentView(R.layout.activity_email_login_new);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    @Override
    protected void initContentView(LinearLayout contentLayout) {
        // Inflated with a null parent, so the root layout parameters from the XML are not applied
        // when it is added to the content area.
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_email_login_popup_new, null));
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        if (container != null) {
            // Makes the popup card as wide as the screen minus 40 dp converted to pixels; for
            // example, on a 1080 px screen at density 3 the card gets 1080 - 120 = 960 px.
            container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 40);
        }
        topSessionExpiredLayout = findViewById(R.id.top_session_expired_layout);
        bgView = findViewById(R.id.bg);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        debugTextView = (DebugTextView) findViewById(R.id.debug_text_view);
        editEmail = (EditText) findViewById(R.id.edit_email);
        editEmailContainer = (CustomEditTextWrapper) findViewById(R.id.edit_email_container);
        // Gives the wrapper an email checker and the HTML error text to use for an invalid
        // address.
        editEmailContainer.setValidChecker(CustomEditTextWrapper.emailValidChecker);
        editEmailContainer.setError(Html.fromHtml(getString(R.string.input_error_email_colorful)));
        editPassword = (EditText) findViewById(R.id.edit_password);
        imgShowPassword = (ImageView) findViewById(R.id.img_show_password);
        forgotPassword = findViewById(R.id.forgot_password);
        btnLogin = (TextView) findViewById(R.id.btn_login);
        btnSignUp = (TextView) findViewById(R.id.btn_sign_up);
        // A popup hides the full-screen background; full-screen mode instead styles the sign-up
        // button as an underlined inline link.
        if (popupMode) {
            if (bgView != null)
                bgView.setVisibility(View.GONE);
        } else {
            btnSignUp.setText(Html.fromHtml("Don't have an account? <font color='#E86989'><u>Sign Up</u></font>"));
        }

        back = findViewById(R.id.back);

        registerLayout = findViewById(R.id.register_layout);

        loginLayout = findViewById(R.id.login_layout);
        otherLoginLayout = findViewById(R.id.other_login_layout);
        loginOptionsLayout = findViewById(R.id.login_options);
        loginOptionsLabel = (TextView) findViewById(R.id.login_options_label);
        loginOptionsArrow = (ImageView) findViewById(R.id.login_options_arrow);
        loginFBButton = findViewById(R.id.login_with_facebook);
        loginGoogleButton = findViewById(R.id.login_with_google);

        loginMobileButton = findViewById(R.id.login_with_mobile);

        // Uses the country of the device locale: the mobile login button stays visible only for
        // "US", compared ignoring case.
        String coutnry = getResources().getConfiguration().locale.getCountry();

        if (!coutnry.equalsIgnoreCase("US")) {
            loginMobileButton.setVisibility(View.GONE);
        }

        // Each new screen starts as not logged in; only loginSuccess sets the flag back to true.
        logined = false;
    }

    protected void hideCreateAccountLayout(boolean hide) {
        if (hide) {
            registerLayout.setVisibility(View.GONE);
        } else {
            registerLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideSocialLoginOptions(boolean hide) {
        if (hide) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // Unlike next(), which reads the same extra with a default of false, this default follows
        // needLoginBeforeMainPage().
        forceShow = getIntent().getBooleanExtra("forceShow", AppConfigHelper.needLoginBeforeMainPage());
        String email = getIntent().getStringExtra(Constants.INTENT_EMAIL);
        String password = getIntent().getStringExtra(Constants.INTENT_PASSWORD);
        // After a sign-up, the caller passes the user name and email so a dialog can ask the user
        // to verify the address; the dialog is skipped if either is empty.
        if (getIntent().getBooleanExtra("isSuccessSignup", false)) {
            String name = getIntent().getStringExtra("USER_NAME");
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email)) {
                VerifyEmailDialog verifyDialog = new VerifyEmailDialog(EmailLoginPopupActivity.this);
                verifyDialog.setUserName(name);
                verifyDialog.setUserEmail(email);
                verifyDialog.show();
            }
        }
        isShowPassword = false;
        // An email supplied in popup mode turns the screen into a password-only prompt with a
        // "continue" button and no sign-up row; the "provide" source brings the sign-up row back
        // and remembers the email for the 404 case.
        if (!TextUtils.isEmpty(email) && popupMode) {
            titleView.setText(R.string.enter_your_password_to_login);
            btnLogin.setText("Login & continue");
            hideCreateAccountLayout(true);
            if ("provide".equalsIgnoreCase(getIntent().getStringExtra("from"))) {
                provideEmail = email;
                titleView.setText("Looks like you have an account already");

                hideCreateAccountLayout(false);
            }
        }
        // With no email extra, both fields come from the account pair that loginSuccess stored, so
        // any password extra is replaced as well.
        if (TextUtils.isEmpty(email)) {
            final Pair<String, String> loginAccountInfo = TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo();
            email = loginAccountInfo.first;
            password = loginAccountInfo.second;
        }
        editEmail.setText(email);
        editPassword.setText(password);
        // Moves the cursor to the end of the prefilled email.
        if (editEmail.getText() != null)
            editEmail.setSelection(editEmail.getText().toString().length());
        // Called directly so the button state matches the prefilled text.
        checkContentEmpty();
        smartLockHelper = new SmartLockHelperNew(getActivity());
        descView.setVisibility(View.GONE);
        enurseMode = getIntent().getBooleanExtra("enurse", false);
        if (popupMode) {
            if (enurseMode) {
                titleView.setText("Login to your account");
                descView.setText("eNurse feature are designed\n for FaceRx purchasers.");
                descView.setVisibility(View.VISIBLE);
                hideCreateAccountLayout(true);
                toggleOtherLoginOptions(false);
            } else {
                // The "continue" label set above marks that a password-only prompt is showing; the
                // sign-up row is shown only when it is absent.
                if (!btnLogin.getText().toString().contains("continue")) {
                    hideCreateAccountLayout(false);
                }
                String promptMsg = getIntent().getStringExtra("prompt");
                if (!TextUtils.isEmpty(promptMsg))
                    setLoginPrompt(promptMsg);
            }
        } else {
            toggleOtherLoginOptions(false);
        }
        if (getIntent().getBooleanExtra("hideSocial", false)) {
            hideSocialLoginOptions(true);
        }
        if (!cancelable) {
            hideTopCancelView();
        }
        // Only a full-screen teadoc login shows the session-expired banner, and only when a
        // TeaDoctor token is already stored.
        if (teadocLogin && !popupMode) {
            // In the teadoc mode.
            if (topSessionExpiredLayout != null && TaUserPreference.getInstance(getContext()).hasTeaDoctorToken())
                topSessionExpiredLayout.setVisibility(View.VISIBLE);
        }
        if (debugTextView != null) {
            if (teadocLogin) {
                debugTextView.setText("For teadoc login");
            } else
                debugTextView.setText("");
        }
        // Waits 1500 ms before asking for a saved credential; posting on titleView runs the lookup
        // on the main thread. It does nothing if a password has been filled in by then.
        titleView.postDelayed(() -> {
            smartLockLogin();
        }, 1500);
    }

    /**
     * Appends a comma, a line break and a fixed account sentence to the prompt; with the
     * "promptAll" extra the prompt is shown exactly as given. An empty prompt hides the
     * description.
     */
    protected void setLoginPrompt(String promptMsg) {
        if (!TextUtils.isEmpty(promptMsg)) {
            descView.setText(String.format("%s,\nyou must have a Musely Account", promptMsg));
            descView.setVisibility(View.VISIBLE);
            if (getIntent().getBooleanExtra("promptAll", false)) {
                descView.setText(promptMsg);
            }
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        forgotPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // The typed email is passed on only if it passes checkEmail, and this screen finishes so
        // the sign-up screen replaces it rather than stacking on top.
        btnSignUp.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), EmailSignUpPopupActivity.class);
            intent.putExtra("popup", popupMode);
            String email = editEmail.getText().toString().trim();
            if (TrusperUtils.checkEmail(email)) {
                intent.putExtra(Constants.INTENT_EMAIL, email);
            }
            startActivity(intent);
            finish();
        });
        imgShowPassword.setOnClickListener(this);
        // Each field gets its own watcher instance; both run the same checks.
        editEmail.addTextChangedListener(new mTextWatcher());
        editPassword.addTextChangedListener(new mTextWatcher());
        // The Done key on the soft keyboard hides it and logs in.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty password falls through to false, which leaves the default Done
                    // handling in place.
                    if (editPassword.getText().length() > 0) {
                        hideSoftKeyboard();
                        login();
                        return true;
                    }
                }
                return false;
            }
        });

        // other login options;
        loginOptionsLayout.setOnClickListener(v -> {
            // Passing null makes toggleOtherLoginOptions flip the current visibility.
            toggleOtherLoginOptions(null);
        });
        // Facebook and Google login are handed to LoginPopupActivity with an "autoLogin" extra of
        // "f" or "g"; this screen stays open underneath, and onResume can close it later.
        loginFBButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), LoginPopupActivity.class).
                    putExtra("new", true).putExtra("autoLogin", "f").putExtra("forceShow", forceShow));
        });
        loginGoogleButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), LoginPopupActivity.class).
                    putExtra("new", true).putExtra("autoLogin", "g").putExtra("forceShow", forceShow));
        });
        loginMobileButton.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MobileSignUpActivity.class).putExtra("popup", popupMode));
        });
    }

    private void onDebugToolClick(View view) {
        DebugTools.showDebugTool(getActivity(), !DebugTools.shouldShowDebugTool());
    }

    /**
     * After any edit, it refreshes the login button. When both fields are empty it restarts the
     * credential lookup, but not within 3000 ms of the last one: clearing both fields 2 s after a
     * lookup does nothing, while clearing them after 4 s starts a new one.
     */
    class mTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable edit) {
            checkContentEmpty();
            // auto login.
            if (editEmail.getText().toString().isEmpty() && editPassword.getText().toString().isEmpty() &&
                    System.currentTimeMillis() - lastShowSmartLockDialog > 3000L) {
                smartLockLogin();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

    }

    /**
     * Runs only while the password is blank, so typed input is never overwritten. The timestamp is
     * taken before the request, so the watcher's 3000 ms guard also covers the text changes made
     * by the callback. A credential is used only if its id passes checkEmail; with a password it
     * logs in at once, otherwise focus moves to the password field.
     */
    protected void smartLockLogin() {
        if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
            lastShowSmartLockDialog = System.currentTimeMillis();
            smartLockHelper.retrieveCredential((credential) -> {
                if (credential != null) {
                    String ac = credential.getId();
                    String password = credential.getPassword();
                    if (TrusperUtils.checkEmail(ac)) {
                        editEmail.setText(ac);
                        editPassword.setText(password);
                        if (!TextUtils.isEmpty(password)) {
                            login();
                        } else {
                            editPassword.requestFocus();
                        }
                    }
                }
            });
        }
    }

    /**
     * True shows the other login options with an up arrow, false hides them with a down arrow, and
     * null flips whatever is showing now.
     */
    protected void toggleOtherLoginOptions(Boolean show) {
        if (show == null) {
            show = otherLoginLayout.getVisibility() != View.VISIBLE;
        }
        if (!show) {
            loginOptionsArrow.setImageResource(R.drawable.down_grey_arrow);
            otherLoginLayout.setVisibility(View.GONE);
        } else {
            loginOptionsArrow.setImageResource(R.drawable.up_grey_arrow);
            otherLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card is shown again on resume because onPause hides it.
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        // Closes the screen as soon as it comes to the front if no login is needed, unless
        // forceShow or teadoc mode asks to keep it.
        if (!MuselyHelper.needLogin(getContext()) && !forceShow && !teadocLogin) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Text made only of spaces counts as empty, which matches login(), because it trims both
     * values.
     */
    protected void checkContentEmpty() {
        if (TextUtils.isEmpty(editEmail.getText().toString().trim()) ||
                TextUtils.isEmpty(editPassword.getText().toString().trim())) {
            btnLogin.setBackgroundResource(R.drawable.rounded_rectangle_unusable);
            btnLogin.setTextColor(getResources().getColor(R.color.txt_unusable));
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setBackgroundResource(R.drawable.rounded_rectangle_login);
            btnLogin.setTextColor(getResources().getColor(R.color.txt_white));
            btnLogin.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.forgot_password:
                Intent intent = new Intent(getContext(), ResetPasswordActivity.class);
                intent.putExtra(Constants.INTENT_EMAIL, editEmail.getText().toString().trim());
                intent.putExtra("popup", popupMode);
                startActivity(intent);
                break;
            // Switching the input type can move the cursor, so each branch puts it back at the end
            // of the password.
            case R.id.img_show_password:
                if (!isShowPassword) {
                    isShowPassword = true;
                    imgShowPassword.setImageResource(R.drawable.password_visible);
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (editPassword.getText() != null)
                        editPassword.setSelection(editPassword.getText().toString().length());
                } else {
                    isShowPassword = false;
                    imgShowPassword.setImageResource(R.drawable.password_invisible);
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (editPassword.getText() != null)
                        editPassword.setSelection(editPassword.getText().toString().length());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both values are trimmed, and the trimmed email is written back to the field so loginSuccess
     * later reads the same email that was sent. Each failed check shows an alert and stops before
     * any request is made.
     */
    protected void login() {
        final String email = editEmail.getText().toString().trim();
        final String password = editPassword.getText().toString().trim();
        if (!TrusperUtils.checkEmail(email)) {
            TrusperUtils.showAlertDialog("Invalid email.", getContext());
            return;
        }
        if (TextUtils.isEmpty(password)) {
            TrusperUtils.showAlertDialog("Password is empty.", getContext());
            return;
        }
        editEmail.setText(email);
        final String previousEmail = TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo().first;
        // A teadoc login while already signed in checks the account's credentials first.
        if (teadocLogin && !MuselyHelper.needLogin(getContext())) {
            checkAccountEmail(email, password);
        } else {
            loginTeapot(email, password);
        }
    }

    /**
     * Sends a login of type "p" through LoginService and handles the reply on a Handler. Success
     * stores the token and runs loginSuccess; code 499 offers to request a new password; any other
     * code shows the server message. The spinner shown before the call is dismissed in every
     * branch.
     */
    protected void loginTeapot(final String email, final String password) {
        loginService = new LoginService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                super.handleMessage(msg);
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    // The concatenation turns the reply object into a String for setToken.
                    MuselyHelper.setToken("" + msg.obj);
                    loginSuccess();
                } else if (msg.what == Constants.LOGIN_RESPONSE_CODE_499) {
                    // No dialog is built once the activity is finishing, since it would need a
                    // live window.
                    if (isFinishing())
                        return;
                    final CommonAlertDialog dlg = new CommonAlertDialog(getContext());
                    dlg.setTitleVisibility(View.GONE);
                    dlg.setContent(msg.obj.toString());
                    dlg.setDialogMode(4);
                    dlg.setBtnOptionText("Request to Setup New Password");
                    dlg.setBtnOKText(EmailLoginPopupActivity.this.getString(R.string.close));
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClickListener(int id) {
                            // The option button asks the server to reset the password for the
                            // email that was sent; either button dismisses the dialog. Only a 204
                            // reply that carries a message is shown, in a dialog with just a close
                            // button.
                            if (id == CommonAlertDialog.BUTTON_OPTION) {
                                resetPasswordService = new LoginService(new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        TrusperUtils.dismissProgress();
                                        if (msg.obj != null) {
                                            final CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                                            if (msg.what == Constants.PWD_RESET_RESPONSE_CODE_204) {
                                                dialog.setTitleVisibility(View.GONE);
                                                dialog.setContent(msg.obj.toString());
                                                dialog.setDialogMode(1);
                                                dialog.setBtnOKText(EmailLoginPopupActivity.this.getString(R.string.close));
                                                dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                                    @Override
                                                    public void onDialogButtonClickListener(int id) {
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    }
                                });
                                resetPasswordService.pwdReset(email);
                            }
                            dlg.dismiss();
                            TrusperUtils.dismissProgress();
                        }
                    });
                    dlg.show();
                    if (editEmail.getText() != null)
                        editEmail.setSelection(editEmail.getText().toString().length());
                } else {
                    TrusperUtils.dismissProgress();
                    if (isFinishing())
                        return;
                    if (msg.obj != null) {
                        // A 404 for the email that came in with "provide" gets a short
                        // wrong-password alert instead of the server's text.
                        if (msg.what == Constants.LOGIN_RESPONSE_CODE_404
                                && !TextUtils.isEmpty(provideEmail) && provideEmail.equalsIgnoreCase(email)) {
                            TrusperUtils.showAlertDialog("Your password is incorrect", getContext());
                        } else {
                            final CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                            dialog.setTitle(getString(R.string.error));
                            dialog.setContent(msg.obj.toString());
                            dialog.setDialogMode(1);
                            dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClickListener(int id) {
                                }
                            });
                            dialog.show();
                        }
                    }
                    if (editEmail.getText() != null)
                        editEmail.setSelection(editEmail.getText().toString().length());
                }
            }
        });
        TrusperUtils.showEmptyProgress(getContext());
        loginService.login(email, password, "p", "");
    }

    /**
     * Does nothing unless SystemApi.TOKEN_STR holds a token. It queues the trimmed credentials for
     * the credential helper, writes token, email, password and login type 0 into the stored
     * UserModel, and saves the account pair that initData uses for prefilling. The profile request
     * is asynchronous, so its handler, and with it next(), runs after the cache clears and the
     * TeaDoctor token request below.
     */
    protected void loginSuccess() {
        if (TextUtils.isEmpty(SystemApi.TOKEN_STR))
            return;
        final String email = editEmail.getText().toString().trim();
        final String password = editPassword.getText().toString().trim();
        SmartLockHelperNew.saveCredentialsTemporally(email, password);
        final UserModel user = TrusperUtils.getUserInfo(getContext());
        user.setToken(SystemApi.TOKEN_STR);
        user.setEmail(email);
        user.setPassword(password);
        TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, password);
        user.setLoginType(0);
        TrusperUtils.setUserInfo(getContext(), user);
        getUserInfo();
        StaticHelper.clearAll();//清除缓存
        TaUserPreference.getInstance(getActivity()).clearHeyDoctorInfo();// 清除Doctor信息缓存
        fetchTeaDocTokenASSP();
        logined = true;
        FlurryAgent.logEvent("LoginWithTrusper");
        // 更新Cart
        MuselyHelper.startTaskForUpdateCart(getContext());
    }

    /**
     * Trades the session token for a TeaDoctor token; a reply that is not a String, or is empty,
     * is ignored, and failures have no handler. The token is stored through the application
     * context, which stays valid after next() finishes this activity, and the TeaDoctor user is
     * then fetched.
     */
    protected void fetchTeaDocTokenASSP() {
        ApiFactory.getTeaDoctorApi().login(ApiServiceHelper.createTextBody(SystemApi.TOKEN_STR), Collections.emptyMap())
                .enqueue(new HttpResultResponseCallback() {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object parseObject) {
                        if (parseObject instanceof String) {
                            String teaDocToken = (String) parseObject;
                            if (!TextUtils.isEmpty(teaDocToken)) {
                                TaUserPreference.getInstance(ChajiApplication.getInstance()).setTeaDoctorToken(teaDocToken);
                                fetchTeaDoctorUserInfo();
                            }
                        }
                    }
                });
    }

    /**
     * Logs in straight to the TeaDoctor API with the email and password. The credentials are
     * queued for saving whenever the reply is a String, but only a non-empty token is stored,
     * followed by a user fetch and RESULT_OK back to the caller.
     */
    protected void loginTeaDoctor(String email, String password) {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeaDoctorApi().login(email, ApiServiceHelper.createTextBody(password), Collections.emptyMap())
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object parseObject) {
                        super.onSucceed(result, parseObject);
                        if (parseObject instanceof String) {
                            String teaDocToken = (String) parseObject;
                            SmartLockHelperNew.saveCredentialsTemporally(email, password);
                            if (!TextUtils.isEmpty(teaDocToken)) {
                                TaUserPreference.getInstance(EmailLoginPopupActivity.this.getContext()).setTeaDoctorToken(teaDocToken);
                                fetchTeaDoctorUserInfo();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object parseObject) {
                        // Once the activity is gone, only a toast is shown. Otherwise 404 is
                        // reported as a wrong password and every other failure as a network
                        // problem, and a 500 adds a debug toast.
                        if (EmailLoginPopupActivity.this.getActivity() == null
                                || EmailLoginPopupActivity.this.getActivity().isFinishing()) {
                            TrusperUtils.showToast("Log in failed.");
                        } else {
                            if (result != null && result.resultCode == 404) {
                                TrusperUtils.showApiFailedDialog(EmailLoginPopupActivity.this.getContext(), "Your password is incorrect.", result);
                            } else {
                                TrusperUtils.showApiFailedDialog(EmailLoginPopupActivity.this.getContext(), "Connect failed. Please check your network.", result);
                            }
                            if (result != null && result.resultCode == 500) {
                                TrusperUtils.showDebugToast("500 Response error, contact server please.");
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object parseObject) {
                        // Called for both outcomes, so the spinner from loginTeaDoctor always goes
                        // away.
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Stores the current TeaDoctor user through the application context when the reply parses as
     * TeaDocUserData; other replies are ignored.
     */
    private void fetchTeaDoctorUserInfo() {
        ApiFactory.getTeaDoctorApi().getCurrentUser().enqueue(new BasicHttpResultResponseCallback() {
            @Override
            public void onSucceed(HttpResponseResult result, Object parseObject) {
                if (parseObject instanceof TeaDocUserData) {
                    TeaDocUserData teaDocUserData = (TeaDocUserData) parseObject;
                    TaUserPreference.getInstance(ChajiApplication.getInstance()).saveTeaDoctorUser(teaDocUserData);
                }
            }
        });
    }

    /**
     * Loads the profile and merges id, names and muse into the stored UserModel, also resetting
     * the last seeds count to 0. A success without userData only dismisses the spinner and does
     * not call next(); a failed reply still moves on through next().
     */
    protected void getUserInfo() {
        getUser = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    LogUtils.log(getActivity().getLocalClassName(), "getUserInfo");
                    final UserModel user = TrusperUtils.getUserInfo(getContext());
                    if (getUser.userData != null) {
                        LogUtils.log(getActivity().getLocalClassName(), "userData");
                        user.setId(getUser.userData.getUserId());
                        user.setFirstName(getUser.userData.getFirstName());
                        user.setLastName(getUser.userData.getLastName());
                        user.setFullName(getUser.userData.getFullName());
                        user.setMuse(getUser.userData.getMuse());
                        if (getContext() != null)
                            TaUserPreference.getInstance(getContext()).setLastSeeds(0);
                        TrusperUtils.setUserInfo(getContext(), user);
                        // The user is saved before and after the image URL is set, so the names
                        // are kept even if the media step goes no further.
                        if (mediaService != null && mediaService.mediaIdentifier != null) {
                            user.setNetPath(mediaService.mediaIdentifier.getMainURL());
                            TrusperUtils.setUserInfo(getContext(), user);
                            updateUserInfo(getUser.userData);
                        } else {
                            if (getUser.userData.getMediaIdentifier() != null) {
                                user.setNetPath(getUser.userData.getMediaIdentifier().getMainURL());
                            }

                            TrusperUtils.setUserInfo(getContext(), user);
                            TrusperUtils.dismissProgress();
                            next();
                        }
                    } else
                        TrusperUtils.dismissProgress();
                } else {
                    TrusperUtils.dismissProgress();
                    next();
                }
            }
        });
        getUser.profile();
    }

    /**
     * Attaches mediaService's identifier to the profile and saves it; whatever the reply, it
     * dismisses the spinner and moves on through next(). It needs a non-null mediaService, which
     * getUserInfo checks before calling it.
     */
    @Deprecated
    protected void updateUserInfo(final UserData userData) {
        updateUser = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                next();
            }
        });
        userData.setMediaIdentifier(mediaService.mediaIdentifier);
        updateUser.saveProfile(userData);
    }

    /**
     * New users go to WhoReferredYouActivity and are marked as not new. For everyone else, the
     * main page is restarted when the "forceShow" extra is true and "stay" is not, or when the
     * screen is full screen; a popup opened without forceShow just finishes and returns to its
     * caller.
     */
    protected void next() {
        if (alreadyNext)
            return;
        else
            alreadyNext = true;
        final UserModel user = TrusperUtils.getUserInfo(getContext());
        if (user.isNew()) {
            startActivity(new Intent(getContext(), WhoReferredYouActivity.class));
            user.setNew(false);
            TrusperUtils.setUserInfo(getContext(), user);
        } else {
            if (getIntent().getBooleanExtra("forceShow", false)
                    && !getIntent().getBooleanExtra("stay", false)) {
                startActivity(IntentManager.MainPage.generateRestartMainIntent(getContext()));
            } else {
                if (!popupMode) {
                    startActivity(IntentManager.MainPage.generateRestartMainIntent(getContext()));
                }
            }
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded so SmartLockHelperNew can finish the credential requests it
        // started from this activity.
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        smartLockHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When not cancelable, the back key is swallowed, so the only way out is a login.
        if (cancelable) {
            super.onBackPressed();
        }
    }

    protected void checkAccountEmail(String email, String password) {
        if (MuselyHelper.needLogin(getContext()) || !TrusperUtils.checkEmail(email))
            return;
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeapotApi(UserApiService.class).getCredentials().enqueue(
                new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object parseObject) {
                        super.onSucceed(result, parseObject);
                        if (parseObject instanceof List) {
                            final List<CredentialsData> credentialsDataList = (List<CredentialsData>) parseObject;
                            boolean hasCredentials = false;
                            boolean ownEmail = false;
                            final Pair<String, String> accountInfo = TaPersistentPreferences.getInstance(EmailLoginPopupActivity.this.getContext()).getLoginAccountInfo();
                            final String previousEmail = accountInfo.first;
                            for (CredentialsData credentials : credentialsDataList) {
                                // Credentials of other types, and null entries, are skipped and
                                // count as neither a match nor an existing password login.
                                if (credentials != null && "p".equalsIgnoreCase(credentials.getType())) {
                                    String ac = credentials.getLoginName();
                                    if (email.equals(ac)) {
                                        loginTeaDoctor(email, password);
                                        ownEmail = true;
                                        break;
                                    } else
                                        hasCredentials = true;
                                }
                            }
                            if (!ownEmail) {
                                if (!hasCredentials) {
                                    showSetAccountPopup();
                                } else {
                                    loginTeapot(email, password);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object parseObject) {
                        super.onFailed(result, parseObject);
                        // The base callback's failure handling runs first, then this dialog with a
                        // generic retry message.
                        TrusperUtils.showApiFailedDialog(EmailLoginPopupActivity.this.getContext(), "Login failed, please try again later.", result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object parseObject) {
                        // Dismisses the spinner for both outcomes; loginTeaDoctor and loginTeapot
                        // show their own spinners after this.
                        TrusperUtils.dismissProgress();
                    }
                }
        );
    }

    /**
     * Works only when the host is a BasicActivity. It registers an empty callback under request
     * code 200 in the activity's resultCallbackSparseArray, then starts
     * CreateEmailPasswordPopupActivity for a result, passing the typed email.
     */
    protected void showSetAccountPopup() {
        if (getActivity() instanceof BasicActivity) {
            final BasicActivity activity = (BasicActivity) getActivity();
            activity.resultCallbackSparseArray.put(200, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }
            });
            Intent intent = new Intent(activity, CreateEmailPasswordPopupActivity.class);
            intent.putExtra(Constants.INTENT_EMAIL, editEmail.getText().toString().trim());
            activity.startActivityForResult(intent, 200);
            TrusperUtils.dismissProgress();
        }
    }
}
