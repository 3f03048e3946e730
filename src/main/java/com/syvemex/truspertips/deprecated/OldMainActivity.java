/*
 * Runs the five-tab main screen: home tips, shop, social, search and profile, on a
 * FragmentTabHost. It keeps the tab bar's red dots, the guide overlay and the floating coin view
 * in step with server replies. initViewEvent builds the tabs (initView), starts the startup
 * requests (initData) and attaches the tab listeners (setEvent), in that order. onResume registers
 * global receivers and refetches badge counts, coin totals and order stats; these feed
 * meTabRedDotFlag and the dot views that addTab captures, and onPause unregisters the same
 * receivers. Tab taps go through per-tab click listeners, which count double taps through a shared
 * Handler, and through tabChangeListener, which refreshes data on each switch.
 */
package com.syvemex.truspertips.deprecated;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.RewardPopupActivity;
import com.syvemex.truspertips.activity.UpdateVersionActivity;
import com.syvemex.truspertips.activity.profile.NewNotificationActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.BadgeCountData;
import com.syvemex.truspertips.api.netbean.base.InitializationData;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.ChannelService;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.business.ViewMyProfileService;
import com.syvemex.truspertips.business.base.InitializationService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.tip.TipTopsService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.fragment.ChatFragment;
import com.syvemex.truspertips.fragment.MarketPlaceProfileFragment;
import com.syvemex.truspertips.fragment.MusesFragment;
import com.syvemex.truspertips.fragment.NewShopFragment;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.receiver.UploadProgressReceiver;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaInitializationDataSharedPreferences;
import com.syvemex.truspertips.storage.TaSocialTabRedDotSharedPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.AppboyAnalytics;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.constants.TabBarItemType;
import com.syvemex.truspertips.widget.FragmentTabHost;
import com.syvemex.truspertips.widget.custom.FloatSeedView;
import com.syvemex.truspertips.widget.custom.PublishTipProgressView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.MyMainDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the tabbed main screen; it answers BasicActivity's getActivity and getContext
 * hooks with itself.
 */
@Deprecated
public class OldMainActivity extends BasicActivity {

    /**
     * Set in initViewEvent; finish calls closeReciver on it, so finish relies on initViewEvent
     * having run first.
     */
    private ChajiApplication application;

    /**
     * Assigned only in setTabs. onPause, onKeyDown, the receivers and the tab listeners all
     * dereference it, so they assume initView has already run.
     */
    public FragmentTabHost mTabHost;

    /**
     * The "first_click_tab" preferences opened in setEvent; the tab click listeners read and write
     * guide flags such as isShopClicked and isDoubleClicked here.
     */
    private SharedPreferences preferences;
    SharedPreferences prefs;

    private TabWidget tabwidget;

    /**
     * Receivers created anew on every onResume and unregistered in onPause, so each resume
     * registers fresh instances.
     */
    private AddTipReciver receiver;
    private UpdateMPUIReceiver updateMPUIReceiver;
    private OutOfStockReceiver outOfStockReceiver;

    /**
     * Combined state of the Me tab dot, written through TrusperUtils.setNumberFlag: slot 0 for
     * unread messages or delayed news, slot 1 for newer buyer order stats, slot 2 for the
     * subscription preference. showMeTabRedDot shows the dot whenever the value is above zero.
     */
    public int meTabRedDotFlag = 0;

    /**
     * Views found in the Me tab indicator by addTab; they stay null until setTabs has added the
     * PROFILE tab.
     */
    public TextView profileBig;
    public ImageView profileSmall;

    /**
     * Red-dot views of the home and social indicators, captured by addTab from each indicator's
     * own tab_reddot view.
     */
    private ImageView tabSmall;
    private ImageView helpoutSmall;

    public ImageView guideImage;

    private ScrollView guideScroller;
    /**
     * While true, the click listeners of tabs 1 to 4 return at once without switching; initData
     * and dismissShadow set it back to false.
     */
    public boolean showEducation;

    private InputMethodManager inputMethodManager;
    /**
     * Tab tags given to addTab. Fragments are looked up by these tags and tabChangeListener
     * compares tabId against them, so a tag names both the tab and its fragment; note SOCIAL is
     * capitalised.
     */
    private String TIPS = "tips";
    private String SHOP = "shop";
    private String SEARCH = "search";
    private String SOCIAL = "Social";
    private String PROFILE = "profile";

    /**
     * Set by onNewIntent when the intent carries seeMore, just before switching to the shop tab.
     */
    public boolean shopProductTab;
    private View shadowView;

    /**
     * Set to true when an update_tip_guide broadcast reaches UpdateMPUIReceiver.
     */
    private boolean isTipFeed = false;

    /**
     * Last BadgeCountData taken from a badge reply; tabChangeListener reads its social unread
     * count when deciding to hide the social dot.
     */
    private BadgeCountData badgeCountData;

    /**
     * Filled from the InitializationService once getInit's request succeeds.
     */
    private InitializationData initializationData;

    /**
     * Embedded in the window by initView; tabChangeListener shows it only on the tips and shop
     * tabs, and checkSeedsChange uses it to announce gained coins.
     */
    public FloatSeedView floatSeedView;

    /**
     * Keys and request code used by the registration helpers below: PROPERTY_REG_ID and
     * PROPERTY_APP_VERSION name entries in the "gcm" preferences, and
     * PLAY_SERVICES_RESOLUTION_REQUEST is the request code for the Play Services error dialog.
     */
    String EXTRA_MESSAGE = "message";
    String PROPERTY_REG_ID = "registration_id";
    String PROPERTY_APP_VERSION = "appVersion";
    int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    String regid;
    String TAG = "test";
    AtomicInteger msgId = new AtomicInteger();
    Context context;
    /**
     * Set when the screen opens from ShareTipToGroupPopupWindow or returns from a group search;
     * while true, switching to the search tab calls autoSearch on MarketPlaceSearchFragment.
     */
    public boolean tabToGroup;

    /**
     * Search text taken from the INTENT_SEARCH_KEYWORD extra of a group-search result in
     * onActivityResult.
     */
    public String keyword;

    MyMainDialog mainDialog;

    /**
     * Decides the "From" value logged on the search tab (Menu when true, Search Tab otherwise);
     * any switch to another tab clears it, and Back on the shop tab with it set returns to tips
     * and clears it.
     */
    public boolean fromSearch;

