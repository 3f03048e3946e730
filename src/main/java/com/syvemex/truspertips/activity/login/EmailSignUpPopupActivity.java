/*
 * Collects a first name, last name, email and a password typed twice to create an account, shown
 * either as a popup or as a full page. A shared text watcher keeps the submit button enabled only
 * while all five fields are non-blank. Pressing it runs local checks, then asks LoginService which
 * credential type already owns the email, and either explains the conflict in a dialog or calls
 * signUp. signUp packs the details into JSON and opens EmailVerificationFragment with request code
 * 1000, whose registered callback saves the login details and closes this screen. The email and
 * popup flags come from the launching Intent and are read before super.onCreate.
 */
package com.syvemex.truspertips.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.fragment.EmailVerificationFragment;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.CustomEditTextWrapper;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EmailSignUpPopupActivity extends BasicPopupActivity
{
    protected EditText editFirstName, editLastName, editEmail, editPassword, editPassword2;
    protected Button button;
    protected TextView loginTipsView;
    protected View bgView;
    /**
     * Optional email to prefill, taken from the Intent; checkEmailExisted and signUp declare
     * locals of the same name that hide this field.
     */
    protected String email;

    /**
     * Wrappers that show the per-field error states; the two password wrappers share one checker,
     * so a mismatch marks both.
     */
    protected CustomEditTextWrapper firstNameWrapper, lastNameWrapper, emailWrapper, passwordWrapper, password2Wrapper;

    /**
     * Still wired up in setEvent; its toggle changes only editPassword, never the confirmation
     * field.
     */
    @Deprecated
    protected ImageView imgShowPassword;

    /**
     * Starts false, so the first tap on imgShowPassword reveals the password.
     */
    protected boolean isShowPassword;// use for show/hide password visibility

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        if (getIntent() != null) {
            // With no "popup" extra, the default is the inverse of needLoginBeforeMainPage, so an
            // app that requires login first shows this as a full page.
            popupMode = getIntent().getBooleanExtra("popup", !AppConfigHelper.needLoginBeforeMainPage());
            email = getIntent().getStringExtra(Constants.INTENT_EMAIL);
        }
        setContentView(R.layout.activity_email_signup_new);
        super.onCreate(savedInstanceState);
    }

    protected void setLayout()
    {
        setContentView(R.layout.popupwindows_basic_new);
    }

    @Override
    protected void initContentView(LinearLayout linearLayout_root)
    {
        // The layout is inflated with no parent, then the container width is set to the screen
        // width minus dip2px(context, 60), leaving a gap on the sides.
        linearLayout_root.addView(LayoutInflater.from(this).inflate(R.layout.activity_email_signup_new, null));
        container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 60.0F);
    }

    @Override
    protected void initWidget()
    {
        super.initWidget();
        bgView = findViewById(R.id.bg);
        editFirstName = (EditText) findViewById(R.id.editFirstName);
        editLastName = (EditText) findViewById(R.id.editLastName);
        // Both name fields strip emoji and cap their length at the username_max_length integer
        // resource; the two filter arrays are built separately.
        editFirstName.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});
        editLastName.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editPassword2 = (EditText) findViewById(R.id.editPassword2);

        button = (Button) findViewById(R.id.button);
        loginTipsView = (TextView) findViewById(R.id.login_tips);
        loginTipsView.setText(Html.fromHtml("Already have an account? <font color='#E86989'><u>Sign In</u></font>"));

        firstNameWrapper = (CustomEditTextWrapper) findViewById(R.id.firstName_error);
        lastNameWrapper = (CustomEditTextWrapper) findViewById(R.id.lastName_error);
        emailWrapper = (CustomEditTextWrapper) findViewById(R.id.email_error);
        emailWrapper.setValidChecker(CustomEditTextWrapper.emailValidChecker);
        // The email error text is set once here from a colored HTML string, while
        // emailValidChecker decides when it shows.
        emailWrapper.setError(Html.fromHtml(getString(R.string.input_error_email_colorful)));
        passwordWrapper = (CustomEditTextWrapper) findViewById(R.id.password_error);
        password2Wrapper = (CustomEditTextWrapper) findViewById(R.id.password2_error);
        // The text argument is ignored: validity is whether the trimmed values of both password
        // fields match, so "abc " and "abc" count as equal.
        CustomEditTextWrapper.ValidChecker waitValidChecker = new CustomEditTextWrapper.ValidChecker()
        {
            @Override
            public boolean checkValid(String text)
            {
                // confirm password is valid if the two passwords are equal.
                return editPassword.getText().toString().trim().equals(editPassword2.getText().toString().trim());
            }
        };
        passwordWrapper.setValidChecker(waitValidChecker);
        password2Wrapper.setValidChecker(waitValidChecker);

        imgShowPassword = (ImageView) findViewById(R.id.imgShowPassword);

        // In popup mode the background view is hidden.
        if (popupMode) {
            bgView.setVisibility(View.GONE);
        }
    }

    protected void initData()
    {
        super.initData();
        // The prefilled email is applied before refreshButton runs, so a prefilled address already
        // counts toward enabling the button.
        if (!TextUtils.isEmpty(email)) {
            editEmail.setText(email);
        }
        editFirstName.requestFocus();
        refreshButton();
    }

    @Override
    protected void setEvent()
    {
        super.setEvent();
        // Touching outside the five fields hides the keyboard, as set up by the base class.
        setupHideKeyboardOnTouchListener(getWindow().getDecorView().findViewById(android.R.id.content),
                new EditText[]{editFirstName, editLastName, editEmail, editPassword, editPassword2});

        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Every edit to any of the five fields re-runs refreshButton, which can enable the
                // button and refresh the error views.
                refreshButton();
            }
        };
        editFirstName.addTextChangedListener(textWatcher);
        editLastName.addTextChangedListener(textWatcher);
        editEmail.addTextChangedListener(textWatcher);
        editPassword.addTextChangedListener(textWatcher);
        editPassword2.addTextChangedListener(textWatcher);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The server lookup only starts after the local checks pass; each failing check
                // has already shown its own alert.
                if (checkInputValid()) {
                    checkEmailExisted();
                }
            }
        });

        loginTipsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), EmailLoginPopupActivity.class);
                String curEmail = editEmail.getText().toString().trim();
                // The email goes to the sign-in screen only if it passes TrusperUtils.checkEmail,
                // so a half-typed address is not carried over.
                if (TrusperUtils.checkEmail(curEmail)) {
                    intent.putExtra(Constants.INTENT_EMAIL, curEmail);
                }
                startActivity(intent);
                // Finishing here replaces this screen with the sign-in screen instead of stacking
                // them.
                finish();
            }
        });

        imgShowPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isShowPassword == false) {
                    isShowPassword = true;
                    imgShowPassword.setImageResource(R.drawable.password_visible);
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (editPassword.getText() != null) {
                        // Changing the input type can move the caret, so it is put back at the end
                        // of the text.
                        editPassword.setSelection(editPassword.getText().toString().length());
                    }
                } else {
                    isShowPassword = false;
                    imgShowPassword.setImageResource(R.drawable.password_invisible);
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (editPassword.getText() != null) {
                        editPassword.setSelection(editPassword.getText().toString().length());
                    }
                }
            }
        });
        // Only check the password error when the focus is lost.
        editPassword2.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Both password wrappers refresh only when focus leaves a password field, not on
                // each keystroke.
                if (!hasFocus) {
                    if (passwordWrapper != null) {
                        passwordWrapper.updateErrorStatus();
                    }
                    if (password2Wrapper != null) {
                        password2Wrapper.updateErrorStatus();
                    }
                }
            }
        });
        // Both password fields share the same focus listener.
        editPassword.setOnFocusChangeListener(editPassword2.getOnFocusChangeListener());
    }

    /**
     * Null wrappers are skipped, so a layout without one of the error views does not crash.
     */
    protected void updateAllErrorViews()
    {
        List<CustomEditTextWrapper> list = Arrays.asList(firstNameWrapper, lastNameWrapper, emailWrapper, passwordWrapper, password2Wrapper);
        for (CustomEditTextWrapper wrapper : list) {
            if (wrapper != null) {
                wrapper.updateErrorStatus();
            }
        }
    }

    /**
     * Error views are refreshed only once all five fields are non-blank, so error markers do not
     * appear while the form is still partly empty; callers shown here ignore the returned value.
     */
    protected boolean refreshButton()
    {
        // return false when any edittext is empty.
        if (TextUtils.isEmpty(editFirstName.getText().toString().trim()) || TextUtils.isEmpty(editLastName.getText().toString().trim())
                || TextUtils.isEmpty(editEmail.getText().toString().trim()) || TextUtils.isEmpty(editPassword.getText().toString().trim())
                || TextUtils.isEmpty(editPassword2.getText().toString().trim())) {
            button.setEnabled(false);
            return false;
        } else {
            button.setEnabled(true);
            updateAllErrorViews();
            return true;
        }
    }

    /**
     * Names are not checked here because the button is already disabled while either name is
     * blank; the order of checks decides which single alert the user sees.
     */
    protected boolean checkInputValid()
    {
        String email = editEmail.getText().toString().trim();
        String password1 = editPassword.getText().toString().trim();
        String password2 = editPassword2.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            TrusperUtils.showAlertDialog(getResources().getString(R.string.email_cannot_be_empty), getContext());
            return false;
        } else if (!TrusperUtils.checkEmail(email)) {
            TrusperUtils.showAlertDialog(getResources().getString(R.string.email_error), getContext());
            return false;
        }

        if (TextUtils.isEmpty(password1)) {
            TrusperUtils.showAlertDialog(getResources().getString(R.string.password_cannot_be_empty), getContext());
            return false;
        } else if (!password1.equals(password2)) {
            TrusperUtils.showAlertDialog("Please check your password.", getContext());
            return false;
        }

        updateAllErrorViews();
        return true;
    }

    protected void checkEmailExisted()
    {
        // The progress indicator opened here is dismissed in onFinish, which runs whether the
        // lookup succeeds or not.
        TrusperUtils.showEmptyProgress(getContext());
        final String email = editEmail.getText().toString().trim();
        LoginService.getInstance().getCredentialsTypesForEmail(email, new BasicUIHttpResponseHandler(getContext(), new Handler())
        {
            @Override
            public void onSucceed(HttpResponseResult result, Object data)
            {
                // An empty type string means no account uses the email, so signUp runs; if data is
                // not a String, nothing happens apart from dismissing the progress.
                if (data instanceof String) {
                    String type = (String) data;
                    if (TextUtils.isEmpty(type)) {
                        // email is not used.
                        signUp();
                    } else {
                        checkEmailType(type, email);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data)
            {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Maps a one-letter credential code to the provider named in the message, for example "f"
     * gives "FB"; any other non-empty code gets a generic "taken" message, and an empty code shows
     * nothing.
     */
    protected void checkEmailType(String type, String email)
    {
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("m")) {
                showDialog(getString(R.string.email_be_used, "mobile", email, "mobile"));
            } else if (type.equals("f")) {
                showDialog(getString(R.string.email_be_used, "FB", email, "FB"));
            } else if (type.equals("g")) {
                showDialog(getString(R.string.email_be_used, "google", email, "google"));
            } else {
                showDialog("Your email address has been taken. Please choose a new one.");
            }
        }
    }

    protected void showDialog(String content)
    {
        // No dialog is built once the activity is finishing, since it could not be shown on a
        // closing window.
        if (getActivity().isFinishing()) return;
        CommonAlertDialog dialog = new CommonAlertDialog(getContext());
        dialog.setTitle(getString(R.string.hint));
        dialog.setContent(content);
        dialog.setDialogMode(1);
        dialog.show();
    }

    protected void signUp()
    {
        final String email = editEmail.getText().toString().trim();
        final String password1 = editPassword.getText().toString().trim();
        editPassword2.getText().toString().trim();
        String firstName = editFirstName.getText().toString().trim();
        String lastName = editLastName.getText().toString().trim();

        // Logs a SIGN_UP_WITH_EMAIL analytics event carrying the email.
        HashMap map = new HashMap();
        map.put("Email", email);
        GlobalAnalytics.getInstance().log("SIGN_UP_WITH_EMAIL", map);

        // The bundle tells EmailVerificationFragment which email to verify and that the flow is a
        // signup.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_EMAIL, email);
        bundle.putString(Constants.TYPE, "signup");

        // The payload is shaped as
        // {"ud":{"c":{"n":email,"d":password,"t":"p"},"dt":"a","fn":first,"ln":last}}; if building
        // it throws, the bundle goes out without INTENT_DATA.
        JSONObject paramJsonObj = new JSONObject();
        JSONObject bodyJsonObj = new JSONObject();
        JSONObject userInfoJsonObj = new JSONObject();
        try {
            userInfoJsonObj.put("n", email);
            userInfoJsonObj.put("d", password1);
            userInfoJsonObj.put("t", "p");
            bodyJsonObj.put("c", userInfoJsonObj);
            bodyJsonObj.put("dt", "a");
            bodyJsonObj.put("fn", firstName);
            bodyJsonObj.put("ln", lastName);
            paramJsonObj.put("ud", bodyJsonObj);
            bundle.putString(Constants.INTENT_DATA, paramJsonObj.toString());
        } catch (Exception ex) {
        }
        // The key 1000 must equal the request code passed to launchFragmentIntent below, or this
        // callback is never matched to the result.
        resultCallbackSparseArray.put(1000, new ActivityResultCallback()
        {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                if (resultCode == RESULT_OK) {
                    // The account details are stored and the screen closes only when the result is
                    // OK and MuselyHelper.needLogin reports false; otherwise the screen stays
                    // open.
                    if (!MuselyHelper.needLogin(getContext())) {
                        FlurryAgent.logEvent("NewSignUp");
                        // sign up success and log in .
                        TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, password1);
                        // When the app requires login before the main page, the main page is
                        // started here before this screen finishes.
                        if (AppConfigHelper.needLoginBeforeMainPage()) {
                            startActivity(IntentManager.MainPage.generateMainIntent(getActivity()));
                        }
                        finish();
                    }
                }
            }
        });
        // popupMode is passed on so the verification screen knows whether it opened from the popup
        // flow.
        bundle.putBoolean("popup", popupMode);
        IntentManager.CommonFragment.launchFragmentIntent(getActivity(), EmailVerificationFragment.class, bundle, 1000);
    }
}
