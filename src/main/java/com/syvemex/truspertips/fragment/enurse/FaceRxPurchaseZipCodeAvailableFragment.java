/*
 * Collects the user's first name, last name and email before a doctor visit, then routes the user
 * to the right next step of the purchase flow. On start it reads product, SKU and doctor data from
 * the arguments. For signed-in users it loads their profile to prefill the fields and checks their
 * credentials to decide whether the password section shows. The Next button follows one of three
 * paths. Anonymous users go through sign-up or an email popup. Signed-in users without a password
 * set one. Everyone else has their name saved to both account backends before purchase eligibility
 * and existing visits are checked, ending in visit creation, questionnaire, photo upload, cart or
 * checkout. The chained callbacks share userData, teaDocUserData and hasPasswordSet. Before each
 * activity is launched for a result, a callback is registered in the host activity's
 * resultCallbackSparseArray under request code 1000 or 200.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.login.CreateEmailPasswordPopupActivity;
import com.syvemex.truspertips.activity.login.ProvideEmailPopupActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.work.KlaviyoLogReportWorker;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.EmailVerificationFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocCreateVisitFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;
import com.syvemex.truspertips.vh.LegitScriptAndHippaViewHolder;
import com.syvemex.truspertips.widget.TeaDocDoctorInfoViewHolder;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceRxPurchaseZipCodeAvailableFragment extends BasicFragment {

    /**
     * Name fields are prefilled from the profile by initUserData and validated in saveInfo before
     * being sent to both backends.
     */
    protected EditText editFirstName;
    protected EditText editLastName;

    protected TextView emailLabel;
    protected EditText loginEmailView;

    /**
     * Hidden when the view is set up; checkLoginStatus shows it when login is needed or no
     * password credential exists.
     */
    @Deprecated
    protected View passwordLayout;
    @Deprecated
    protected EditText passwordView;
    @Deprecated
    protected EditText passwordConfirmView;
    protected ScrollView scrollView;
    protected String productId;
    protected String skuId;
    /**
     * Created with the fragment and passed to the response handler of updateUserData in saveInfo.
     */
    protected Handler mHandler = new Handler();
    protected TextView nextButton;
    /**
     * Read from the "rxTypes" argument in initData; when non-empty, checkCanBuyAllRxProducts takes
     * the multi-visit path through checkAllAvailableVisits.
     */
    @Deprecated
    private ArrayList<String> rxTypes;
    /**
     * Profile returned by getMyProfile; stays null until that call succeeds, and saveInfo stops
     * with a toast while it is null.
     */
    private UserData userData;
    /**
     * Starts true so the password section stays hidden until credentials are fetched;
     * checkIfHasPassword, getCredentialsDataList and setGuestUserPassword overwrite it.
     */
    private boolean hasPasswordSet = true;
    @Deprecated
    protected View infoLayout;
    @Deprecated
    private boolean forceCompleteInfo;
    private TeaDocUserData teaDocDoctorInfo; // 上一个页面传进来的数据
    /**
     * Filled by getTeaDoctorUserInfo; its ut is sent in updateTeaDoctorUser, and an empty dob or
     * gender sends the user to the visit creation page.
     */
    private TeaDocUserData teaDocUserData; // TeaDoctor当前用户信息

    protected TextView descView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before the layout is inflated, so initView can pass the doctor data
        // to its view holder.
        Bundle args = getArguments();
        if (args != null) {
            // get extra pass from last page
            productId = args.getString(Constants.INTENT_PRODUCT_ID, "");
            // Product and SKU default to an empty string when the keys are missing; checkMyVisits
            // and proceedToCart use them later.
            skuId = args.getString(Constants.INTENT_SKU_ID, "");
            // Null when the "teaDocDoctor" argument is absent; initData then leaves the
            // description text unchanged.
            teaDocDoctorInfo = (TeaDocUserData) args.getSerializable("teaDocDoctor");

        }

        rootView = inflater.inflate(R.layout.fragment_face_rx_purchase_zip_code_available_layout, container, false);

        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);

        descView = findViewById(R.id.desc);

        nextButton = findViewById(R.id.next);
        // The button returned by replaceToBottomContinueButton is the one kept, so the click
        // listener and enabled state set later apply to it.
        nextButton = replaceToBottomContinueButton(nextButton);
        nextButton.setText("Next");

        infoLayout = findViewById(R.id.info_layout);

        emailLabel = findViewById(R.id.email_label);

        editFirstName = findViewById(R.id.edit_first);
        editLastName = findViewById(R.id.edit_last);

        // Each name field rejects emoji and is capped at the length from the username_max_length
        // integer resource.
        editFirstName.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});
        editLastName.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});

        // Marks the email and both name labels as required.
        addRedStarToLabel(emailLabel);
        addRedStarToLabel(findViewById(R.id.first_name_label));
        addRedStarToLabel(findViewById(R.id.last_name_label));

        loginEmailView = findViewById(R.id.edit_email);

        // Hidden at first; refreshSaveButton and next call checkLoginStatus, which decides its
        // visibility later.
        passwordLayout = findViewById(R.id.password_layout); // 密码
        passwordLayout.setVisibility(View.GONE);
        passwordView = findViewById(R.id.password);
        passwordConfirmView = findViewById(R.id.password_confirm);

        // The holder is built for its effect on the LegitScript view; no reference to it is kept.
        new LegitScriptAndHippaViewHolder(findViewById(R.id.legit_script));

        TeaDocDoctorInfoViewHolder teaDocDoctorInfoViewHolder = new TeaDocDoctorInfoViewHolder(findViewById(R.id.dr_info_layout));
        teaDocDoctorInfoViewHolder.showDoctorLink = true;
        teaDocDoctorInfoViewHolder.setData(teaDocDoctorInfo);
        // showDoctorLink is set before setData so the holder has the flag when it binds the doctor
        // data.
        teaDocDoctorInfoViewHolder.showDisclaimer(true);//默认调用显示Disclaimer
    }

    @Override
    protected void initData() {
        // The top progress bar shows 45 for this step, and the title bar is hidden.
        setTopProgress(45);
        setTitleBarVisible(false);

        Bundle args = getArguments();
        if (args != null) {
            // Unchecked cast of a serializable argument; a missing key leaves rxTypes null.
            rxTypes = (ArrayList<String>) args.getSerializable("rxTypes");
            forceCompleteInfo = args.getBoolean("forceCompleteInfo");
        }

        if (teaDocDoctorInfo != null) {
            // Example: a doctor whose fn is "Ann" gives "Start your 3-minute doctor visit with
            // Ann.".
            descView.setText(String.format("Start your 3-minute doctor visit with %s.", teaDocDoctorInfo.getFn()));
        }

        // Runs only when the profile request succeeds, so the fields are prefilled and the
        // password check is made only for signed-in users.
        getUserInfo(() -> {
            initUserData();

            checkIfHasPassword();
        });


        // Runs at once with whatever the fields hold, before the profile arrives, so the button
        // state is right from the start.
        refreshSaveButton();
    }

    protected void addRedStarToLabel(TextView view) {
        if (view != null) {
            String content = view.getText().toString();
            // Labels that are empty or already hold an asterisk are skipped, so repeated calls
            // never add a second star; "Email" becomes "Email" followed by a red " * ".
            if (!TextUtils.isEmpty(content) && !content.contains("*")) {
                TrusperUtils.setTextViewHtml(view, content + "<font color='#ff0000'> * </font>");
            }
        }
    }

    @Override
    protected void setEvent() {
        // The back control closes this screen without the normal exit handling.
        findViewById(R.id.back2).setOnClickListener(v -> finishInstantly());

        // Touching outside these inputs hides the keyboard, including the hidden password fields.
        setupHideKeyboardOnTouchListener(rootView, editFirstName, editLastName, loginEmailView, passwordView, passwordConfirmView);

        // Every edit to any of the five inputs recomputes whether the Next button is enabled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 控制 save button enable disable
                refreshSaveButton();
            }
        }; // end of Text watcher

        editFirstName.addTextChangedListener(textWatcher);
        editLastName.addTextChangedListener(textWatcher);
        loginEmailView.addTextChangedListener(textWatcher);
        passwordView.addTextChangedListener(textWatcher);
        passwordConfirmView.addTextChangedListener(textWatcher);




        // A progress dialog goes up before next(); the later steps of the chain dismiss it, for
        // example signUp at its start or the request callbacks in onFinish.
        nextButton.setOnClickListener((v) -> {
            TrusperUtils.showEmptyProgress(getContext());
            next();
        });

        // Debug action labelled "To Birth & Gender" that opens the visit creation page directly
        // with the original arguments.
        DebugTools.setViewDebug(nextButton, v -> {
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                bundle.putAll(getArguments());
            }

            // 生成rxType
            if (rxTypes == null || rxTypes.isEmpty()) {
                ArrayList<String> types = new ArrayList<>();
                String rxType = MuselyHelper.getRxTypeByProduct(productId, skuId);
                types.add(rxType);
            }

            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocCreateVisitFragment.class, getArguments(), 0);
        }, "To Birth & Gender");
    }

    private void getUserInfo(Runnable callback) {
        // Anonymous users get no request, so the callback is never run for them.
        if (!MuselyHelper.isAnonymousUser()) {
            // already login
            ApiFactory.getTeapotApi(UserApiService.class).getMyProfile().enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object resultObj) {
                    // The callback runs only when the result is a UserData; a failure shows a
                    // toast, and onFinish dismisses progress in either case.
                    if (resultObj instanceof UserData) {
                        userData = (UserData) resultObj;

                        // 更新muse,firstname,lastname等必要信息
                        UserModel userModel = TrusperUtils.getUserInfo(getContext());
                        userModel.setMuse(userData.getMuse());
                        String firstName = userData.getFirstName();
                        String lastName = userData.getLastName();
                        userModel.setFirstName(firstName);
                        userModel.setLastName(lastName);
                        TrusperUtils.setUserInfo(getContext(), userModel);

                        if (callback != null) {
                            callback.run();
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    TrusperUtils.showToast("Fetch user info failed.");
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    private void initUserData() {

        // Nothing to prefill before the profile has loaded.
        if (userData == null) {
            return;
        }

        String firstName = userData.getFirstName();
        String lastName = userData.getLastName();
        // The placeholder names "Guest" and "User" are not shown, so such users must type a real
        // name; a profile with first name "Guest" leaves the first name field empty.
        if (!TextUtils.isEmpty(firstName) && !"Guest".equalsIgnoreCase(firstName)) {
            editFirstName.setText(firstName);
        }
        if (!TextUtils.isEmpty(lastName) && !"User".equalsIgnoreCase(lastName)) {
            editLastName.setText(lastName);
        }

        String email = userData.getEmail();
        // The stored login email takes priority over the profile email, which is used only when
        // the stored one is empty.
        Pair<String, String> loginAccountInfo = TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo();
        String loginEmail = loginAccountInfo.first;
        if (TextUtils.isEmpty(loginEmail)) {
            loginEmail = email;
        }

        loginEmailView.setText(loginEmail);
        // The email is shown but cannot be edited once it comes from the account.
        loginEmailView.setEnabled(false);

        refreshSaveButton();
    }

    @Deprecated
    private void getTeaDocTokenAfterSetPassword(String username, String password) {
        // Logs in to the TeaDoctor API with the email and password just set; a non-empty string
        // result is stored as the TeaDoctor token.
        ApiFactory.getTeaDoctorApi().login(
                username
                , ApiServiceHelper.createTextBody(password)
                , Collections.emptyMap()
        ).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                super.onSucceed(result, resultObj);
                if (resultObj instanceof String) {
                    String token = (String) resultObj;
                    if (!TextUtils.isEmpty(token)) {
                        TaUserPreference.getInstance(ChajiApplication.getInstance()).setTeaDoctorToken(token);
                    }
                }
            }

            // next() runs whether the login worked or not, so the flow resumes after sign-up or
            // after a password is set.
            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                next();
            }
        });
    }

    /**
     * 获取TeaDoctor当前用户信息,保存到本地后执行callback
     */
    private void getTeaDoctorUserInfo(Runnable callback) {
        // The second constructor argument is a runnable that repeats this same request with the
        // same callback, handed to the base callback.
        ApiFactory.getTeaDoctorApi().getCurrentUser().enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDoctorUserInfo(callback)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof TeaDocUserData) {
                    TeaDocUserData userData = (TeaDocUserData) resultObj;
                    // Kept in the field for later use by updateTeaDoctorUser and the dob/gender
                    // checks, and saved to the local cache.
                    teaDocUserData = userData;

                    // 保存本地缓存
                    TaUserPreference.getInstance(getContext()).saveTeaDoctorUser(userData);

                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        });
    }

    private void saveInfo() {
        // The whole profile object is sent by updateUserData, so nothing can be saved without it.
        if (userData == null) {
            TrusperUtils.showToast("Please try again later.");
            return;
        }

        String firstName = editFirstName.getText().toString().trim();
        String lastName = editLastName.getText().toString().trim();

        // Both trimmed names need at least two characters: "Al" passes, while "A" or " B " is
        // rejected.
        if (firstName.length() < 2 || lastName.length() < 2) {
            TrusperUtils.showAlertDialog("Your name must have at least two characters.", getContext());
            return;
        }

        // Only the pair together is rejected: "Guest User" fails, but "Guest Smith" passes.
        if ("Guest".equalsIgnoreCase(firstName) && "User".equalsIgnoreCase(lastName)) {
            TrusperUtils.showAlertDialog("The name you entered is invalid.", getContext());
            return;
        }

        // The names are written into the cached profile object before it is sent.
        userData.setFirstName(firstName);
        userData.setLastName(lastName);

        TrusperUtils.showEmptyProgress(getContext());
        // On success the local model also gets the full name, so "Ann" and "Lee" become "Ann Lee".
        UserSafetyService.getInstance().updateUserData(userData, -1L, null, new BasicUIHttpResponseHandler(getActivity(), mHandler) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                UserModel userModel = TrusperUtils.getUserInfo(getContext());
                userModel.setFirstName(firstName);
                userModel.setLastName(lastName);
                userModel.setFullName(firstName + " " + lastName);
                TrusperUtils.setUserInfo(getContext(), userModel);
            }
        });
        // Analytics logging and the report worker start right after the request is queued, without
        // waiting for its result.
        KlaviyoAnalytics.getInstance().logUserProperties(userData);
        KlaviyoLogReportWorker.start(ChajiApplication.getInstance());

        // teadoctor user更新数据
        getTeaDoctorUserInfo(() -> {
            updateTeaDoctorUser(firstName, lastName, null, null); // 先更新teadoctor，然后才判断是否有购买这个产品的权限
        });

    }

    /**
     * 更新TeaDoctor用户的fn/ln,g/dob有值时一并更新
     * 409冲突时重新获取用户信息后再更新
     */
    private void updateTeaDoctorUser(String firstName, String lastName, String gender, String dob) {
        // body content, ud
        JSONObject bodyJson = new JSONObject();
        // The body takes the shape {"ud":{"ut":…,"fn":…,"ln":…,"g":…,"dob":…}}. ut is added only
        // when the TeaDoctor user is known, and g and dob only when they are non-empty.
        try {
            // Part 1 - content内容
            JSONObject udJson = new JSONObject();

            // Part 1.1 -  ud.ut
            if (teaDocUserData != null) {
                udJson.put("ut", teaDocUserData.getUt());
            }

            // Part 1.2 - fn, ln
            udJson.put("fn", firstName);
            udJson.put("ln", lastName);

            // Part 1.3 - gender, dob
            if (!TextUtils.isEmpty(gender)) {
                udJson.put("g", gender);
            }
            if (!TextUtils.isEmpty(dob)) {
                udJson.put("dob", dob);
            }

            // Part 2 - 开始组合总数据
            bodyJson.put("ud", udJson);
        } catch (JSONException e) {
            // A JSON error is only printed; the request is still sent with whatever was put before
            // the failure.
            e.printStackTrace();
        }

        RequestBody requestBody = ApiServiceHelper.createJsonBody(bodyJson.toString());

        // The retry runnable repeats this update with the same four values.
        ApiFactory.getTeaDoctorApi().updateCurrentUser(requestBody).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> updateTeaDoctorUser(firstName, lastName, gender, dob)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                super.onSucceed(result, resultObj);
                // The update has succeeded, so purchase eligibility is checked next.
                checkIfBought();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                // A 409 conflict fetches the TeaDoctor user again, which refreshes ut, and then
                // repeats the update; no alert is shown in that case.
                if (result != null && result.resultCode == 409) {
                    // 409: 数据冲突,重新获取用户信息后再更新
                    getTeaDoctorUserInfo(() -> {
                        updateTeaDoctorUser(firstName, lastName, gender, dob);
                    });
                    return;
                }

                // handled401 comes from the base callback; the generic alert is shown only when a
                // 401 was not already handled there.
                if (!handled401) {
                    LogUtils.w(FaceRxPurchaseZipCodeAvailableFragment.this.TAG, "updateHeyDoctorUser onFailed:" + result);
                    TrusperUtils.showAlertDialog(getContext(), "Oops...", getString(R.string.hey_doctor_api_failed_default_text), "OK", null);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                // Ends the progress shown by saveInfo, whether the update succeeded or failed.
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Deprecated
    private void checkEmailExisted(Runnable runnable) {
        String email = loginEmailView.getText().toString().trim();

        // Returns without any action when the email is invalid or the field is locked;
        // checkLoginStatus locks it for signed-in users.
        if (!TrusperUtils.checkEmail(email) || !loginEmailView.isFocusable()) {
            // 邮箱不合理或者不能编辑,不继续操作了.
            return;
        }

        LoginService.getInstance().getCredentialsTypesForEmail(email, new BasicUIHttpResponseHandler(getContext(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof String) {
                    String type = (String) data;
                    // An empty credentials type means no account uses this email, so the passed
                    // action, signUp from next(), runs.
                    if (TextUtils.isEmpty(type)) {
                        // 邮箱未注册,执行传入的操作
                        if (runnable != null) {
                            runnable.run();
                        }
                        return;
                    }

                    // The email already has an account and the user is still anonymous. A global
                    // login interceptor is set, so that after login the status is checked again
                    // and the profile is reloaded into the fields.
                    if (MuselyHelper.isAnonymousUser()) {
                        // 未登录,尝试登陆
                        LoginRunnable loginRunnable = new LoginRunnable("") {
                            @Override
                            public void run() {
                                checkLoginStatus();
                                getUserInfo(() -> {
                                    refreshSaveButton();
                                    initUserData();
                                });
                            }
                        };

                        MuselyHelper.loginInterceptor = new Pair<>(getContext(), loginRunnable);
                        // The flags ask the email popup to use the typed email and to set a new
                        // password; no result is awaited here.
                        startActivity(new Intent(getContext(),
                                ProvideEmailPopupActivity.class).putExtra(Constants.INTENT_EMAIL,
                                email).putExtra("hide", true).putExtra("auto", true).putExtra("hideSocial", true).putExtra("newPassword", true));
                    }
                }
            } // end of onSucceed
        });
    }

    protected boolean isAllInputReady() {
        // Each of the three fields must be non-empty after trimming, and the email must also pass
        // checkEmail.
        if (TextUtils.isEmpty(editFirstName.getText().toString().trim())
                || TextUtils.isEmpty(editLastName.getText().toString().trim())
                || TextUtils.isEmpty(loginEmailView.getText().toString().trim())
        ) {
            return false;
        }

        if (!TrusperUtils.checkEmail(loginEmailView.getText().toString().trim())) {
            return false;
        }

        // When the password section shows, the password must be non-empty and match the
        // confirmation exactly, untrimmed: "abc" and "abc " do not match.
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            String password1 = passwordView.getText().toString();
            String password2 = passwordConfirmView.getText().toString();
            if (TextUtils.isEmpty(password1) || !password1.equals(password2)) {
                return false;
            }
        }

        return true;
    }

    protected void refreshSaveButton() {
        // Password visibility is updated first because isAllInputReady depends on it.
        checkLoginStatus();
        boolean enable = true;

        // With the info layout hidden, the button is always enabled.
        if (infoLayout.getVisibility() == View.VISIBLE) {
            enable = isAllInputReady();
        }

        nextButton.setEnabled(enable);
    }

    protected void checkLoginStatus() {
        // 已经登陆的用户,邮箱变灰
        if (!MuselyHelper.isAnonymousUser() && TrusperUtils.checkEmail(loginEmailView.getText().toString().trim())) {
            loginEmailView.setFocusable(false);
            loginEmailView.setFocusableInTouchMode(false);
            loginEmailView.setBackgroundResource(R.drawable.round_edit_can_not_editable_grey_bg);
        }

        // 需要登陆或者没有密码的用户,需要用户设置密码
        if (MuselyHelper.needLogin(getContext()) || !hasPasswordSet) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }
    }

    protected void next() {
        checkLoginStatus();

        // Anonymous users must first become signed in; both anonymous paths end by calling next()
        // again once they succeed.
        if (MuselyHelper.isAnonymousUser()) {
            // 对于非登录用户, 需要弹窗让他选择使用的邮箱

            if (AppConfigHelper.useVerificationCodeInRegistration()) {
                checkEmailExisted(() -> {
                    signUp();
                });
                return;
            }

            ((BasicActivity) getActivity()).resultCallbackSparseArray.put(1000, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
                        next();
                    }
                }
            });

            String loginEmail = loginEmailView.getText().toString().trim();
            getActivity().startActivityForResult(new Intent(
                    getContext(),
                    ProvideEmailPopupActivity.class).putExtra(Constants.INTENT_EMAIL, loginEmail).putExtra("hide", true).putExtra("auto", true).putExtra("hideSocial", true), 1000);

        } else {
            // A visible password section plus a guest-with-email or password-less account sends
            // the user to set a password. All other signed-in users continue with the credentials
            // check.
            if (passwordLayout.getVisibility() == View.VISIBLE && (MuselyHelper.isGuestUserWithEmail(getContext()) || !hasPasswordSet)) {
                // 对GuestUser设置email和password,然后进入TeaDoctor之后的逻辑
                setGuestUserPassword();
            } else {
                getCredentialsDataList();
            }
        }
    }

    private void signUp() {
        // Progress is dismissed because the email verification screen takes over from here.
        TrusperUtils.dismissProgress();

        Bundle bundle = new Bundle();

        String email = loginEmailView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        bundle.putString(Constants.INTENT_EMAIL, email);

        // The sign-up form is
        // {"ud":{"c":{"n":email,"d":password,"t":"p"},"dt":"a","fn":…,"ln":…}}, passed as a string
        // under INTENT_DATA.
        JSONObject jsonForm = new JSONObject();
        JSONObject bodyJson = new JSONObject();
        JSONObject credential = new JSONObject();
        try {
            credential.put("n", email);
            credential.put("d", password);
            credential.put("t", "p");
            bodyJson.put("c", credential);
            bodyJson.put("dt", "a");
            bodyJson.put("fn", editFirstName.getText().toString().trim());
            bodyJson.put("ln", editLastName.getText().toString().trim());
            jsonForm.put("ud", bodyJson);
            bundle.putString(Constants.INTENT_DATA, jsonForm.toString());
        } catch (Exception e) {
            // Ignore
        }

        ((BasicActivity) getActivity()).resultCallbackSparseArray.put(1000, (requestCode, resultCode, data) -> {
            // Sign-up counts as complete only when the result is OK and login is no longer needed.
            // The login email is then stored and the TeaDoctor token request runs next() when it
            // finishes.
            if (resultCode == Activity.RESULT_OK && !MuselyHelper.needLogin(getContext())) { // 登录成功
                TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, password);
                TrusperUtils.showEmptyProgress(getContext());
                // 登录成功,获取teadoctor的接口凭证. 获取之后会自动触发next()操作,进入后面的页面.
                getTeaDocTokenAfterSetPassword(email, password);
            }
        });
        // The verification screen gets a medical flag and whether this screen shows the top
        // progress bar.
        bundle.putBoolean("medical", true);
        bundle.putBoolean("showProgress", isShowingTopProgressBar());

        // 进入到邮箱验证界面
        IntentManager.CommonFragment.launchFragmentIntent(getActivity(), EmailVerificationFragment.class, bundle, 1000);
    }

    private void setGuestUserPassword() {
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject formBody = new JSONObject();
        JSONObject bodyJson = new JSONObject();
        JSONObject credential = new JSONObject();
        // The email comes from the cached local user model, not from the email field.
        String email = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
        String password = passwordView.getText().toString().trim();
        try {
            // The credential has the same t/n/d shape as in signUp, and the email is also sent as
            // "e".
            credential.put("t", "p");
            credential.put("n", email);
            credential.put("d", password);
            bodyJson.put("c", credential);
            bodyJson.put("dt", "a");
            bodyJson.put("e", email);
            formBody.put("ud", bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registers the password for the guest account.
        LoginService.getInstance().registerGuestUser(formBody.toString(), new BasicUIHttpResponseHandler(getContext(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // 重新保存密码,强制更新
                TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, password);
                getTeaDocTokenAfterSetPassword(email, password);

                // Marking the password as set hides the password section again, unless login is
                // still needed, so the later next() takes the credentials path.
                hasPasswordSet = true;
                checkLoginStatus();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                // Failure shows an API error dialog; progress is dismissed in onFinish either way.
                TrusperUtils.showApiFailedDialog(getContext(), "Create password failed", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    protected void checkIfHasPassword() {
        // A credential of type "p", checked case-insensitively, counts as a password; null entries
        // are skipped. For example, types ["g", "P"] give true.
        ApiFactory.getTeapotApi(UserApiService.class).getCredentials().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                super.onSucceed(result, resultObj);
                if (resultObj instanceof List) {
                    List<CredentialsData> list = (List<CredentialsData>) resultObj;
                    boolean hasPassword = false;
                    for (CredentialsData d : list) {
                        if (d != null && "p".equalsIgnoreCase(d.getType())) {
                            hasPassword = true;
                            break;
                        }
                    }
                    // Only a list result updates the flag; a failed request leaves the previous
                    // value, true at first.
                    hasPasswordSet = hasPassword;

                    checkLoginStatus();
                }
            }
        });
    }

    protected void getCredentialsDataList() {
        // Runs the same password scan as checkIfHasPassword, then decides the next step from the
        // result.
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeapotApi(UserApiService.class).getCredentials().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                super.onSucceed(result, resultObj);
                if (resultObj instanceof List) {
                    List<CredentialsData> list = (List<CredentialsData>) resultObj;
                    boolean hasPassword = false;
                    for (CredentialsData d : list) {
                        if (d != null && "p".equalsIgnoreCase(d.getType())) {
                            hasPassword = true;
                            break;
                        }
                    }

                    hasPasswordSet = hasPassword;
                    if (!hasPassword) {
                        if (getActivity() instanceof BasicActivity) {
                            BasicActivity activity = (BasicActivity) getActivity();
                            // Registers a callback under request code 200 before the email and
                            // password popup starts.
                            activity.resultCallbackSparseArray.put(200, new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                                        if (data != null) {
                                            String email = data.getStringExtra(Constants.INTENT_EMAIL);
                                            String newPassword = data.getStringExtra(Constants.INTENT_PASSWORD);

                                            // A returned email is stored with the new password, or
                                            // with the stored one when no new password is
                                            // returned. The account is then treated as having a
                                            // password.
                                            if (!TextUtils.isEmpty(email)) {
                                                String oldPassword = TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo().second;
                                                // The new email is stored; setLoginAccountInfo keeps
                                                // no password, new or previously stored.
                                                String password = TextUtils.isEmpty(newPassword) ? oldPassword : newPassword;
                                                TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(email, password);

                                                hasPasswordSet = true;
                                                checkLoginStatus();
                                            }
                                        }
                                        // After any OK result, the credentials are fetched again,
                                        // so the server decides whether a password now exists.
                                        getCredentialsDataList();
                                    }
                                }
                            });

                            activity.startActivityForResult(new Intent(activity, CreateEmailPasswordPopupActivity.class), 200);
                            // Progress is dismissed while the popup is open; the repeat call shows
                            // it again.
                            TrusperUtils.dismissProgress();
                        }
                        return;
                    }

                    // 已经有密码,接下来重新获取一下用户基本信息
                    if (infoLayout.getVisibility() == View.VISIBLE) {
                        getUserInfo(() -> {
                            saveInfo();
                        });
                        return;
                    }

                    // Info layout hidden: the name save is skipped and eligibility is checked
                    // directly.
                    checkIfBought();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                // Failure dismisses progress here because this callback has no onFinish.
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast("Connection failed, please try again later.");
            }
        });
    }

    protected void checkIfBought() { // 确认用户的产品权限
        // The runnable runs the eligibility check once MuselyHelper has a valid HeyDoctor token.
        LoginRunnable loginRunnable = new LoginRunnable() {
            @Override
            public void run() {
                // token有效,检查购买权限
                checkCanBuyAllRxProducts();
            }
        };
        // The runnable is given an empty Bundle as its extra.
        loginRunnable.setExtra(new Bundle());

        MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, loginRunnable, null);
    }

    protected void checkMyVisits() {

        // The rx type comes from the product and SKU read from the arguments.
        String rxType = MuselyHelper.getRxTypeByProduct(productId, skuId);

        TrusperUtils.showEmptyProgress(getContext());
        MuselyHelper.getFirstUnlinkedTeaDocVisitNew((BasicActivity) getActivity(), rxType,new LoginRunnable() {
            @Override
            public void run() {
                // Stops if the fragment has been detached by the time the result arrives.
                if (getContext() == null) return;

                // A visit is continued and a null result starts a new one; results of any other
                // type are ignored.
                if (obj instanceof TeaDocVisitData) {
                    TeaDocVisitData teaDocVisit = (TeaDocVisitData) obj;
                    startQuestionnaire(teaDocVisit);
                } else if (obj == null) {
                    startQuestionnaire(null);
                }
            }
        }, null);

    }

    protected void startQuestionnaire(TeaDocVisitData teaErectedVisit) {
        // 进入各种流程,完成问卷->照片->网上医生确认->支付页面
        // 完成问卷->照片->网上医生确认->支付页面->购买成功->下面章节

        if (teaErectedVisit != null) {
            // A visit with its questionnaire finished goes straight to the cart; otherwise the
            // questionnaire is resumed.
            if (teaErectedVisit.isQuestionnaireQuestFinished()) {
                proceedToCart(teaErectedVisit.getI());
            } else {
                continueQuestionnaire(teaErectedVisit);
            }
        } else {
            // No visit exists, so the visit creation page opens with the original arguments and
            // this screen closes.
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocCreateVisitFragment.class, getArguments(), 0);
            finishInstantly();
        }
    }

    protected void continueQuestionnaire(TeaDocVisitData teaVisit) {
        if (!teaVisit.isConsentQuestFinished()) {
            // Consent "1" is sent without waiting for its result, and the questionnaire opens at
            // once.
            ApiFactory.getTeaDoctorApi().giveConsent(ApiServiceHelper.createTextBody("1")).enqueue(new BasicHttpResultResponseCallback(getActivity()));
        }

        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        // The visit id is passed as a string, for example 42 becomes "42", together with the visit
        // object.
        bundle.putString("visitId", String.valueOf(teaVisit.getI())); // 必须传visitId
        bundle.putSerializable("teaVisit", teaVisit); // 没有完成继续完成
        IntentManager.CommonFragment.launchFragmentIntent(getActivity(), TeaDocQuestionnairesFragment.class, bundle, 0);
        finishInstantly();
    }

    protected void proceedToCart(int visitId) {
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments()); // 继承data等
        }
        // skuId overrides any SKU copied from the arguments; visitId is passed as a string.
        bundle.putString(Constants.INTENT_SKU_ID, skuId);
        bundle.putString("visitId", String.valueOf(visitId));
        IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);

        finishInstantly();
    }

    public void checkCanBuyAllRxProducts() {
        ApiFactory.getTeashopApi(ProductApiService.class).getBuyableRxProductList(Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {

                if (resultObj instanceof List) {
                    // Only a list result goes on; for other results nothing happens except the
                    // dismiss in onFinish.
                    List<String> limits = (List<String>) resultObj;

                    // Requested rx types take priority and are handled by checkAllAvailableVisits.
                    if (rxTypes != null && !rxTypes.isEmpty()) {
                        checkAllAvailableVisits(rxTypes);
                        return;
                    }

                    // The dob and gender check is skipped when the TeaDoctor user was never
                    // loaded; otherwise a missing dob or gender opens the visit creation page
                    // first.
                    if (teaDocUserData != null && (TextUtils.isEmpty(teaDocUserData.getDob()) || TextUtils.isEmpty(teaDocUserData.getG()))) {
                        // info填写个人页面
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocCreateVisitFragment.class, getArguments(), 0);
                        finishInstantly();
                        return;
                    }

                    // 检查有没有没做完的
                    checkMyVisits();

                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.showToast("connect failed.");
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Dismisses this request's progress; checkMyVisits and checkAllAvailableVisits
                // show their own.
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Deprecated
    protected void checkAllAvailableVisits(ArrayList<String> rxTypes) {
        // With no rx types there is nothing to check.
        if (rxTypes == null || rxTypes.isEmpty()) {
            return;
        }

        TrusperUtils.showEmptyProgress(getContext(), true);
        MuselyHelper.checkAllTeaDocAvailableVisits((BasicActivity) getActivity(), new MuselyHelper.AvailableVisitsAndPrescriptionsCallback() {
            @Override
            public void availableVisits(HashSet<String> prescriptions, Map<String, TeaDocVisitData> map) {

                // Existing visits are looked up by the rx type keys "face-rx", "spot-rx" and
                // "neck-rx".
                TeaDocVisitData skinRxVisit = map.get("face-rx");
                TeaDocVisitData spotRxVisit = map.get("spot-rx");
                TeaDocVisitData neckRxVisit = map.get("neck-rx");

                // 没有visit,或者有通行证 -- 检查visitId的合法性

                if (skinRxVisit != null && prescriptions.contains(String.valueOf(skinRxVisit.getI()))) {
                    skinRxVisit = null;
                }
                if (spotRxVisit != null && prescriptions.contains(String.valueOf(spotRxVisit.getI()))) {
                    spotRxVisit = null;
                }
                if (neckRxVisit != null && prescriptions.contains(String.valueOf(neckRxVisit.getI()))) {
                    neckRxVisit = null;
                }

                boolean needSkinRx = rxTypes.contains("face-rx");
                boolean needSpotRx = rxTypes.contains("spot-rx");
                boolean needNeckRx = rxTypes.contains("neck-rx");

                // A new visit is needed only for a requested type that has no usable visit.
                boolean needCreateSkin = needSkinRx && skinRxVisit == null;
                boolean needCreateSpot = needSpotRx && spotRxVisit == null;
                boolean needCreateNeck = needNeckRx && neckRxVisit == null;

                Bundle bundle = new Bundle();
                if (getArguments() != null) {
                    bundle.putAll(getArguments());
                }

                // The requested types travel on to the next screen.
                bundle.putSerializable("rxTypes", rxTypes);
                // 只要有创建的,就走创建流程.
                boolean needCreate = needCreateSkin || needCreateSpot || needCreateNeck;

                ArrayList<String> mergedVisitIds = new ArrayList<>();
                // Each requested type with a usable visit puts its id into the bundle under
                // skinVisitId, spotVisitId or neckVisitId.
                if (needSkinRx && skinRxVisit != null) {
                    int visitId = skinRxVisit.getI();
                    mergedVisitIds.add(String.valueOf(visitId));
                    bundle.putInt("skinVisitId", visitId);
                }
                if (needSpotRx && spotRxVisit != null) {
                    int visitId = spotRxVisit.getI();
                    mergedVisitIds.add(String.valueOf(visitId));
                    bundle.putInt("spotVisitId", visitId);
                }
                if (needNeckRx && neckRxVisit != null) {
                    int visitId = neckRxVisit.getI();
                    mergedVisitIds.add(String.valueOf(visitId));
                    bundle.putInt("neckVisitId", visitId);
                }

                // 将rxType转换为rxCode
                ArrayList<String> codeList = new ArrayList<>();
                // Each rx type is mapped to its code; types with an empty code are dropped from
                // the list.
                for (String rxType : rxTypes) {
                    String rxCode = MuselyHelper.getRxCode(rxType);
                    if (!TextUtils.isEmpty(rxCode)) {
                        codeList.add(rxCode);
                    }
                }

                // 分成，有一些需要创建和都不需要创建两种
                // -- 1. 有一些需要create
                if (needCreate) { // create and edit visit - 要创建的用户
                    bundle.putBoolean("createSkin", needCreateSkin);
                    bundle.putBoolean("createSpot", needCreateSpot);
                    bundle.putBoolean("createNeck", needCreateNeck);
                    bundle.putBoolean("create", true);

                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocCreateVisitFragment.class, bundle, 0);
                } else {
                    // -- 2. 都不需要创建,bulk and merge the visits
                    if (teaDocUserData != null && (TextUtils.isEmpty(teaDocUserData.getDob()) || TextUtils.isEmpty(teaDocUserData.getG()))) {
                        // 个人信息填写页面
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocCreateVisitFragment.class, bundle, 0);
                        finishInstantly();
                        return;
                    }
                    checkQuestionnaire(codeList, bundle);
                }
            } // end of availableVisits
        });
    }

    @Deprecated
    protected void checkQuestionnaire(ArrayList<String> codeList, Bundle bundle) {
        // The merged visits arrive in obj as a list.
        MuselyHelper.createBulkAndMergeVisits((BasicActivity) getActivity(), codeList, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                // 进入下一步界面
                if (obj instanceof List) {
                    List<TeaDocVisitData> list = (List<TeaDocVisitData>) obj;
                    // An empty list leaves this screen without navigating.
                    if (list.isEmpty()) {
                        return; // Abnormal, create and add but return empty
                    }

                    int sQuestVisitId = 0;
                    int sAssetVisitId = 0;
                    boolean sQuestFinished = true;
                    boolean sAssetFinished = true;

                    // Finds the first visit with an unfinished questionnaire and the first with
                    // unfinished photos. With [id 5: questionnaire done, photos not; id 6:
                    // questionnaire not done], sQuestVisitId is 6 and sAssetVisitId is 5.
                    for (TeaDocVisitData visit : list) {
                        int visitId = visit.getI();

                        if (!visit.isQuestionnaireQuestFinished()) {
                            if (sQuestVisitId <= 0) {
                                sQuestVisitId = visitId;
                            }
                            sQuestFinished = false;
                        }

                        if (!visit.isAssetQuestFinished()) {
                            if (sAssetVisitId <= 0) {
                                sAssetVisitId = visitId;
                            }
                            sAssetFinished = false;
                        }
                    }

                    // The given bundle is copied first and the arguments after it, so a key in
                    // both takes the argument's value.
                    Bundle bundle2 = new Bundle();
                    if (bundle != null) {
                        bundle2.putAll(bundle);
                    }
                    if (getArguments() != null) {
                        bundle2.putAll(getArguments());
                    }

                    // The first visit's id is the default shared visitId; the branches below may
                    // replace it.
                    bundle2.putString("visitId", String.valueOf(list.get(0).getI())); // 公用的visitId
                    String mergedVisitIds = list.get(0).getMergedVisitIdsStr(); // skin, spot, neck orders
                    if (!TextUtils.isEmpty(mergedVisitIds)) {
                        bundle2.putString("visitIdsStr", mergedVisitIds);
                    }

                    // 1. 问卷
                    if (!sQuestFinished) {
                        // Ids of zero or less are not used, so the default visitId stays.
                        if (sQuestVisitId > 0) {
                            bundle2.putString("visitId", String.valueOf(sQuestVisitId));
                        }
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesFragment.class, bundle2, 0);
                    }
                    // 2. 照片
                    else if (!sAssetFinished) {
                        // photoFirst tells the photo screen to start with photos.
                        bundle2.putBoolean("photoFirst", true);
                        if (sAssetVisitId > 0) {
                            bundle2.putString("visitId", String.valueOf(sAssetVisitId));
                        }

                        IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle2, 0, true);
                    }
                    // 3. 直接跳转支付
                    else {
                        IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), bundle2, 0);
                    }

                    // This screen closes after any of the three navigations.
                    finishInstantly();
                } // end of if
            } // end of run
        });
    }
}
