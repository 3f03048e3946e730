/*
 * Runs the app's main screen: a FragmentTabHost with four tab fragments (eNurse, Social, Shop,
 * Tips), a custom bottom tab bar kept in step with it, a top bar whose buttons change with the
 * selected tab, and a left sliding drawer menu. The overrides of initView, initData and setEvent
 * build the views, route the launch intent and attach listeners. Each onResume calls refresh to
 * reload notification, cart, user, badge and journey data. Launch and new intents choose a tab or
 * shop sub-page, then may run a deep link that opens Rx, chat or doctor-rating pages after login
 * checks. Cart count and user data pass through shared view models into the badges and the drawer.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.activity.search.SearchProductStoreTipActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.FaceRXShopTabFragment;
import com.syvemex.truspertips.fragment.SocialHomeTabFragment;
import com.syvemex.truspertips.fragment.TeaDoctorFeedbackFragment;
import com.syvemex.truspertips.fragment.TipsHomeFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurse2TabFragment;
import com.syvemex.truspertips.fragment.rx.PrescriptionListFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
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
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CustomMainBottomTabLayoutViewHolder;
import com.syvemex.truspertips.vh.ENurseRXMainSlidingMenuViewHolder;
import com.syvemex.truspertips.vm.CartNumberViewModel;
import com.syvemex.truspertips.vm.JourneyProgressDataViewModel;
import com.syvemex.truspertips.vm.NeedUpdateViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.vm.UserDataViewModel;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.FragmentTabHost;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses members it does not declare, such as mHandler, isLogined, loginIntercept, getNewGuestToken
 * and authOutDialogLastShownTime.
 */
public class ENurseRXMainActivity extends BaseMainActivity {
    private static final String TAG = ENurseRXMainActivity.class.getSimpleName();

    /**
     * Request code checked in onActivityResult; a RESULT_OK result with the logout flag resets all
     * badges and user state.
     */
    public static final int REQUEST_CODE_SETTINGS = 18;
    /**
     * Request code whose RESULT_OK result reloads the user info.
     */
    public static final int UPDATE_USER_DATA = 17;
    /**
     * Tab tags: setTabs registers each spec under one of these, the bottom bar data uses the same
     * strings, and handleIntent selects tabs and finds fragments by them.
     */
    public static final String TAB_ENURSE = "eNurse";
    public static final String TAB_SOCIAL = "Social";
    public static final String TAB_SHOP = "Shop";
    public static final String TAB_TIPS = "Tips";
    @Deprecated
    public static final String TAB_ME = "Me";

    /**
     * Set from updateUserView and reset to null on logout, so observers always see the current
     * user or null.
     */
    protected UserDataViewModel userDataVM;
    /**
     * Shared, persistent progress model; every value it emits is also written to the user
     * preferences.
     */
    protected JourneyProgressDataViewModel progressVM;
    protected View topBar;
    protected DrawerLayout drawerLayout;
    /**
     * Drawer content holder; it receives user info, the notification count and red-dot resets from
     * this activity.
     */
    protected ENurseRXMainSlidingMenuViewHolder slidingMenu;
    // TopBar components
    protected View logo;
    protected TextView logoLabel;
    protected ImageView avatarView;
    protected View coinsView;
    protected View searchView;
    protected View cartLayout;
    protected View cartView;
    protected View addTipView;
    protected View addDiscussionView;
    // tabHost
    protected FragmentTabHost mTabHost;
    protected TabWidget tabWidget;
    /**
     * Visible bottom bar. Its selection and mTabHost's current tab are synced both ways: bar
     * clicks set the host tab, and host tab changes set the bar position.
     */
    public CustomMainBottomTabLayoutViewHolder bottomTabLayoutVH;

    // Bottom Tab
    @Deprecated
    protected FaceRXMainActivity.TabIndicator eNurseIndicator;
    @Deprecated
    protected FaceRXMainActivity.TabIndicator shopIndicator;
    @Deprecated
    protected FaceRXMainActivity.TabIndicator tipsIndicator;
    @Deprecated
    protected FaceRXMainActivity.TabIndicator socialIndicator;
    @Deprecated
    protected FaceRXMainActivity.TabIndicator meIndicator;

