/*
 * Launch screen that decides where the app opens and then gets out of the way. onCreate schedules
 * handleIntent on mHandler after one second; with no session token it either sends the user to
 * email login or cancels that schedule and requests a guest token, whose onFinish calls
 * handleIntent on success or opens the main page on failure. handleIntent reads a tip or folder id
 * from the launch URI, or else the open_app_action extra, and starts either one screen or a
 * main-page-plus-target stack before finishing. Separately, onStart starts Facebook and Branch
 * sessions, and the Branch callback records first-launch analytics, routes or stores deep links,
 * and uses shouldRedirectToMessage as a two-signal latch for group invites.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.amplitude.api.Amplitude;
import com.facebook.FacebookSdk;
import com.facebook.bolts.AppLinks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.activity.tip.XListViewCollectionDetailActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.MPUserService;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.base.ReportService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.model.SampleCategory;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TAG and application are used here without being declared in this class, so they come from the
 * superclass chain.
 */
public class LaunchActivity extends BasicActivity {

    /**
     * Cleared in initData and set in onDestroy; nothing in this class reads it.
     */
    private boolean isExit = false;

    /**
     * Two-signal latch for group invites: the delayed task and the successful tracking report each
     * either set it or, if it is already set, open the notifications page. So the redirect happens
     * only when the second of the two arrives.
     */
    private boolean shouldRedirectToMessage = false;

    /**
     * Does nothing; the routing work happens in onCreate, onStart and handleIntent.
     */
    protected void initView() {
        return;
    }

    /**
     * Does nothing; there are no listeners to register on this screen.
     */
    protected void setEvent() {
        return;
    }

    /**
     * Used as the Context for several intents built below.
     */
    protected Activity getActivity() {
        return this;
    }