    /**
     * Decided in onCreate; while true, tabChangeListener refuses to leave the tips tab and shows
     * the update screen instead.
     */
    public boolean needShowUpdateVersionDialog;

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Requests badge counts and passes a successful reply to onBadgeDataReturn through a Handler
     * on the calling thread's looper. onResume passes false and tab switches pass true, so reward
     * screens open only after a tab change.
     */
    public void getBadgeData(final boolean showRewardPopup) {
        ViewMyProfileService.getInstance().getMyBadgeCount(
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        onBadgeDataReturn(result, data, showRewardPopup);
                    }
                });
    }

    /**
     * Keeps the reply in badgeCountData and raises dialogs and reward screens from it; a null or
     * non-BadgeCountData reply skips all of that but still reaches the broadcast at the end.
     */
    private void onBadgeDataReturn(HttpResponseResult result, Object data,
                                   final boolean showRewardPopup) {
        if (data != null && data instanceof BadgeCountData) {
            badgeCountData = (BadgeCountData) data;

            if (badgeCountData != null) {
                if (badgeCountData.getInterestFriends() != null) {
                    badgeCountData.getInterestFriends().size();
                }

                // The reward and alert checks are independent, so a reply carrying both messages
                // opens two CommonAlertDialogs in turn.
                if (badgeCountData.getRewardAvailable() == 1
                        && !TextUtils.isEmpty(badgeCountData.getRewardMessage())) {
                    showPopDialog(badgeCountData.getRewardMessage());
                }

                if (!TextUtils.isEmpty(badgeCountData.getAlertMessage())) {
                    showPopDialog(badgeCountData.getAlertMessage());
                }

                // Each reward screen needs both its count and its points above zero; when both
                // pairs qualify, RewardPopupActivity is started twice, first with TYPE 2 and then
                // with TYPE 1.
                if (showRewardPopup) {
                    if (badgeCountData.getRecentWellLikedTipsNumber() > 0
                            && badgeCountData.getRecentWellLikedTipsPoints() > 0) {
                        startActivity(new Intent(getContext(), RewardPopupActivity.class)
                                .putExtra(Constants.INTENT_DATA, badgeCountData)
                                .putExtra(Constants.TYPE, 2));
                    }

                    if (badgeCountData.getRecentJoinedNumber() > 0
                            && badgeCountData.getRecentJoinedPoints() > 0) {
                        startActivity(new Intent(getContext(), RewardPopupActivity.class)
                                .putExtra(Constants.INTENT_DATA, badgeCountData)
                                .putExtra(Constants.TYPE, 1));
                    }
                }
            }
        }

        // Sent after every badge reply, with or without usable data; getInit sends the same action
        // once its init data arrives.
        Intent intent = new Intent();
        intent.setAction("LoadAdsInTipsFeedExplore");
        sendBroadcast(intent);
    }

    /**
     * Registered with LocalBroadcastManager from onCreate until onDestroy. SHOW works out each
     * tab's dot from the optional BadgeCountData extra and stored timestamps; DISMISS hides the
     * social dot, and clears slot 0 of the Me dot, when the matching TabBarItemType extras are
     * true.
     */
    private BroadcastReceiver redDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "SHOW_TAB_BAR_RED_DOT": {
                        boolean showSocialRedDot = intent.getBooleanExtra(
                                String.valueOf(TabBarItemType.SOCIAL), false);
                        BadgeCountData badgeCountData = (BadgeCountData) intent
                                .getSerializableExtra("BadgeCountData");
                        TaSocialTabRedDotSharedPreferences socialTabRedDotPrefs =
                                TaSocialTabRedDotSharedPreferences.getInstance(OldMainActivity.this);
                        TaInitializationDataSharedPreferences initializationDataSharedPreferences =
                                TaInitializationDataSharedPreferences.getInstance(OldMainActivity.this);
                        // Users with any check-in or challenge flag start without the social dot;
                        // the timestamp checks below can still turn it on for them.
                        boolean isNewUser = initializationDataSharedPreferences.getCheckInFlag() ||
                                initializationDataSharedPreferences.getDailyChallengeFlag() ||
                                initializationDataSharedPreferences.getWeeklyChallengeFlag();
                        boolean needSocialTabRedDot = !isNewUser
                                && !socialTabRedDotPrefs.clickedSocialTabToday();
                        boolean needMeTabRedDot;
                        boolean needHomeTabRedDot;
                        if (badgeCountData != null) {
                            int previousMessageCount = TaUserPreference.getInstance(
                                    getContext()).getLastUnReadMessageNumber();

                            // Only a count above the last stored unread number raises the dot:
                            // with 3 stored, a server count of 3 gives no dot and 4 gives one.
                            needMeTabRedDot =
                                    badgeCountData.getMessageUnread() > previousMessageCount;
                            // A positive social unread count forces the dot through
                            // showSocialRedDot, which skips the current-tab check further down.
                            if (badgeCountData.getSocialUnread() > 0) {
                                showSocialRedDot = true;
                            }

                            needHomeTabRedDot = badgeCountData.getLikeTips() > 0;

                            // Social tab red dot
                            long updateTimeOfMostRecentSocialFeedTipRequest =
                                    badgeCountData.getUpdateTimeOfMostRecentSocialFeedTipRequest();
                            long lastUpdateTimeofMostRecentSocialFeedTipRequest = 0;
                            try {
                                lastUpdateTimeofMostRecentSocialFeedTipRequest =
                                        socialTabRedDotPrefs
                                                .getLastUpdateTimeOfMostRecentSocialFeedTipRequest();
                            } catch (Exception e) {
                            }
                            // With no stored time (zero or less, or a read that throws) the server
                            // time is saved as a baseline and no dot is raised. Afterwards only a
                            // strictly newer time is saved and raises the dot: stored 1000 and
                            // server 1500 raises it and saves 1500; a second 1500 does nothing.
                            if (lastUpdateTimeofMostRecentSocialFeedTipRequest <= 0) {
                                socialTabRedDotPrefs
                                        .putLastUpdateTimeOfMostRecentSocialFeedTipRequest(
                                                updateTimeOfMostRecentSocialFeedTipRequest);
                            } else {
                                if (updateTimeOfMostRecentSocialFeedTipRequest
                                        > lastUpdateTimeofMostRecentSocialFeedTipRequest) {
                                    socialTabRedDotPrefs
                                            .putLastUpdateTimeOfMostRecentSocialFeedTipRequest(
                                                    updateTimeOfMostRecentSocialFeedTipRequest);
                                    needSocialTabRedDot = true;
                                }
                            }

                            // Same baseline-then-newer rule as the social feed, kept under its own
                            // preference so that either feed alone can raise the social dot.
                            long updateTimeOfMostRecentGroupTipRequest =
                                    badgeCountData.getUpdateTimeOfMostRecentGroupTipRequest();
                            long lastUpdateTimeofMostRecentGroupTipRequest = 0;
                            try {
                                lastUpdateTimeofMostRecentGroupTipRequest = socialTabRedDotPrefs
                                        .getLastUpdateTimeOfMostRecentGroupTipRequest();
                            } catch (Exception e) {
                            }
                            if (lastUpdateTimeofMostRecentGroupTipRequest <= 0) {
                                socialTabRedDotPrefs.putLastUpdateTimeOfMostRecentGroupTipRequest(
                                        updateTimeOfMostRecentGroupTipRequest);
                            } else {
                                if (updateTimeOfMostRecentGroupTipRequest
                                        > lastUpdateTimeofMostRecentGroupTipRequest) {
                                    socialTabRedDotPrefs
                                            .putLastUpdateTimeOfMostRecentGroupTipRequest(
                                                    updateTimeOfMostRecentGroupTipRequest);
                                    needSocialTabRedDot = true;
                                }
                            }

                            // Me tab red dot: news unread, shown after a delay that shrinks with the unread count
                            if (!needMeTabRedDot && badgeCountData.getNewsUnRead() > 0) {
                                // Both settings come from app config; a value that fails to parse
                                // as a number leaves the defaults of 4 hours and 0.2 in place.
                                int maxHoursDelayForProfileNewsRedDot = 4;
                                try {
                                    maxHoursDelayForProfileNewsRedDot = Integer
                                            .parseInt(AppConfigDBManager.getManager()
                                                    .getAppConfigForKey(
                                                            "MaxHoursDelayForProfileNewsRedDot")
                                                    .getValue());
                                } catch (NumberFormatException e) {
                                }
                                double delayFactorForProfileNewsRedDot = 0.2;
                                try {
                                    delayFactorForProfileNewsRedDot = Double
                                            .parseDouble(AppConfigDBManager.getManager()
                                                    .getAppConfigForKey(
                                                            "DelayFactorForProfileNewsRedDot")
                                                    .getValue());
                                } catch (NumberFormatException e) {
                                }
                                // With the defaults, 5 unread news items give 4 - 0.2 * 5 = 3
                                // hours of delay, while 20 or more give zero or less, so the dot
                                // shows at once.
                                double delayHours = maxHoursDelayForProfileNewsRedDot
                                        - delayFactorForProfileNewsRedDot * badgeCountData
                                        .getNewsUnRead();

                                if (delayHours <= 0) {
                                    needMeTabRedDot = true;
                                } else {
                                    SharedPreferences prefs = TrusperUtils.getPrefs(getContext());
                                    // The due time is saved once and not recomputed by later
                                    // broadcasts, so a count that grows during the wait keeps the
                                    // first deadline. For example, 3 hours from a broadcast at
                                    // time T saves T + 10,800,000 ms. Reaching the deadline
                                    // removes the key, so the next unread news starts a fresh
                                    // delay.
                                    long delayTimestamp = prefs.getLong(
                                            "KEY_DELAY_FOR_PROFILE_NEWS_REDDOT", 0);
                                    if (delayTimestamp == 0) {
                                        delayTimestamp = System.currentTimeMillis()
                                                + (long) (delayHours * 3600 * 1000);
                                        prefs.edit().putLong(
                                                "KEY_DELAY_FOR_PROFILE_NEWS_REDDOT",
                                                delayTimestamp).commit();
                                    } else if (System.currentTimeMillis() >= delayTimestamp) {
                                        prefs.edit().remove("KEY_DELAY_FOR_PROFILE_NEWS_REDDOT").commit();
                                        needMeTabRedDot = true;
                                    }
                                }
                            }
                        } else {
                            // Without a BadgeCountData extra, the Me dot follows the PROFILE extra
                            // alone and the home dot is not requested.
                            if (intent.getBooleanExtra(String.valueOf(TabBarItemType.PROFILE),
                                    false)) {
                                needMeTabRedDot = true;
                            } else {
                                needMeTabRedDot = false;
                            }
                            needHomeTabRedDot = false;
                        }
                        // The home dot is only raised here, never cleared, and never while the
                        // tips tab is showing; tabChangeListener hides it on entering tips.
                        if (needHomeTabRedDot && !TIPS.equals(mTabHost.getCurrentTabTag())) {
                            setHomeTabRedDotVisible(true);
                        }
                        // && binds before ||, so showSocialRedDot raises the dot even while the
                        // social tab is current, whereas the computed need is dropped there.
                        if (needSocialTabRedDot && !SOCIAL.equals(mTabHost.getCurrentTabTag())
                                || showSocialRedDot) {
                            setSocialTabRedDotVisible(true);
                        } else {
                            // Show social tab red dot when there is unread message of private channel
                            ChannelService.getInstance().getAllUnreadChannelNums("",
                                    new BasicHttpResponseHandler(new Handler()) {
                                        @Override
                                        public void onSucceed(HttpResponseResult result,
                                                              Object data) {
                                            // The asynchronous count can only raise the dot; a
                                            // zero or failed reply leaves the dot as it already
                                            // is.
                                            if (data instanceof Integer && ((Integer) data) > 0) {
                                                setSocialTabRedDotVisible(true);
                                            }
                                        }
                                    });
                        }

                        // Slot 0 is rewritten from needMeTabRedDot on every SHOW, so a SHOW
                        // broadcast can also clear it; showMeTabRedDot then refreshes slot 2 and
                        // applies the combined value.
                        meTabRedDotFlag = TrusperUtils.setNumberFlag(meTabRedDotFlag,
                                0, needMeTabRedDot);
                        showMeTabRedDot();
                    }
                    break;
                    case "DISMISS_TAB_BAR_RED_DOT": {
                        if (intent.getBooleanExtra(String.valueOf(TabBarItemType.SOCIAL), false)) {
                            setSocialTabRedDotVisible(false);
                        }

                        if (intent.getBooleanExtra(String.valueOf(TabBarItemType.PROFILE), false)) {
                            // Clears only slot 0, so a dot kept up by order stats in slot 1 or the
                            // subscription slot stays visible.
                            meTabRedDotFlag = TrusperUtils.setNumberFlag(meTabRedDotFlag,
                                    0, false);
                            showMeTabRedDot();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Shows one progress bar per upload session, inside a layout laid over the activity's content
     * view; the layout is inflated on the first progress broadcast and reused after that.
     */
    private BroadcastReceiver uploadProgressReceiver = new UploadProgressReceiver() {

        @Override
        protected void onProgressChanged(String sessionId, int progress) {
            super.onProgressChanged(sessionId, progress);
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(
                    android.R.id.content);
            LinearLayout progressLayout = (LinearLayout) contentView
                    .findViewById(R.id.tip_publishing_layout);
            if (progressLayout == null) {
                progressLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_tip_publishing_progress, null);
                progressLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                contentView.addView(progressLayout);
            }

            // Values outside 0 to 100 return after the layout exists but before any bar is created
            // or updated.
            if (progress < 0 || progress > 100) {
                return;
            }

            PublishTipProgressView publishTipProgressView = null;
            boolean progressViewExists = false;
            for (int i = 0; i < progressLayout.getChildCount(); i++) {
                View childView = progressLayout.getChildAt(i);
                // Bars are matched through the tag set to sessionId; an empty or null sessionId
                // never matches, so each such broadcast appends a new bar.
                if (!TextUtils.isEmpty(sessionId) && sessionId.equals(childView.getTag())
                        && childView instanceof PublishTipProgressView) {
                    publishTipProgressView = (PublishTipProgressView) childView;
                    progressViewExists = true;
                    break;
                }
            }

            if (!progressViewExists) {
                publishTipProgressView = new PublishTipProgressView(getContext());
                publishTipProgressView.setTag(sessionId);
                progressLayout.addView(publishTipProgressView);
            }

            publishTipProgressView.setData(progress);
        }
    };

    /**
     * Creates and registers the three global receivers that onPause removes, then refreshes badges
     * (without reward screens), coins and order stats. It ends with updateSelectedTab, so a tab
     * index carried by the current intent is applied.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_REFRESH_TIPS);
        filter.addAction(Constants.ACTION_SAVE_TIPS);
        filter.addAction(Constants.AUTH_OUT);
        receiver = new AddTipReciver();
        updateMPUIReceiver = new UpdateMPUIReceiver();
        outOfStockReceiver = new OutOfStockReceiver();
        registerReceiver(receiver, filter);

        IntentFilter stockFilter = new IntentFilter();
        stockFilter.addAction("OUT_OF_STOCK");
        registerReceiver(outOfStockReceiver, stockFilter);

        IntentFilter mpuiFilter = new IntentFilter();
        mpuiFilter.addAction("updateMPUI");
        mpuiFilter.addAction("update_tip_guide");
        registerReceiver(updateMPUIReceiver, mpuiFilter);
        getBadgeData(false);

        getSeeds();

        // Order stats are fetched only while ExperimentAssignments.isMPEnabled is true.
        if (ExperimentAssignments.isMPEnabled()) {
            OrderService.getInstance().getMyOrderStats(null,
                    new BasicHttpResponseHandler(new Handler()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object data) {
                            if (data instanceof Long) {
                                long latestBuyerStatsTimeOnServer = (long) data;
                                long lastBuyerStatsTimestamp = TaUserPreference.getInstance(
                                        getContext()).getLastBuyerOrderTimesamp();
                                // The first reply only saves the server time as a baseline. Later
                                // replies set slot 1 when the server time is newer and clear it
                                // otherwise; the newer time is not saved here, so each resume
                                // compares against the same baseline.
                                if (lastBuyerStatsTimestamp == 0) {
                                    TaUserPreference
                                            .getInstance(getContext())
                                            .setLastBuyerOrderTimesamp(
                                                    latestBuyerStatsTimeOnServer);
                                } else {
                                    meTabRedDotFlag = TrusperUtils.setNumberFlag(meTabRedDotFlag,
                                            1,
                                            latestBuyerStatsTimeOnServer > lastBuyerStatsTimestamp);
                                    showMeTabRedDot();
                                }
                            }
                        }
                    });
        }
        updateSelectedTab();
    }

    /**
     * Hides the keyboard, then unregisters exactly the three receivers onResume registered; the
     * local receivers from onCreate stay registered until onDestroy.
     */
    @Override
    protected void onPause() {
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(mTabHost.getWindowToken(), 0);
        }
        super.onPause();
        unregisterReceiver(receiver);
        unregisterReceiver(updateMPUIReceiver);
        unregisterReceiver(outOfStockReceiver);
    }

    public void onCreate(Bundle savedInstanceState) {
        tempMessageDatas.clear();
        // The layout is set before super.onCreate; the lines below use mTabHost, which is assigned
        // only by setTabs.
        setContentView(R.layout.fragment_tabs);
        super.onCreate(savedInstanceState);

        DeepLinkHelper.getInstance().startActivitiesWithStoredDeepLink(this);

        // TrusperUtils.isShowDialog decides whether the MyMainDialog prompt opens; each time it
        // does, SERVE_REVIEW_PROMPT is logged.
        if (TrusperUtils.isShowDialog(getContext())) {
            mainDialog = new MyMainDialog(getActivity());
            mainDialog.show();
            GlobalAnalytics.getInstance().log("SERVE_REVIEW_PROMPT");
        }

        // Opening from the share-to-group popup jumps to the search tab with tabToGroup set, so
        // tabChangeListener runs autoSearch.
        if ("ShareTipToGroupPopupWindow".equals(getIntent()
                .getStringExtra("from"))) {
            tabToGroup = true;
            mTabHost.setCurrentTabByTag(SEARCH);
        }

        // A MuseFunctionsRestriced config of "1" or "true" shows the update screen only once
        // 86,400,000 ms (one day) have passed since the stored KEY_UPDATE_VERSION_LATER_TIMETAMP.
        // That timestamp reads 0 when absent, so the check passes. Only when it passes does
        // needShowUpdateVersionDialog block the other tabs.
        long lastUpdateVersionLaterTime = TrusperUtils.getPrefs(getContext()).getLong(
                "KEY_UPDATE_VERSION_LATER_TIMETAMP", 0);
        String value = new AppConfigDBManager(getContext()).getAppConfigForKey(
                "MuseFunctionsRestriced").getValue();
        needShowUpdateVersionDialog = false;
        if ("1".equals(value) || "true".equals(value)) {
            if (System.currentTimeMillis() >= lastUpdateVersionLaterTime + 1 * 24 * 3600 * 1000) {
                needShowUpdateVersionDialog = true;
                showUpdateVersionDialog(getString(R.string.the_wait_is_over));
            }
        }

        // Local receivers are registered here and removed in onDestroy, so they also hear
        // broadcasts while the activity is paused.
        IntentFilter redDotFilter = new IntentFilter();
        redDotFilter.addAction("SHOW_TAB_BAR_RED_DOT");
        redDotFilter.addAction("DISMISS_TAB_BAR_RED_DOT");
        LocalBroadcastManager.getInstance(this).registerReceiver(redDotReceiver, redDotFilter);

        LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver,
                new IntentFilter("UPLOAD_TIP_PROGRESS"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(redDotReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadProgressReceiver);
        super.onDestroy();
    }

    /**
     * Does nothing until addTab has found the social dot view.
     */
    private void setSocialTabRedDotVisible(boolean visible) {
        if (helpoutSmall != null) {
            if (visible) {
                helpoutSmall.setVisibility(View.VISIBLE);
            } else {
                helpoutSmall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until addTab has found the home dot view.
     */
    private void setHomeTabRedDotVisible(boolean visible) {
        if (tabSmall != null) {
            if (visible) {
                tabSmall.setVisibility(View.VISIBLE);
            } else {
                tabSmall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes slot 2 from the KEY_SHOW_SUBSCRIPTION_RED_DOT preference, then shows the Me dot
     * while any slot is set. Before addTab has found the dot view it returns early; slot 2 is then
     * not refreshed, but slots written by callers keep their values.
     */
    public void showMeTabRedDot() {
        if (profileSmall == null) {
            return;
        }

        boolean needProfileTabDotFlag = TaUserPreference.getInstance(getContext()).isEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT");
        meTabRedDotFlag = TrusperUtils.setNumberFlag(meTabRedDotFlag,
                2,
                needProfileTabDotFlag);

        if (meTabRedDotFlag > 0)
            profileSmall.setVisibility(View.VISIBLE);
        else
            profileSmall.setVisibility(View.GONE);
    }

    /**
     * The order matters: initView creates the tab host and dot views, initData sets
     * inputMethodManager and starts requests, and setEvent then attaches listeners to the existing
     * tab children.
     */
    protected void initViewEvent() {
        application = ChajiApplication.getInstance();

        initView();
        initData();
        setEvent();
    }

    // 初始化控件
    @Override
    protected void initView() {

        // setTabs runs first so that the tab host, tab widget and dot views exist before the
        // lookups and listeners below.
        setTabs();
        tabwidget = (TabWidget) findViewById(android.R.id.tabs);
        shadowView = findViewById(R.id.shadow);
        guideImage = (ImageView) findViewById(R.id.guide_img);

        // The guide image spans the screen width with a height of width / 0.56; a 1080 px wide
        // screen gives (int)(1080 / 0.56) = 1928 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                dm.widthPixels, (int) (dm.widthPixels / 0.56));
        guideImage.setLayoutParams(imageParams);
        guideScroller = (ScrollView) findViewById(R.id.guide_img_scroll);
        // Consuming every touch stops the user from scrolling the guide by hand; only
        // scrollToBottom moves it.
        guideScroller.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        guideImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                guideScroller.setVisibility(View.GONE);
            }
        });
        floatSeedView = FloatSeedView.embedInWindow(getActivity(), null, null);
    }

    /**
     * Posting to the scroller's queue lets the scroll run after pending layout; the runnable then
     * shows the guide image and hides the scroller.
     */
    private void scrollToBottom() {
        guideScroller.post(new Runnable() {
            public void run() {
                guideScroller.fullScroll(ScrollView.FOCUS_DOWN);
                guideImage.setVisibility(View.VISIBLE);
                guideScroller.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The order of addTab calls fixes the indexes used by onKeyDown, setEvent's getChildAt calls,
     * OutOfStockReceiver and updateSelectedTab: 0 tips, 1 shop, 2 social, 3 search, 4 profile.
     */
    @SuppressLint("ResourceType")
    private void setTabs() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(),
                android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(android.R.color.white);
        addTab(TIPS, R.drawable.selector_tips, "Home", TipsTabFragment.class);
        addTab(SHOP, R.drawable.selector_shop, "Shop", NewShopFragment.class);
        addTab(SOCIAL, R.drawable.selector_helpout, "Social",
                SocialFragment.class);
        addTab(SEARCH, R.drawable.selector_search, "Search",
                MarketPlaceSearchFragment.class);
        addTab(PROFILE, R.drawable.selector_profile, "Me",
                MarketPlaceProfileFragment.class);
    }

    @SuppressLint("ResourceType")
    private void addTab(String tag, int rid, String title, Class<?> clazz) {
        TabHost.TabSpec ts = mTabHost.newTabSpec(tag);
        View view = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        ImageView indicatorView = (ImageView) view.findViewById(R.id.icon);
        TextView t = (TextView) view.findViewById(R.id.text);
        t.setText(title);

        if (tag.equals(PROFILE)) {
            profileBig = (TextView) view.findViewById(R.id.tab_badga);
            profileSmall = (ImageView) view.findViewById(R.id.tab_reddot);
        }

        if (tag.equals(SOCIAL)) {
            helpoutSmall = (ImageView) view.findViewById(R.id.tab_reddot);
        }

        if (tag.equals(TIPS)) {
            tabSmall = (ImageView) view.findViewById(R.id.tab_reddot);
        }

        indicatorView.setImageResource(rid);
        ts.setIndicator(view);
        mTabHost.addTab(ts, clazz, null);
    }

    // 初始化数据
    @Override
    protected void initData() {
        // Requests the cart with null arguments, so no reply is handled on this screen.
        CartService.getInstance().getCart(null, null);
        TrusperUtils.getPrefs(getActivity());

        // Clearing showEducation here lets the first tab taps act.
        showEducation = false;

        // onPause and tabChangeListener use this manager, so both depend on initData having run.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The default time zone ID is URL-encoded for requests; for example "America/New_York"
        // becomes "America%2FNew_York". getInit sends this value as ltz, which is why it is set
        // before getInit.
        Constants.LOCALE = URLEncoder.encode(TimeZone.getDefault().getID());
        UserModel user = TrusperUtils.getUserInfo(getContext());
        // The stored user's new flag is cleared once, on the first main-screen start after it was
        // set.
        if (user.isNew()) {
            user.setNew(false);
            TrusperUtils.setUserInfo(getContext(), user);
        }

        saveDefault();
        getInit();

        // Copies the shop's id, name, brand flag and owner id into the stored UserModel and sends
        // them as analytics user properties. Name and id are skipped when empty, and errors are
        // ignored.
        ShopService.getInstance().getMyShop(new HttpResponseHandler() {

            @Override
            public void onSuccess(HttpResponseResult result, Object object) {
                if (object instanceof Shop) {
                    Shop shop = (Shop) object;

                    if (getContext() == null || shop == null) {
                        return;
                    }

                    UserModel user = TrusperUtils.getUserInfo(getContext());
                    user.setShopId(shop.getId());
                    user.setShopName(shop.getName());
                    user.setBrand(shop.isBrand());
                    user.setOwnerId(shop.getOwnerId());
                    TrusperUtils.setUserInfo(getContext(), user);

                    if (!TextUtils.isEmpty(shop.getName())) {
                        GlobalAnalytics.getInstance().setUserProperties(
                                "STORE_NAME", shop.getName());
                    }

                    if (!TextUtils.isEmpty(shop.getId())) {
                        GlobalAnalytics.getInstance().setUserProperties(
                                "STORE_ID", shop.getId());
                    }

                    GlobalAnalytics.getInstance().setUserProperties("IS_BRAND",
                            shop.isBrand());
                    GlobalAnalytics.getInstance().setUserProperties("IS_PROMOTER",
                            shop.isPromoter());
                    GlobalAnalytics.getInstance().setUserProperties("IS_STORE_VISIBLE",
                            shop.isVisible());
                }
            }

            @Override
            public void onError(HttpResponseResult result, Object errorData) {

            }
        });

        getShareUrl();

        // An empty config value falls back to the string resource default.
        String userVoiceConfigSite = AppConfigDBManager.getManager()
                .getAppConfigForKey("UserVoiceConfigSite")
                .getValue();
        if (TextUtils.isEmpty(userVoiceConfigSite)) {
            userVoiceConfigSite = getResources().getString(
                    R.string.appconfig_defaultvalue_user_voice_config_site);
        }

        processDeepLinkData();

        AppboyAnalytics.getInstance().log("LAUNCHED_FOR_LOGGED_IN_USER");
    }

    private void getSeeds() {
        // Passes the shared handler field, the same one that resets tap counters, and acts only
        // while the activity is alive and floatSeedView exists.
        StatusService.getInstance().getMyStatus(new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (floatSeedView != null) {
                        if (data instanceof RewardStatusData) {
                            RewardStatusData rewardStatusData = (RewardStatusData) data;
                            long rewardPoint = rewardStatusData.getRewardPointsNum();
                            checkSeedsChange(rewardPoint);
                        }
                    }
                }
            }
        });
    }

    /**
     * Compares the server coin total with the last stored one and announces the gain. For example,
     * stored 120 and server 150 shows "You got 30 coins for inspiring others!" with 30 as the
     * badge; a fall or no change shows nothing.
     */
    public void checkSeedsChange(long rewardPoint) {
        if (getContext() != null) {
            long lastSeeds = TaUserPreference.getInstance(getContext())
                    .getLastSeeds();

            long seedsChanged = rewardPoint - lastSeeds;
            if (lastSeeds >= 0 && seedsChanged > 0) {
                String text = String.format(
                        "You got %d coins for inspiring others!", seedsChanged);
                floatSeedView.showOnce(text, String.valueOf(seedsChanged));
            }

            // Only positive totals are stored, so a zero reply keeps the previous baseline.
            if (rewardPoint > 0) {
                TaUserPreference.getInstance(getContext()).setLastSeeds(
                        rewardPoint);
            }
        }
    }

    private void processDeepLinkData() {
        // Deep-link data is read from the "DeepLinkData" preferences and its key removed at once,
        // so each stored link is processed only once.
        SharedPreferences branchConfig = getSharedPreferences("DeepLinkData", Context.MODE_PRIVATE);
        String deepLinkData = "";
        if (branchConfig != null) {
            deepLinkData = branchConfig.getString("BranchMetrics", "");
            Log.i("BranchConfigTest", "deepLinkDataInMainActivity: " + deepLinkData);
            SharedPreferences.Editor editor = branchConfig.edit();
            editor.remove("BranchMetrics");
            editor.commit();
        }
        if (!TextUtils.isEmpty(deepLinkData)) {
            final String finalDeepLinkData = deepLinkData;
            final ManageFeaturesService manageFeaturesService = new ManageFeaturesService(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.i("BranchConfigTest", "ManageFeaturesService come back ");
                    // On a successful report, the stored data is parsed again; a "c" value equal
                    // to group_invite (any case) opens NewNotificationActivity at index 0 with
                    // request code 2.
                    if(msg.what == ServiceRequest.MSG_SUCCESS) {
                        try {
                            JSONObject jsonobject = new JSONObject(finalDeepLinkData);
                            if(!jsonobject.isNull("c") && jsonobject.getString("c").equalsIgnoreCase("group_invite")) {
                                Log.i("BranchConfigTest", "ManageFeaturesService RESPONSE_SUCCESS");
                                Intent intent = new Intent(getActivity(), NewNotificationActivity.class).putExtra(Constants.INTENT_INDEX, 0);
                                startActivityForResult(intent, 2);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            try {
                // The report body wraps the raw data as {"dl": {"td": <data>, "dltt": "bm"}}.
                JSONObject jsonobject = new JSONObject();
                JSONObject dljson = new JSONObject();
                dljson.put("td", deepLinkData);
                dljson.put("dltt", "bm");
                jsonobject.put("dl", dljson);
                manageFeaturesService.reportTrackingData(jsonobject.toString());
                if (!jsonobject.isNull("+clicked_branch_link") &&  jsonobject.getBoolean("+clicked_branch_link")) {
                    Type type = new TypeToken<Map<String, Object>>(){}.getType();
                    Map<String, Object> retMap = new Gson().fromJson(jsonobject.toString(), type);
                    GlobalAnalytics.getInstance().log("OPEN_DEEP_LINK", retMap);
                }
                // If the stored data is not valid JSON, this parse throws; the report has already
                // been sent, and the exception is only printed.
                DeepLinkHelper.getInstance().handleDeepLinkFromBranch(
                        new JSONObject(deepLinkData), this, getIntent(), null);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // Integer.MIN_VALUE as the missing-key default never equals getAppVersion's result, which
        // is a version code or 0, so a stored ID without a stored version counts as stale.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Opens this activity's private "gcm" preferences file, which getRegistrationId and
        // storeRegistrationId both use.
        return getSharedPreferences("gcm",
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // Returns 0 when the package lookup fails, which getRegistrationId then treats as a
            // different version.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId
     *            registration ID
     */
    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getGCMPreferences(getContext());
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        // Both values are written in one commit so that getRegistrationId's version check matches
        // the ID it stored.
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            // Any result other than SUCCESS returns false, whether or not a recovery dialog was
            // shown.
            return false;
        }
        return true;
    }

    private void showPopDialog(String rewardMessage) {
        // Shows the given text in a plain CommonAlertDialog; onBadgeDataReturn uses it for both
        // reward and alert messages.
        CommonAlertDialog dialog = new CommonAlertDialog(getContext());
        dialog.setContent(rewardMessage);
        dialog.show();
    }

    // Resets the double-tap counters of all tabs
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message resets all four counters whatever its what value, so a reset scheduled
            // by one tab also clears another tab's count.
            homeCount = 0;
            shopCount = 0;
            socialCount = 0;
            meCount = 0;
            return false;
        }
    });

    /**
     * Per-tab tap counts for the double tap on the current tab: 1 schedules the reset 1000 ms
     * later, 2 scrolls to the top, and further taps before the reset do nothing.
     */
    private int homeCount = 0;
    private int shopCount = 0;
    private int socialCount = 0;
    private int meCount = 0;

    /**
     * Runs on every tab switch: sets floatSeedView visibility, enforces the update block,
     * refreshes coins and badges, hides the keyboard, then does per-tab work such as analytics,
     * hiding the home dot and refreshing the social tab.
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            if (TIPS.equals(tabId) || SHOP.equals(tabId)) {
                floatSeedView.setVisibility(View.VISIBLE);
            } else {
                floatSeedView.setVisibility(View.GONE);
            }

            // When an update is required, leaving tips opens the update screen and switches back
            // to tab 0. That switch runs this listener again with TIPS, which then goes on to the
            // refreshes below.
            if (!TIPS.equals(tabId) && needShowUpdateVersionDialog) {
                showUpdateVersionDialog(getString(R.string.update_needed));
                mTabHost.setCurrentTab(0);
                return;
            }

            getSeeds();

            // Passing true lets the badge reply open reward screens, which onResume's call does
            // not.
            getBadgeData(true);

            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(mTabHost
                        .getWindowToken(), 0);
            }

            if (TIPS.equals(tabId)) {
                // Entering tips hides the home dot and, when the tips child is a
                // TipsSingleLaneFragment, asks it to reload shop data.
                tabSmall.setVisibility(View.GONE);
                FlurryAgent.logEvent("TipsTabClicked");
                if (getTipsFragment() instanceof TipsSingleLaneFragment) {
                    ((TipsSingleLaneFragment) getTipsFragment())
                            .getShopData();
                }
            }

            if (SEARCH.equals(tabId)) {
                FlurryAgent.logEvent("SearchTabClicked");
                Map<String, String> parameters = new HashMap<String, String>();
                if (fromSearch) {
                    parameters.put("From", "Menu");
                } else {
                    parameters.put("From", "Search Tab");
                }
                GlobalAnalytics.getInstance().log("CLICK_SEARCH_BUTTON",
                        parameters);

                // tabToGroup is not cleared here, so later switches to search also call autoSearch
                // while it stays true.
                if (tabToGroup) {
                    if (MarketPlaceSearchFragment.getInstance() != null) {
                        MarketPlaceSearchFragment.getInstance().autoSearch();
                    }
                }
            } else {
                fromSearch = false;
            }

            if (SOCIAL.equals(tabId)) {
                TaSocialTabRedDotSharedPreferences.getInstance(
                        OldMainActivity.this).updateSocialTabClickedTime();

                if (helpoutSmall != null
                        && helpoutSmall.getVisibility() == View.VISIBLE) {
                    Intent refreshIntent = new Intent(
                            "REFRESH_SOCIAL_TAB");
                    LocalBroadcastManager.getInstance(
                            ChajiApplication.getContext()).sendBroadcast(
                            refreshIntent);

                    if (badgeCountData == null
                            || badgeCountData.getSocialUnread() <= 0) {
                        helpoutSmall.setVisibility(View.GONE);
                    }
                }
            }

            if (PROFILE.equals(tabId)) {
                GlobalAnalytics.getInstance().log("VIEW_MY_PROFILE");
            }

            if (mTabHost.getCurrentTab() == 0
                    && !TIPS.equals(tabId)) {
                FlurryAgent.endTimedEvent("PublicTipsNewAndPopular");
            }
        }
    };

    // 添加点击事件
    @Override
    protected void setEvent() {
        // The detector created here is fed by dispatchTouchEvent; the "first_click_tab"
        // preferences opened below hold the one-time guide flags.
        gestureDetector = new GestureDetector(getActivity(), onGestureListener);
        mTabHost.setOnTabChangedListener(tabChangeListener);
        preferences = getSharedPreferences("first_click_tab", MODE_PRIVATE);

        mTabHost.getTabWidget().getChildAt(0)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Double tap on home: a tap at 0 ms makes homeCount 1 and schedules the
                        // reset at 1000 ms; a second tap at 400 ms makes it 2, scrolls the feed to
                        // the top and may show the guide.
                        if (mTabHost.getCurrentTab() == 0) {
                            homeCount++;
                            if (homeCount == 1) {
                                handler.sendEmptyMessageDelayed(17, 1000);
                            } else if (homeCount == 2) {
                                Fragment fragment = getTipsFragment();
                                if (fragment != null) {
                                    ((TipsSingleLaneFragment) fragment)
                                            .fragment.scrollToTop();
                                }

                                boolean isDoubleClicked = preferences
                                        .getBoolean("isDoubleClicked", false);
                                boolean isHomeClicked = preferences
                                        .getBoolean("isHomeClicked", false);
                                // The guide shows on a home double tap only once, and only while
                                // isHomeClicked is true and isDoubleClicked is false;
                                // isDoubleClicked is then saved as true.
                                if (!isDoubleClicked && isHomeClicked) {
                                    guideImage.setVisibility(View.INVISIBLE);
                                    guideScroller.setVisibility(View.GONE);
                                    scrollToBottom();
                                    Editor editor = preferences.edit();
                                    editor.putBoolean("isDoubleClicked", true);
                                    editor.commit();
                                }
                            }
                        } else {
                            // A tap from another tab resets homeCount, switches to tips and logs
                            // SEARCH_STORE with Type Tip.
                            homeCount = 0;
                            mTabHost.setCurrentTab(0);
                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("Type", "Tip");
                            GlobalAnalytics.getInstance().log("SEARCH_STORE",
                                    parameters);
                        }
                    }
                });

        mTabHost.getTabWidget()
                .getChildAt(1)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // While the education overlay is up, shop taps are ignored entirely.
                        if (showEducation) {
                            return;
                        }

                        if (mTabHost.getCurrentTab() == 1) {
                            shopCount++;
                            if (shopCount == 1) {
                                handler.sendEmptyMessageDelayed(17, 1000);
                            } else if (shopCount == 2) {
                                Fragment fragment = getShopFragment();
                                if (fragment instanceof NewShopFragment) {
                                    ((NewShopFragment) fragment).scrollToTop();
                                }
                            }
                        } else {
                            mTabHost.setCurrentTab(1);
                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("Type", "Shop");
                            GlobalAnalytics.getInstance().log("SEARCH_STORE",
                                    parameters);
                        }

                        // The first shop tap ever, from any tab, shows the guide and saves
                        // isShopClicked so it never shows again.
                        boolean isShopClicked = preferences.getBoolean(
                                "isShopClicked", false);
                        if (!isShopClicked) {
                            guideImage.setVisibility(View.INVISIBLE);
                            guideScroller.setVisibility(View.GONE);
                            scrollToBottom();
                            Editor editor = preferences.edit();
                            editor.putBoolean("isShopClicked", true);
                            editor.commit();
                        }
                    }
                });

        mTabHost.getTabWidget()
                .getChildAt(2)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (showEducation) {
                            return;
                        }

                        if (mTabHost.getCurrentTab() == 2) {
                            socialCount++;
                            if (socialCount == 1) {
                                handler.sendEmptyMessageDelayed(17, 1000);
                            } else if (socialCount == 2) {
                                Fragment fragment = getSocialFragment();
                                if (fragment != null) {
                                    ((MusesFragment) fragment).scrollToTop();
                                }
                            }
                        } else {
                            mTabHost.setCurrentTab(2);
                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("Type", "Social");
                            GlobalAnalytics.getInstance().log("SEARCH_STORE",
                                    parameters);
                        }

                        boolean isSocialClicked = preferences.getBoolean(
                                "isSocialClicked", false);
                        // The social guide shows once, and only while the shop tab is visible.
                        if (!isSocialClicked && isHasShopTab()) {
                            guideImage.setVisibility(View.INVISIBLE);
                            guideScroller.setVisibility(View.GONE);
                            scrollToBottom();
                            Editor editor = preferences.edit();
                            editor.putBoolean("isSocialClicked", true);
                            editor.commit();
                        }
                    }
                });

        mTabHost.getTabWidget()
                .getChildAt(3)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (showEducation) {
                            return;
                        }

                        // The search tab keeps no counter: any tap while it is current scrolls
                        // ChatFragment to the top when an instance exists.
                        if (mTabHost.getCurrentTab() == 3) {
                            if (ChatFragment.getInstance() != null) {
                                ChatFragment.getInstance().scorllTotop();
                            }
                        } else {
                            mTabHost.setCurrentTab(3);
                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("Type", "Search");
                            GlobalAnalytics.getInstance().log("SEARCH_STORE",
                                    parameters);
                        }
                    }
                });
        mTabHost.getTabWidget()
                .getChildAt(4)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (showEducation) {
                            return;
                        }

                        if (mTabHost.getCurrentTab() == 4) {
                            MarketPlaceProfileFragment.getInstance();
                            meCount++;
                            if (meCount == 1) {
                                handler.sendEmptyMessageDelayed(17, 1000);
                            } else if (meCount == 2) {
                                Fragment fragment = getMeFragment();
                                if (fragment != null) {
                                    ((MarketPlaceProfileFragment) fragment)
                                            .scrollToTop();
                                }
                            }
                        } else {
                            mTabHost.setCurrentTab(4);
                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("Type", "Profile");
                            GlobalAnalytics.getInstance().log("SEARCH_STORE",
                                    parameters);
                        }

                        boolean isMeClicked = preferences.getBoolean(
                                "isMeClicked", false);
                        // While isMeClicked is false and the shop tab is visible, every tap on the
                        // Me tab also scrolls the profile fragment to the top.
                        if (!isMeClicked && isHasShopTab()) {
                            if (getMeFragment() != null) {
                                ((MarketPlaceProfileFragment) getMeFragment())
                                        .scrollToTop();
                            }
                        }
                    }
                });
        // Applies a tab index from the launch intent once the listeners are attached.
        updateSelectedTab();
    }

    private void updateSelectedTab() {
        Intent intent = getIntent();
        // The "curret" extra is read and then removed, so each index is applied once even though
        // onResume calls this again; the default -1 leaves the tab unchanged.
        int current = intent.getIntExtra("curret", -1);
        intent.removeExtra("curret");
        if (current >= 0) {
            mTabHost.setCurrentTab(current);
        }
    }

    /**
     * Opens UpdateVersionActivity with the given title text; onCreate and tabChangeListener pass
     * different strings.
     */
    public void showUpdateVersionDialog(String text) {
        startActivity(new Intent(getActivity(),
                UpdateVersionActivity.class).putExtra(Constants.INTENT_TITLE_TEXT, text));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including updateSelectedTab on the next onResume,
        // see the new extras.
        setIntent(intent);
        if ("ShareTipToGroupPopupWindow".equals(getIntent()
                .getStringExtra("from"))) {
            tabToGroup = true;
            mTabHost.setCurrentTabByTag(SEARCH);
        } else {
            mTabHost.setCurrentTab(getIntent().getIntExtra("tab", -1));
        }

        // seeMore is checked last, so it overrides any tab chosen above and lands on the shop tab
        // with shopProductTab set.
        if (intent.getBooleanExtra("seeMore", false)) {
            shopProductTab = true;
            mTabHost.setCurrentTab(1);
        }
    }

    private GestureDetector gestureDetector;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled only for RESULT_OK; other result codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (SOCIAL.equals(mTabHost.getCurrentTabTag())) {
                        if (SocialFragment.getInstance() != null) {
                            // The social refresh is posted 500 ms later and runs only if the
                            // social tab was current when the result arrived.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    SocialFragment.getInstance().refresh();
                                }
                            }, 500);
                        }
                    }

                    break;
                // The keyword is saved and tabToGroup set before switching, so tabChangeListener's
                // search branch calls autoSearch.
                case Constants.INTENT_SEARCH_GROUP:
                    String keyword2 = data
                            .getStringExtra(Constants.INTENT_SEARCH_KEYWORD);
                    this.keyword = keyword2;
                    tabToGroup = true;
                    mTabHost.setCurrentTabByTag(SEARCH);
                    break;
                // Request codes 3050 and 3051 clear the Me tab's number badge and red dot
                // respectively.
                case 3050:
                    profileBig.setVisibility(View.GONE);
                    profileBig.setText("");
                    break;
                case 3051:
                    profileSmall.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Scroll and fling are treated alike: they hide the slide menu if it is shown, otherwise they
     * pass the motion to showTabTitle. Returning false leaves the gesture unconsumed.
     */
    GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (getSupportFragmentManager().findFragmentByTag(TIPS) == TipsFragmentNew
                    .getInstance()) {
                if (TipsFragmentNew.getInstance().isSlideShown) {
                    TipsFragmentNew.getInstance().hideSlideMenu(e1, e2);
                } else {
                    TipsFragmentNew.getInstance().showTabTitle(e1, e2);
                }
            }

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            if (getSupportFragmentManager().findFragmentByTag(TIPS) == TipsFragmentNew
                    .getInstance()) {
                if (TipsFragmentNew.getInstance().isSlideShown) {
                    TipsFragmentNew.getInstance().hideSlideMenu(e1, e2);
                } else {
                    TipsFragmentNew.getInstance().showTabTitle(e1, e2);
                }
            }
            return false;
        }

    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Gestures are fed to the detector only on tab 0, when the TIPS fragment is the current
        // TipsFragmentNew instance and the touch is outside its ignored views; every event still
        // goes to super.
        if (mTabHost.getCurrentTab() == 0
                && getSupportFragmentManager().findFragmentByTag(TIPS) == TipsFragmentNew
                .getInstance()
                && !TipsFragmentNew.getInstance().isInIgnoredView(ev)) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void turnOnMPUI() {
        // Showing child 1 of the tab widget is what isHasShopTab checks afterwards.
        if (mTabHost != null && mTabHost.getTabWidget() != null) {
            mTabHost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
        }

        if (getTipsFragment() instanceof TipsSingleLaneFragment) {
            ((TipsSingleLaneFragment) getTipsFragment()).turnMPUI(true);
        }

        if (MarketPlaceSearchFragment.getInstance() != null) {
            MarketPlaceSearchFragment.getInstance().turnOnMPUI();
        }

        if (MarketPlaceProfileFragment.getInstance() != null) {
            MarketPlaceProfileFragment.getInstance().turnMPUI(true);
        }
    }

    /**
     * A missing tab host or widget counts as having the shop tab; otherwise the visibility of
     * child 1, set by turnOnMPUI and turnOffMPUI, decides.
     */
    private boolean isHasShopTab() {
        if (mTabHost == null || mTabHost.getTabWidget() == null || mTabHost.getTabWidget().getChildAt(1).getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    private void turnOffMPUI() {
        // Hiding child 1 makes isHasShopTab return false, which suppresses the social and Me guide
        // steps in setEvent.
        if (mTabHost != null && mTabHost.getTabWidget() != null) {
            mTabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
        }

        if (getTipsFragment() instanceof TipsSingleLaneFragment) {
            ((TipsSingleLaneFragment) getTipsFragment()).turnMPUI(false);
        }

        if (MarketPlaceSearchFragment.getInstance() != null) {
            MarketPlaceSearchFragment.getInstance().turnOffMPUI();
        }

        if (MarketPlaceProfileFragment.getInstance() != null) {
            MarketPlaceProfileFragment.getInstance().turnMPUI(false);
        }
    }

    /**
     * Registered in onResume for refresh, save and sign-out actions; an AUTH_OUT broadcast
     * finishes the activity, which also calls closeReciver on the application.
     */
    class AddTipReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null) {
                if (Constants.AUTH_OUT.equals(intent.getAction())) {
                    finish();
                }

                if (intent.getAction().equals(
                        Constants.ACTION_REFRESH_TIPS)) {

                }

                if (intent.getAction().equals(Constants.ACTION_SAVE_TIPS)) {
                    MessageData message = (MessageData) intent
                            .getSerializableExtra("data");
                }

            }
        }

    }

    /**
     * updateMPUI switches the shop tab and related fragment states on or off according to
     * ExperimentAssignments.isMPEnabled; update_tip_guide shows the guide through scrollToBottom.
     */
    class UpdateMPUIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("updateMPUI".equals(intent.getAction())) {
                if (ExperimentAssignments.isMPEnabled()) {
                    turnOnMPUI();
                } else {
                    turnOffMPUI();
                }
            } else if ("update_tip_guide".equals(intent.getAction())) {
                guideImage.setVisibility(View.INVISIBLE);
                guideScroller.setVisibility(View.GONE);
                isTipFeed = true;
                scrollToBottom();
            }
        }

    }

    /**
     * Checks every cart item's stock against AppConfigHelper.getProductLowOnStockNum and raises
     * the out-of-stock popup on the current tab when a newly low item is found.
     */
    class OutOfStockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("OUT_OF_STOCK".equals(intent.getAction())) {
                Serializable data = intent
                        .getSerializableExtra("car");
                if (data instanceof CartObject) {
                    CartObject car = (CartObject) data;
                    if (car.getList() != null) {
                        boolean needShow = false;
                        List<CartData> list = car.getList();
                        SharedPreferences pref = getActivity()
                                .getSharedPreferences("OUT_OF_STOCK_DATA",
                                        Context.MODE_PRIVATE);
                        Editor editor = pref.edit();
                        int productLowOnStockNum = AppConfigHelper
                                .getProductLowOnStockNum();
                        for (CartData cartData : list) {
                            List<CartItem> cartItems = cartData.getCartItems();
                            for (CartItem item : cartItems) {
                                Product product = item.getProduct();
                                Sku sku = item.getSku();
                                // The SKU amount wins over the product amount; an item with
                                // neither counts as 0, which is at or below any non-negative
                                // threshold.
                                int amount = product != null ? product
                                        .getAmount() : 0;
                                amount = sku != null ? sku.getAmount() : amount;

                                if (amount <= productLowOnStockNum) {
                                    // Each product id is flagged in "OUT_OF_STOCK_DATA" the first
                                    // time it is low, so the popup shows only for items not
                                    // reported before; for example, threshold 5 with amount 3
                                    // flags the item once.
                                    if (!pref.getBoolean(item.getProductId(),
                                            false)) {
                                        editor.putBoolean(item.getProductId(),
                                                true);
                                        editor.commit();
                                        needShow = true;
                                    }
                                }
                            }
                        }
                        if (needShow) {
                            // Only tips (0), shop (1) and profile (4) show the popup; on social or
                            // search the product is still flagged, so no later popup follows for
                            // it.
                            int currentTab = mTabHost.getCurrentTab();
                            if (currentTab == 0) {
                                Fragment fragment = getTipsFragment();
                                if (fragment != null) {
                                    ((TipsSingleLaneFragment) fragment)
                                            .showOutOfStockPopWindows();
                                }
                            } else if (currentTab == 1) {
                                Fragment fragment = getShopFragment();
                                if (fragment instanceof NewShopFragment) {
                                    ((NewShopFragment) fragment)
                                            .showOutOfStockPopWindows();
                                }
                            } else if (currentTab == 4) {
                                Fragment fragment = getMeFragment();
                                if (fragment != null) {
                                    ((MarketPlaceProfileFragment) fragment)
                                            .showOutOfStockPopWindows();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void reportPushable() {
        // Only a trimmed config value equal to "1" (any case) enables reporting; the notification
        // state is then shown as a toast and sent as the Amplitude user property Pushable. Any
        // exception is swallowed.
        String shouldReportPushable = new AppConfigDBManager(this).getAppConfigForKey("shouldReportPushable").getValue().trim();
        LogUtils.d("shouldReportPushable", shouldReportPushable);
        if (!TextUtils.isEmpty(shouldReportPushable) && shouldReportPushable.equalsIgnoreCase("1")) {
            try {
                boolean isOpenNotifications = TrusperUtils.isNotificationEnabled(this);
                LogUtils.d("shouldReportPushable", "" + isOpenNotifications);
                TrusperUtils.showToast("shouldReportPushable" + " = " + isOpenNotifications);
                JSONObject json = new JSONObject();
                json.put("Pushable", isOpenNotifications);
                Amplitude.getInstance().setUserProperties(json);
            }
            catch (Exception ex) {

            }
        }
    }

    private void getInit() {
        // Sends the app version as v and the encoded time zone as ltz. On success it keeps the
        // init data, reports notification status and broadcasts LoadAdsInTipsFeedExplore.
        final InitializationService initService = new InitializationService(null);
        initService.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    initializationData = initService.initializationData;
                    reportPushable();

                    Intent intent = new Intent();
                    intent.setAction("LoadAdsInTipsFeedExplore");
                    sendBroadcast(intent);
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("v", Constants.APP_VERSION);
        params.put("ltz", Constants.LOCALE);
        initService.getInitData(params);
    }

    private void saveDefault() {
        // The handler ignores every reply, so the outcome of saveDefaultTopic does not affect this
        // screen.
        TipTopsService service = new TipTopsService(new Handler() {

            @Override
            public void handleMessage(Message msg) {

            }

        });
        service.saveDefaultTopic();
    }

    private void getShareUrl() {
        new InitializationService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On success, the returned share URL is saved through TrusperUtils.setShareUrl;
                // failures leave the stored URL unchanged.
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    String url = (String) msg.obj;
                    TrusperUtils.setShareUrl(getContext(), url);
                }
            }
        }).getShareUrl();
    }

    @Override
    public void finish() {
        // Application receivers are closed before the activity finishes; this needs application to
        // have been set in initViewEvent.
        application.closeReciver();
        super.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from shop, social or search returns to tips and is consumed; on tips or profile it
        // falls through to the default handling. The first shop check only adds clearing
        // fromSearch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTabHost.getCurrentTab() == 1 && fromSearch) {
                mTabHost.setCurrentTab(0);
                fromSearch = false;
                return true;
            }

            if (mTabHost.getCurrentTab() == 2) {
                mTabHost.setCurrentTab(0);
                return true;
            }

            if (mTabHost.getCurrentTab() == 3) {
                mTabHost.setCurrentTab(0);
                return true;
            }

            if (mTabHost.getCurrentTab() == 1) {
                mTabHost.setCurrentTab(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showShadow() {
        // The overlay is sized to the tab bar's height, swallows every touch on itself and fades
        // in over 1000 ms.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shadowView
                .getLayoutParams();
        params.height = tabwidget.getHeight();
        shadowView.setLayoutParams(params);
        shadowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ObjectAnimator
                .ofFloat(shadowView, "alpha", new float[]{0.0F, 1.0F})
                .setDuration(1000).start();
        shadowView.setVisibility(View.VISIBLE);
    }

    // 隐藏背后灰层
    public void dismissShadow() {
        ObjectAnimator
                .ofFloat(shadowView, "alpha", new float[]{1.0F, 0.0F})
                .setDuration(1000).start();
        shadowView.setVisibility(View.GONE);
        // Clearing showEducation lets the click listeners of tabs 1 to 4 act again.
        showEducation = false;
    }

    /**
     * Returns the tips tab's child only when the tagged fragment is a TipsTabFragment whose child
     * is a TipsSingleLaneFragment; otherwise it returns null, which callers check.
     */
    private Fragment getTipsFragment() {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(
                TIPS);
        if (fragmentByTag instanceof TipsTabFragment) {
            Fragment childFragment = ((TipsTabFragment) fragmentByTag)
                    .getChildFragment();
            if (childFragment instanceof TipsSingleLaneFragment) {
                return childFragment;
            }
        }
        return null;
    }

    /**
     * Returns the shop-tab fragment only when it is a NewShopFragment, otherwise null.
     */
    private Fragment getShopFragment() {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(
                SHOP);
        if (fragmentByTag instanceof NewShopFragment) {
            return fragmentByTag;
        }
        return null;
    }

    /**
     * Returns the profile-tab fragment only when it is a MarketPlaceProfileFragment, otherwise
     * null.
     */
    private Fragment getMeFragment() {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(
                PROFILE);
        if (fragmentByTag instanceof MarketPlaceProfileFragment) {
            return fragmentByTag;
        }
        return null;
    }

    /**
     * Returns the social tab's child only when the tagged fragment is a SocialFragment whose child
     * is a MusesFragment; otherwise it returns null.
     */
    private Fragment getSocialFragment() {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(
                SOCIAL);
        if (fragmentByTag instanceof SocialFragment) {
            Fragment childFragment = ((SocialFragment) fragmentByTag)
                    .getChildFragment();
            if (childFragment instanceof MusesFragment) {
                return childFragment;
            }
        }
        return null;
    }

    public void hideProfileCheckinDot() {
    }
}
