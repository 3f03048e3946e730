/*
 * Shows a popup sign-in form with a fixed email field and a password field, and posts them to the
 * TeaDoctor login API. The email comes from intent extras, then from the persisted account pair,
 * and failing both from a credentials lookup or a popup where the user creates an email and
 * password. setEvent attaches listeners to views that initWidget looks up, so initWidget must run
 * first. A non-empty token is stored, the current user is fetched only when no user id is saved
 * yet, and the activity then finishes with RESULT_OK. checkContentEmpty enables the login button
 * only while both fields hold text.
 */
package com.syvemex.truspertips.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;

import java.util.Collections;
import java.util.List;

/**
 * 邮箱登录界面
 */
public class HeyDoctorLoginPopupActivity extends BasicPopupActivity {
    private EditText editEmail;
    private EditText editPassword;
    private ImageView imgShowPassword;
    private Button btnLogin;
    private TextView loginAnotherAccount,forgotPassword;

    /**
     * True while the password is shown as plain text. It is changed only by the eye icon, and
     * since it starts false the first tap reveals the password.
     */
    private boolean isShowPassword;
    private TextView titleView;

    /**
     * Set from the "cancelable" extra, defaulting to true. When false, onBackPressed ignores back
     * and initData hides cancel2View, so the popup can only be left by logging in or by the links.
     */
    private boolean cancelable = true;

