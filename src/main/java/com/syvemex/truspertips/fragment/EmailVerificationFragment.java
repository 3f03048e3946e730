/*
 * Runs the email-verification step of sign-up. It reads the address, request type and a JSON
 * payload from the fragment arguments, asks the server to email a code, and then submits the typed
 * code together with that payload to register the user. initData checks the arguments and shows
 * the address, setEvent wires the code field and the three buttons, and initDataAfterSetEvent
 * requests the first code by clicking the resend button. A successful verify stores the returned
 * token and profile in the saved user model, also logs into the doctor API with that token, and
 * finishes the screen with RESULT_OK. codeHintView is shared feedback: resend and verify write
 * success or error text into it, and any edit of the code clears it.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonPopupFragmentActivity;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.LoginData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.LoginApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.HttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.Collections;
import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;

public class EmailVerificationFragment extends BasicFragment {

    protected TextView titleView;
    protected TextView emailView;
    protected TextView changeView;
    protected EditText codeEdit;
    protected TextView codeHintView;
    protected TextView resendButton;
    protected TextView verifyButton;

    protected String email;
    protected String type;
    protected String jsonData;
    /**
     * Set from the "medical" argument and used only to pick fromPage, which is the "From" value
     * sent with the change and resend click analytics events.
     */
    private boolean fromMedical;

    /**
     * Read from the "showProgress" argument in onCreateView. When it is true, initView swaps in a
     * bottom continue button, and initData hides the title bar and shows a progress header at 45.
     */
    private boolean showProgress;
    private String fromPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_email_verification, container, false);
        Bundle bundle = getArguments();
        if(bundle != null) {
            showProgress = bundle.getBoolean("showProgress");
        }
        return rootView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title);
        emailView = findViewById(R.id.email);
        changeView = findViewById(R.id.change);
        codeEdit = findViewById(R.id.code);
        codeHintView = findViewById(R.id.code_hint);
        resendButton = findViewById(R.id.resend_code);
        verifyButton = findViewById(R.id.verify);
        if(showProgress) {
            // The field is reassigned to the returned view, so later uses of verifyButton act on
            // the replacement rather than on the inflated button. This includes its click listener
            // and the enabled state set by checkCode and onFailed.
            verifyButton = replaceToBottomContinueButton(verifyButton);
        }
        changeView.getPaint().setUnderlineText(true);
        resendButton.getPaint().setUnderlineText(true);
    }

    @Override
    protected void initData() {
        setTitle("Email Verification");
        // Outside the popup activity, the in-page title is hidden and its parent gets the page
        // background. With showProgress the title is made visible again just below, so that flag
        // wins over the activity check.
        if(!(getActivity() instanceof CommonPopupFragmentActivity)) {
            titleView.setVisibility(View.GONE);
            View parent = (View) titleView.getParent();
            parent.setBackgroundColor(Colors.PAGE_BACKGROUND_COLOR);
        }
        if(showProgress) {
            setTitleBarVisible(false);
            titleView.setVisibility(View.VISIBLE);
            setTopProgress(45);
        }
        Bundle bundle = getArguments();
        if(bundle != null) {
            email = bundle.getString(Constants.INTENT_EMAIL);
            type = bundle.getString(Constants.TYPE);
            jsonData = bundle.getString(Constants.INTENT_DATA);
            fromMedical = bundle.getBoolean("medical");
        }
        fromPage = fromMedical ? "Medical Consultation Page" : "Authentication Popup";
        // With no email there is nothing to send a code to. An exit dialog is shown and the method
        // returns before emailView is filled and checkCode runs, and initDataAfterSetEvent then
        // also skips the automatic resend.
        if(TextUtils.isEmpty(email)) {
            TrusperUtils.showExitAlertDialog(getActivity(), "",
                    "Need an email", "Close", null);
            return;
        }
        emailView.setText(email);
        checkCode();
    }

    @Override
    protected void initDataAfterSetEvent() {
        super.initDataAfterSetEvent();
        if(!TextUtils.isEmpty(email)) {
            // Sends the first code by simulating a tap, which also logs the resend analytics
            // event. It only reaches resendCode if the listener from setEvent is already attached.
            resendButton.performClick();
        }
    }

    @Override
    protected void setEvent() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Running on every edit keeps verify enabled only for non-blank input and clears
                // any earlier success or error hint.
                checkCode();
            }
        });
        changeView.setOnClickListener(v -> {
            HashMap<String, Object> para = new HashMap<>();
            para.put("From", fromPage);
            GlobalAnalytics.getInstance().log("CLICK_CHANGE_EMAIL_IN_EMAIL_VERIFICATION", para);
            finishInstantly();
        });
        resendButton.setOnClickListener(v -> {
            HashMap<String, Object> para = new HashMap<>();
            para.put("From", fromPage);
            GlobalAnalytics.getInstance().log("CLICK_RESEND_EMAIL_VERIFICATION_CODE_BUTTON", para);
            resendCode();
        });
        verifyButton.setOnClickListener(v -> verify());
    }

    /**
     * Example: "  12 " trims to "12", length 2, so verify is enabled, while "   " trims to empty
     * and disables it. The hint is wiped on every call, including the call from initData.
     */
    protected void checkCode() {
        String str = codeEdit.getText().toString().trim();
        verifyButton.setEnabled(str.length() > 0);
        codeHintView.setText("");
    }

    // Re-enables the resend button after the resend cooldown
    private Runnable delayRecoverRunnable = () -> resendButton.setEnabled(true);
    protected void resendCode() {
        TrusperUtils.showEmptyProgress(getContext());
        resendButton.setEnabled(false);
        // Removing any pending runnable before posting restarts the 5000 ms cooldown, so quick
        // repeated calls leave only one re-enable scheduled.
        resendButton.removeCallbacks(delayRecoverRunnable);
        resendButton.postDelayed(delayRecoverRunnable, 5000);
        LoginApiService loginApiService = ApiFactory.getTeapotApi(LoginApiService.class);
        // The raw address is sent as the body with no media type, not wrapped in JSON.
        RequestBody body = RequestBody.create(null, email);
        loginApiService.requestPreRegistrationCode(body).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                super.onFinish(result, obj);
                TrusperUtils.dismissProgress();
                // The response can arrive after the fragment has left its host. With no Context
                // the UI updates are skipped, though the progress has already been dismissed
                // above.
                if(EmailVerificationFragment.this.getContext() == null)
                    return;
                String msg;
                // A null result leaves the button disabled until the delayed runnable re-enables
                // it, while any non-null result re-enables it at once. Example: a 2xx code shows
                // the green "new code" hint, 409 reports the address as taken, and anything else
                // gives the generic message. Each of these paths then shows the dialog.
                if (result != null) {
                    if (result.resultCode >= 200 && result.resultCode < 300) {
                        msg = "Verification code send succeed! Please check your email";
                        codeHintView.setText("A new code has been sent to your email.");
                        codeHintView.setTextColor(EmailVerificationFragment.this.getContext().getResources().getColor(R.color.musely_green_origin));
                    } else if (result.resultCode == 409) {
                        msg = "Your email address has been taken.\n Please choose a new one.";
                    } else {
                        msg = "Oops, something wrong. Please try again later.";
                    }
                    resendButton.setEnabled(true);
                    TrusperUtils.showApiFailedDialog(EmailVerificationFragment.this.getContext(), msg, result);
                }
            }
        });
    }

    protected void verify() {
        String code = codeEdit.getText().toString().trim();
        // jsonData is sent as the registration body, so without it or without a code no request is
        // made and a generic alert is shown instead.
        if(TextUtils.isEmpty(code) || TextUtils.isEmpty(jsonData)) {
            TrusperUtils.showAlertDialog("Oops, something wrong.", getContext());
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> pairMap = new HashMap<>();
        // The typed code travels as the "evc" entry of the map passed with the call, next to fixed
        // "1" values for "id" and "ve".
        pairMap.put("evc", code);
        pairMap.put("id", "1");
        pairMap.put("ve", "1");
        RequestBody body = ApiServiceHelper.createJsonBody(jsonData);
        LoginApiService loginApiService = ApiFactory.getTeapotApi(LoginApiService.class);
        Call<MarketPlaceHttpResponseResult> call;
        // Example: type "SignUp" matches case-insensitively and uses registerNewUser, and so does
        // any type when SystemApi.TOKEN_STR is empty. Only a non-signup type with an existing
        // token goes to registerGuestUser.
        if("signup".equalsIgnoreCase(type) || TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
            call = loginApiService.registerNewUser(pairMap, body);
        } else {
            call = loginApiService.registerGuestUser(pairMap, body);
        }
        call.enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                // Only a LoginData body is acted on. Any other successful payload leaves the
                // screen open with nothing stored.
                if (obj instanceof LoginData) {
                    HashMap<String, Object> justSignup = new HashMap<>();
                    justSignup.put("Type", "Email");
                    justSignup.put("Verify", "true");
                    justSignup.put("From", "Email Verification");
                    GlobalAnalytics.getInstance().log("SIGNUP", justSignup);
                    LoginData loginData = (LoginData) obj;
                    String token = loginData.getToken();
                    UserModel userModel = TrusperUtils.getUserInfo(ChajiApplication.getInstance());
                    // With a token, it becomes the token in MuselyHelper and in the saved user
                    // model, the guest token is set to empty, and clearHeyDoctorInfo is called. A
                    // separate doctor-API login is then made with the same token. This code
                    // handles only that call's success, keeping a non-empty returned string as the
                    // TeaDoctor token.
                    if (!TextUtils.isEmpty(token)) {
                        MuselyHelper.setToken(token);
                        userModel.setToken(token);
                        TrusperUtils.setUserInfo(ChajiApplication.getInstance(), userModel);
                        TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).setGuestToken("");
                        TaUserPreference.getInstance(EmailVerificationFragment.this.getActivity()).clearHeyDoctorInfo();
                        ApiFactory.getTeaDoctorApi().login(ApiServiceHelper.createTextBody(token),
                                Collections.<String, String>emptyMap()).enqueue(new HttpResultResponseCallback() {
                            @Override
                            public void onSucceed(HttpResponseResult doctorResult, Object data) {
                                if(data instanceof String) {
                                    String doctorToken = (String) data;
                                    if(!TextUtils.isEmpty(doctorToken)) {
                                        TaUserPreference.getInstance(ChajiApplication.getInstance()).setTeaDoctorToken(doctorToken);
                                    }
                                }
                            }
                        });
                    }
                    // Only a positive id is passed on to the third-party user properties.
                    if(loginData.getId() > 0) {
                        TrusperUtils.setUserPropertiesForThirdParty(loginData.getId(), null, null, null);
                    }
                    // userModel is the same object saved above, so the profile fields are merged
                    // into it and it is saved again. The id from userData is used only when the
                    // stored model has id 0, so an existing id is kept.
                    UserData userData = loginData.getUserData();
                    if (userData != null) {
                        userModel.setFirstName(userData.getFirstName());
                        userModel.setLastName(userData.getLastName());
                        userModel.setFullName(userData.getFullName());
                        userModel.setEmail(userData.getEmail());
                        userModel.setAge(userData.getAge());
                        if(!TextUtils.isEmpty(token))
                            userModel.setToken(token);
                        if(userData.getCredentialsData() != null) {
                            userModel.setType(userData.getCredentialsData().getType());
                            userModel.setLoginEmail(userData.getCredentialsData().getLoginName());
                        }
                        if(userModel.getId() == 0) {
                            userModel.setId(userData.getUserId());
                        }
                        if(userData.getMediaIdentifier() != null)
                            userModel.setNetPath(userData.getMediaIdentifier().getMainURL());
                        TrusperUtils.setUserInfo(ChajiApplication.getInstance(), userModel);
                    }
                    // The activity can be gone by the time the response arrives. In that case no
                    // result is set and the screen is not finished.
                    if(EmailVerificationFragment.this.getActivity() != null) {
                        Intent intent = new Intent();
                        EmailVerificationFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                        finishInstantly();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                if(result == null)
                    return;
                String msg;
                // A 409 means the code was rejected: the resend button is re-enabled at once
                // instead of waiting for its cooldown, and the hint turns to the error color. For
                // every non-null failure, verify is disabled and only comes back when the user
                // edits the code, because checkCode runs from the text watcher.
                if(result.resultCode == 409) {
                    resendButton.setEnabled(true);
                    msg = "Invalid verification code.";
                    codeHintView.setText("Invalid Code. Please check your code and try again.");
                    codeHintView.setTextColor(Colors.INPUT_ERROR_COLOR);
                } else {
                    msg = "Oops, something wrong. Please try again later.";
                }
                verifyButton.setEnabled(false);
                TrusperUtils.showApiFailedDialog(EmailVerificationFragment.this.getContext(), msg, result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                super.onFinish(result, obj);
                // The progress shown before the call is closed here.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
