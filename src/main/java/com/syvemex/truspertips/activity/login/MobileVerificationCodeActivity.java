/*
 * Requests a verification code for the mobile number passed in the intent, shows a resend
 * countdown that starts at 60, and logs in with the four-character code the user types. A worker
 * thread and the main-thread handler share time and isStop to drive that countdown. After a
 * successful login the token is stored. A user with no first name, or a 404 reply, is sent to
 * CompleteUserInfoActivity with request code 1; otherwise the profile is fetched and merged into
 * the stored user info. Both paths finish with RESULT_OK and an isNew extra: true after
 * CompleteUserInfoActivity, false after the profile fetch.
 */
package com.syvemex.truspertips.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CompleteUserInfoActivity;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.business.tip.TipTopsService;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

public class MobileVerificationCodeActivity extends BasicPopupActivity implements View.OnClickListener {

    EditText editCode;
    Button   btnVerify;
    TextView txtResendCode;
    LinearLayout layoutBack;

    /**
     * Kept as a field so the login reply handler can read loginService.token after the request
     * completes.
     */
    LoginService loginService;
    /**
     * Used only for the code request; kept apart from loginService so each handler reads its own
     * service.
     */
    LoginService service;

    String mobileNumber;
    /**
     * Kept as a field because the profile reply handler reads getUser.userData from it.
     */
    UserSafetyService getUser;
    /**
     * Seconds left before resending is allowed. The worker thread decrements it, and the handler
     * puts it back to 60 once it reaches zero or below.
     */
    private int time = 60;
    /**
     * Written by the handler and by getCode, and read by the countdown thread's loop to decide
     * when to exit.
     */
    private boolean isStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // popupMode and mobileNumber are read before super.onCreate, so they are already set when
        // the base class setup runs.
        popupMode = getIntent().getBooleanExtra("popup", false);
        setContentView(R.layout.activity_mobile_verification);
        mobileNumber = getIntent().getStringExtra(Constants.INTENT_MOBILE_NUMBER);

