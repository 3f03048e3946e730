/*
 * Builds the "Me" tab, which shows either a logged-out panel or a scrollable logged-in menu for
 * profile, orders, prescriptions, rewards, tips and challenges. An activity-scoped
 * UserDataViewModel holds the current UserData, and its observer is the one place that switches
 * the two layouts and draws the name and avatar. refresh runs on resume and whenever the tab
 * becomes visible: it fetches the profile into that LiveData and recomputes three red-dot badges
 * from server counts and stored preferences. showRedDot then folds the three badges into one
 * indicator on the host activity. Most menu clicks go through loginIntercept, so their action runs
 * only once the login check lets it through.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CollectionsListActivity;
import com.syvemex.truspertips.activity.FaceRXMainActivity;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.activity.profile.NewEditProfileActivity;
import com.syvemex.truspertips.activity.setting.SettingMainActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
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
import com.syvemex.truspertips.vm.UserDataViewModel;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ScrollToTopListener so the host can ask the logged-in menu to scroll back to its top.
 */
public class MeHomeTab2Fragment extends BasicFragment implements ScrollToTopListener {
    private static final String TAG = MeHomeTab2Fragment.class.getSimpleName();

    protected View notLoggedInLayout;
    protected TextView loginButton;
    protected TextView signUpButton;
    protected ScrollView loggedLayout;
    protected ImageView avatarView;
    protected TextView userNameView;
    protected TextView updateVersionView;
    protected ImageView settingView;
    protected ImageView notificationView;
    protected View eNurseLayout;

    protected LinearLayout ordersLayout;
    protected TextView prescriptionsMenu;
    protected TextView ordersMenu;