    /**
     * Holds only the delayed handleIntent call, so removeCallbacksAndMessages(null) on it cancels
     * exactly that. The guest timeout and the group-invite timers use their own Handlers and are
     * not cancelled through this one.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal and the full-screen flags are applied before super.onCreate, because
        // requestWindowFeature must run before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Handle the launch intent after a 1s delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleIntent();
            }
        }, 1 * 1000);

        // True whenever the launch intent carries a data URI. With login required and a URI
        // present, no redirect happens here; the delayed handleIntent then finds no token and
        // opens email login itself.
        boolean deepLinkLaunchEmailLogin = getIntent().getData() != null;
        // An empty token means neither an account login nor a guest session exists yet.
        if (TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
            LogUtils.d(TAG, "data=" + (getIntent() != null ? getIntent().getData() : ""));
            if (AppConfigHelper.needLoginBeforeMainPage()) {
                if (!deepLinkLaunchEmailLogin) {
                    // Redirect to Email login page
                    Intent intent = new Intent(getContext(), EmailLoginPopupActivity.class)
                            .putExtra("popup", false);
                    // CLEAR_TASK together with NEW_TASK empties the existing task, so the login
                    // screen becomes its only activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    );
                    startActivity(intent);
                    LogUtils.d(TAG, "Go to Email login page");
                    // Finishing leads to onDestroy, which removes the pending handleIntent. If
                    // that call still runs first, the isFinishing check in handleIntent stops it
                    // before any screen is started.
                    finish();
                }
            } else {
                // Without a token and without a required login, a guest token is fetched. The
                // delayed handleIntent is cancelled because the guest login onFinish calls it.
                mHandler.removeCallbacksAndMessages(null);
                // From here on routing depends on the guest login result or its timeout, not on
                // the one-second delay.
                getNewGuestToken();
            }
        }
    }

    /**
     * Routes the launch: a tip id, then a folder id, then the action extra are checked in that
     * order, so a URI with a valid tid wins over any action. It ends by starting either a single
     * intent or a two-intent stack and finishing this activity. It is reached from mHandler after
     * one second or from the guest login's onFinish.
     */
    private void handleIntent() {
        // Every call to handleIntent increments the open counter, including a call made from the
        // guest login onFinish.
        int openedNum = TrusperUtils.getOpenUpdateAppNum(getContext());
        TrusperUtils.setOpenUpdateAppNum(getContext(), ++openedNum);

        Intent launchIntent = getIntent();
        // Compared case-insensitively below, so "add_tip" and "ADD_TIP" take the same branch.
        String action = launchIntent.getStringExtra("open_app_action");
        LogUtils.d(TAG, "extra-ACTION: " + action);

        Uri data = launchIntent.getData();
        LogUtils.d(TAG, "data=" + data);

        // -1 marks "not found"; a parsed id of -1 would therefore be treated as no id.
        long launchTipId = -1;
        long launchCollectionId = -1;

        ReportService reportService = new ReportService();
        Map<String, String> params = new HashMap<String, String>();
        // No data URI means a normal launch, reported with ut=u and the optional auxiliaryData
        // extra as ad.
        if (data == null || data.equals("null")) {
            String auxiliaryData = getIntent().getStringExtra("auxiliaryData");
            if (!TextUtils.isEmpty(auxiliaryData)) {
                params.put("ad", auxiliaryData);
            }
            params.put("ut", "u");
        } else {
            // A URI launch is reported with ut=dl and the URI's own ad query parameter.
            String auxiliaryData = data.getQueryParameter("ad");
            params.put("ut", "dl");
            if (!TextUtils.isEmpty(auxiliaryData) && !TextUtils.isEmpty(auxiliaryData)) {
                params.put("ad", auxiliaryData);
            }

            // Tip id from the query; for non-hierarchical URIs take the last path piece of the query
            String tipIdStr;
            // getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs.
            // The fallback takes the text after the last '&' and then after the last '/': a query
            // ending in "x=1&tid=tip/42" gives "42". A last piece such as "a=1" fails to parse
            // below and leaves the id at -1.
            try {
                tipIdStr = data.getQueryParameter("tid");
            } catch (UnsupportedOperationException e) {
                String params1 = data.getQuery();
                String parts[] = params1.split("&");
                String tidParts = parts[parts.length - 1];
                parts = tidParts.split("/");
                tipIdStr = parts[parts.length - 1];
            }

            try {
                String dataHost = data.getHost();
                if (!TextUtils.isEmpty(dataHost) && dataHost.equalsIgnoreCase("folder")) {
                    List<String> pathSegments = data.getPathSegments();
                    if (pathSegments != null && pathSegments.size() > 0) {
                        launchCollectionId = Long.parseLong(pathSegments.get(0));
                    }
                }
            } catch (Exception e) {
            }

            // A non-numeric tid is ignored and the id stays -1, so routing falls through to the
            // folder and action checks.
            if (tipIdStr != null && !tipIdStr.isEmpty()) {
                try {
                    launchTipId = Long.parseLong(tipIdStr);
                } catch (NumberFormatException nfe) {
                }
            }
        }
        // Usage is only reported when a session token exists.
        if (!TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
            reportService.reportAppUsage(params);
        }

        // The default time zone id is URL-encoded, e.g. "America/New_York" becomes
        // "America%2FNew_York".
        Constants.LOCALE = URLEncoder.encode(TimeZone.getDefault().getID());

        // The counter update and usage report above have already happened; this guard only stops a
        // second screen from being started by an activity that is already finishing.
        if (isFinishing()) return;

        Intent intent = null;
        // Still no token here, e.g. login is required and a data URI skipped the redirect in
        // onCreate, so the user goes to email login instead of any target.
        if (TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
            // Redirect to Email login page
            intent = new Intent(getContext(), EmailLoginPopupActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    .putExtra("popup", false);
            startActivity(intent);
            finish();
            return;
        }

        Intent[] redirectIntents = new Intent[2];
        // Every branch except ADD_TIP and the default fills both slots, main page first and target
        // second, so back navigation returns to the main page. In SAMPLE_BOX a missing or
        // unparsable category leaves slot 1 null, and then only the main page is started.
        if (launchTipId != -1) {
            redirectIntents[0] = IntentManager.MainPage.generateRestartMainIntent(application);
            redirectIntents[1] = IntentManager.Tip.generateNormalViewTipIntent(application)
                    .putExtra("tipId", launchTipId);
        } else if (launchCollectionId != -1) {
            redirectIntents[0] = IntentManager.MainPage.generateRestartMainIntent(application);
            redirectIntents[1] = new Intent(application, XListViewCollectionDetailActivity.class)
                    .putExtra("folderId", launchCollectionId);
        } else if ("ADD_TIP".equalsIgnoreCase(action)) {
            // ADD_TIP opens only the main page, passing curret 0 and the action on. Launch extras
            // that carry a product id are copied into ChajiApplication.tempData as a new Bundle, a
            // shallow copy, for another screen to pick up.
            intent = IntentManager.MainPage.generateRestartMainIntent(application);
            intent.putExtra("curret", 0);
            intent.putExtra("action", action);
            Bundle bundle = launchIntent.getExtras();
            if (bundle != null && !TextUtils.isEmpty(bundle.getString(Constants.INTENT_PRODUCT_ID))) {
                ChajiApplication.tempData = new Bundle(bundle);
            }
        } else if ("VIEW_MY_CREATED_TIP".equalsIgnoreCase(action)) {
            redirectIntents[0] = IntentManager.MainPage.generateRestartMainIntent(application);
            redirectIntents[1] = new Intent(getActivity(), CreatedLikedSavedTipsActivity.class);
            redirectIntents[1].putExtra("type", "Created");
            // The title evaluates to "TIPS I CREATED".
            redirectIntents[1].putExtra("title", "TIPS I " + "Created".toUpperCase());
        } else if ("SHOPPING_CART".equalsIgnoreCase(action)) {
            redirectIntents[0] = IntentManager.MainPage.generateRestartMainIntent(application);
            redirectIntents[1] = IntentManager.Page.getShoppingCartIntent(application, null, "Seller");
        } else if ("VIEW_MY_STORE".equalsIgnoreCase(action)) {
            redirectIntents[0] = IntentManager.MainPage.generateRestartMainIntent(application);
            redirectIntents[1] = new Intent(application, ShopProfileActivity.class);

            redirectIntents[1].putExtra("from", "Seller");
            // The shop id is passed through from the launch intent's extras and is null when the
            // launcher did not supply one.
            redirectIntents[1].putExtra(Constants.INTENT_SHOP_ID, getIntent().getStringExtra(Constants.INTENT_SHOP_ID));
            redirectIntents[1].putExtra(Constants.INTENT_LAUNCH_TYPE, true);
        } else if ("SAMPLE_BOX".equalsIgnoreCase(action)) {
            redirectIntents[0] = IntentManager.MainPage.generateRestartMainIntent(application);
            // The sample category is read as a JSON string from app config; an empty value or a
            // JSONException leaves slot 1 unset.
            String stringData = AppConfigHelper.getSampleCategory();
            if (!TextUtils.isEmpty(stringData)) {
                // Trigger deeplink to product page
                try {
                    SampleCategory sampleCategory = new SampleCategory(new JSONObject(stringData));
                    redirectIntents[1] = IntentManager.SampleBox.generateViewSampleBoxIntent(getActivity(), sampleCategory.getProductId(), sampleCategory.getSkuId(), "", "Seller");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (redirectIntents[1] == null) intent = redirectIntents[0];
        } else {
            // default to main
            intent = IntentManager.MainPage.generateMainIntent(getActivity());
        }

        // Each branch that leaves intent null sets both array slots, so startActivities receives a
        // main page at the bottom and the target on top.
        if (intent != null) {
            startActivity(intent);
        } else {
            startActivities(redirectIntents);
        }
        // Finishing removes the launch screen, so back from the new screens does not return here.
        this.finish();
    }

    /**
     * Besides resetting isExit, this calls TrusperUtils.createDir.
     */
    protected void initData() {
        isExit = false;

        TrusperUtils.createDir();
    }

    /**
     * Get a new guest token for the device if there's no account login
     */
    private void getNewGuestToken() {
        // Timeout task for registering guest user
        new Handler().postDelayed(new Runnable() {
            // This timeout runs on its own Handler, so onDestroy does not cancel it. Its
            // isFinishing check stops it once another path has already finished the activity, and
            // the token check stops it once a token exists.
            @Override
            public void run() {
                // If the activity is not finishing and still has no token
                if (!isFinishing() && TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
                    // Jump to MainPage
                    startActivity(IntentManager.MainPage.generateMainIntent(getActivity()));
                    finish();
                }
            }
        }, AppConfigHelper.getRegisterGuestUserTimeoutSecond());

        // Analytics tracking
        Map<String, Object> maps = new HashMap<String, Object>();
        // SIGNUP is logged before the request is sent, so it is recorded even when the guest login
        // fails.
        maps.put("Type", "Guest");
        maps.put("From", "New User Signup");
        GlobalAnalytics.getInstance().log("SIGNUP", maps);

        // Register/Login as a guest user
        LoginService.getInstance().loginAsGuest(null, new BasicUIHttpResponseHandler(getContext(), new Handler()) {
            // Starts false, so a response that reaches neither onSucceed's success branch nor
            // onFailed still counts as a failure.
            boolean succeed = false;

            @Override
            public void onSucceed(HttpResponseResult result, Object entity) {
                // Only a non-empty String entity counts as success; any other entity type leads
                // onFinish to the main page.
                if (entity instanceof String) {
                    String token = (String) entity;
                    if (!TextUtils.isEmpty(token)) {
                        MuselyHelper.setToken(token);
                        // The guest token is both handed to MuselyHelper and saved in
                        // TaPersistentPreferences. A UserModel with an empty login email is then
                        // stored as the current user info.
                        TaPersistentPreferences.getInstance(LaunchActivity.this.getContext()).setGuestToken(token);
                        UserModel userModel = new UserModel();
                        userModel.setLoginEmail("");
                        TrusperUtils.setUserInfo(LaunchActivity.this.getContext(), userModel);
                        MPUserService.getInstance().authenticateTeaShop(null);
                        succeed = true;
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object entity) {
                succeed = false;
            }

            @Override
            public void onFinish(HttpResponseResult result, Object entity) {
                // On success the route goes through handleIntent, which also bumps the open
                // counter. On failure the main page opens directly, and the launch URI and action
                // are not used.
                if (succeed) {
                    handleIntent();
                } else {
                    startActivity(IntentManager.MainPage.generateMainIntent(getActivity()));
                    finish();
                }
            }
        });
    }

    /**
     * Removes the BranchMetrics entry saved by onStart's no-token path, then opens the
     * notifications page with request code 2.
     */
    private void redirectToMessageActivity() {
        Log.i("BranchConfigTest", "redirectToMessageActivity");
        SharedPreferences spref = getSharedPreferences("DeepLinkData", Context.MODE_PRIVATE);
        if (spref != null) {
            SharedPreferences.Editor editor = spref.edit();
            editor.remove("BranchMetrics");
            editor.commit();
        }
        startActivityForResult(IntentManager.Page.getNotificationsPage(getActivity(), 0, null), 2);
    }

    /**
     * Detects a first launch and tags the user's acquisition source. A non-empty token sets
     * OpenedBefore before the check, so a launch that already has a session is never counted as
     * first. Otherwise the first call sets Amplitude properties, logs FIRST_LAUNCH and stores the
     * flag so later calls skip the block.
     */
    private void setUserPropertiesForAnalytics(String token, JSONObject referringParams, BranchError error) {
        try {
            // Initialize SharedPreferences
            SharedPreferences appUtilityData = getSharedPreferences("AppUtilityData", Context.MODE_PRIVATE);
            if (!TextUtils.isEmpty(token) && appUtilityData != null) {
                SharedPreferences.Editor editor = appUtilityData.edit();
                editor.putBoolean("OpenedBefore", true);
                editor.commit();
            }
            // create bool - > has opened app before
            boolean isOpenedAppBefore = appUtilityData.getBoolean("OpenedBefore", false);
            if (!isOpenedAppBefore) {
                if (error == null) {
                    // Empty referral data ("{}") sets no user properties, but FIRST_LAUNCH is
                    // still logged and the flag stored below.
                    if (referringParams != null && !referringParams.toString().isEmpty() && !referringParams.toString().equalsIgnoreCase("{}")) {
                        JSONObject userProperties = new JSONObject();
                        // isNull is true for a missing key as well as a JSON null, so either case
                        // records "Unknown".
                        if (!referringParams.isNull("~campaign")) {
                            userProperties.put("Source Campaign", referringParams.get("~campaign"));
                        } else {
                            userProperties.put("Source Campaign", "Unknown");
                        }
                        if (!referringParams.isNull("~channel")) {
                            userProperties.put("Source Channel", referringParams.get("~channel"));
                        } else {
                            userProperties.put("Source Channel", "Unknown");
                        }
                        Amplitude.getInstance().setUserProperties(userProperties);
                    }
                } else {
                    // A Branch error still records the launch, with both source properties set to
                    // "Unknown".
                    JSONObject userProperties = new JSONObject();
                    userProperties.put("Source Campaign", "Unknown");
                    userProperties.put("Source Channel", "Unknown");
                    Amplitude.getInstance().setUserProperties(userProperties);
                }
                // Log first launch
                GlobalAnalytics.getInstance().log("FIRST_LAUNCH");
                if (appUtilityData != null) {
                    // do once
                    SharedPreferences.Editor editor = appUtilityData.edit();
                    editor.putBoolean("OpenedBefore", true);
                    editor.commit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every start of the activity, not only on creation, so the Facebook and Branch
     * session setup repeats each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart() called.");
        // Facebook SDK
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(this);

        // A Facebook App Links target_url takes precedence over the intent's data URI as the deep
        // link handed to DeepLinkHelper.
        Bundle appLinkData = AppLinks.getAppLinkData(getIntent());
        Uri facebookDeeplink = null;
        if (appLinkData != null) {
            String targetUrl = appLinkData.getString("target_url");
            if (targetUrl != null) {
                facebookDeeplink = Uri.parse(targetUrl);
            }
        }

        // Branch.io
        final Uri deeplink = facebookDeeplink != null ? facebookDeeplink :
                (getIntent() == null ? null : getIntent().getData());
        // Passed to DeepLinkHelper so that a handled deep link closes this launch screen.
        final Runnable onStartDeepLinkSuccessCallBack = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "onStartDeepLinkSuccessCallBack() called.");
                finish();
            }
        };
        Branch branch = Branch.getInstance(getApplicationContext());
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                LogUtils.d(TAG, "Branch onInitFinished() called.");
                try {
                    // Read when Branch calls back, which can be after the guest login has stored a
                    // token.
                    String currentToken = SystemApi.TOKEN_STR;
                    // Called before the error check so that failed Branch sessions still go
                    // through first-launch tracking.
                    setUserPropertiesForAnalytics(currentToken, referringParams, error);
                    if (error == null) {
                        Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
                        if (referringParams != null && !referringParams.toString().isEmpty() && !referringParams.toString().equalsIgnoreCase("{}")) {
                            if (TextUtils.isEmpty(currentToken)) {
                                if (!referringParams.isNull("referral_code")) {
                                    String refURLString = (deeplink != null) ? deeplink.toString() : null;
                                    try {
                                        String referralCode = referringParams.getString("referral_code");
                                        if (!TextUtils.isEmpty(referralCode) && !TextUtils.isEmpty(refURLString)) {
                                            String stringToAppend = "referral_code" + "=" + referralCode;
                                            if (!refURLString.contains("?")) {
                                                refURLString = refURLString + "?" + stringToAppend;
                                            } else {
                                                refURLString = refURLString + "&" + stringToAppend;
                                            }
                                        }
                                        // When there is no deep link to append to, refURLString is
                                        // empty and the original deeplink, possibly null, is
                                        // passed on unchanged.
                                        Uri refUri = (!TextUtils.isEmpty(refURLString)) ? Uri.parse(refURLString) : deeplink;
                                        DeepLinkHelper.getInstance().processNativeDeepLink(LaunchActivity.this, refUri, onStartDeepLinkSuccessCallBack);
                                        return;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // With no referral code, the link is kept in DeepLinkHelper and
                                // the raw Branch params are saved under BranchMetrics in
                                // DeepLinkData, where redirectToMessageActivity later removes
                                // them.
                                DeepLinkHelper.getInstance().setStoredDeeplink(deeplink);
                                SharedPreferences spref = getSharedPreferences("DeepLinkData", Context.MODE_PRIVATE);
                                if (spref != null) {
                                    SharedPreferences.Editor editor = spref.edit();
                                    editor.putString("BranchMetrics", referringParams.toString());
                                    editor.commit();
                                }
                            } else {
                                // With a token, a link whose c parameter equals "group_invite"
                                // (any case) counts as a group invite.
                                boolean isGroupInvite = false;
                                if (referringParams.isNull("c")) {
                                    isGroupInvite = false;
                                } else {
                                    String linkCategory = referringParams.getString("c");
                                    isGroupInvite = linkCategory.equalsIgnoreCase("group_invite");
                                }
                                if (isGroupInvite) {
                                    // First of the two group-invite signals, fired after 1.1 s.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (shouldRedirectToMessage) {
                                                redirectToMessageActivity();
                                            } else {
                                                shouldRedirectToMessage = true;
                                            }
                                        }
                                    }, 1100);
                                }
                                // Copied into an effectively final local so the anonymous Handler
                                // below can capture it.
                                boolean finalIsGroupInvite = isGroupInvite;
                                ManageFeaturesService manageService = new ManageFeaturesService(new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        // Second group-invite signal: only a successful tracking
                                        // report counts. If the report fails, the latch is set at
                                        // most once and the notifications page is never opened.
                                        if (msg.what == ServiceRequest.MSG_SUCCESS && finalIsGroupInvite) {
                                            if (shouldRedirectToMessage) {
                                                redirectToMessageActivity();
                                            } else {
                                                shouldRedirectToMessage = true;
                                            }
                                        }
                                    }
                                });
                                // The payload has the form {"dl":{"td":"<referring params as
                                // JSON>","dltt":"bm"}}.
                                JSONObject dataObject = new JSONObject();
                                JSONObject dto = new JSONObject();
                                dto.put("td", referringParams.toString());
                                dto.put("dltt", "bm");
                                dataObject.put("dl", dto);
                                manageService.reportTrackingData(dataObject.toString());

                                // OPEN_DEEP_LINK is logged only when Branch marks the session as
                                // coming from a clicked link, with the params converted to a Map
                                // through Gson.
                                boolean clickedBranchLink = !referringParams.isNull("+clicked_branch_link") && referringParams.getBoolean("+clicked_branch_link");
                                if (clickedBranchLink) {
                                    Type type = new TypeToken<Map<String, Object>>() {
                                    }.getType();
                                    Map<String, Object> params = new Gson().fromJson(referringParams.toString(), type);
                                    GlobalAnalytics.getInstance().log("OPEN_DEEP_LINK", params);
                                }
                                // Every non-empty Branch result with a token ends here, group
                                // invite or not.
                                DeepLinkHelper.getInstance().handleDeepLinkFromBranch(referringParams, LaunchActivity.this, deeplink, onStartDeepLinkSuccessCallBack);
                            }
                        } else {
                            // Empty referral data: with a token the raw deep link is processed at
                            // once; without one it is only stored.
                            if (!TextUtils.isEmpty(currentToken)) {
                                DeepLinkHelper.getInstance().processNativeDeepLink(LaunchActivity.this, deeplink, onStartDeepLinkSuccessCallBack);
                            } else {
                                DeepLinkHelper.getInstance().setStoredDeeplink(deeplink);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this.getIntent().getData(), LaunchActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop() called.");
    }

    protected Context getContext() {
        return LaunchActivity.this;
    }

    @Override
    protected void onDestroy() {
        isExit = true;
        // Cancels the pending handleIntent so it cannot run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);

        LogUtils.d(TAG, "onDestroy() called.");
        super.onDestroy();
    }

    @Override
    public void finish() {
        LogUtils.d(TAG, "finish() called.");
        super.finish();
    }
}
