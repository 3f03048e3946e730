/*
 * Base screen for the app's main activities. On startup initData consumes any stored deep-link
 * data, registers three local broadcast receivers and fires a batch of server requests: init
 * config, shop, share URL, push registration, guest status and login credentials, most of them
 * gated on isLogined(). Results are written back into shared state (the stored UserModel,
 * preference singletons, the static SystemApi.TOKEN_STR) and surfaced through hook methods such as
 * showNotificationRedDot, showGroupRedDot, updateUserView and refresh, which subclasses override.
 * A TOKEN_CHANGE broadcast reruns the authenticated requests. onNewIntent carrying the auth-out
 * flag clears the session, then opens the email login screen or fetches a guest token.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.CreateEmailPasswordPopupActivity;
import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.activity.login.SmartLockHelperNew;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.base.BadgeCountData;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.MPUserService;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.business.ViewMyProfileService;
import com.syvemex.truspertips.business.base.InitializationService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.UserConfigService;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.HttpResultResponseCallback;
import com.syvemex.truspertips.receiver.UploadProgressReceiver;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaSocialTabRedDotSharedPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TaGoogleUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.AppboyAnalytics;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;
import com.syvemex.truspertips.utils.constants.TabBarItemType;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.custom.PublishTipProgressView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.MyMainDialog;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the main activities listed in the annotation; each subclass must implement
 * refresh and setEvent and may override the empty red-dot and user-view hooks to draw its own tab
 * bar.
 */
@DebugClassPage(related = {
        ENurseRXMainActivity.class, FaceRXMainActivity.class, NewMainActivity.class, MainActivity.class
})
public abstract class BaseMainActivity extends BasicActivity {