    @Override
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Inflated with a null parent and then added to the base popup's contentLayout, so the
        // form's views can be found with findViewById on the activity.
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_email_login_popup_hey_doctor, null));
        titleView = (TextView) findViewById(R.id.title);
        editEmail = (EditText) findViewById(R.id.edit_email);
        // The email field cannot be focused or typed into and shows no cursor. Its text changes
        // only through setText, and a tap runs checkAccountEmail via the click listener set in
        // setEvent.
        editEmail.setFocusable(false);
        editEmail.setFocusableInTouchMode(false);
        editEmail.setCursorVisible(false);
        editPassword = (EditText) findViewById(R.id.edit_password);
        imgShowPassword = (ImageView) findViewById(R.id.img_show_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        loginAnotherAccount = (TextView)findViewById(R.id.login_another);
        loginAnotherAccount.getPaint().setUnderlineText(true);
        forgotPassword = (TextView)findViewById(R.id.forgot_password);
    }

    @Override
    protected void initData() {
        super.initData();
        hideTopCancelView();
        String email = getIntent().getStringExtra(Constants.INTENT_EMAIL);
        String pwd = getIntent().getStringExtra(Constants.INTENT_PASSWORD);
        cancelable = getIntent().getBooleanExtra("cancelable",true);

        // With no email extra, both email and password are taken from the persisted account pair,
        // replacing any password extra.
        if (TextUtils.isEmpty(email)) {
            Pair<String,String> accountInfo = TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo();
            email = accountInfo.first;
            pwd = accountInfo.second;
        }

        if (!cancelable) {
            if (cancel2View != null) {
                cancel2View.setVisibility(View.GONE);
            }
        }

        // A known email fills the field and focus moves to the password. Otherwise the field is
        // still empty here, so checkAccountEmail passes its length check and asks the server.
        if (!TextUtils.isEmpty(email)) {
            editEmail.setText(email);
            editPassword.requestFocus();
        } else {
            checkAccountEmail();
        }

        if (getIntent().getBooleanExtra("loginOther",false)) {
            loginAnotherAccount.setVisibility(View.VISIBLE);
        }else {
            loginAnotherAccount.setVisibility(View.GONE);
        }

        // Sets the button state for whatever was just filled in; later edits are tracked by the
        // watchers added in setEvent.
        checkContentEmpty();
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        editEmail.setOnClickListener((l) -> checkAccountEmail());
        editEmail.addTextChangedListener(new mTextWatcher());
        editPassword.addTextChangedListener(new mTextWatcher());
        // Each tap flips isShowPassword and the input type. The cursor is then moved back to the
        // end of the text, so the user can keep typing after toggling.
        imgShowPassword.setOnClickListener(l -> {
            if (!isShowPassword) {
                isShowPassword = true;
                imgShowPassword.setImageResource(R.drawable.password_visible);
                // TYPE_CLASS_TEXT alone shows the characters; adding TYPE_TEXT_VARIATION_PASSWORD
                // below masks them again.
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                if (editPassword.getText() != null) {
                    editPassword.setSelection(editPassword.getText().toString().length());
                }
            } else {
                isShowPassword = false;
                imgShowPassword.setImageResource(R.drawable.password_invisible);
                editPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                if (editPassword.getText() != null) {
                    editPassword.setSelection(editPassword.getText().toString().length());
                }
            }
        });

        btnLogin.setOnClickListener((l) -> loginHeyDoctor());
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action logs in only when the password has text; returning
                // false in every other case leaves the default editor handling in place.
                if( actionId == EditorInfo.IME_ACTION_DONE){
                    if (editPassword.getText().length() > 0){
                        hideSoftKeyboard();
                        loginHeyDoctor();

                        return true;
                    }
                }
                return false;
            }
        });

        loginAnotherAccount.setOnClickListener((l) ->{
            // Asks for confirmation before switching accounts; the runnable opens
            // EmailLoginPopupActivity with forceShow set and closes this popup.
            TrusperUtils.getChooseDialog(getContext(),"","Logging in with another account now will make you lose all the progress, are you sure?","NO","YES",null,new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getContext(), EmailLoginPopupActivity.class).putExtra("forceShow",true));
                    finish();
                }
            }).show();
        });

        forgotPassword.setOnClickListener((l) -> {
            // Carries the trimmed email and popup=true to ResetPasswordActivity, then closes this
            // popup.
            startActivity(new Intent(getContext(), ResetPasswordActivity.class).putExtra(Constants.INTENT_EMAIL,editEmail.getText().toString().trim()).putExtra("popup",true));
            finish();
        });
    }

    private boolean onEditPasswordLongClick(View v) {
        editPassword.setText(String.valueOf(editPassword.getTag()));
        return true;
    }

    /**
     * 文本框输入事件监听类
     */
    class mTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to either field re-evaluates the login button.
            checkContentEmpty();
        }
    }

    /**
     * Uses untrimmed text, so a password of only spaces enables the button; loginHeyDoctor trims
     * it and rejects it with an alert.
     */
    private void checkContentEmpty() {
        if (TextUtils.isEmpty(editEmail.getText().toString()) ||
                TextUtils.isEmpty(editPassword.getText().toString())) {
            btnLogin.setTextColor(getResources().getColor(R.color.txt_unusable));
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setTextColor(getResources().getColor(R.color.txt_white));
            btnLogin.setEnabled(true);
        }
    }

    @Deprecated
    private void loginHeyDoctor() {
        String email = editEmail.getText().toString().trim();
        String pwd = editPassword.getText().toString().trim();
        // Empty fields or an email that fails TrusperUtils.checkEmail show an alert, and no
        // request is sent.
        if (TextUtils.isEmpty(email)
                || TextUtils.isEmpty(pwd)
                || !TrusperUtils.checkEmail(email)) {
            TrusperUtils.showAlertDialog("Please check your input info.", getContext());
            return;
        }

        loginTeaDoctor(email, pwd);
    }

    private void loginTeaDoctor(String email, String pwd) {
        // The progress indicator is dismissed in onFinish below, on success and failure alike.
        TrusperUtils.showEmptyProgress(getContext());
        // The email is passed directly, the password goes as a text body built by
        // ApiServiceHelper, and an empty map fills the last argument.
        ApiFactory.getTeaDoctorApi().login(email, ApiServiceHelper.createTextBody(pwd), Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object dto) {
                super.onSucceed(httpResponseResult, dto);
                // Only a non-empty String result counts as a token. Any other result leaves the
                // popup open with no message.
                if (dto instanceof String) {
                    String token = (String) dto;
                    if (!TextUtils.isEmpty(token)) {
                        TaUserPreference.getInstance(getContext()).setTeaDoctorToken(token);

                        final Runnable r = () ->{
                            setResult(RESULT_OK);
                            finish();
                        };

                        // A stored user id of zero or less means no user is saved, so the user is
                        // fetched first and r runs once it is stored. If that fetch fails, r never
                        // runs, and the popup stays open without RESULT_OK.
                        if (TaUserPreference.getInstance(getContext()).getTeaDoctorUserId() <= 0) {
                            fetchTeaDocUserInfo(r);
                        }else {
                            r.run();
                        }
                    }
                }
            }


            @Override
            public void onFailed(HttpResponseResult httpResponseResult, Object dto) {
                // Dialogs are shown only while the activity is alive and not finishing; otherwise
                // a toast is used. A 404 is reported as a wrong password, and every other failure
                // as a network problem.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (httpResponseResult != null && httpResponseResult.resultCode == 404) {
                        TrusperUtils.showApiFailedDialog(getContext(), "Your password is incorrect.", httpResponseResult);
                    } else {
                        TrusperUtils.showApiFailedDialog(getContext(), "Connect failed. Please check your network.", httpResponseResult);
                    }
                } else {
                    TrusperUtils.showToast("Log in failed.");
                }

            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object dto) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * 获取用户信息
     */
    protected void fetchTeaDocUserInfo(Runnable r) {
        // Unlike the other calls here, the callback gets no activity. r runs only after the user
        // data has been saved.
        ApiFactory.getTeaDoctorApi().getCurrentUser().enqueue(new BasicHttpResultResponseCallback() {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object dto) {
                super.onSucceed(httpResponseResult, dto);
                if (dto instanceof TeaDocUserData) {
                    TeaDocUserData teaDocUserData = (TeaDocUserData) dto;
                    TaUserPreference.getInstance(getContext()).saveTeaDoctorUser(teaDocUserData);
                    if (r != null) {
                        r.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResponseResult, Object dto) {
                super.onFailed(httpResponseResult, dto);
            }
        });
    }

    protected void checkAccountEmail() {
        // Queries only while the email field is empty, so tapping a filled email does nothing.
        if (editEmail.getText().length() == 0) {
            TrusperUtils.showEmptyProgress(getContext());
            ApiFactory.getTeapotApi(UserApiService.class).getCredentials().enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                @Override
                public void onSucceed(HttpResponseResult httpResponseResult, Object dto) {
                    super.onSucceed(httpResponseResult, dto);
                    if (dto instanceof List) {
                        boolean success = false;
                        List<CredentialsData> l = (List<CredentialsData>) dto;
                        // Takes the first non-null entry whose type matches "p" in any case. For
                        // example, in [type "x", type "P"] the second entry's login name is used.
                        // It is saved with a null password, which keeps the cached one. If no
                        // entry matches, the user is asked to create an account.
                        for (CredentialsData data : l) {
                            if (data != null && "p".equalsIgnoreCase(data.getType())) {
                                saveAccount(data.getLoginName(), null);
                                success = true;
                                break;
                            }
                        }
                        if (!success) {
                            showSetAccountPopup();
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult httpResponseResult, Object dto) {
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    /**
     * Registers a result callback under request code 200 on the BasicActivity and then launches
     * CreateEmailPasswordPopupActivity with the same code, so the returned email and password
     * reach saveAccount. The activity must be a BasicActivity; otherwise nothing is launched.
     */
    protected void showSetAccountPopup() {
        if (getActivity() instanceof BasicActivity) {
            BasicActivity activity = (BasicActivity) getActivity();
            activity.resultCallbackSparseArray.put(200, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
                        saveAccount(data.getStringExtra(Constants.INTENT_EMAIL),data.getStringExtra(Constants.INTENT_PASSWORD));
                    }
                }
            });
            activity.startActivityForResult(new Intent(activity,CreateEmailPasswordPopupActivity.class),200);
            TrusperUtils.dismissProgress();
        }
    }

    /**
     * An empty email is ignored entirely. A non-empty password is put in the field and stored.
     * Otherwise the stored password is kept: stored ("a@x","pw") plus saveAccount("b@x", null)
     * becomes ("b@x","pw"), and the password field is left as it was.
     */
    protected void saveAccount(String email,String password) {
        if (!TextUtils.isEmpty(email)) {
            editEmail.setText(email);
            String cachedPwd = TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo().second;
            if (!TextUtils.isEmpty(password)) {
                editPassword.setText(password);
            }else {
                password = cachedPwd;
            }
            TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, password);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the popup is not cancelable.
        if (cancelable) {
            super.onBackPressed();
        }
    }
}