    protected LinearLayout rewardsLayout;
    protected TextView rewardsMenu;
    protected TextView staySaveMenu;
    protected TextView loveReferMenu;
    protected TextView loveGiftMenu;
    protected LinearLayout moreLayout;
    protected TextView moreMenu;
    protected LinearLayout moreChildLayout;
    protected TextView tipsMenu;
    protected LinearLayout tipsChildLayout;
    protected TextView tipsICreated;
    protected TextView tipsILiked;
    protected TextView tipsMyDrafts;
    protected TextView myCollections;
    protected TextView createATip;
    protected TextView buyTogetherMenu;
    protected TextView challengesMenu;
    protected LinearLayout challengesChildLayout;
    protected TextView dailyChallengeMenu;
    protected TextView weeklyChallengeMenu;
    /**
     * Created in onActivityCreated and handed to the order and notification response handlers, so
     * it must exist before refresh first runs.
     */
    private Handler mHandler;
    private UploadImagePopupHelper uploadImagePopupHelper;
    private AddTipOptionBottomPopupWindow addTipBottomPopupWindow;
    private BadgeView notificationBadge;
    private BadgeView ordersBadge;
    private BadgeView prescriptionBadge;
    /**
     * Last profile seen, whether from the ViewModel observer or a direct fetch; passed to the
     * profile editor on long-click and may be null.
     */
    private UserData userData;
    /**
     * Obtained from the activity, not the fragment, so the same UserData LiveData is shared with
     * anything else that asks that activity for this ViewModel.
     */
    private UserDataViewModel userDataVM;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_me_home_tab_2_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in a field initializer, so it exists before onResume calls
        // refresh, which passes it to the response handlers.
        mHandler = new Handler();
    }

    @Override
    protected void initView() {
        notLoggedInLayout = findViewById(R.id.not_logged_in_layout);
        loginButton = findViewById(R.id.log_in);
        signUpButton = findViewById(R.id.sign_up);
        loggedLayout = findViewById(R.id.logged_in_layout);
        avatarView = findViewById(R.id.avatar);
        settingView = findViewById(R.id.setting);
        notificationView = findViewById(R.id.notification);
        userNameView = findViewById(R.id.user_name);
        updateVersionView = findViewById(R.id.update_version);
        eNurseLayout = findViewById(R.id.enurse_layout);

        ordersLayout = findViewById(R.id.orders_layout);
        prescriptionsMenu = findViewById(R.id.prescriptions);
        ordersMenu = findViewById(R.id.orders);

        rewardsLayout = findViewById(R.id.rewards_layout);
        rewardsMenu = findViewById(R.id.rewards);
        staySaveMenu = findViewById(R.id.stay_save);
        loveReferMenu = findViewById(R.id.love_it_refer_it);
        loveGiftMenu = findViewById(R.id.love_it_gift_it);

        moreLayout = findViewById(R.id.more_layout);
        moreMenu = findViewById(R.id.more);
        moreChildLayout = findViewById(R.id.more_children);

        tipsMenu = findViewById(R.id.tips);
        tipsChildLayout = findViewById(R.id.tips_children);
        tipsICreated = findViewById(R.id.tips_i_created);
        tipsILiked = findViewById(R.id.tips_i_liked);
        tipsMyDrafts = findViewById(R.id.tips_my_drafts);
        myCollections = findViewById(R.id.my_collections);
        createATip = findViewById(R.id.create_a_tip);

        buyTogetherMenu = findViewById(R.id.buy_together);

        challengesMenu = findViewById(R.id.challenges);
        challengesChildLayout = findViewById(R.id.challenge_children);
        dailyChallengeMenu = findViewById(R.id.daily_challenge);
        weeklyChallengeMenu = findViewById(R.id.weekly_challenge);

        // Built once and reused by addATip for every "create a tip" tap.
        addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());

        // All three badges must be created here before any showRedDot call, because showRedDot
        // reads the visibility of every badge, not just the one it changes.
        ordersBadge = createBadgeView(ordersMenu, true);
        notificationBadge = createBadgeView(notificationView, true);
        prescriptionBadge = createBadgeView(prescriptionsMenu, true);

        // The cast assumes the host is a BasicActivity; changeAvatar returns early only if this
        // helper is null.
        uploadImagePopupHelper = new UploadImagePopupHelper((BasicActivity) getActivity());
    }

    @Override
    protected void initData() {
        // Each emission to this LiveData, from getUserInfo, changeAvatar or the re-post below,
        // goes through this one observer.
        userDataVM = ViewModelProviders.of(getActivity()).get(UserDataViewModel.class);
        userDataVM.getLiveData().observe(this, new Observer<UserData>() {
            @Override
            public void onChanged(UserData userData) {
                MeHomeTab2Fragment.this.userData = userData;
                // Logged-out view is shown either when no profile is held or when the login check
                // fails, so a stale profile after logout still gives the logged-out panel.
                if (userData == null || !isLogined()) {
                    notLoggedInLayout.setVisibility(View.VISIBLE);
                    loggedLayout.setVisibility(View.GONE);
                } else {
                    notLoggedInLayout.setVisibility(View.GONE);
                    loggedLayout.setVisibility(View.VISIBLE);
                }
                // Name and avatar are filled even on the logged-out branch; they just sit in the
                // hidden layout.
                if (userData != null) {
                    userNameView.setText(userData.getFullName());
                    MediaIdentifier coverIdentifier = userData.getMediaIdentifier();
                    // The avatar is loaded only when media exists, so a user without one keeps
                    // whatever image the view already had.
                    if (coverIdentifier != null) {
                        TaImageLoader.load2(avatarView.getContext(), coverIdentifier.getCover(1), avatarView, TaImageLoader.getHeaderOptions());
                    }
                }
            }
        });
        // Re-posting the current value forces the observer to run once now; a LiveData that was
        // never set would not call a new observer, but setValue(null) does, so the layouts switch
        // even before any profile arrives.
        userDataVM.getLiveData().setValue(userDataVM.getLiveData().getValue());

        // Runs once per initData, not on every refresh, so the update hint is checked only when
        // the view is set up.
        checkAppVersion();
    }

    @Override
    public void update(boolean isVisibleToUser) {
        super.update(isVisibleToUser);
        // Refreshes only when the tab becomes visible; hiding it sends no requests.
        if (isVisibleToUser) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with update, this can run refresh twice in a row, giving two rounds of the four
        // badge and profile requests.
        refresh();
    }

    /**
     * Each of the four calls is independent and async; badges settle in whatever order their
     * responses arrive.
     */
    protected void refresh() {
        getUserInfo();
        getNotificationNum();
        getOrderStatus();
        checkPrescriptionIfCanRenew();

        // Feature flags are re-read on every refresh, so a changed remote config shows up the next
        // time the tab is shown.
        buyTogetherMenu.setVisibility(AppConfigHelper.isPurchaseSavingEnabled() ? View.VISIBLE : View.GONE);
        loveGiftMenu.setVisibility(AppConfigHelper.isRxGiftcardEntryVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setEvent() {
        // Passing no runnable means a logged-out user is only sent through the login flow, with
        // nothing run afterwards.
        loginButton.setOnClickListener(v -> {
            loginIntercept(true, null);
        });

        signUpButton.setOnClickListener(v -> {
            MuselyHelper.isAnonymousUser(getContext(), v, "");
        });

        // Long press, not a tap, opens the profile editor; the result comes back to the activity
        // under request code 17, not to this fragment.
        userNameView.setOnLongClickListener(v -> {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), NewEditProfileActivity.class);
                intent.putExtra("userData", (Serializable) userData);
                getActivity().startActivityForResult(intent, 17);
            }
            return true;
        });

        // A plain tap on the avatar starts the image-change flow in changeAvatar.
        avatarView.setOnClickListener(v -> {
            changeAvatar();
        });

        updateVersionView.setOnClickListener(v -> {
            TrusperUtils.updateLatestVersion(getContext());
        });

        // Notification page opens only after the login check passes; the runnable is handed to
        // MuselyHelper along with the activity.
        notificationView.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                goToNotificationPage();
            });
        });

        // Started from the activity, so the result for request code 18 goes to the host activity.
        settingView.setOnClickListener(v -> {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SettingMainActivity.class);
                getActivity().startActivityForResult(intent, 18);
            }
        });

        // Opens the eNurse page without any login check.
        eNurseLayout.setOnClickListener(v -> {
            IntentManager.Page.go2ENursePage(getActivity(), "", null);
        });

        prescriptionsMenu.setOnClickListener(v -> {
            // Progress is shown before the lookup starts; this fragment does not dismiss it in the
            // branches below.
            TrusperUtils.showEmptyProgress(getContext());
            // The callback receives the bought prescriptions in its obj field; anything other than
            // a List is ignored and nothing opens.
            MuselyHelper.doWithBoughtFaceRx((BasicActivity) getActivity(), 0, new LoginRunnable() {
                @Override
                public void run() {
                    if (obj instanceof List) {
                        List<Prescription> prescriptions = (List<Prescription>) obj;
                        // One prescription opens its own page straight away.
                        if (prescriptions.size() == 1) {
                            IntentManager.FaceRx.viewPrescriptionPage(getActivity(), prescriptions.get(0), null, "Me Profile");
                        } else {
                            // With several prescriptions, only matching rx types decide the route;
                            // e.g. types A, A, B sets isSame to false at the third item and opens
                            // the selection page.
                            Prescription first = prescriptions.get(0);
                            String type = first.getRxType();
                            boolean isSame = true;
                            // The loop also checks the first item against itself, which is
                            // harmless; it stops at the first mismatch.
                            for (Prescription p : prescriptions) {
                                if (!type.equals(p.getRxType())) {
                                    isSame = false;
                                    break;
                                }
                            }
                            // prescriptions of different types: let the user pick one.
                            if (!isSame) {
                                IntentManager.FaceRx.viewPrescriptionSelectionPage(getActivity(), null);
                            } else {
                                // if it's rejected or cancelled, view History page.
                                if (first.isRejected() || first.isClosed()) {
                                    // When all types match, only the first prescription's state
                                    // decides: e.g. two type-A items where the first is rejected
                                    // open the type-A history even if the second is active.
                                    IntentManager.FaceRx.viewPrescriptionHistory(getContext(), first.getRxType(), "Me Profile", null);
                                } else {
                                    // if it's other state, view product detail page.
                                    IntentManager.FaceRx.viewPrescriptionPage(getActivity(), first, null, "Me Profile");
                                }
                            }
                        }
                    }
                }
            }, null);
        });

        // Extra debug action on the same menu item, set only when the debug tool is enabled.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(prescriptionsMenu, v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionRefillOrdersListFragment.class, null, 0);
            }, "All prescription orders page");
        }

        // Orders use the anonymous-user check rather than loginIntercept; the runnable opens the
        // orders page once that check lets it through.
        ordersMenu.setOnClickListener(v -> {
            MuselyHelper.isAnonymousUser(getActivity(), true, new Pair<Object, Runnable>(getActivity(), new Runnable() {
                @Override
                public void run() {
                    startActivity(IntentManager.Page.getOrdersPage(getActivity(), 0, null));
                }
            }));
        });

        // The analytics event is logged inside the runnable, so it records only taps that got past
        // the login check.
        rewardsMenu.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                GlobalAnalytics.getInstance().log("CLICK_REWARDS_AND_STATUS_BUTTON");
                IntentManager.Reward.view(getContext(), null, null);
            });
        });

        staySaveMenu.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                IntentManager.FaceRx.viewCashbackPage(getContext(), null);
            });
        });

        loveReferMenu.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                Bundle bd = new Bundle();
                bd.putString("from", "Me Profile");
                IntentManager.Page.go2MuselyReferralsPage(getContext(), bd);
            });
        });

        loveGiftMenu.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                Bundle bd = new Bundle();
                bd.putString("from", "Me Profile");
                IntentManager.Page.go2EGiftCardPage(getContext(), bd);
            });
        });

        // Collapsible group: the arrow drawable is set in the same branch as the visibility
        // change, so the icon always matches the state; the tips and challenges groups use the
        // same pattern.
        moreMenu.setOnClickListener(v -> {
            if (moreChildLayout.getVisibility() == View.VISIBLE) {
                moreChildLayout.setVisibility(View.GONE);
                moreMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_grey_arrow_small, 0);
            } else {
                moreChildLayout.setVisibility(View.VISIBLE);
                moreMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_grey_arrow_small, 0);
            }
        });

        tipsMenu.setOnClickListener(v -> {
            if (tipsChildLayout.getVisibility() == View.VISIBLE) {
                tipsChildLayout.setVisibility(View.GONE);
                tipsMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_grey_arrow_small, 0);
            } else {
                tipsChildLayout.setVisibility(View.VISIBLE);
                tipsMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_grey_arrow_small, 0);
            }
        });

        tipsICreated.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                goToMyTipsPage("Created", "Tips I Created");
            });
        });

        tipsILiked.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                goToMyTipsPage("Liked", "Tips I Liked");
            });
        });

        tipsMyDrafts.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                goToMyTipsPage("Drafted", "My Drafts");
            });
        });

        myCollections.setOnClickListener(v -> {
            loginIntercept(true, () -> {
                Intent intent = new Intent(getActivity(), CollectionsListActivity.class);
                intent.putExtra(Constants.INTENT_TITLE_TEXT, "All My Collections");
                startActivity(intent);
            });
        });

        createATip.setOnClickListener(v -> {
            addATip(v);
        });

        buyTogetherMenu.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), GroupBuyListFragment.class, null, 0);
        });

        challengesMenu.setOnClickListener(v -> {
            if (challengesChildLayout.getVisibility() == View.VISIBLE) {
                challengesChildLayout.setVisibility(View.GONE);
                challengesMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_grey_arrow_small, 0);
            } else {
                challengesChildLayout.setVisibility(View.VISIBLE);
                challengesMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_grey_arrow_small, 0);
            }
        });

        // Daily and weekly entries differ only in the fixed checklist id handed to
        // goToCheckInPage.
        dailyChallengeMenu.setOnClickListener(v -> {
            loginIntercept(true, new Runnable() {
                @Override
                public void run() {
                    long id = 2000L;
                    goToCheckInPage(id);
                }
            });
        });

        weeklyChallengeMenu.setOnClickListener(v -> {
            loginIntercept(true, new Runnable() {
                @Override
                public void run() {
                    long id = 3000L;
                    goToCheckInPage(id);
                }
            });
        });
    }

    /**
     * Asks the same check as loginIntercept but without intercepting, so no login screen is shown;
     * a true intercept result is read as logged out.
     */
    protected boolean isLogined() {
        return !loginIntercept(false, null);
    }

    protected boolean loginIntercept(boolean intercept, Runnable runnable) {
        // A Pair of activity and runnable is sent only when intercepting with a real runnable; the
        // non-intercepting check used by isLogined always passes null.
        return MuselyHelper.loginIntercept(getContext(), intercept, (!intercept || runnable == null) ? null : new Pair(getActivity(), runnable));
    }

    /**
     * The type string picks the list in CreatedLikedSavedTipsActivity, and the title labels that
     * screen.
     */
    private void goToMyTipsPage(String type, String title) {
        Intent intent = new Intent(getActivity(), CreatedLikedSavedTipsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void addATip(View v) {
        // Logging and the popup both run inside the runnable, so a logged-out tap neither records
        // the event nor opens the popup.
        loginIntercept(true, new LoginRunnable("To create a tip") {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("From", "Tip Feed");
                GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_BUTTON", map);
                addTipBottomPopupWindow.showDialog(v, null, null);
            }
        });
    }

    /**
     * Shows the challenge intro page until it has been opened more than the configured number of times.
     */
    private boolean needGoFirstChallengePage(long checklistId) {
        // Each call that returns true also bumps the stored count, so just calling it uses up one
        // showing of the intro.
        int supressCount = AppConfigHelper.getSupressChallengeIntroPopupCount();
        // Kept per checklist id, so daily and weekly challenges keep separate counts.
        String key = "supressChallengeIntroPopupCount" + checklistId;
        int count = TrusperUtils.getPrefs(getContext()).getInt(key, 0);
        // Using <= shows the intro one more time than the configured count: with a count of 2,
        // stored values 0, 1 and 2 return true and are raised to 3, and the fourth call returns
        // false.
        if (count <= supressCount) {
            // commit writes synchronously, so the new count is on disk before the next screen
            // starts.
            TrusperUtils.getPrefs(getContext()).edit().putInt(key, count + 1).commit();
            return true;
        }
        return false;
    }

    /**
     * Opens the check-in page of the given checklist.
     */
    private void goToCheckInPage(long checklistId) {
        // Non-positive ids open nothing.
        if (checklistId > 0) {
            Intent intent = new Intent();
            intent.setClass(getContext(), MuselyCheckListActivity.class);
            // The check-in class is the default and is swapped for the intro page while the intro
            // count allows; the extras are the same for both targets.
            if (needGoFirstChallengePage(checklistId)) {
                intent.setClass(getContext(), ChallengeFirstPageActivity.class);
            }
            intent.putExtra("id", checklistId);
            intent.putExtra("from", "Slide Menu");
            startActivity(intent);
        }
    }

    private void goToNotificationPage() {
        if (getActivity() != null) {
            Intent intent = IntentManager.Page.getNotificationsPage(getActivity(), 0, null);
            // Request code 6 delivers the result to the host activity.
            getActivity().startActivityForResult(intent, 6);
        }
    }

    /**
     * Result flows only through the shared LiveData; callers never get the profile returned.
     */
    protected void getUserInfo() {
        // A logged-out user sends no request and gets null posted instead, which makes the
        // observer show the logged-out panel.
        if (isLogined()) {
            ApiFactory.getTeapotApi(UserApiService.class)
                    .getMyProfile()
                    .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object resultObject) {
                            // A response that is not UserData changes nothing, so the old profile
                            // and layout stay as they are.
                            if (resultObject instanceof UserData) {
                                userData = (UserData) resultObject;
                                if (userData != null) {
                                    // Only the muse value from the fresh profile is copied into
                                    // the stored UserModel; its other stored fields are kept.
                                    UserModel model = TrusperUtils.getUserInfo(getContext());
                                    model.setMuse(userData.getMuse());
                                    TrusperUtils.setUserInfo(getContext(), model);
                                }
                                // Posting here runs the observer, which redraws the name, avatar
                                // and layouts.
                                userDataVM.getLiveData().setValue(userData);
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object resultObject) {
                            TrusperUtils.dismissProgress();
                        }
                    });
        } else {
            // Also clears a profile still held by the ViewModel after a logout.
            userDataVM.getLiveData().setValue(null);
        }
    }

    /**
     * Orders red dot: the server's last-update time is compared with the time stored in
     * TaUserPreference.
     */
    private void getOrderStatus() {
        // Anonymous users never see the dot and send no request.
        if (MuselyHelper.isAnonymousUser()) {
            showRedDot(ordersBadge, false);
            return;
        }

        OrderService.getInstance().getMyOrderStats(null, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObject) {
                if (resultObject instanceof Long) {
                    Long lastUpdatedOn = (Long) resultObject;
                    Long myLastUpdatedOn = TaUserPreference.getInstance(getContext()).getLastBuyerOrderTimesamp();
                    // A stored value of zero means no baseline yet: the server time is saved as
                    // the baseline and the badge is left as it was, so the first check never
                    // lights the dot.
                    if (myLastUpdatedOn == 0) {
                        TaUserPreference.getInstance(getContext()).setLastBuyerOrderTimesamp(lastUpdatedOn);
                        return;
                    }
                    // Either newer server activity or the subscription flag lights the dot; e.g. a
                    // server time of 200 against a stored 150 shows it even while the flag is off.
                    showRedDot(ordersBadge, lastUpdatedOn > myLastUpdatedOn || TaUserPreference.getInstance(getContext()).isEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT"));
                }
            }
        });
    }

    /**
     * Get user's number of notifications
     */
    protected void getNotificationNum() {
        if (!isLogined()) {
            showRedDot(notificationBadge, false);
            return;
        }
        // A second request runs only when the first does not already prove there are unread
        // messages.
        UserSafetyService.getInstance().getUserMessageNum(new BasicUIHttpResponseHandler(getFragment(), mHandler) {
            // Starts at -1 so a failed or non-Integer first response leaves it not positive, and
            // onFinish then falls through to the second request.
            private int unreadNum = -1;

            @Override
            public void onSucceed(HttpResponseResult result, Object resultObject) {
                if (resultObject instanceof Integer) {
                    unreadNum = (int) resultObject;
                    // The stored last-unread number is taken off the server count: 5 from the
                    // server with 3 stored leaves 2, which lights the dot.
                    unreadNum -= TaUserPreference.getInstance(getContext()).getLastUnReadMessageNumber();
                    // Negative results are clamped: 3 from the server with 5 stored gives -2,
                    // stored as 0.
                    if (unreadNum <= 0) {
                        unreadNum = 0;
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObject) {
                // onFinish runs after onSucceed, so it sees the final unreadNum.
                if (unreadNum > 0) {
                    showRedDot(notificationBadge, true);
                } else {
                    // If this second request fails or returns another type, the badge keeps its
                    // previous visibility.
                    UserSafetyService.getInstance().getUserUnacknowledgedMessagesNumber(new BasicHttpResponseHandler(mHandler) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object resultObject) {
                            if (resultObject instanceof InfoMessageCountData) {
                                InfoMessageCountData infoMessageCountData = (InfoMessageCountData) resultObject;
                                int activityNum = infoMessageCountData.getActivityNum();
                                int activityCount = infoMessageCountData.getUmActivityNum();
                                // Any unacknowledged activity adds exactly one, whatever its
                                // count: activityNum 0 with 4 unacknowledged becomes 1.
                                activityNum = activityNum + ((activityCount > 0) ? 1 : 0);
                                // Negatives are clamped before adding, and the dot shows when the
                                // sum is above zero: unread 0 and activity 1 gives 1.
                                int total = (unreadNum > 0 ? unreadNum : 0) + ((activityNum > 0) ? activityNum : 0);
                                showRedDot(notificationBadge, total > 0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the prescriptions red dot when there are expired visit notations.
     */
    protected void checkPrescriptionIfCanRenew() {
        // Logged-out users always have the prescription dot hidden.
        if (!isLogined()) {
            showRedDot(prescriptionBadge, false);
            return;
        }
        // Purely local: this reads TaUserPreference and sends no request.
        Map<String, Object> m = TaUserPreference.getInstance(getContext()).getExpiredVisitsNotations();
        if (m != null && !m.isEmpty()) {
            showRedDot(prescriptionBadge, true);
        } else {
            showRedDot(prescriptionBadge, false);
        }
    }

    /**
     * Sets one badge and then recomputes the host's combined Me indicator from all three.
     */
    private void showRedDot(BadgeView badgeView, boolean show) {
        badgeView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The combined dot is on while any of the three badges is visible, so hiding one keeps it
        // lit if another is still shown.
        boolean visible = notificationBadge.getVisibility() == View.VISIBLE || ordersBadge.getVisibility() == View.VISIBLE || prescriptionBadge.getVisibility() == View.VISIBLE;
        // Only a FaceRXMainActivity host gets the combined indicator; under any other host just
        // the local badge changes.
        if (getActivity() instanceof FaceRXMainActivity) {
            ((FaceRXMainActivity) getActivity()).meIndicator.setRedDotVisible(visible);
        }
    }

    /**
     * Returns a hidden badge attached to the target view; showRedDot is what makes it visible.
     */
    protected BadgeView createBadgeView(View view, boolean big) {
        BadgeView bv = new BadgeView(getContext());
        bv.setTargetView(view);
        bv.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        bv.setGravity(Gravity.CENTER);
        bv.setBackgroundResource(R.drawable.round_coral_badge_bg);
        bv.setTextColor(getContext().getResources().getColor(R.color.white));
        bv.setText("");
        // With empty text and hideOnNull set, the badge shows no count text, only its background
        // dot.
        bv.setHideOnNull(true);
        // The big style replaces the coral background with the red-dot drawable at 1 dp width and
        // height with no padding.
        if (big) {
            int size = TrusperUtils.dip2px(getContext(), 1);
            bv.setWidth(size);
            bv.setHeight(size);
            bv.setPadding(0, 0, 0, 0);
            bv.setBackgroundResource(R.drawable.big_red_dot);
        }
        // Starts hidden so no dot shows until a check turns it on.
        bv.setVisibility(View.GONE);
        return bv;
    }

    /**
     * Hint stays hidden unless the store version is known and newer than the installed one.
     */
    private void checkAppVersion() {
        // Hidden first, so a failed lookup or an error leaves no stale hint showing.
        updateVersionView.setVisibility(View.GONE);
        // Without an Activity context no lookup is made, and the hint stays hidden.
        if (getContext() instanceof Activity) {
            Activity currentActivity = (Activity) getContext();
            JsoupUtils.getLatestAppVersionFromGooglePlay(currentActivity, new BasicUIHttpResponseHandler(currentActivity, new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object responseData) {
                    // A finishing activity skips the UI update, since its views are going away.
                    if (currentActivity.isFinishing()) {
                        return;
                    }
                    if (responseData instanceof String) {
                        try {
                            String latestAppVersion = (String) responseData;
                            // An exception here, such as the package not being found, is caught
                            // below and leaves the hint hidden.
                            PackageInfo pInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);

                            String currentVersion = pInfo.versionName;
                            // isOldApp takes the installed and store version names; only a true
                            // result shows the hint.
                            boolean needUpdate = TrusperUtils.isOldApp(currentVersion, latestAppVersion);
                            LogUtils.d("checkAppVersion",
                                    String.format("checkAppVersion--currentVersion: %s, GooglePlayVersion: %s, need update? %s", currentVersion, latestAppVersion, needUpdate));
                            updateVersionView.setVisibility(needUpdate ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    }

    /**
     * Flow: pick an image, fetch the latest profile, upload the image with it, then refresh
     * through getUserInfo.
     */
    protected void changeAvatar() {
        // Without a helper the avatar tap does nothing.
        if (uploadImagePopupHelper == null) {
            return;
        }
        uploadImagePopupHelper.showBottomPopup(avatarView, new LoginRunnable() {
            @Override
            public void run() {
                // The chosen image comes back in obj; anything other than a Uri is ignored and no
                // request is sent.
                if (obj instanceof Uri) {
                    Uri imageUri = (Uri) obj;
                    // Progress is dismissed in the update's onFinish and in the profile fetch's
                    // onFailed.
                    TrusperUtils.showEmptyProgress(getContext());
                    // Get the newest profile info.
                    ApiFactory.getTeapotApi(UserApiService.class)
                            .getMyProfile()
                            .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                                @Override
                                public void onSucceed(HttpResponseResult result, Object responseData) {
                                    // The fresh profile is stored before the upload, so the update
                                    // is built on current server data rather than an older copy.
                                    if (responseData instanceof UserData) {
                                        userData = (UserData) responseData;
                                        // The image is sent with -1L as the second argument; on
                                        // success getUserInfo fetches the profile again and posts
                                        // it so the new avatar appears.
                                        UserSafetyService.getInstance().updateUserData(userData, -1L, imageUri, new BasicUIHttpResponseHandler(getFragment(), mHandler) {
                                            @Override
                                            public void onSucceed(HttpResponseResult result, Object resultObject) {
                                                getUserInfo();
                                            }

                                            @Override
                                            public void onFailed(HttpResponseResult result, Object resultObject) {
                                                TrusperUtils.showToast("Update profile image failed. Please try again later.");
                                            }

                                            @Override
                                            public void onFinish(HttpResponseResult result, Object resultObject) {
                                                TrusperUtils.dismissProgress();
                                            }
                                        });
                                    }
                                }

                                // A failed profile fetch only hides progress; the image is not
                                // uploaded and no message is shown.
                                @Override
                                public void onFailed(HttpResponseResult result, Object resultObject) {
                                    TrusperUtils.dismissProgress();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Only scrolls while attached, when the layout views have been bound.
        if (isAdded()) {
            loggedLayout.smoothScrollTo(0, 0);
        }
    }
}
