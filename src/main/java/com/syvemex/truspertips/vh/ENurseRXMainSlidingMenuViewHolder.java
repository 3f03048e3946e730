/*
 * Builds the slide-out menu of the main screen: it binds the menu views from a layout, wires each
 * item to a page launch (many behind a login check), and keeps red-dot badges for orders,
 * prescriptions and notifications. Every badge change goes through showRedDot, which also pushes
 * the combined state to the host activity's avatar dot when the host is an ENurseRXMainActivity.
 * initView must run before refresh, updateUserInfo, setNotificationBadgeCount or resetRedDot,
 * because those use the fields it assigns. During setup it also fetches the latest store version
 * and may show an update dialog, throttled by a timestamp kept in user preferences.
 */
package com.syvemex.truspertips.vh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CollectionsListActivity;
import com.syvemex.truspertips.activity.ENurseRXMainActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.activity.profile.NewEditProfileActivity;
import com.syvemex.truspertips.activity.setting.SettingMainActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.GroupBuyListFragment;
import com.syvemex.truspertips.fragment.MuselyUpkeepFragment;
import com.syvemex.truspertips.fragment.MuselyWorks2021Fragment;
import com.syvemex.truspertips.fragment.SPFLandingFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.UploadImagePopupHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.utils.twitter.JsoupUtils;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * View references are public fields so the owning screen can reach individual menu items and
 * badges directly; all of them stay null until initView runs.
 */
public class ENurseRXMainSlidingMenuViewHolder extends CustomBaseViewHolder {
    public ImageView avatarView, closeView;
    public TextView userNameView, updateVersionView, prescriptionsMenu, ordersMenu, rewardsMenu, staySaveMenu, loveReferMenu, loveGiftMenu,
            upkeepMenu, muselyWorksMenu, spfMenu, settingsMenu, notificationsMenu, moreMenu, tipsMenu, tipsICreated,
            tipsILiked, tipsMyDrafts, myCollections, createATip, weeklyChallengeMenu, dailyChallengeMenu, buyTogetherMenu, challengesMenu;
    public LinearLayout ordersLayout, accountLayout, moreChildLayout, tipsChildLayout, rewardsLayout, challengesChildLayout;
    @Deprecated
    public UploadImagePopupHelper uploadImagePopupHelper;
    public AddTipOptionBottomPopupWindow addTipBottomPopupWindow;
    public View prescriptionsMenuLayout, ordersMenuLayout, notificationsMenuLayout;
    public BadgeView prescriptionBadge, ordersBadge, notificationBadge;
    public ScrollView scrollView;
    /**
     * Sent as the "from" value in bundles and to the prescription page so the target screens can
     * tell they were opened from this menu.
     */
    private static final String fromStr = "Sliding Menu";
    /**
     * Created in initView and handed to the order-stats response handler, so that handler's
     * callbacks are bound to the thread that ran initView.
     */
    public Handler mHandler;

    public ENurseRXMainSlidingMenuViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void initView() {
        super.initView();
        mHandler = new Handler();
        // The root may itself be the scroll container; otherwise the scroll view is looked up by
        // id. Either way the "more" toggle later scrolls this view.
        if (rootView instanceof ScrollView) {
            scrollView = (ScrollView) rootView;
        } else {
            scrollView = (ScrollView) findViewById(R.id.scroll);
        }
        avatarView = (ImageView) findViewById(R.id.avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        closeView = (ImageView) findViewById(R.id.close);
        updateVersionView = (TextView) findViewById(R.id.update_version);
        ordersLayout = (LinearLayout) findViewById(R.id.orders_layout);
        prescriptionsMenu = (TextView) findViewById(R.id.prescriptions);
        ordersMenu = (TextView) findViewById(R.id.orders);
        rewardsLayout = (LinearLayout) findViewById(R.id.rewards_layout);
        rewardsMenu = (TextView) findViewById(R.id.rewards);
        staySaveMenu = (TextView) findViewById(R.id.stay_save);
        loveReferMenu = (TextView) findViewById(R.id.love_it_refer_it);
        loveGiftMenu = (TextView) findViewById(R.id.love_it_gift_it);
        upkeepMenu = (TextView) findViewById(R.id.musely_upkeep);
        muselyWorksMenu = (TextView) findViewById(R.id.musely_works);
        spfMenu = (TextView) findViewById(R.id.spf_landing);
        accountLayout = (LinearLayout) findViewById(R.id.account_layout);
        settingsMenu = (TextView) findViewById(R.id.settings);
        notificationsMenu = (TextView) findViewById(R.id.notifications);
        moreMenu = (TextView) findViewById(R.id.more);
        moreChildLayout = (LinearLayout) findViewById(R.id.more_children);
        tipsMenu = (TextView) findViewById(R.id.tips);
        tipsChildLayout = (LinearLayout) findViewById(R.id.tips_children);
        tipsICreated = (TextView) findViewById(R.id.tips_i_created);
        tipsILiked = (TextView) findViewById(R.id.tips_i_liked);
        tipsMyDrafts = (TextView) findViewById(R.id.tips_my_drafts);
        myCollections = (TextView) findViewById(R.id.my_collections);
        createATip = (TextView) findViewById(R.id.create_a_tip);
        buyTogetherMenu = (TextView) findViewById(R.id.buy_together);
        challengesMenu = (TextView) findViewById(R.id.challenges);
        challengesChildLayout = (LinearLayout) findViewById(R.id.challenge_children);
        dailyChallengeMenu = (TextView) findViewById(R.id.daily_challenge);
        weeklyChallengeMenu = (TextView) findViewById(R.id.weekly_challenge);

        prescriptionsMenuLayout = findViewById(R.id.prescriptions_menu_layout);
        ordersMenuLayout = findViewById(R.id.orders_menu_layout);
        notificationsMenuLayout = findViewById(R.id.notifications_menu_layout);

        TrusperUtils.delegateClick(prescriptionsMenuLayout, prescriptionsMenu);
        TrusperUtils.delegateClick(ordersMenuLayout, ordersMenu);
        TrusperUtils.delegateClick(notificationsMenuLayout, notificationsMenu);

        addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());

        // The orders and prescription dots are built in code, while the notification badge comes
        // from the layout. All three must exist before any showRedDot call, since it reads the
        // visibility of every one.
        ordersBadge = createRedDotView(ordersMenu);
        notificationBadge = (BadgeView) findViewById(R.id.notifications_badge);
        prescriptionBadge = createRedDotView(prescriptionsMenu);

        uploadImagePopupHelper = new UploadImagePopupHelper((BasicActivity) getActivity());

        // for Debug
        if (DebugTools.shouldShowDebugTool()) {
            // Debug action: forces every badge on and sets a random notification count from 0 to
            // 100, so a draw of 100 exercises the "99+" branch.
            DebugTools.setViewDebug(userNameView, (view) -> {
                prescriptionBadge.setVisibility(View.VISIBLE);
                ordersBadge.setVisibility(View.VISIBLE);
                setNotificationBadgeCount(new Random().nextInt(101));
                updateVersionView.setVisibility(View.VISIBLE);
            }, "Show reddot test");
            DebugTools.setViewDebug(updateVersionView, (view) -> {
                try {
                    // Shows the dialog with the installed version name, so the reminder can be
                    // checked without a newer store release.
                    showUpdateDialog(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }, "Show update reminder");
        }

        // Runs after the views are bound because it hides and may reveal updateVersionView.
        checkAppVersion();

        userNameView.setOnClickListener((v) -> {
            // loginIntercept returns true when it stepped in for a user who is not logged in. With
            // no follow-up action passed, the profile page opens only when the user is already
            // logged in.
            if (!MuselyHelper.loginIntercept(getContext(), true, null)) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), NewEditProfileActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });
        // Taps on the avatar are tied to the name view, which owns the profile listener just set.
        TrusperUtils.delegateClick(avatarView, userNameView);

        updateVersionView.setOnClickListener(v -> TrusperUtils.updateLatestVersion(getContext()));
        // The notifications page opens inside the deferred runnable, so a user who is not logged
        // in reaches it only after the login check lets it through.
        notificationsMenu.setOnClickListener((v) -> loginIntercept(true, () -> {
            if (getActivity() != null) {
                Intent intent = IntentManager.Page.getNotificationsPage(getActivity(), 0, null);
                getActivity().startActivity(intent);
            }
        }));

        // Started for a result with request code 18, so the outcome goes back to the host
        // activity's onActivityResult.
        settingsMenu.setOnClickListener((v) -> {
            if (getContext() instanceof Activity) {
                Intent intent = new Intent(getContext(), SettingMainActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, 18);
            }
        });
        // Go to prescriptions page
        prescriptionsMenu.setOnClickListener((v) -> {
            // A progress indicator is shown before the purchased-prescription lookup. The
            // LoginRunnable then receives the result in obj: exactly one prescription opens it
            // directly, and any other list size opens the selection page. A non-list result opens
            // nothing.
            TrusperUtils.showEmptyProgress(getContext());
            MuselyHelper.doWithBoughtFaceRx((BasicActivity) getActivity(), 0, new LoginRunnable() {
                @Override
                public void run() {
                    if (obj instanceof List) {
                        List<Prescription> prescriptions = (List<Prescription>) obj;
                        if (prescriptions.size() == 1) {
                            IntentManager.FaceRx.viewPrescriptionPage(getActivity(), prescriptions.get(0), null, fromStr);
                        } else {
                            IntentManager.FaceRx.viewPrescriptionSelectionPage(getActivity(), null);
                        }
                    }
                }
            }, null, false);
        });

        ordersMenu.setOnClickListener((v) -> {
            // The orders page is gated by the anonymous-user check, which receives the activity
            // and the launch runnable as a pair.
            MuselyHelper.isAnonymousUser(getActivity(), true, new Pair<Object, Runnable>(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Intent intent = IntentManager.Page.getOrdersPage(getActivity(), 0, null);
                        getActivity().startActivity(intent);
                    }
                }
            }));
        });

        rewardsMenu.setOnClickListener((v) -> {
            loginIntercept(true, () -> {
                // The analytics event is logged inside the deferred action, so it counts only taps
                // that got past the login check.
                GlobalAnalytics.getInstance().log("CLICK_REWARDS_AND_STATUS_BUTTON");
                IntentManager.Reward.view(getContext(), null, null);
            });
        });
        staySaveMenu.setOnClickListener((v) -> {
            loginIntercept(true, () -> {
                IntentManager.FaceRx.viewCashbackPage(getContext(), null);
            });
        });
        loveReferMenu.setOnClickListener((v) -> {
            loginIntercept(true, () -> {
                Bundle bundle = new Bundle();
                bundle.putString("from", fromStr);
                IntentManager.Page.go2MuselyReferralsPage(getContext(), bundle);
            });
        });
        loveGiftMenu.setOnClickListener((v) -> {
            loginIntercept(true, () -> {
                Bundle bundle = new Bundle();
                bundle.putString("from", fromStr);
                IntentManager.Page.go2EGiftCardPage(getContext(), bundle);
            });
        });
        // Upkeep, SPF and the works page open with no login check, each tagged with fromStr.
        upkeepMenu.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", fromStr);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyUpkeepFragment.class, bundle, 0);
        });
        spfMenu.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", fromStr);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SPFLandingFragment.class, bundle, 0);
        });
        muselyWorksMenu.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", fromStr);
            IntentManager.Page.go2MuselyWorks2021Page(getContext(), bundle);
        });
        // The debug hook on the same item launches the works fragment directly, with no bundle.
        DebugTools.setViewDebug(muselyWorksMenu, (v) -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyWorks2021Fragment.class, null, 0);
        }, "2021");

        // Toggles the "more" group. On expanding, the scroll is posted so it runs after the new
        // children have been laid out, and ScrollView clamps the target y (its own height) to its
        // maximum scroll.
        moreMenu.setOnClickListener((v) -> {
            if (moreChildLayout.getVisibility() == View.VISIBLE) {
                moreChildLayout.setVisibility(View.GONE);
            } else {
                moreChildLayout.setVisibility(View.VISIBLE);
                scrollView.post(() -> scrollView.smoothScrollTo(0, scrollView.getHeight()));
            }
        });

        // Same toggle as "more", but without scrolling.
        tipsMenu.setOnClickListener((v) -> {
            if (tipsChildLayout.getVisibility() == View.VISIBLE) {
                tipsChildLayout.setVisibility(View.GONE);
            } else {
                tipsChildLayout.setVisibility(View.VISIBLE);
            }
        });
        // The first string goes into the "type" extra, which selects the list on the tips page;
        // the second is its title.
        tipsICreated.setOnClickListener(v -> loginIntercept(true, () -> goToMyTipsPage("Created", "Tips I Created")));
        tipsILiked.setOnClickListener(v -> loginIntercept(true, () -> goToMyTipsPage("Liked", "Tips I Liked")));
        tipsMyDrafts.setOnClickListener((v) -> loginIntercept(true, () -> goToMyTipsPage("Drafted", "My Drafts")));
        myCollections.setOnClickListener((v) -> loginIntercept(true, () -> {
            if (getActivity() != null) {
                getActivity().startActivity(new Intent(getActivity(), CollectionsListActivity.class)
                        .putExtra(Constants.INTENT_TITLE_TEXT, "All My Collections"));
            }
        }));
        createATip.setOnClickListener((v) -> addATip(v));

        buyTogetherMenu.setOnClickListener((v) -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), GroupBuyListFragment.class, null, 0);
        });

        challengesMenu.setOnClickListener((v) -> {
            if (challengesChildLayout.getVisibility() == View.VISIBLE) {
                challengesChildLayout.setVisibility(View.GONE);
            } else {
                challengesChildLayout.setVisibility(View.VISIBLE);
            }
        });
        // The daily and weekly items pass the fixed ids 2000 and 3000 to the check-in page.
        dailyChallengeMenu.setOnClickListener((v) -> loginIntercept(true, new Runnable() {
            @Override
            public void run() {
                goToCheckInPage(2000L);
            }
        }));
        weeklyChallengeMenu.setOnClickListener((v) -> loginIntercept(true, new Runnable() {
            @Override
            public void run() {
                goToCheckInPage(3000L);
            }
        }));
    }

    protected void checkAppVersion() {
        // Hidden first so the update label shows only once the fetched store version proves the
        // app is older.
        updateVersionView.setVisibility(View.GONE);
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            // The store lookup is asynchronous; all work below runs in the success callback.
            JsoupUtils.getLatestAppVersionFromGooglePlay(activity, new BasicUIHttpResponseHandler(activity, new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    // The callback can arrive after the screen has closed, so nothing is touched
                    // then.
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (obj instanceof String) {
                        String googleVersion = (String) obj;
                        try {
                            PackageManager pm = activity.getPackageManager();
                            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
                            String currentVersion = pi.versionName;
                            int versionCode = pi.versionCode;
                            // Decides from the installed version name against the store version
                            // name; the label follows this flag.
                            boolean shouldUpdate = TrusperUtils.isOldApp(currentVersion, googleVersion);
                            LogUtils.d("checkAppVersion", String.format("checkAppVersion--currentVersion: %s, GooglePlayVersion: %s, need update? %s", currentVersion, googleVersion, shouldUpdate));
                            updateVersionView.setVisibility(shouldUpdate ? View.VISIBLE : View.GONE);
                            if (shouldUpdate) {
                                AppConfigHelper.getAndroidLatestVersionName();
                                // The minimum build code comes from app config and is compared
                                // with the installed versionCode, not with the version name.
                                int minCode = AppConfigHelper.getAndroidMinVersion();
                                // The saved time of the last reminder defaults to 0, so the first
                                // eligible check always shows the dialog.
                                long lastTimeStamp = TaUserPreference.getInstance(activity).getLong("KEY_UPDATE_VERSION_LATER_TIMETAMP", 0);
                                boolean needPopup = false;
                                // Below a configured minimum (minCode > 0), the reminder repeats
                                // after one day (86,400,000 ms); otherwise after six days
                                // (518,400,000 ms). Example: last shown at T, with the build above
                                // the minimum, the next dialog comes at the first check at or
                                // after T + 518,400,000.
                                if (minCode > 0 && versionCode < minCode) {
                                    // show no more than once a day
                                    needPopup = System.currentTimeMillis() >= (lastTimeStamp + 86400000L);
                                } else {
                                    // check popup every 6 days if new version released
                                    needPopup = System.currentTimeMillis() >= (lastTimeStamp + 518400000L);
                                }
                                if (needPopup) {
                                    showUpdateDialog(googleVersion);
                                    // The timestamp is saved whenever the dialog is shown,
                                    // whichever button is pressed later, and this is what starts
                                    // the next waiting period.
                                    TaUserPreference.getInstance(activity).putLong("KEY_UPDATE_VERSION_LATER_TIMETAMP", System.currentTimeMillis());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the update prompt only when the context is an Activity that passes the validity check.
     */
    protected void showUpdateDialog(String latestVersion) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (!TrusperUtils.isValid(activity)) {
                return;
            }
            // The null and Runnable arguments follow the two button labels in order, so only
            // "Update Now" runs an action.
            TrusperUtils.getChooseDialog(activity, "", String.format("New update version v%s available!", latestVersion), "Update Later", "Update Now", null, new Runnable() {
                @Override
                public void run() {
                    // Checked again on tap, because the activity may have become invalid while the
                    // dialog was open.
                    if (!TrusperUtils.isValid(activity)) {
                        return;
                    }
                    TrusperUtils.updateLatestVersion(activity);
                }
            }).show();
        }
    }

    /**
     * Opens the tips list; the caller gives the list type and the page title as extras.
     */
    private void goToMyTipsPage(String type, String title) {
        if (getActivity() != null) {
            Intent tipsIntent = new Intent(getActivity(), CreatedLikedSavedTipsActivity.class);
            tipsIntent.putExtra("type", type);
            tipsIntent.putExtra("title", title);
            getActivity().startActivity(tipsIntent);
        }
    }

    /**
     * After the login check passes, logs the add-tip event with "From" set to "Tip Feed" and opens
     * the bottom popup anchored to the tapped view.
     */
    private void addATip(View addTipView) {
        loginIntercept(true, new LoginRunnable("To create a tip") {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("From", "Tip Feed");
                GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_BUTTON", params);
                addTipBottomPopupWindow.showDialog(addTipView, null, null);
            }
        });
    }

    /**
     * Opens the check-in page for a challenge id. Ids of zero or below, or a missing activity,
     * open nothing; its "from" tag is "Slide Menu", not fromStr.
     */
    private void goToCheckInPage(long id) {
        if (id > 0 && getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), MuselyCheckListActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("from", "Slide Menu");
            getActivity().startActivity(intent);
        }
    }

    protected boolean loginIntercept(boolean back2CurrentPage, Runnable intercepted) {
        // The activity and the action are paired only when the user should come back to this page
        // and an action exists; otherwise null is passed and nothing is deferred. The boolean
        // result is whatever the helper reports.
        return MuselyHelper.loginIntercept(getContext(), back2CurrentPage, (back2CurrentPage && intercepted != null) ? new Pair<Object, Runnable>(getActivity(), intercepted) : null);
    }

    /**
     * Runs the check with no return page and no action, so logged in means the helper did not
     * intercept.
     */
    protected boolean isLogined() {
        return !loginIntercept(false, null);
    }

    /**
     * Uses the context when it is an Activity, otherwise looks one up from the root view. Callers
     * that dereference the result check it for null first.
     */
    protected Activity getActivity() {
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        } else {
            return TrusperUtils.getActivityFromView(rootView);
        }
    }

    /**
     * For users who are not logged in, clears all dots. Otherwise it starts the asynchronous
     * order-stats request, sets the prescription dot from stored data, and shows or hides the
     * group-buy and gift-card items by app config. Those two items change only on the logged-in
     * path.
     */
    public void refresh() {
        if (!isLogined()) {
            resetRedDot();
        } else {
            getOrderStatus();
            checkPrescriptionIfCanRenew();
            buyTogetherMenu.setVisibility(AppConfigHelper.isPurchaseSavingEnabled() ? View.VISIBLE : View.GONE);
            loveGiftMenu.setVisibility(AppConfigHelper.isRxGiftcardEntryVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null user switches the header to the guest label and picture. The avatar is reloaded only
     * when the user has a media identifier; otherwise the previous image stays.
     */
    public void updateUserInfo(UserData userInfo) {
        if (userInfo != null) {
            userNameView.setText("Hello,\n" + userInfo.getFullName());
            MediaIdentifier mediaIdentifier = userInfo.getMediaIdentifier();
            if (mediaIdentifier != null) {
                TaImageLoader.load3(getContext(), mediaIdentifier.getCover(1), avatarView, true, R.drawable.defaulthead, 0, 0);
            }
        } else {
            userNameView.setText("Login");
            avatarView.setImageResource(R.drawable.guest_user_profile_pic_new);
        }
    }

    private void getOrderStatus() {
        // Anonymous users get no order dot and no request.
        if (MuselyHelper.isAnonymousUser()) {
            showRedDot(ordersBadge, false);
        } else {
            OrderService.getInstance().getMyOrderStats(null, new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    if (obj instanceof Long) {
                        // The server reports the latest pending-shipment order time as a Long, and
                        // this is compared with the locally saved buyer-order time.
                        long lastPendingShipmentOrderTimestamp = (long) obj;
                        long lastBuyerOrderTimestamp = TaUserPreference.getInstance(getContext()).getLastBuyerOrderTimesamp();
                        // A stored 0 means no baseline yet: the server value is saved and the dot
                        // is left unchanged. This method writes the baseline only in this case.
                        if (lastBuyerOrderTimestamp == 0) {
                            TaUserPreference.getInstance(getContext()).setLastBuyerOrderTimesamp(lastPendingShipmentOrderTimestamp);
                            return;
                        }
                        // Example: with a stored 1000 and a server value of 1500 the dot shows;
                        // with a server value of 1000 it shows only when the subscription red-dot
                        // flag is enabled.
                        boolean pendingShipment = lastPendingShipmentOrderTimestamp > lastBuyerOrderTimestamp;
                        showRedDot(ordersBadge, pendingShipment || TaUserPreference.getInstance(getContext()).isEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT"));
                    }
                }
            });
        }
    }

    //check if need show the red dot
    protected void checkPrescriptionIfCanRenew() {
        // The dot is on only for a logged-in user whose stored map of expired-visit notations has
        // at least one entry; a null or empty map hides it.
        if (!isLogined()) {
            showRedDot(prescriptionBadge, false);
        } else {
            Map<String, Object> expiredMap = TaUserPreference.getInstance(getContext()).getExpiredVisitsNotations();
            if (expiredMap == null || expiredMap.isEmpty()) {
                showRedDot(prescriptionBadge, false);
            } else {
                showRedDot(prescriptionBadge, true);
            }
        }
    }

    private void showRedDot(BadgeView badge, boolean show) {
        // The badge is set before the combined state is computed, so the avatar dot already
        // reflects this change; it is on when any of the three badges is visible.
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
        boolean shouldShowNotationNotificationDot = notificationBadge.getVisibility() == View.VISIBLE
                || ordersBadge.getVisibility() == View.VISIBLE || prescriptionBadge.getVisibility() == View.VISIBLE;
        // Only this host activity type receives the combined avatar dot.
        if (getActivity() instanceof ENurseRXMainActivity) {
            ((ENurseRXMainActivity) getActivity()).setAvatarRedDotVisible(shouldShowNotationNotificationDot);
        }
    }

    public void setNotificationBadgeCount(int count) {
        // Negative counts are clamped to 0, so -3 hides the badge.
        if (count < 0) {
            count = 0;
        }
        // Counts from 1 to 99 are shown as numbers; 100 or more show "99+". For example, 150 shows
        // "99+" and the badge stays visible.
        if (count < 100) {
            notificationBadge.setBadgeCount(count);
        } else {
            notificationBadge.setText("99+");
        }
        showRedDot(notificationBadge, count > 0);
    }

    protected BadgeView createRedDotView(View parent) {
        // Builds a 5dp square red dot with no text, attached to the top-right of the given view.
        // It starts hidden, so it appears only through showRedDot.
        BadgeView notificationView = new BadgeView(getContext());
        notificationView.setTargetView(parent);
        notificationView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        notificationView.setGravity(Gravity.CENTER);
        notificationView.setTextColor(getContext().getResources().getColor(R.color.white));
        notificationView.setText("");
        notificationView.setHideOnNull(true);
        int length = TrusperUtils.dip2px(getContext(), 5);
        notificationView.setWidth(length);
        notificationView.setHeight(length);
        notificationView.setPadding(0, 0, 0, 0);
        notificationView.setBackgroundResource(R.drawable.big_red_dot);
        notificationView.setVisibility(View.GONE);
        return notificationView;
    }

    public void resetRedDot() {
        // Hides all three badges; the last call pushes a combined false to the host's avatar dot.
        showRedDot(notificationBadge, false);
        showRedDot(ordersBadge, false);
        showRedDot(prescriptionBadge, false);
    }

}