        isStop = false;
        super.onCreate(savedInstanceState);
        // editCode is assigned only in initView, so the watcher is attached after super.onCreate
        // has returned.
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the code length on every edit, so the verify button tracks the
                // four-character rule while the user types.
                checkContentEmpty();
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message from the countdown thread refreshes the label. When time is at or below
            // zero, the handler resets time to 60, sets isStop so the thread leaves its loop, and
            // enables the resend link.
            if (time <= 0) {
                time = 60;
                isStop = true;
                txtResendCode.setEnabled(true);
                txtResendCode.setTextColor(getResources().getColor(R.color.blue_light));
                txtResendCode.setText("Resend code");
            } else {
                isStop = false;
                txtResendCode.setEnabled(false);
                txtResendCode.setTextColor(getResources().getColor(R.color.black_22));
                txtResendCode.setText("Request a new code in (" + time + ")");
            }
        }
    };

    private void disableCodeButton() {
        // Posts a message, sleeps one second, then decrements time. Starting from 60, the label
        // shows 60, 59 and so on, one step per second, until a message finds time at zero and the
        // handler stops the loop.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isStop) {
                        // The label is updated only through the handler, so the views are changed
                        // on the thread that owns them, never from this worker.
                        handler.sendEmptyMessage(1);
                        Thread.sleep(1000);
                        --time;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    @Override
    protected void initContentView(LinearLayout root) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View contentView = mInflater.inflate(R.layout.activity_mobile_verification_popup, null);
        root.addView(contentView);
        // Sets the popup width to the screen width minus the pixel value TrusperUtils.dip2px
        // returns for 60, leaving a margin on each side.
        container.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 60);
    }

    @Override
    protected void initView() {
        super.initView();
        editCode = (EditText) findViewById(R.id.editCode);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        txtResendCode = (TextView) findViewById(R.id.txtResendCode);
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);

        // Runs once the views are found, so the verify button starts disabled while the field is
        // empty.
        checkContentEmpty();
    }

    private void checkContentEmpty() {
        // Only a length of exactly four enables verify: "123" and "12345" both leave it disabled.
        if (editCode.getText().toString().length() != 4) {
            btnVerify.setBackgroundResource(R.drawable.rounded_rectangle_unusable);
            btnVerify.setTextColor(getResources().getColor(R.color.txt_unusable));
            btnVerify.setEnabled(false);
        } else {
            btnVerify.setBackgroundResource(R.drawable.rounded_rectangle_login);
            btnVerify.setTextColor(getResources().getColor(R.color.txt_white));
            btnVerify.setEnabled(true);
        }
    }

    @Override
    protected void initData() {
        getCode();
    }

    /**
     * Asks the server to send a code to mobileNumber. The progress indicator is dismissed on any
     * reply, but the countdown restarts only on RESPONSE_SUCCESS; on failure the resend state
     * stays as it was.
     */
    private void getCode () {
        TrusperUtils.showEmptyProgress(getContext());
        service = new LoginService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TrusperUtils.dismissProgress();
                if (msg.what == Constants.RESPONSE_SUCCESS){
                    // Clears isStop before starting the thread; if it were still true, the new
                    // thread's loop would exit at once.
                    isStop = false;
                    disableCodeButton();
                }
            }
        });
        service.postLoginNameVerificationCode("ph", mobileNumber);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        txtResendCode.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (popupMode) {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (popupMode) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; this switch only adds the three views bound in
        // setEvent.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtResendCode:
                getCode();
                break;
            case R.id.layoutBack:
                finish();
                break;
            case R.id.btnVerify:
                login();
                break;
        }
    }

    /**
     * Sends the mobile number and typed code. The reply is handled on the handler created here.
     */
    private void login () {
        TrusperUtils.showEmptyProgress(getContext());
        loginService = new LoginService(new Handler(){
            @Override
            public void handleMessage(Message msg) {

                TrusperUtils.dismissProgress();
                super.handleMessage(msg);
                if(msg.what == Constants.RESPONSE_SUCCESS) {

                    // The token is stored in MuselyHelper and on the locally kept user model
                    // before branching, so both the new-user and existing-user paths have it.
                    MuselyHelper.setToken(loginService.token);
                    UserModel userInfo = TrusperUtils.getUserInfo(getContext());
                    userInfo.setToken(loginService.token);
                    // An empty first name means the profile is incomplete. The user goes to
                    // CompleteUserInfoActivity with isNew false, and onActivityResult finishes
                    // this screen when that activity returns RESULT_OK.
                    if (TextUtils.isEmpty(userInfo.getFirstName())) {
                        Intent intent = new Intent(getContext(), CompleteUserInfoActivity.class);
                        intent.putExtra(Constants.INTENT_MOBILE_NUMBER, mobileNumber);
                        intent.putExtra(Constants.INTENT_MOBILE_CODE, editCode.getText().toString());
                        intent.putExtra("isNew", false);
                        intent.putExtra("popup", popupMode);
                        startActivityForResult(intent, 1);
                    } else {
                        getMyInterest();
                        getUserInfo();
                    }
                    // Runs in this handler call before the profile reply can be handled on the
                    // same looper, so getUserInfo reads the model that already carries the new
                    // token.
                    TrusperUtils.setUserInfo(getContext(), userInfo);
                    FlurryAgent.logEvent("LoginWithTrusper");

                } else if (msg.what == Constants.LOGIN_RESPONSE_CODE_404) {
                    Intent intent = new Intent(getContext(), CompleteUserInfoActivity.class);
                    intent.putExtra(Constants.INTENT_MOBILE_NUMBER, mobileNumber);
                    intent.putExtra(Constants.INTENT_MOBILE_CODE, editCode.getText().toString());
                    intent.putExtra("popup", popupMode);
                    startActivityForResult(intent, 1);
                } else {
                    // For any other reply code, an error dialog is shown whose button listener
                    // does nothing.
                    TrusperUtils.dismissProgress();
                    CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                    dialog.setTitle(getString(R.string.error));
                    dialog.setContent("Incorrect! Check again");
                    dialog.setDialogMode(1);
                    dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClickListener(int dialogButton) {

                        }
                    });
                    dialog.show();
                }
            }
        });
        loginService.login(mobileNumber, editCode.getText().toString(), "m", "");
    }

    private void getMyInterest(){
        TipTopsService myService = new TipTopsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        });
        // The reply handler is empty, so the result of this call is not used here.
        myService.getMyInterest();
    }
    private void getUserInfo() {
        getUser = new UserSafetyService(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // On success with userData, id, names, full name and media URL are merged into the
                // stored user. On any reply, the progress is dismissed and next() finishes the
                // screen, so a failed profile fetch still completes the login.
                if(msg.what == Constants.RESPONSE_SUCCESS) {
                    LogUtils.log(getActivity().getLocalClassName(), "getUserInfo");
                    UserModel userInfo = TrusperUtils.getUserInfo(getContext());
                    if (getUser.userData != null) {
                        LogUtils.log(getActivity().getLocalClassName(), "userData");
                        userInfo.setId(getUser.userData.getUserId());
                        userInfo.setFirstName(getUser.userData.getFirstName());
                        userInfo.setLastName(getUser.userData.getLastName());
                        userInfo.setFullName(getUser.userData.getFullName());
                        TrusperUtils.setUserInfo(getContext(), userInfo);
                        if (getUser.userData.getMediaIdentifier() != null) {
                            userInfo.setNetPath(getUser.userData.getMediaIdentifier().getMainURL());
                        }
                        TrusperUtils.setUserInfo(getContext(), userInfo);
                        TrusperUtils.dismissProgress();
                    } else {
                        TrusperUtils.dismissProgress();
                    }
                    next();
                } else {
                    TrusperUtils.dismissProgress();
                    next();
                }
            }});
        getUser.profile();
    }

    /**
     * Marks the result isNew false for an existing user who logged in without the completion
     * screen.
     */
    private void next() {
        MuselyHelper.afterLogin(getContext());
        Intent intent = new Intent();
        intent.putExtra("isNew", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for both completion launches in login. Only RESULT_OK finishes
        // this screen, with isNew true; any other result leaves the user on the code screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            MuselyHelper.afterLogin(getContext());
            Intent intent = new Intent();
            intent.putExtra("isNew", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