    /**
     * Red dot in cart icon
     */
    private BadgeView cartBadge;
    /**
     * Uses the big red dot style, with no count text.
     */
    private BadgeView avatarBadge;

    /**
     * Created once in initView and shown from the add-tip button after the login check passes.
     */
    protected AddTipOptionBottomPopupWindow addTipBottomPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflates the layout before the superclass's onCreate runs, so findViewById already works
        // at any point inside it.
        setContentView(R.layout.activity_enurse_rx_main_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // bottom tab
        setTabs();

        drawerLayout = findViewById(R.id.drawer_layout);
        slidingMenu = new ENurseRXMainSlidingMenuViewHolder(findViewById(R.id.sliding_menu));
        // Drawer takes four fifths of the screen width, e.g. 1080 px wide gives (1080 * 4) / 5 =
        // 864 px.
        slidingMenu.rootView.getLayoutParams().width = (getResources().getDisplayMetrics().widthPixels * 4) / 5;

        topBar = findViewById(R.id.top_bar);

        logo = findViewById(R.id.logo);
        logoLabel = findViewById(R.id.logo_label);
        avatarView = findViewById(R.id.main_header_img);
        // The avatar badge is built in its "big" form, a plain red dot.
        avatarBadge = createBadgeView(findViewById(R.id.main_header_img_layout), true);
        coinsView = findViewById(R.id.coins_view);
        searchView = findViewById(R.id.search_view);
        cartLayout = findViewById(R.id.cart_layout);
        // Assigns cartView inline so the badge is attached to the same view that later gets the
        // cart click listener.
        cartBadge = createBadgeView(cartView = findViewById(R.id.cart), false);
        // Count starts at 0; the cart number observer in setEvent later shows or hides it.
        cartBadge.setBadgeCount(0);
        addTipView = findViewById(R.id.add_tip);
        addDiscussionView = findViewById(R.id.add_discussion);

        userDataVM = getViewModel(UserDataViewModel.class);
        userDataVM.getLiveData().observe(this, new Observer<UserData>() {
            @Override
            public void onChanged(UserData userData) {
            }
        });

        // Obtained through SingleViewModelProviders rather than getViewModel, and marked
        // persistent.
        progressVM = SingleViewModelProviders.of(this).get(JourneyProgressDataViewModel.class);
        progressVM.setPersistent(true);
        progressVM.getLiveData().observe(this, new Observer<JourneyProgressData>() {
            @Override
            public void onChanged(JourneyProgressData journeyProgressData) {
                // Saves each emitted progress value to the user preferences, including null
                // values.
                TaUserPreference.getInstance(getContext()).setJourneyProgressData(journeyProgressData);
            }
        });

        addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());
    }

    private void setTabs() {
        mTabHost = findViewById(android.R.id.tabhost);
        tabWidget = findViewById(android.R.id.tabs);
        // Must run before any addTab call so the host knows its fragment manager and content
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);

        bottomTabLayoutVH = new CustomMainBottomTabLayoutViewHolder(findViewById(R.id.tab_layout));
        eNurseIndicator = new FaceRXMainActivity.TabIndicator(this, R.drawable.selector_enurse, TAB_ENURSE);
        shopIndicator = new FaceRXMainActivity.TabIndicator(this, R.drawable.selector_shop, TAB_SHOP);
        tipsIndicator = new FaceRXMainActivity.TabIndicator(this, R.drawable.selector_tips, TAB_TIPS);
        socialIndicator = new FaceRXMainActivity.TabIndicator(this, R.drawable.selector_helpout, TAB_SOCIAL);
        meIndicator = new FaceRXMainActivity.TabIndicator(this, R.drawable.selector_profile, TAB_ME);

        // One bundle with "load" set to true is handed to all four tab fragments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("load", true);
        // Registration order sets tab indices: eNurse is index 0, which is the tab handleIntent
        // falls back to with setCurrentTab(0).
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ENURSE).setIndicator(eNurseIndicator.rootView), ENurse2TabFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SOCIAL).setIndicator(socialIndicator.rootView), SocialHomeTabFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOP).setIndicator(shopIndicator.rootView), FaceRXShopTabFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_TIPS).setIndicator(tipsIndicator.rootView), TipsHomeFragment.class, bundle);

        // The tags here must match the tab spec tags above, because clicks map back through
        // getTabTag and host changes map forward through setSelectedPositionByTag. The eNurse
        // entry has no icon resource (0) and uses the text labels instead.
        bottomTabLayoutVH.setData(
                Arrays.asList(
                        new CustomMainBottomTabLayoutViewHolder.TabLayoutTabData(
                                TAB_ENURSE,
                                0,
                                "Rx",
                                "FaceRx"),
                        new CustomMainBottomTabLayoutViewHolder.TabLayoutTabData(
                                TAB_SOCIAL, R.drawable.bottom_tab_selector_social_2,
                                "",
                                "Social"),
                        new CustomMainBottomTabLayoutViewHolder.TabLayoutTabData(
                                TAB_SHOP, R.drawable.bottom_tab_selector_shop_2,
                                "",
                                "Shop"),
                        new CustomMainBottomTabLayoutViewHolder.TabLayoutTabData(
                                TAB_TIPS, R.drawable.bottom_tab_selector_tips_2,
                                "",
                                "Tips")
                )
        );
    }

    @Override
    protected void initData() {
        super.initData();

        handleIntent();

        // Shows the eNurse red dot only until the tab is first selected; the tab change listener
        // clears the preference.
        if (eNurseIndicator != null) {
            if (TaPersistentPreferences.getInstance(getContext()).isFirstTimeForEnurseTab()) {
                eNurseIndicator.setRedDotVisible(true);
            }
        }

        // When a login is needed and the config requires login before the main page, it opens the
        // login screen in a fresh task and finishes this activity.
        if (MuselyHelper.needLogin(getContext()) && AppConfigHelper.needLoginBeforeMainPage()) {
            Intent loginIntent = new Intent(getContext(), EmailLoginPopupActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.putExtra("popup", false);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * Builds a badge anchored to the top-right corner of targetView and hidden at first. With big
     * set, it becomes a 1 dp square red dot with no padding instead of a coral count bubble.
     */
    protected BadgeView createBadgeView(View targetView, boolean big) {
        BadgeView badgeView = new BadgeView(getContext());
        badgeView.setTargetView(targetView);
        badgeView.setBadgeGravity(Gravity.TOP|Gravity.RIGHT);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setTextColor(getResources().getColor(R.color.white));
        badgeView.setText("");
        // With this set, a badge that has no value stays hidden rather than showing an empty
        // bubble.
        badgeView.setHideOnNull(true);
        if (big) {
            int width = TrusperUtils.dip2px(getContext(), 1f);
            badgeView.setWidth(width);
            badgeView.setHeight(width);
            badgeView.setPadding(0, 0, 0, 0);
            badgeView.setBackgroundResource(R.drawable.big_red_dot);
        }
        badgeView.setVisibility(View.GONE);
        return badgeView;
    }

    private void toggleDebugTool(View v) {
        // Flips the current debug-tool flag, so each call switches the tool on or off.
        boolean original = DebugTools.shouldShowDebugTool();
        DebugTools.showDebugTool(getActivity(), !original);
    }

    private void openShortCut(View v) {
        DebugTools.openShortCutInMain(getActivity());
    }

    private void toggleTabWidget(View v) {
        // Hides the tab widget if it is visible and shows it if it is gone.
        tabWidget.setVisibility(tabWidget.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    private void openRxProductFeed(View v) {
        MuselyHelper.openRxProductFeedPage(getContext(), "body-cream");
    }

    @Override
    protected void setEvent() {
        // Wires every click and observer once; the handlers read fields set in initView, so
        // initView must have run first.
        slidingMenu.closeView.setOnClickListener((v) -> {
            closeDrawer();
        });
        avatarView.setOnClickListener((v) -> {
            Map<String, Object> params = new HashMap<>();
            GlobalAnalytics.getInstance().log("CLICKED_MENU", params);

            toggleDrawer();
        });
        // Rebuilds the top bar for each tab. For example, "Shop" shows the cart, hides the add-tip
        // and discussion buttons, sets the label text to "Shop", hides the logo and shows the
        // label and search. "eNurse" shows coins and the logo and hides the label and search.
        mTabHost.setOnTabChangedListener((tabName) -> {
            topBar.setVisibility(TAB_ME.equalsIgnoreCase(tabName) ? View.GONE : View.VISIBLE);
            coinsView.setVisibility(View.GONE);
            cartLayout.setVisibility(TAB_SHOP.equalsIgnoreCase(tabName) ? View.VISIBLE : View.GONE);
            addTipView.setVisibility(TAB_TIPS.equalsIgnoreCase(tabName) ? View.VISIBLE : View.GONE);
            addDiscussionView.setVisibility(TAB_SOCIAL.equalsIgnoreCase(tabName) ? View.VISIBLE : View.GONE);
            searchView.setVisibility(View.GONE);
            // Keeps the bottom bar in step when the tab changes from code, such as handleIntent or
            // the tab widget clicks.
            bottomTabLayoutVH.setSelectedPositionByTag(tabName);
            if (TAB_ENURSE.equalsIgnoreCase(tabName)) {
                coinsView.setVisibility(View.VISIBLE);
                logo.setVisibility(View.VISIBLE);
                logoLabel.setVisibility(View.GONE);
            }
            if (TAB_SHOP.equalsIgnoreCase(tabName)) {
                logoLabel.setText(TAB_SHOP);
            }
            if (TAB_TIPS.equalsIgnoreCase(tabName)) {
                logoLabel.setText(TAB_TIPS);
            }
            if (TAB_SOCIAL.equalsIgnoreCase(tabName)) {
                logoLabel.setText("Community");
            }
            if (!TAB_ENURSE.equalsIgnoreCase(tabName)) {
                logo.setVisibility(View.GONE);
                logoLabel.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
            }

            if (TAB_ENURSE.equalsIgnoreCase(tabName)) {
                GlobalAnalytics.getInstance().log("SELECTED_ENURSE_TAB");

                // Clears the first-visit dot once and saves that to the preferences, so it does
                // not come back on the next launch.
                if (eNurseIndicator.redDot.getVisibility() == View.VISIBLE) {
                    eNurseIndicator.setRedDotVisible(false);
                    TaPersistentPreferences.getInstance(getContext()).markNotFirstTimeForEnurseTab();
                }
            }
        });
        bottomTabLayoutVH.setListener(new CustomMainBottomTabLayoutViewHolder.Listener() {
            @Override
            public void onTabChanged(int position, CustomMainBottomTabLayoutViewHolder.TabLayoutTabViewHolder holder) {
                // A null holder means no tab could be resolved, so the host tab is left as it is.
                if (holder == null) {
                    return;
                }
                mTabHost.setCurrentTabByTag(holder.getTabTag());
            }

            @Override
            public void onTabReselected(int position, CustomMainBottomTabLayoutViewHolder.TabLayoutTabViewHolder holder) {
                // Tapping the already selected tab asks its fragment to scroll to top, but only if
                // it is attached and implements ScrollToTopListener.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (fragment != null && fragment.isAdded() && fragment instanceof ScrollToTopListener) {
                    ((ScrollToTopListener) fragment).scrollToTop();
                }
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gets the position of the clicked indicator among the tab widget's children; -1
                // means the view is not one of them, so the click is ignored.
                int currentTabIndex = mTabHost.getTabWidget().indexOfChild(view);
                if (currentTabIndex < 0) {
                    return;
                }
                // A tap on the current tab scrolls its fragment to the top instead of switching;
                // any other index becomes the current tab.
                if (currentTabIndex == mTabHost.getCurrentTab()) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                    if (fragment == null || !fragment.isAdded() || !(fragment instanceof ScrollToTopListener)) {
                        return;
                    }
                    ((ScrollToTopListener) fragment).scrollToTop();
                    return;
                }
                mTabHost.setCurrentTab(currentTabIndex);
            }
        };
        // This local hides the tabWidget field; the listener goes on each child view of the host's
        // own tab widget.
        TabWidget tabWidget = mTabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); ++i) {
            tabWidget.getChildTabViewAt(i).setOnClickListener(clickListener);
        }
        coinsView.setOnClickListener(v -> {
            // Returns early when loginIntercept returns true, so anonymous users do not reach the
            // reward page.
            if (MuselyHelper.loginIntercept(getContext(), v)) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            GlobalAnalytics.getInstance().log("VIEW_REWARD_PAGE", params);

            IntentManager.Reward.view(getActivity(), null, 0);
        });
        searchView.setOnClickListener((v) -> {
            startActivity(new Intent(getActivity(), SearchProductStoreTipActivity.class));
        });
        cartView.setOnClickListener((v) -> {
            IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Home Page");
        });
        addTipView.setOnClickListener(v -> {
            // The runnable runs through the login check, so the add-tip popup opens only for users
            // who pass it.
            loginIntercept(true, new LoginRunnable("To create a tip") {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("From", "Main Tip Page");
                    GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_BUTTON", params);

                    addTipBottomPopupWindow.showDialog(v, null, null);
                }
            });
        });
        addDiscussionView.setOnClickListener((v) -> {
            // Same login-gated pattern as add tip; the post editor opens with request code 1000.
            MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new LoginRunnable("To create a discussion") {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("From", "Main Social Page");
                    params.put("Visibility", "Public");
                    GlobalAnalytics.getInstance().log("CLICK_ADD_POST_BUTTON", params);

                    Bundle bundle = new Bundle();
                    IntentManager.Post.add(getContext(), "Main Social Page", getActivity(), 1000, bundle);
                }
            }));
        });
        // Observes the shared persistent cart count: null is ignored, a positive value such as 3
        // shows badge "3", and 0 or below hides the badge. getCartNum and the logout path feed
        // this value.
        SingleViewModelProviders.ofViewModel(CartNumberViewModel.class).setPersistent(true).getLiveData().observe(this, i -> {
            if (i != null) {
                if (i > 0) {
                    cartBadge.setBadgeCount(i);
                    cartBadge.setVisibility(View.VISIBLE);
                } else {
                    cartBadge.setVisibility(View.GONE);
                }
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {
            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                // Each time the drawer opens, it posts true on the "closeCalendarPopup" channel of
                // the shared list view model.
                SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("closeCalendarPopup").postValue(true);
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replaces the stored intent so handleIntent, which reads getIntent, acts on the new
            // extras and not the launch ones.
            setIntent(intent);
        }
        handleIntent();
    }

    /**
     * Reads the "main page" extra first, then "seeMore", then "search", and falls back to tab 0.
     * After that it always passes the intent to handleDeepLink, whatever branch was taken.
     */
    protected void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            LogUtils.d(TAG, TAG + " intent data: " + TrusperUtils.dumpBundle(intent.getExtras()));
            String page = intent.getStringExtra(Constants.INTENT_MAIN_PAGE);
            String chagePage = intent.getStringExtra("tag");
            String search = intent.getStringExtra("search");
            boolean seeMore = intent.getBooleanExtra("seeMore", false);

            if (Constants.INTENT_MAIN_ENURSE.equals(page)) {
                mTabHost.setCurrentTabByTag(TAB_ENURSE);
            } else if (Constants.INTENT_MAIN_SHOP.equals(page) || seeMore || Constants.INTENT_MAIN_SHOP_FACERX.equals(page)) {
                mTabHost.setCurrentTabByTag(TAB_SHOP);
                // The fragment is looked up after the tab's fragment transaction has run, so the
                // sub-page selection below reaches it even when it was not yet attached.
                mTabHost.post(() -> {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_SHOP);
                if (fragment instanceof FaceRXShopTabFragment) {
                    FaceRXShopTabFragment shopTabFragment = (FaceRXShopTabFragment) fragment;
                    // With no "Rx" id and a page other than the FaceRx shop page, it goes to
                    // sub-page 1 and scrolls to the "tag" section if one was given. Otherwise it
                    // goes to sub-page 0 and calls buyFaceRx, which may get a null id when the
                    // page alone picked this branch.
                    String buyExternalId = intent.getStringExtra("Rx");
                    if (TextUtils.isEmpty(buyExternalId) && !Constants.INTENT_MAIN_SHOP_FACERX.equals(page)) {
                        shopTabFragment.setCurrentItem(1);
                        if (!TextUtils.isEmpty(chagePage)) {
                            shopTabFragment.scrollToShopSection(chagePage);
                        }
                    } else {
                        shopTabFragment.setCurrentItem(0);
                        shopTabFragment.buyFaceRx(buyExternalId);
                    }
                }
                });
            } else if (Constants.INTENT_MAIN_TIPS.equalsIgnoreCase(page)) {
                mTabHost.setCurrentTabByTag(TAB_TIPS);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (fragment instanceof TipsHomeFragment) {
                    TipsHomeFragment tipsHomeFragment = (TipsHomeFragment) fragment;
                    if (!TextUtils.isEmpty(chagePage)) {
                        tipsHomeFragment.scrollTo(chagePage);
                    }
                }
            } else if (Constants.INTENT_MAIN_SOCIAL.equalsIgnoreCase(page)) {
                mTabHost.setCurrentTabByTag(TAB_SOCIAL);
            } else if (Constants.INTENT_MAIN_ME.equalsIgnoreCase(page)) {
                mTabHost.setCurrentTabByTag(TAB_ME);
            } else if (!TextUtils.isEmpty(search)) {
                // Removes the extra so a later handleIntent on the same intent does not open the
                // groups screen again; only the value "group" opens anything.
                intent.removeExtra("search");
                if ("group".equalsIgnoreCase(search)) {
                    startActivity(new Intent(getActivity(), GroupsSocialActivity.class));
                }
            } else {
                mTabHost.setCurrentTab(0);
            }

            handleDeepLink(intent);
        }
    }

    /**
     * Runs at most once per intent for a given type, because the type extra is removed before
     * dispatch. A doctorId missing from the extras reads as 0.
     */
    protected void handleDeepLink(Intent intent) {
        if (intent != null) {
            String deepLinkType = intent.getStringExtra("deepLinkType");
            String visitId = intent.getStringExtra("visitId");
            int doctorId = intent.getIntExtra("doctorId", 0);
            if (!TextUtils.isEmpty(deepLinkType)) {
                LogUtils.d(TAG, String.format("Handle deep link: %s, visitId: %s", deepLinkType, visitId));
                intent.removeExtra("deepLinkType");
                if ("FACE-RX-TREATMENT".equalsIgnoreCase(deepLinkType)
                        || "FACE-RX-MESSAGE".equalsIgnoreCase(deepLinkType)
                        || "RX-PAYMENT".equalsIgnoreCase(deepLinkType)) {
                    // The three Face-Rx types first go through the eNurse login check, then
                    // doWithBoughtFaceRx, and only then does the runnable pick the target page.
                    MuselyHelper.loginInterceptWithENurseHints(getContext(), new Pair<Object, Runnable>(getActivity(),
                            () -> {
                                MuselyHelper.doWithBoughtFaceRx((ENurseRXMainActivity) getActivity(), 0, new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        if ("FACE-RX-MESSAGE".equalsIgnoreCase(deepLinkType)) {
                                            faceRxMessage();
                                        } else if ("FACE-RX-TREATMENT".equalsIgnoreCase(deepLinkType)) {
                                            faceRxTreatment(visitId);
                                        } else if ("RX-PAYMENT".equalsIgnoreCase(deepLinkType)) {
                                            // When obj is a prescription list, it prefers the
                                            // given visitId, then the first prescription whose
                                            // payment failed, then the first in the list. For
                                            // example, with no visitId and [A ok, B failed], the
                                            // result is vid = B's id and both = true; if none
                                            // failed, the result is A's id and both = false.
                                            String vid = visitId;
                                            boolean both = false;
                                            if (obj instanceof List) {
                                                List<Prescription> prescriptionList = (List<Prescription>) obj;
                                                if (prescriptionList.size() > 0) {
                                                    for (Prescription prescription : prescriptionList) {
                                                        if (prescription.isDidPaymentFail()) {
                                                            if (TextUtils.isEmpty(vid)) {
                                                                vid = prescription.getExternalId();
                                                            }
                                                            both = true;
                                                        }
                                                    }
                                                    if (TextUtils.isEmpty(vid)) {
                                                        vid = prescriptionList.get(0).getExternalId();
                                                    }
                                                }
                                            }
                                            prescriptionDetails(vid, both);
                                        }
                                    }
                                }, null);
                            }));
                } else if ("RATE-DOCTOR".equals(deepLinkType)
                        && doctorId > 0) {
                    MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new LoginRunnable() {
                        @Override
                        public void run() {
                            Runnable task = () -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("doctorId", doctorId);
                                bundle.putString("from", "deeplink");
                                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), TeaDoctorFeedbackFragment.class, bundle, 0);
                            };
                            // Opens the feedback page after 1300 ms when needLogin is set, and at
                            // once otherwise.
                            mHandler.postDelayed(task, needLogin ? 1300 : 0);
                        }
                    }));
                }
            }
        }
    }

    /**
     * Forwards every extra of the current intent to the chat page and adds from=deeplink on top.
     */
    protected void faceRxMessage() {
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            bundle.putAll(intent.getExtras());
        }
        bundle.putString("from", "deeplink");

        IntentManager.Page.chatWithDoctorDetail(getContext(), bundle, 0, getContext(), "");
    }

    /**
     * Starts a back stack: the prescription list first and, if a visitId is given, the treatment
     * page on top of it, so Back from the treatment page returns to the list.
     */
    protected void faceRxTreatment(String visitId) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "deeplink");

        List<Intent> intents = new ArrayList<>();
        intents.add(IntentManager.CommonFragment.generateFragmentIntent(getContext(), PrescriptionListFragment.class, bundle));
        if (!TextUtils.isEmpty(visitId)) {
            intents.add(IntentManager.FaceRx.viewTreatmentPage(getContext(), visitId, bundle, null));
        }

        startActivities(intents.toArray(new Intent[]{}));
    }

    protected void prescriptionDetails(String visitId, boolean fail) {
        // Without a visit id, no page is opened.
        if (TextUtils.isEmpty(visitId)) {
            return;
        }
        List<Intent> intents = new ArrayList<>();

        Bundle bundle = new Bundle();
        bundle.putString("from", "deeplink");
        bundle.putString("visitId", visitId);
        bundle.putBoolean("editPayment", true);
        // The both flag is true when the caller found a prescription whose payment failed.
        bundle.putBoolean("both", fail);
        IntentManager.FaceRx.viewPrescriptionPage(getContext(), bundle);
    }

    /**
     * Reloads all data for the screen; onResume calls it, so it runs on every return to this
     * activity.
     */
    @Override
    protected void refresh() {
        getNotificationNum();
        getCartNum();
        getUserInfo();
        getBadgeData();
        getJourneyDashboard();
        slidingMenu.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    protected void getCartNum() {
        // Anonymous users get no cart request, so their badge keeps its last value.
        if (MuselyHelper.isAnonymousUser()) {
            return;
        }
        CartService.getInstance().getCartCount(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object t) {
                if (t instanceof Integer) {
                    int count = (Integer) t;
                    // Only an Integer result is published; the cart number observer in setEvent
                    // turns it into the badge.
                    SingleViewModelProviders.ofViewModel(CartNumberViewModel.class).getLiveData().setValue(count);
                }
            }
        });
    }

    @Override
    protected void getUserInfo() {
        // When logged out, the drawer is cleared with null user info and no request is made.
        if (!isLogined()) {
            slidingMenu.updateUserInfo(null);
            return;
        }
        super.getUserInfo();
    }

    @Override
    protected void updateUserView(UserData user) {
        super.updateUserView(user);
        slidingMenu.updateUserInfo(user);
        // Pushes the same user into the view model so observers stay in step with the drawer.
        userDataVM.getLiveData().setValue(user);
    }

    /**
     * Show/Hide red dot on cart
     */
    private void showRedDot(BadgeView badgeView, boolean visible) {
        // Shows the badge when visible is true and hides it when false.
        if (visible) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    public void setAvatarRedDotVisible(boolean visible) {
        if (visible) {
            avatarBadge.setVisibility(View.VISIBLE);
        } else {
            avatarBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setNotificationBadgeNum(int count) {
        super.setNotificationBadgeNum(count);
        // Mirrors the count into the drawer menu as well as into the base class's handling.
        slidingMenu.setNotificationBadgeCount(count);
    }

    @Override
    protected void onTokenChange() {
        super.onTokenChange();
        if (isLogined()) {
            // After a token change, it signals a data update only if a user is now logged in; this
            // model is scoped with ViewModelProviders to this activity.
            ViewModelProviders.of(this).get(NeedUpdateViewModel.class).getLiveData().setValue(true);
        }
    }

    @Deprecated
    protected void getJourneyDashboard() {
        // Dashboard requests are sent only for logged-in users, with the local time zone passed as
        // "ltz".
        if (!isLogined()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ltz", TrusperUtils.getLocalTimeZone());
        ApiFactory.getTeapotApi(JourneyApiService.class).getDashboard(map).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object o) {
                super.onSucceed(result, o);
                // A response of any other type returns before the red dot is touched, so it keeps
                // its current state.
                if (!(o instanceof JourneyDashboardData)) {
                    return;
                }
                JourneyDashboardData t = (JourneyDashboardData) o;
                boolean needCheckup = false;
                if (t != null) {
                    List<JourneyDashboardItemData> itemDataList = t.getDashboardItemDataList();
                    if (itemDataList != null && !itemDataList.isEmpty()) {
                        // Saves the Rx type, eNurse type and enroll name of each item, keyed by
                        // item id, and notes whether any item needs a checkup. For example, items
                        // [5: no checkup, 7: checkup] make needCheckup true.
                        for (int i = 0; i < itemDataList.size(); ++i) {
                            JourneyDashboardItemData itemData = itemDataList.get(i);
                            int id = itemData.getId();
                            MuselyHelper.saveJourneyTypeStr(id, itemData.getRxType());
                            MuselyHelper.saveENurseTypeStr(id, itemData.getS1());
                            MuselyHelper.saveJourneyENurseCode(id, itemData.getEnrollName());
                            if (itemData.needCheckup()) {
                                needCheckup = true;
                            }
                        }
                    }
                }
                // Replaces whatever state the dot had, including the first-visit dot set in
                // initData, with the checkup result.
                eNurseIndicator.setRedDotVisible(needCheckup);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other result code are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SETTINGS:
                    if (data != null && data.getBooleanExtra(Constants.INTENT_IS_LOGOUT, false)) {
                        // Update user logout time to avoid late auth out dialog.
                        authOutDialogLastShownTime = System.currentTimeMillis() + 5000;
                        // On logout it zeroes the cart count, hides the cart and avatar dots and
                        // the Social and Me tab dots, resets the drawer dots and clears the user.
                        SingleViewModelProviders.ofViewModel(CartNumberViewModel.class).getLiveData().setValue(0);
                        showRedDot(cartBadge, false);
                        setAvatarRedDotVisible(false);
                        socialIndicator.setRedDotVisible(false);
                        meIndicator.setRedDotVisible(false);
                        slidingMenu.resetRedDot();
                        userDataVM.getLiveData().setValue(null);

                        // With no token left, it either goes to the login screen and finishes
                        // (when login is required before the main page) or logs a guest signup
                        // event and requests a new guest token.
                        if (TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
                            if (AppConfigHelper.needLoginBeforeMainPage()) {
                                Intent loginIntent = new Intent(getContext(), EmailLoginPopupActivity.class);
                                loginIntent.putExtra("popup", false);
                                startActivity(loginIntent);
                                finish();
                                return;
                            }
                            Map<String, Object> params = new HashMap<>();
                            params.put("Type", "Guest");
                            params.put("From", "User Logout");
                            GlobalAnalytics.getInstance().log("SIGNUP", params);

                            getNewGuestToken();
                        }
                    }
                    break;
                case UPDATE_USER_DATA:
                    // Update user data
                    getUserInfo();
                    break;
            }
        }
    }

    /**
     * Returns true only if the drawer was open and a close was requested. Back handling relies on
     * this return value.
     */
    public boolean closeDrawer () {
        if (isDrawerOpened()) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }
        return false;
    }

    /**
     * Returns true only if the drawer was closed and an open was requested.
     */
    public boolean openDrawer() {
        if (!isDrawerOpened()) {
            drawerLayout.openDrawer(Gravity.LEFT);
            return true;
        }
        return false;
    }

    private void toggleDrawer() {
        if (isDrawerOpened()) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public boolean isDrawerOpened() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and goes no further; only with the drawer closed does
        // the default handling run.
        if (closeDrawer()) {
            return;
        }
        super.onBackPressed();
    }


}