    // Static, so the value is shared by every instance and survives activity recreation;
    // onTokenChange resets it to false.
    public static boolean logout = false;
    // Holds the last profile received by getUserInfo; stays null until that request succeeds.
    protected UserData userData;
    // Response handlers below are built on this handler; onDestroy drops everything still queued
    // on it so late callbacks are not delivered to a destroyed screen.
    public Handler mHandler = new Handler();
    // Created in initView; onActivityResult dereferences it without a null check, so initView has
    // to run before any activity result arrives.
    protected SmartLockHelperNew smartLockHelper;
    // Request code given to the Play Services error dialog in checkPlayServices, so the dialog's
    // result comes back through onActivityResult.
    protected int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    // Keys of the "gcm" preferences file that storeRegistrationId writes the registration id and
    // app version code under.
    protected static final String PROPERTY_REG_ID = "registration_id";
    protected static final String PROPERTY_APP_VERSION = "appVersion";
    // Handles the two tab-bar red-dot actions registered in initData: a show broadcast may turn on
    // the notification dot and/or the group dot, while a dismiss broadcast can only turn the
    // notification dot off.
    private BroadcastReceiver redDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                String action = intent.getAction();
                switch (action) {
                    case "SHOW_TAB_BAR_RED_DOT":
                        BadgeCountData bcd = (BadgeCountData) intent.getSerializableExtra("BadgeCountData");
                        if(bcd != null) {
                            // The notification dot is shown only when the server's unread count
                            // has grown past the locally stored number, e.g. stored 3 and incoming
                            // 5 shows it, while incoming 3 leaves it unchanged.
                            int lastUnReadNum = TaUserPreference.getInstance(getContext()).getLastUnReadMessageNumber();
                            if(bcd.getMessageUnread() > lastUnReadNum){
                                showNotificationRedDot(true);
                            }

                        }

                            // Checked even when no BadgeCountData came with the intent: a true
                            // PROFILE extra forces the notification dot on by itself.
                            if(intent.getBooleanExtra(String.valueOf(TabBarItemType.PROFILE), false)) {
                                showNotificationRedDot(true);
                            }

                        if(bcd != null) {
                            long time = bcd.getUpdateTimeOfMostRecentGroupTipRequest();
                            TaSocialTabRedDotSharedPreferences tsSP =
                                    TaSocialTabRedDotSharedPreferences.getInstance(getContext());
                            long lastTime = tsSP.getLastUpdateTimeOfMostRecentGroupTipRequest();
                            // A stored time of zero or less means no baseline yet, so the incoming
                            // time is only recorded and no dot appears. After that, only a
                            // strictly newer time updates it and shows the group dot, e.g. stored
                            // 0 and incoming 1000 stores 1000 silently, then 1200 stores and
                            // shows, and 1200 again does nothing.
                            if(lastTime <= 0){
                                tsSP.putLastUpdateTimeOfMostRecentGroupTipRequest(time);
                            }
                            else if (time > lastTime){
                                tsSP.putLastUpdateTimeOfMostRecentGroupTipRequest(time);
                                showGroupRedDot(true);
                            }
                        }
                        break;
                    case "DISMISS_TAB_BAR_RED_DOT":
                        // Only the notification dot is hidden, and only when the PROFILE extra is
                        // true; the group dot is left as it is.
                        boolean isPro = intent.getBooleanExtra(
                                String.valueOf(TabBarItemType.PROFILE), false);
                        if(isPro){
                            showNotificationRedDot(false);
                        }

                        break;
                }
            }
        }
    };

    // Empty hook; subclasses override it to show or hide their notification badge. It is driven by
    // redDotReceiver and setNotificationBadgeNum.
    protected void showNotificationRedDot(boolean visible) {

    }
    // Empty hook for the group tab's dot, driven only by redDotReceiver when a newer group tip
    // request time arrives.
    protected void showGroupRedDot(boolean show){

    }

    // Draws upload progress over the whole window: one container is inflated lazily into the
    // content root, and each tag gets its own PublishTipProgressView inside it.
    private BroadcastReceiver uploadProgressReceiver = new UploadProgressReceiver() {

        @Override
        protected void onProgressChanged(String tag, int progress) {
            super.onProgressChanged(tag, progress);
            // android.R.id.content is the frame holding the activity's layout, so the container is
            // overlaid on whatever the subclass shows.
            ViewGroup rootLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            LinearLayout mainLayout = (LinearLayout) rootLayout.findViewById(R.id.tip_publishing_layout);
            // The container is found by id on later broadcasts, so it is inflated and added only
            // once per window.
            if (mainLayout == null) {
                mainLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_tip_publishing_progress, null);
                mainLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                rootLayout.addView(mainLayout);
            }
            // Invalid progress values return only after the container exists, so the container can
            // be present with no bar for that tag.
            if (progress < 0 || progress > 100) {
                return;
            }
            PublishTipProgressView progressView = null;

            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View view = mainLayout.getChildAt(i);
                // An empty or null tag never matches an existing view, so each such broadcast adds
                // a new progress view instead of updating one.
                if (!TextUtils.isEmpty(tag) && tag.equals(view.getTag())) {
                    if (view instanceof PublishTipProgressView) {
                        progressView = (PublishTipProgressView) view;
                        break;
                    }
                }
            }

            if (progressView == null) {
                progressView = new PublishTipProgressView(getContext());
                progressView.setTag(tag);
                mainLayout.addView(progressView);
            }
            // The same call updates an existing bar or fills the one just created.
            progressView.setData(progress);
        }
    };

    // Reacts to a TOKEN_CHANGE broadcast by rerunning everything that depends on the current
    // token. It does nothing if the activity is finishing or the new token is empty.
    private BroadcastReceiver tokenChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BaseMainActivity.this.isFinishing() && !TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
                MPUserService.getInstance().authenticateTeaShop(null);
                fetchTeaDocTokenASSP();
                getInit();
                onTokenChange();
                registerFCM();
            }
        }
    };

    @Override
    protected void initView() {
        // The helper is bound to this activity so its credential dialogs and results come back
        // here.
        smartLockHelper = new SmartLockHelperNew(getActivity());
    }

    @Override
    protected void initData() {
        // Both fields are inherited from BasicActivity and are reset on each initData run.
        notHandleFragmentOnActivityResult = true;
        tempMessageDatas.clear();
        // Deep links stored by the helper are started first; then the stored link data is read
        // from preferences, reported and handled.
        DeepLinkHelper.getInstance().startActivitiesWithStoredDeepLink(this);
        processDeepLinkData();

        // TrusperUtils decides whether the review dialog is due; each time it is shown, a
        // review-prompt analytics event is logged.
        if (TrusperUtils.isShowDialog(getContext())) {
            new MyMainDialog(getActivity()).show();
            GlobalAnalytics.getInstance().log("SERVE_REVIEW_PROMPT");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("SHOW_TAB_BAR_RED_DOT");
        filter.addAction("DISMISS_TAB_BAR_RED_DOT");

        // The receivers are registered with LocalBroadcastManager, so only broadcasts sent inside
        // this process reach them; onDestroy unregisters all three.
        LocalBroadcastManager.getInstance(this).registerReceiver(redDotReceiver, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver,
                new IntentFilter("UPLOAD_TIP_PROGRESS"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenChangeReceiver,
                new IntentFilter("TOKEN_CHANGE"));

        // getInit runs whether or not the user is logged in. Most of the calls after it check
        // isLogined() themselves, and registerFCM needs a non-empty token.
        getInit();

        getShopInfo();
        getShareUrl();
        registerFCM();

        checkGuestUser();
        getCredentialsDataList();

        AppboyAnalytics.getInstance().log("LAUNCHED_FOR_LOGGED_IN_USER");

        TaGoogleUtils.checkPlayServices(getActivity(), true);

        // Credentials are auto-saved to the smart lock only when MuselyHelper reports that no
        // login is needed.
        if (!MuselyHelper.needLogin(getContext())) {
            if (smartLockHelper != null) {
                smartLockHelper.autoSaveCredentials();
            }
        }

        GlobalAnalytics.getInstance().log("OPEN_APP");
    }

    // Any positive count shows the dot; zero or a negative count hides it.
    protected void setNotificationBadgeNum(int number) {
        showNotificationRedDot(number > 0);
    }

    // Runs after the token changes. It reloads the credentials, clears the logout flag, and wipes
    // the cached doctor info and the shared prescription view model's data so nothing from the
    // previous session is shown.
    protected void onTokenChange() {
        getCredentialsDataList();
        logout = false;
        TaUserPreference.getInstance(getActivity()).clearHeyDoctorInfo();
        PrescriptionListViewModel viewModel = SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class);
        viewModel.clearRxPrescriptionData();
    }

    // 获取账户信息
    protected void getCredentialsDataList() {
        // A blocking progress indicator is shown for the request and dismissed in onFinish. The
        // response decides whether the stored login email is kept and whether the user must create
        // a password.
        if (isLogined()) {
            TrusperUtils.showEmptyProgress(getContext());
            ApiFactory.getTeapotApi(UserApiService.class).getCredentials().enqueue(
                    new BasicHttpResultResponseCallback(getActivity()) {
                @Override
                public void onSucceed(HttpResponseResult r, Object data) {
                    super.onSucceed(r, data);
                    if (data instanceof List) {
                        List<CredentialsData> list = (List<CredentialsData>) data;
                        String loginEmail =
                                TaPersistentPreferences.getInstance(getContext()).getLoginAccountInfo().first;
                        boolean findEmailAccount = false;
                        String firstEmail = "";
                        boolean needCreateNewPassword = true ;
                        // Only entries of type "p" count. The first one's login name is kept as a
                        // fallback, a match with the stored login email is flagged, and any such
                        // entry means a password already exists. For example, with entries a@x and
                        // b@x and a stored b@x nothing changes, while a stored c@x is replaced by
                        // a@x.
                        for (CredentialsData item : list) {
                            if (item != null) {
                                if ("p".equalsIgnoreCase(item.getType())) {
                                    String accountEmail = item.getLoginName();
                                    if (TextUtils.isEmpty(firstEmail)) {
                                        firstEmail = accountEmail;
                                    }
                                    if (loginEmail.equals(accountEmail)) {
                                        findEmailAccount = true;
                                    }
                                    needCreateNewPassword = false;
                                }
                            }
                        }
                        // With no matching entry, the stored account becomes the first "p" login
                        // name and an empty second value. An empty list therefore stores an empty
                        // email.
                        if (!findEmailAccount) {
                            TaPersistentPreferences.getInstance(getContext()).setLoginAccountInfo(firstEmail, "");
                        }
                        // Checked again because the response is asynchronous and the user may have
                        // logged out while it was pending.
                        if (needCreateNewPassword && isLogined()) {
                            Intent intent = new Intent(getActivity(), CreateEmailPasswordPopupActivity.class);
                            String userEmail = TrusperUtils.getUserInfo(getContext()).getEmail();
                            // The email is prefilled only if it passes checkEmail; otherwise the
                            // popup opens without it.
                            if (TrusperUtils.checkEmail(userEmail)) {
                                intent.putExtra(Constants.INTENT_EMAIL, userEmail);
                            }
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult r, Object data) {
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Shared view models held by SingleViewModelProviders are released before the new intent
        // is handled.
        SingleViewModelProviders.release();

        if (intent != null) {
            boolean toLogin = intent.getBooleanExtra(Constants.AUTH_OUT, false);
            boolean deleteSuccess = intent.getBooleanExtra(Constants.INTENT_IS_HARD_DELETE, false);

            // The saved login email, and the password if present, are copied onto this activity's
            // own intent before clearUserInfo erases them from storage.
            if (toLogin) {
                UserModel userModel = TrusperUtils.getUserInfo(this);
                if (!TextUtils.isEmpty(userModel.getLoginEmail())) {
                    if (getIntent() == null) {
                        setIntent(new Intent());
                    }
                    getIntent().putExtra(Constants.INTENT_EMAIL, userModel.getLoginEmail());
                    if (!TextUtils.isEmpty(userModel.getPassword())) {
                        getIntent().putExtra(Constants.INTENT_PASSWORD, userModel.getPassword());
                    }
                }

                TrusperUtils.clearUserInfo(this);
                TrusperUtils.logout(getContext());
                // The server-side logout through UserConfigService runs only when MuselyHelper
                // reports that no login is needed; its result handler ignores all messages.
                if (!MuselyHelper.needLogin(getContext())) {
                    UserConfigService loginService = new UserConfigService(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                        }
                    });
                    loginService.loginOut();
                }
                // Falls back to the last invalid token when the current one is empty. If either is
                // non-empty, the invalid token is cleared, a guest token is dropped and the global
                // token is set empty; e.g. an empty current token with "abc" as the last invalid
                // one still clears both.
                String token = SystemApi.TOKEN_STR;
                String lastInvalidToken = SystemApi.lastInvalidToken;
                if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(lastInvalidToken)) {
                    token = lastInvalidToken;
                }
                if (!TextUtils.isEmpty(token)) {
                    SystemApi.lastInvalidToken = "";
                    if (MuselyHelper.isGuestToken(getContext())) {
                        TaPersistentPreferences.getInstance(getContext()).setGuestToken(null);
                    }
                    MuselyHelper.setToken("");
                }
            }
            // Shows a confirmation dialog when the intent reports a successful hard delete.
            if (deleteSuccess) {
                CommonAlertDialog alertDialog = new CommonAlertDialog(getContext());
                alertDialog.setTitle("Musely");
                alertDialog.setContent("Delete success!");
                alertDialog.setDialogMode(1);
                alertDialog.show();
            }

                // Runs after an auth-out or whenever no token remains. The app either restarts the
                // task on the email login screen and finishes this activity, or requests a guest
                // token so the main page keeps working.
                if (toLogin || TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
                    if (AppConfigHelper.needLoginBeforeMainPage()) {
                        Intent i = new Intent(getContext(), EmailLoginPopupActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        i.putExtra("popup", false);
                        startActivity(i);
                        finish();
                    } else {
                        getNewGuestToken();
                    }
                }

        }
    }

    @Override
    protected void onDestroy() {
        // Pending handler work is removed first, then the receivers registered in initData are
        // unregistered, before the superclass tears the activity down.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(redDotReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadProgressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenChangeReceiver);
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen and leaves this activity running. The default
        // back behaviour is used only if launching home throws.
        try {//退出应用到桌面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    // Called after a guest user is confirmed and after a new guest token is obtained, so
    // subclasses can reload their content.
    protected abstract void refresh();

    @Override
    protected abstract void setEvent();

    // Empty hook called by getUserInfo after a profile response arrives.
    protected void updateUserView(UserData userData) {
    }

    // Applies only to a guest user who has an email. The token is captured at request time, and a
    // result of 0 promotes the session only if that token is still current, so a reply arriving
    // after a token switch is ignored. Promotion writes the token into the stored user model,
    // clears the guest token and calls refresh.
    protected void checkGuestUser() {
        if (MuselyHelper.isGuestUserWithEmail(getContext())) {
            final String checkToken = SystemApi.TOKEN_STR;
            LoginService.getInstance().checkGuestUser(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object resultObj) {
                    if (resultObj instanceof Integer) {
                        Integer con = (Integer) resultObj;
                        if (con == 0
                                && !TextUtils.isEmpty(checkToken)
                                && checkToken.equals(SystemApi.TOKEN_STR)
                                ) {
                            UserModel userModel = TrusperUtils.getUserInfo(ChajiApplication.getInstance());
                            userModel.setToken(SystemApi.TOKEN_STR);
                            TrusperUtils.setUserInfo(ChajiApplication.getInstance(), userModel);
                            TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).setGuestToken("");
                            refresh();
                            return;
                        }
                    }
                }
            });
        }
    }

    // Combines two counts into one badge. The second request is issued from the first handler's
    // onFinish, and num stays -1 unless the first reply is an Integer, in which case it counts as
    // 0. For example, server unread 7 with stored 4 gives 3, plus activity 2 and other activity 1
    // gives a total of 6.
    protected void getNotificationNum() {
        if (!isLogined()) {
            return;
        }


        UserSafetyService.getInstance().getUserMessageNum(
                new BasicHttpResponseHandler(mHandler) {

                    int num = -1;

                    @Override
                    public void onSucceed(HttpResponseResult r, Object data) {
                        if (data instanceof Integer) {
                            Integer s = (Integer) data;
                            // unread count minus the locally recorded last unread count, never negative
                            num = Math.max(s - TaUserPreference.getInstance(getContext()).getLastUnReadMessageNumber(), 0);
                        }

                    }

                    @Override
                    public void onFinish(HttpResponseResult r, Object data) {
                        UserSafetyService.getInstance().getUserUnacknowledgedMessagesNumber(
                                new BasicHttpResponseHandler(mHandler) {
                                    @Override
                                    public void onSucceed(HttpResponseResult r, Object data) {
                                        if (data instanceof InfoMessageCountData) {
                                            InfoMessageCountData subData = (InfoMessageCountData) data;
                                            int num2 = subData.getActivityNum() + subData.getUmActivityNum();
                                            // Negative parts are clamped to zero before summing,
                                            // so a failed first request adds nothing rather than
                                            // lowering the total.
                                            int total = (num < 0 ? 0 : num) + (num2 < 0 ? 0 : num2);
                                            setNotificationBadgeNum(total);
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    // Two separate checks: a reward alert needs rewardAvailable equal to 1 and a non-empty
    // message, and the general alert needs only a non-empty message. Both dialogs can appear from
    // one response.
    protected void getBadgeData() {
        if (!isLogined()) {
            return;
        }
        ViewMyProfileService.getInstance()
                .getMyBadgeCount(new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult r, Object data) {
                        if (data instanceof BadgeCountData) {
                            BadgeCountData badgeData = (BadgeCountData) (data);
                            if(badgeData.getRewardAvailable() == 1 && !TextUtils.isEmpty(
                                    badgeData.getRewardMessage())) {
                                TrusperUtils.showAlertDialog(
                                        badgeData.getRewardMessage(),
                                        getContext()
                                        );
                            }
                            if (!TextUtils.isEmpty(badgeData.getAlertMessage())) {
                                TrusperUtils.showAlertDialog(
                                        badgeData.getAlertMessage(),
                                        getContext()
                                        );
                            }

                        }
                    }
                });
    }

    // Clears any cached doctor info, then exchanges the current token for a doctor-service token.
    // Only a non-empty string result is stored, through the application context. It runs only when
    // MuselyHelper reports that no login is needed.
    protected void fetchTeaDocTokenASSP() {
        if (!MuselyHelper.needLogin(getContext())) {
            TaUserPreference.getInstance(getActivity()).clearHeyDoctorInfo();
            ApiFactory.getTeaDoctorApi().login(
                    ApiServiceHelper.createTextBody(SystemApi.TOKEN_STR), Collections.emptyMap())
                    .enqueue(new HttpResultResponseCallback() {

                        @Override
                        public void onSucceed(HttpResponseResult r, Object data) {
                            if (data instanceof String) {
                                String s = (String) data;
                                if (!TextUtils.isEmpty(s)) {
                                    TaUserPreference.getInstance(ChajiApplication.getInstance())
                                            .setTeaDoctorToken(s);
                                }
                            }
                        }
                    });
        }
    }

    // Logged in means the interceptor, called without requesting a login and without a follow-up
    // action, does not intercept.
    protected boolean isLogined() {
        return !loginIntercept(false, null);
    }
    // A pair of this activity and the action is passed only when a login is requested and an
    // action is given; in every other case null is passed.
    protected boolean loginIntercept(boolean login, Runnable r) {
        return MuselyHelper.loginIntercept(getContext(), login,
                login && r != null ? new Pair(getActivity(), r) : null);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    // Requests init data with the app version and locale; a successful reply triggers
    // reportPushable. Remote product configs are fetched separately for logged-in users, without
    // waiting for the init reply.
    protected void getInit() {
        InitializationService initializationService = new InitializationService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constants.RESPONSE_SUCCESS: {
                        reportPushable();
                    }
                }
            }
        });
        Map<String, String> param = new HashMap<String, String>();
        param.put("v", Constants.APP_VERSION);
        param.put("ltz", Constants.LOCALE);
        initializationService.getInitData(param);
        if (isLogined()) {
            FaceRxProductConfig.fetchRemoteConfigs();
        }
    }

    // Runs only when the app config value equals "1", ignoring case. It sends whether
    // notifications are enabled as the Amplitude user property "Pushable" and shows a toast with
    // the value; any exception is swallowed.
    private void reportPushable() {
        String shouldReportPushable = AppConfigHelper.getShouldReportPushable();
        if (!TextUtils.isEmpty(shouldReportPushable) &&
                shouldReportPushable.equalsIgnoreCase("1")) {

            try {
                boolean notificationEnabled = TrusperUtils.isNotificationEnabled(this);

                TrusperUtils.showToast("shouldReportPushable = " + notificationEnabled);

                JSONObject propertyJsonObject = new JSONObject();
                propertyJsonObject.put("Pushable", notificationEnabled);

                Amplitude.getInstance().setUserProperties(propertyJsonObject);
            } catch (Exception e) {
            }

        }

    }

    // Copies the user's shop id, name, brand flag and owner id into the stored user model and
    // analytics user properties. The name and id are sent only when non-empty; the three boolean
    // flags are always sent.
    protected void getShopInfo() {
        if (isLogined()) {
            ShopService.getInstance().getMyShop(new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult r, Object data) {
                    if (data instanceof Shop) {
                        Shop shop = (Shop) data;
                        if (getContext() != null && shop != null) {
                            UserModel userModel = TrusperUtils.getUserInfo(getContext());
                            userModel.setShopId(shop.getId());
                            userModel.setShopName(shop.getName());
                            userModel.setBrand(shop.isBrand());
                            userModel.setOwnerId(shop.getOwnerId());
                            TrusperUtils.setUserInfo(getContext(), userModel);
                            if (!TextUtils.isEmpty(shop.getName())) {
                                GlobalAnalytics.getInstance().setUserProperties(
                                        "STORE_NAME", shop.getName());
                            }
                            if (!TextUtils.isEmpty(shop.getId())) {
                                GlobalAnalytics.getInstance().setUserProperties(
                                        "STORE_ID", shop.getId());
                            }
                            GlobalAnalytics.getInstance().setUserProperties(
                                    "IS_BRAND", shop.isBrand());
                            GlobalAnalytics.getInstance().setUserProperties(
                                    "IS_PROMOTER", shop.isPromoter());
                            GlobalAnalytics.getInstance().setUserProperties(
                                    "IS_STORE_VISIBLE", shop.isVisible());
                        }
                    }
                }
            });
        }
    }

    // Stores the share URL from a successful reply's message object; other message codes are
    // ignored.
    private void getShareUrl() {
        if (!isLogined()) {
            return;
        }
        InitializationService initService = new InitializationService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.RESPONSE_SUCCESS:
                        TrusperUtils.setShareUrl(getContext(), (String) msg.obj);
                        break;
                }
            }
        });
        initService.getShareUrl();
    }

    /**
     * Processes the stored deep link data received from Branch: reports it
     * as tracking data and hands it to DeepLinkHelper for navigation.
     */
    private void processDeepLinkData() {
        // The stored data is read and then removed with a synchronous commit, so it is processed
        // only once even if a later step throws.
        SharedPreferences sp = getSharedPreferences("DeepLinkData", Context.MODE_PRIVATE);
        String deepLinkData = "";
        if (sp != null) {
            deepLinkData = sp.getString("BranchMetrics", "");
            LogUtils.d("BranchConfigTest", "deepLinkDataInMainActivity: " + deepLinkData);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("BranchMetrics");
            editor.commit();
        }

        if (!TextUtils.isEmpty(deepLinkData)) {
            final String finalDeepLinkData = deepLinkData;
            // Runs after the tracking report is answered. On success, if the stored JSON has a "c"
            // field equal to group_invite (ignoring case), the notifications page is opened for a
            // result with request code 2.
            ManageFeaturesService service = new ManageFeaturesService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    LogUtils.d("BranchConfigTest", "ManageFeaturesService come back ");

                    switch (msg.what) {
                        case ServiceRequest.MSG_SUCCESS: {
                            try {
                                JSONObject deepLinkDataJsonObj = new JSONObject(finalDeepLinkData);
                                if (!deepLinkDataJsonObj.isNull("c")) {
                                        if (deepLinkDataJsonObj.getString(
                                                "c").equalsIgnoreCase("group_invite")) {
                                            LogUtils.d("BranchConfigTest", "ManageFeaturesService RESPONSE_SUCCESS");

                                            Intent notificationTabIntent =
                                                    IntentManager.Page.getNotificationsPage(
                                                            getActivity(), 0, null);

                                            startActivityForResult(
                                                    notificationTabIntent,
                                                    2
                                                    );
                                        }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });

            try {
                // The raw deep-link string is wrapped as "td" with "dltt" set to "bm", under the
                // key "dl", and sent as tracking data before any parsing of the link itself.
                JSONObject propertiesDic = new JSONObject();

                JSONObject propertyJsonObject = new JSONObject();
                propertyJsonObject.put("td", deepLinkData);
                propertyJsonObject.put("dltt", "bm");

                propertiesDic.put("dl", propertyJsonObject);
                service.reportTrackingData(propertiesDic.toString());

                if (!propertiesDic.isNull("+clicked_branch_link")) {
                    if (propertiesDic.getBoolean("+clicked_branch_link")) {
                        // Gson turns the JSON text into a generic map so it can be attached to the
                        // analytics event.
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Gson gson = new Gson();
                        Map<String, Object> metrics = gson.fromJson(propertiesDic.toString(), type);
                        GlobalAnalytics.getInstance().log("OPEN_DEEP_LINK", metrics);
                    }
                }

                // Hands the parsed link, this activity and its intent to DeepLinkHelper for
                // navigation. If the stored string is not valid JSON, the tracking report has
                // already been sent and the JSONException is only printed.
                DeepLinkHelper.getInstance().handleDeepLinkFromBranch(
                        new JSONObject(deepLinkData), this, getIntent(), null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Needs a non-empty token. A failed Play Services check is only logged and does not stop the
    // request. On success, the Firebase instance token is sent to the server through
    // TaGoogleUtils; a failed task or a thrown exception is only logged.
    private void registerFCM() {
        if (TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
            return;
        }
        if (!TaGoogleUtils.checkPlayServices(getActivity(), false)) {
            LogUtils.d(TAG, "No valid Google Play Services APK found.");
        }
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            LogUtils.d(TAG, "get Firebase instance id");
                            TaGoogleUtils.sendRegistrationId(getContext(), token);
                        }
                    });
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }
    }

    // Saves the registration id together with the app's versionCode in the "gcm" preferences. If
    // the package lookup fails, the version is stored as 0.
    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getSharedPreferences("gcm", MODE_PRIVATE);
        int appVersion = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    // Returns true only when Play Services reports SUCCESS. A recoverable error also shows the
    // resolution dialog, and any other error is only logged.
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();

            } else {
                LogUtils.d(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    // Requests a guest token. A non-empty one becomes the global token, is saved as the guest
    // token and replaces the stored user with a fresh model whose login email is empty. Then
    // registerFCM, which now has a token, and refresh run. Failures are ignored.
    protected void getNewGuestToken() {

        LoginService.getInstance()
                .loginAsGuest(null,
                        new BasicUIHttpResponseHandler(getContext(), new Handler()) {

                            @Override
                            public void onSucceed(HttpResponseResult result, Object resultObj) {
                                if (resultObj instanceof String) {
                                    String token = (String) resultObj;
                                    if (!TextUtils.isEmpty(token)) {
                                        MuselyHelper.setToken(token);
                                        //Save the guest token
                                        TaPersistentPreferences.getInstance(getContext()).setGuestToken(token);
                                        UserModel userModel = new UserModel();
                                        userModel.setLoginEmail("");
                                        TrusperUtils.setUserInfo(getContext(), userModel);
                                        registerFCM();
                                        refresh();
                                    }
                                }
                            }

                            @Override
                            public void onFailed(HttpResponseResult result, Object resultObj) {
                            }
                        });

    }

    // Fetches the profile for logged-in users and merges id, muse flag and email into the stored
    // user model. It keeps the result in userData, passes it to updateUserView and logs it to
    // Klaviyo.
    protected void getUserInfo() {
        if (!isLogined()) {
            return;
        }

        UserSafetyService.getInstance().profile(new

                 BasicHttpResponseHandler(mHandler) {

                         @Override
                         public void onFinish(HttpResponseResult r, Object data) {
                         }

                     @Override
                     public void onSucceed(HttpResponseResult r, Object data) {
                         if (data instanceof UserData) {
                             userData = (UserData) data;
                             if (userData != null) {
                                 UserModel userModel = TrusperUtils.getUserInfo(getContext());
                                 userModel.setId(userData.getUserId());
                                 userModel.setMuse(userData.getMuse());
                                 userModel.setEmail(userData.getEmail());
                                 TrusperUtils.setUserInfo(getContext(), userModel);
                             }
                             updateUserView(userData);
                             KlaviyoAnalytics.getInstance().logUserProperties(userData);
                         }
                     }
                 }
        );
    }

    // Returns a view model scoped to this activity, separate from the process-wide ones managed by
    // SingleViewModelProviders.
    public <T extends ViewModel> T getViewModel(Class<T> aClas) {
        return ViewModelProviders.of(this).get(aClas);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the smart lock helper after the superclass has handled them, so
        // credential save and read dialogs can complete.
        smartLockHelper.onActivityResult(requestCode, resultCode, data);
    }
}
