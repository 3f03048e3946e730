/*
 * Runs the app's main screen: three home tabs (Earn, Home, Community) in a swipeable pager, a left
 * drawer menu, red-dot badges on the cart, avatar, drawer items and tabs, and a hidden floating
 * add-tip button. It fills in the hook methods of BaseMainActivity: initView builds the views,
 * initData selects the Home tab, and setEvent wires the listeners. It also overrides refresh,
 * updateUserView, getUserInfo and onTokenChange. On every onResume it registers two broadcast
 * receivers and calls refresh, which sends the user, notification, badge, cart, order and
 * membership requests; their responses set badge visibility. onPause unregisters both receivers,
 * and onActivityResult reacts to profile edits and logout from settings.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout.Tab;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.activity.profile.DailyCheckInActivity;
import com.syvemex.truspertips.activity.profile.FriendsListActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.activity.profile.NewEditProfileActivity;
import com.syvemex.truspertips.activity.profile.StoresFollowingsFollowersActivity;
import com.syvemex.truspertips.activity.search.SearchProductStoreTipActivity;
import com.syvemex.truspertips.activity.setting.SettingMainActivity;
import com.syvemex.truspertips.activity.share.ShareEarnActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.adpater.NavigationAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.user.MembershipService;
import com.syvemex.truspertips.fragment.CommunityHomeTabFragment;
import com.syvemex.truspertips.fragment.EarnHomeTabFragment;
import com.syvemex.truspertips.fragment.GroupBuyListFragment;
import com.syvemex.truspertips.fragment.ShopHomeTabFragment;
import com.syvemex.truspertips.listener.ScrollListener;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.SlidingMenuViewHolder;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.custom.FloatSeedView;
import com.syvemex.truspertips.widget.custom.tablayout.TabLayout;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.OutOfStockPopupWindow;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick method serves the header image, the search box, the cart icon and each drawer item,
 * dispatching on the clicked view's id. Most drawer actions are wrapped in loginIntercept so they
 * only run for a user who passes that check.
 */
public class NewMainActivity extends BaseMainActivity implements View.OnClickListener {

    /**
     * Holds the left drawer; toggleDrawer, closeDrawer and onBackPressed all address it with
     * Gravity.LEFT.
     */
    private DrawerLayout drawerLayout;
    /**
     * Wraps the drawer's child views and their badges; initView sizes its root to three fifths of
     * the screen width.
     */
    private SlidingMenuViewHolder slidingMenu;

    private ImageView mainHeaderImage;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Builds the tab views for the pager; updateTabRedDot calls it again to rebuild a tab's custom
     * view if that view is missing.
     */
    private NavigationAdapter pagerAdapter;
    /**
     * Position in this list is the tab position: 0 is Earn, 1 is Home, 2 is Community. initData,
     * onNewIntent and onTokenChange all reach fragments by these indices, so reordering the list
     * changes which tab they act on.
     */
    private List<Pair<String, Fragment>> fragments = new ArrayList<>();

    private View searchLayout;
    private View searchView;
    private View cartView;
    /**
     * updateTabRedDot reads this per tab index through TrusperUtils.getNumberFlag; a result above
     * zero shows that tab's badge.
     */
    private int tabRedDotFlags;
    /**
     * The cart badge shows a number; the other badges made by createRedView are plain dots.
     */
    private BadgeView cartBadge;
    /**
     * Mirrors the drawer: showRedDot sets it from slidingMenu.hasRedDot after any other badge
     * changes.
     */
    private BadgeView avatarBadge;

    /**
     * Request codes that onActivityResult uses to tell the settings screen and the profile editor
     * apart.
     */
    private static final int REQUEST_CODE_SETTINGS = 18;
    private static final int UPDATE_USER_DATA = 17;

    @Deprecated
    public View floatAddTipView;

    @Deprecated
    private FloatSeedView floatSeedView;
    private AddTipOptionBottomPopupWindow addTipBottomPopupWindow;
    @Deprecated
    private boolean MP_USER = true;

    /**
     * Any dy other than the two codes is ignored. getFlingListener drives this listener from fling
     * velocity, and getRecyclerScrollListener hands the same instance to other code.
     */
    private ScrollListener recyclerScrollListener = new ScrollListener() {
        @Override
        public void move(int dy) {
            // -2 shows the search bar, -1 hides it
            if (dy == -2) {
                searchLayout.setVisibility(View.VISIBLE);
            } else if (dy == -1) {
                searchLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void floatViewStatus(int status) {
        }
    };

    //marketPlace
    @Deprecated
    private BroadcastReceiver updateMPUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("updateMPUI".equals(intent.getAction())) {
                updateMPMode(ExperimentAssignments.isMPEnabled());
            }
        }
    };

    /**
     * Handles OUT_OF_STOCK broadcasts carrying a CartObject under the extra "car". It shows one
     * popup if any cart item is at or below the configured low-stock count and has not been
     * flagged before. The flags live in the private "OUT_OF_STOCK_DATA" preferences, keyed by
     * product id, so each product triggers the popup only once.
     */
    private BroadcastReceiver outOfStockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("OUT_OF_STOCK".equals(intent.getAction())) {
                Serializable data = intent.getSerializableExtra("car");
                // The instanceof check also rejects a missing extra, because instanceof is false
                // for null.
                if (data instanceof CartObject && ((CartObject) data).getList() != null) {
                    List<CartData> cars = ((CartObject) data).getList();
                    SharedPreferences preferences = getActivity().getSharedPreferences("OUT_OF_STOCK_DATA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    boolean shouldShowPopUp = false;
                    int lowStockNum = AppConfigHelper.getProductLowOnStockNum();

                    for (CartData car : cars) {
                        for (CartItem cartItem : car.getCartItems()) {
                            Product p = cartItem.getProduct();
                            Sku s = cartItem.getSku();
                            // The SKU amount overrides the product amount when both are present.
                            // If neither is present, stock stays 0. Example: product amount 10,
                            // SKU amount 2, threshold 3 gives stock 2, which is at or below 3, so
                            // the item is flagged.
                            int stockNum = 0;
                            if (p != null) {
                                stockNum = p.getAmount();
                            }
                            if (s != null) {
                                stockNum = s.getAmount();
                            }
                            // warn only once per product
                            if (stockNum <= lowStockNum && !preferences.getBoolean(cartItem.getProductId(), false)) {
                                editor.putBoolean(cartItem.getProductId(), true);
                                // commit writes the flag synchronously, so a second cart line with
                                // the same product id later in this loop already reads true and is
                                // not counted again.
                                editor.commit();
                                shouldShowPopUp = true;
                            }
                        }
                    }
                    // At most one popup per broadcast, anchored to the cart icon, however many
                    // products qualified.
                    if (shouldShowPopUp && MP_USER) {
                        new OutOfStockPopupWindow(getContext()).showDialog(cartView);
                    }
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place when the base class's
        // creation steps run. initView looks every view up with findViewById, which finds nothing
        // without a content view.
        setContentView(R.layout.activity_new_main_2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();

        drawerLayout = findViewById(R.id.drawer_layout);

        slidingMenu = new SlidingMenuViewHolder(findViewById(R.id.sliding_menu));
        // Example: on a 1080-pixel-wide screen the drawer becomes 1080 * 3 / 5 = 648 pixels wide.
        // Integer division drops any fraction.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = slidingMenu.rootView.getLayoutParams();
        params.width = dm.widthPixels * 3 / 5;

        mainHeaderImage = (ImageView) findViewById(R.id.main_header_img);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        searchLayout = findViewById(R.id.search_layout);
        searchView = findViewById(R.id.search_view);
        // cartView must be assigned before any createRedView call, because createRedView compares
        // each target against cartView.
        cartView = findViewById(R.id.cart_img);
        cartBadge = createRedView(cartView);
        cartBadge.setBadgeCount(0);
        avatarBadge = createRedView(findViewById(R.id.little_head_layout));

        // Adding in this order fixes the tab positions used everywhere else (0 Earn, 1 Home, 2
        // Community).
        fragments.add(new Pair<String, Fragment>("Earn", new EarnHomeTabFragment()));
        fragments.add(new Pair<String, Fragment>("Home", new ShopHomeTabFragment()));
        fragments.add(new Pair<String, Fragment>("Community", new CommunityHomeTabFragment()));

        pagerAdapter = new NavigationAdapter(getContext(), getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every fragment alive from any page, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates one tab per adapter page; each tab then gets the adapter's
        // custom view for its position, skipping positions where getTabAt returns null.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Tab tab = tabLayout.getTabAt(i);
            View tabView = this.pagerAdapter.getTabView(i);
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        floatAddTipView = new View(getContext());
        floatAddTipView.setBackgroundResource(R.drawable.new_add_tip_icon_in_main_feed);
        // A 60 dp square button pinned bottom-left with 10 dp left and 20 dp bottom margins,
        // attached to the activity window rather than this layout.
        int w = TrusperUtils.dip2px(getContext(), 60);
        FrameLayout.LayoutParams addTipParams = new FrameLayout.LayoutParams(w, w);
        addTipParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        addTipParams.leftMargin = TrusperUtils.dip2px(getContext(), 10);
        addTipParams.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
        TrusperUtils.embedInWindow(getActivity(), floatAddTipView, addTipParams);

        floatSeedView = FloatSeedView.embedInWindow(getActivity(), null, null);
        ((FrameLayout.LayoutParams) floatSeedView.getLayoutParams()).bottomMargin = TrusperUtils.dip2px(getContext(), 20);
        addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());

        // Both floating views are built and wired but start hidden; nothing shown here makes them
        // visible again.
        floatAddTipView.setVisibility(View.GONE);
        floatSeedView.setVisibility(View.GONE);

    }

    /**
     * Creates a badge attached to the top-right corner of the given view, styled as a coral count
     * bubble. It hides while its text is empty and starts GONE.
     */
    private BadgeView createRedView(final View view) {
        BadgeView badgeView = new BadgeView(getContext());
        badgeView.setTargetView(view);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setTextColor(getResources().getColor(R.color.white));
        badgeView.setText("");
        badgeView.setHideOnNull(true);
        // every badge except the cart's is a plain dot
        if (!cartView.equals(view)) {
            // A 1 dp size with no padding and the big red dot background turns the badge into a
            // dot. Its text stays empty.
            int size = TrusperUtils.dip2px(getContext(), 1);
            badgeView.setWidth(size);
            badgeView.setHeight(size);
            badgeView.setPadding(0, 0, 0, 0);
            badgeView.setBackgroundResource(R.drawable.big_red_dot);
        }
        badgeView.setVisibility(View.GONE);
        return badgeView;
    }

    /**
     * Shows or hides one badge. Unless that badge is the avatar badge itself, it then recomputes
     * the avatar badge from slidingMenu.hasRedDot, so the avatar shows a dot whenever any drawer
     * badge is showing.
     */
    private void showRedDot(BadgeView view, boolean b) {
        view.setVisibility(b ? View.VISIBLE : View.GONE);
        if (!avatarBadge.equals(view)) {
            boolean hasRedDot = slidingMenu.hasRedDot();
            avatarBadge.setVisibility(hasRedDot ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void showNotificationRedDot(boolean b) {
        this.showRedDot(slidingMenu.notificationBadge, b);
    }

    @Override
    protected void showGroupRedDot(boolean b) {
        // Group dots use the drawer text view's own badge, so the avatar badge is not recomputed
        // here.
        slidingMenu.groupsTxt.showBadgeRed(b);
    }

    /**
     * Makes each tab's badge match its flag in tabRedDotFlags. If a tab has lost its custom view,
     * the view is rebuilt from the adapter first; tabs whose view has no R.id.badge child are
     * skipped.
     */
    private void updateTabRedDot() {
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(pagerAdapter.getTabView(tab.getPosition()));
                }
                BadgeView badgeView = (BadgeView) tab.getCustomView().findViewById(R.id.badge);
                if (badgeView != null) {
                    int num = TrusperUtils.getNumberFlag(tabRedDotFlags, i);
                    badgeView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Opens on the Home tab, index 1, rather than the first tab.
        viewPager.setCurrentItem(1);
    }

    /**
     * Launches FaceRXMainActivity and returns true in every case.
     */
    private boolean startFaceRxPage(View v) {
        Intent intent = new Intent(getContext(), FaceRXMainActivity.class);
        startActivity(intent);
        return true;
    }

    @Override
    protected void setEvent() {
        mainHeaderImage.setOnClickListener(this);
        searchView.setOnClickListener(this);
        cartView.setOnClickListener(this);
        // Drawer items reach this activity's onClick through slidingMenu, so their ids appear in
        // the same switch as the header and cart.
        slidingMenu.setOnClickListener(this);

        floatAddTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addATip(v);
            }
        });


        tabLayout.addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Both selection callbacks refresh every tab's badge before restyling the tab.
                // Selected tabs get 18 sp black text in the title typeface; unselected tabs get 16
                // sp mid-gray light text.
                updateTabRedDot();
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabText = customView.findViewById(R.id.tab_text);
                    if (tabText != null) {
                        tabText.setTextSize(18);
                        tabText.setTextColor(getResources().getColor(R.color.black));
                        tabText.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Category.TIP, TypefaceFactory.Type.TITLE, null, null));
                    }
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                updateTabRedDot();
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabText = customView.findViewById(R.id.tab_text);
                    if (tabText != null) {
                        tabText.setTextSize(16);
                        tabText.setTextColor(getResources().getColor(R.color.mid_gray));
                        tabText.setTypeface(TypefaceFactory.get(getContext(), null, TypefaceFactory.Thickness.LIGHT));
                    }
                }
            }

            @Override
            public void onTabReselected(Tab tab) {
                // Tapping the current tab scrolls its fragment to the top. The range check and
                // isAdded guard skip fragments that are not attached yet.
                int pos = tab.getPosition();
                if (pos >= 0 && pos < pagerAdapter.getCount()) {
                    Fragment fragment = pagerAdapter.getItem(pos);
                    if (fragment != null && fragment.isAdded()) {
                        if (fragment instanceof EarnHomeTabFragment) {
                            ((EarnHomeTabFragment) fragment).scrollToTop();
                        } else if (fragment instanceof ShopHomeTabFragment) {
                            ((ShopHomeTabFragment) fragment).scrollToTop();
                        } else if (fragment instanceof CommunityHomeTabFragment) {
                            ((CommunityHomeTabFragment) fragment).scrollToTop();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void refresh() {
        // Sends each request on every call; each response later updates its own badge or menu
        // entry through mHandler.
        this.getUserInfo();
        this.getNotificationNum();
        this.getBadgeData();
        this.getCartNum();
        this.getOrderStatus();
        this.getMuseMembershipStatus();
        // The group-buy drawer entry follows the purchase-saving config flag on every refresh.
        if (AppConfigHelper.isPurchaseSavingEnabled()) {
            slidingMenu.groupBuyView.setVisibility(View.VISIBLE);
        } else {
            slidingMenu.groupBuyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with unregistration in onPause, so broadcasts are handled only
        // while the screen is in the foreground. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two lists must match.
        registerReceiver(outOfStockReceiver, new IntentFilter("OUT_OF_STOCK"));
        registerReceiver(updateMPUIReceiver, new IntentFilter("updateMPUI"));
        refresh();
    }

    @Override
    protected void onPause() {
        // The soft keyboard is hidden before super.onPause.
        hideSoftKeyboard();
        super.onPause();
        unregisterReceiver(outOfStockReceiver);
        unregisterReceiver(updateMPUIReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Two extras are read. The page extra switches tabs: the Shop value is compared exactly
        // and the Earn value ignoring case. Only when neither matches is the "search" extra
        // checked; it is removed from the intent, and the value "group" opens the groups screen.
        String tabName = intent.getStringExtra(Constants.INTENT_MAIN_PAGE);
        String redPointType = intent.getStringExtra("search");

        if (Constants.INTENT_MAIN_SHOP.equals(tabName)) {
            closeDrawer();
            viewPager.setCurrentItem(1);
        } else if (Constants.INTENT_MAIN_EARN.equalsIgnoreCase(tabName)) {
            closeDrawer();
            String tags = intent.getStringExtra("tag");
            viewPager.setCurrentItem(0);
            // The Earn fragment is scrolled to the section named by the "tag" extra, which may be
            // absent.
            Fragment fragment = fragments.get(0).second;
            if (fragment instanceof EarnHomeTabFragment) {
                ((EarnHomeTabFragment) fragment).scrollTo(tags);
            }
        } else if (!TextUtils.isEmpty(redPointType)) {
            intent.removeExtra("search");
            if ("group".equalsIgnoreCase(redPointType)) {
                startActivity(new Intent(getActivity(), GroupsSocialActivity.class));
            }
        }
    }

    /**
     * Returns true only when it actually closed an open drawer, which lets onBackPressed consume
     * the back press in that case.
     */
    public boolean closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the drawer and only leaves the activity when the drawer was
        // already closed.
        if (!closeDrawer()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onTokenChange() {
        super.onTokenChange();
        // After a token change only the Earn (index 0) and Community (index 2) fragments are
        // refreshed. The size checks keep the index lookups within the list.
        if (fragments.size() > 0) {
            Fragment f = fragments.get(0).second;
            if (f instanceof EarnHomeTabFragment) {
                ((EarnHomeTabFragment) f).refresh();
            }
            if (fragments.size() >= 3) {
                Fragment f3 = fragments.get(2).second;
                if (f3 instanceof CommunityHomeTabFragment) {
                    ((CommunityHomeTabFragment) f3).refresh();
                }
            }
        }
    }

    /**
     * Created on first request by getFlingListener and reused afterwards, so every caller shares
     * one GestureDetector.
     */
    private View.OnTouchListener flingListener;

    public View.OnTouchListener getFlingListener() {
        if (flingListener == null) {
            final GestureDetector gesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Velocity is in pixels per second. A downward fling faster than 100 sends -2
                    // to show the search bar, an upward one faster than 100 sends -1 to hide it,
                    // and slower flings change nothing.
                    if (velocityY > 100) {
                        recyclerScrollListener.move(-2);
                    } else if (velocityY < -100) {
                        recyclerScrollListener.move(-1);
                    }
                    // Returning false reports the fling as unhandled to the GestureDetector.
                    return false;
                }
            });
            flingListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gesture.onTouchEvent(event);
                }
            };
        }
        return flingListener;
    }


    public ScrollListener getRecyclerScrollListener() {
        return recyclerScrollListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.main_header_img:
                toggleDrawer();
                break;
            case R.id.create_a_tip:
                addATip(v);
                break;
            case R.id.search_view:
                goToSearchPage(-1);
                break;
            case R.id.cart_img:
                IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Home Page");
                break;
            case R.id.login_sign_up:
                // Only the login prompt is wanted here, so the return value is ignored.
                loginIntercept(true, null);
                break;
            case R.id.slide_header_img:
                // The user's own profile opens only when loginIntercept returns false.
                if (!loginIntercept(true, null)) {
                    IntentManager.User.viewMyProfile(getContext());
                }
                break;
            case R.id.followers:
                goToFollowPage(false);
                break;
            case R.id.following:
                goToFollowPage(true);
                break;
            case R.id.settings_view:
                startActivityForResult(new Intent(getActivity(), SettingMainActivity.class), REQUEST_CODE_SETTINGS);
                break;
            case R.id.edit_my_info:
                Intent intent = new Intent(getActivity(), NewEditProfileActivity.class);
                // The same userData field is cast to Serializable here and to Parcelable in
                // goToFollowPage; both casts succeed only if UserData implements both interfaces.
                intent.putExtra("userData", (Serializable) this.userData);
                // On RESULT_OK, onActivityResult reloads the user info under this request code.
                startActivityForResult(intent, UPDATE_USER_DATA);
                break;
            case R.id.share_earn_view:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getContext(), ShareEarnActivity.class));
                    }
                });
                break;
            case R.id.friends:
                startActivity(new Intent(getActivity(), FriendsListActivity.class));
                break;
            case R.id.my_tips_view:
                loginIntercept(true, new LoginRunnable("To create a tip") {
                    @Override
                    public void run() {
                        // Expands or collapses the My Tips submenu and flips its arrow icon to
                        // match.
                        if (slidingMenu.myTipsChildrenView.getVisibility() == View.VISIBLE) {
                            slidingMenu.myTipsChildrenView.setVisibility(View.GONE);
                            slidingMenu.myTipsArrow.setImageResource(R.drawable.down_grey_arrow);
                        } else {
                            slidingMenu.myTipsChildrenView.setVisibility(View.VISIBLE);
                            slidingMenu.myTipsArrow.setImageResource(R.drawable.up_grey_arrow);
                        }
                    }
                });
                break;
            case R.id.tips_i_created:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToMyTipsPage("Created", "Tips I Created");
                    }
                });
                break;
            case R.id.tips_my_drafts:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToMyTipsPage("Drafted", "Tips My Drafts");
                    }
                });
                break;
            case R.id.tips_i_liked:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToMyTipsPage("Liked", "Tips I Liked");
                    }
                });
                break;
            case R.id.my_collections:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), CollectionsListActivity.class)
                                .putExtra(Constants.INTENT_TITLE_TEXT, "All My Collections"));
                    }
                });
                break;
            case R.id.groups:
                startActivity(new Intent(getActivity(), GroupsSocialActivity.class));
                // Opening groups clears the groups dot right away.
                showGroupRedDot(false);
                break;
            case R.id.tip_challenge:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), DailyCheckInActivity.class));
                    }
                });
                break;
            case R.id.weekly_challenge:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        // Passes a fixed task id; goToCheckInPage also uses that id to key the
                        // intro-page counter.
                        goToCheckInPage(3000);
                    }
                });
                break;
            case R.id.daily_challenge:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToCheckInPage(2000);
                    }
                });
                break;
            case R.id.challenge_view:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        // Expands or collapses the challenges submenu, flipping its arrow icon
                        // like the My Tips toggle.
                        if (slidingMenu.challengeChildrenView.getVisibility() == View.VISIBLE) {
                            slidingMenu.challengeChildrenView.setVisibility(View.GONE);
                            slidingMenu.challengesArrow.setImageResource(R.drawable.down_grey_arrow);
                        } else {
                            slidingMenu.challengeChildrenView.setVisibility(View.VISIBLE);
                            slidingMenu.challengesArrow.setImageResource(R.drawable.up_grey_arrow);
                        }
                    }
                });
                break;
            case R.id.group_buy_view:
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), GroupBuyListFragment.class, null, 0);
                break;
            case R.id.update_version:
                TrusperUtils.updateLatestVersion(getContext());
                break;
            case R.id.my_orders_view:
                MuselyHelper.isAnonymousUser(getActivity(), true, new Pair<Object, Runnable>(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        startActivity(IntentManager.Page.getOrdersPage(getActivity(), 0, null));
                    }
                }));
                break;
            case R.id.become_a_muse:
                IntentManager.CommonFragment.viewMuseMembership(getContext(), 0, null);
                break;
            case R.id.egifts:
                IntentManager.CommonFragment.redeemSeasonalEGift(getContext(), 0, null);
                break;
            case R.id.notification_view:
                this.loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToNotificationPage();
                    }
                });
                break;
            case R.id.my_rewards_view:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        // The analytics event is logged before the rewards page opens, and only
                        // after the login check passes.
                        GlobalAnalytics.getInstance().log("CLICK_REWARDS_AND_STATUS_BUTTON");
                        IntentManager.Reward.view(getContext(), null, null);
                    }
                });
                break;

        }
    }

    // Shows the challenge intro page until it has been opened more than the configured count
    private boolean needGoFirstChallengePage(long taskId) {
        boolean supress = false;
        int supressPopupCount = AppConfigHelper.getSupressChallengeIntroPopupCount();
        String key = "supressChallengeIntroPopupCount" + taskId;
        int oldCount = TrusperUtils.getPrefs(getContext()).getInt(key, 0);
        if (oldCount <= supressPopupCount) {
            supress = true;
            TrusperUtils.getPrefs(getContext()).edit().putInt(key, oldCount + 1).commit();
        }
        return supress;
    }


    /**
     * Ids of zero or less do nothing. Otherwise the check-list screen opens, or the intro screen
     * while needGoFirstChallengePage returns true, with the task id and "Slide Menu" as the
     * source.
     */
    private void goToCheckInPage(long taskId) {
        if (taskId > 0) {
            Intent i = new Intent();
            i.setClass(getContext(), MuselyCheckListActivity.class);
            if (needGoFirstChallengePage(taskId)) {
                i.setClass(getContext(), ChallengeFirstPageActivity.class);
            }
            i.putExtra("id", taskId);
            i.putExtra("from", "Slide Menu");
            startActivity(i);
        }
    }

    /**
     * After the login check passes, it logs the add-tip event with source "Tip Feed" and opens the
     * add-tip options popup anchored to the clicked view.
     */
    private void addATip(final View v) {
        loginIntercept(true, new LoginRunnable("To create a tip") {
            @Override
            public void run() {
                Map<String, String> eventData = new HashMap<>();
                eventData.put("From", "Tip Feed");
                GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_BUTTON", eventData);
                addTipBottomPopupWindow.showDialog(v, null, null);
            }
        });
    }

    private void goToSearchPage(int index) {
        Intent intent = new Intent(getActivity(), SearchProductStoreTipActivity.class);
        // A negative index leaves out the index extra so the search screen uses its default tab;
        // onClick always passes -1.
        if (index >= 0) {
            intent.putExtra(Constants.INTENT_INDEX, index);
        }
        startActivity(intent);
    }

    @Override
    protected void updateUserView(UserData userData) {
        super.updateUserView(userData);
        // The header image loads only when the user has media; otherwise it keeps its current
        // image. The drawer is updated either way.
        MediaIdentifier mi = userData.getMediaIdentifier();
        if (mi != null) {
            TaImageLoader.load2(mainHeaderImage.getContext(), mi.getCover(1), mainHeaderImage, TaImageLoader.getHeaderOptions());
        }

        slidingMenu.updateUserView(userData);
    }

    @Override
    protected void getUserInfo() {
        // A guest gets the placeholder avatar, and the drawer is told there is no user by passing
        // null. Only logged-in users go through the base class fetch.
        if (!isLogined()) {
            mainHeaderImage.setImageResource(R.drawable.guest_user_profile_pic);
            slidingMenu.updateUserView(null);
        } else {
            super.getUserInfo();
        }
    }

    private void getCartNum() {
        //marketPlace
        if (MP_USER) {
            // The full cart is fetched only for non-anonymous users, but the count is requested
            // for everyone.
            if (!MuselyHelper.isAnonymousUser()) {
                CartService.getInstance().getCart(null, null);
            }
            CartService.getInstance().getCartCount(new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object resultObj) {
                    if (resultObj instanceof Integer) {
                        Integer data = (Integer) resultObj;
                        // MP_USER is checked again because updateMPMode may have turned it off
                        // while the request was in flight. A count of 0 hides the badge, and a
                        // non-Integer result leaves it unchanged.
                        if (MP_USER && data > 0) {
                            cartBadge.setBadgeCount(data);
                            cartBadge.setVisibility(View.VISIBLE);
                        } else {
                            cartBadge.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    private void getOrderStatus() {
        if (MP_USER && !MuselyHelper.isAnonymousUser()) {
            OrderService.getInstance().getMyOrderStats(null, new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof Long) {
                        long timestamp = (long) data;
                        long lastOrderNum = TaUserPreference.getInstance(getContext()).getLastBuyerOrderTimesamp();
                        // The first timestamp received is stored as a baseline with no dot shown.
                        // Later, for example with a stored 1000 and a received 1500, the orders
                        // dot appears. The subscription flag alone can also show it. This method
                        // never moves the stored baseline after the first time.
                        if (lastOrderNum == 0) {
                            TaUserPreference.getInstance(getContext()).setLastBuyerOrderTimesamp(timestamp);
                        } else {
                            boolean showDot = timestamp > lastOrderNum || TaUserPreference.getInstance(getContext()).isEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT");
                            NewMainActivity.this.showRedDot(slidingMenu.ordersBadge, showDot);
                        }
                    }
                }
            });
        }
    }

    private void getMuseMembershipStatus() {
        // The Become-a-Muse entry can only show when marketplace mode is on, membership is enabled
        // in config and the locally stored user is not already a muse. Anonymous users see it
        // directly; for others the server's isMuse answer decides.
        if (MP_USER && AppConfigHelper.isMuseMembershipEnabled() && !(TrusperUtils.getUserInfo(getContext()).getMuse() > 0)) {
            //marketPlace
            if (MuselyHelper.isAnonymousUser()) {
                slidingMenu.becomeAMuse.setVisibility(View.VISIBLE);
            } else {
                MembershipService.getInstance().getMembershipStatus(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        if (resultObj instanceof MembershipModel) {
                            MembershipModel data = (MembershipModel) resultObj;
                            slidingMenu.becomeAMuse.setVisibility(data.isMuse() ? View.GONE : View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            slidingMenu.becomeAMuse.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the server's reward points with the last saved value and shows the difference once.
     * Example: saved 120 and current 150 give "You got 30 coins for inspiring others!"; a
     * difference of 1 drops the plural "s". A negative saved value skips the message.
     */
    private void getCoins() {
        if(!isLogined()){
            return;
        }
        StatusService.getInstance().getMyStatus(new BasicHttpResponseHandler(mHandler){
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // The response may arrive after the activity has started finishing, so it is
                // dropped then.
                if(isFinishing()){
                    return;
                }
                if(data instanceof RewardStatusData){
                    RewardStatusData rewardData = (RewardStatusData) data;
                    long currentSeeds = rewardData.getRewardPointsNum();
                    long lastSeeds = TaUserPreference.getInstance(getContext()).getLastSeeds();
                    long diff = currentSeeds - lastSeeds;
                    if(lastSeeds >= 0 && diff > 0){
                        String v = String.format("You got %s coin%s for inspiring others!", NumberFormat.getNumberInstance().format(diff), diff > 1 ? "s" : "");
                        floatSeedView.showOnce(v, String.valueOf(diff));

                    }
                    // Only a positive total replaces the saved value, so a response of 0 keeps the
                    // old baseline.
                    if(currentSeeds > 0){
                        TaUserPreference.getInstance(getContext()).setLastSeeds(currentSeeds);
                    }
                }

            }
        });

    }

    /**
     * Opens the drawer if it is closed and closes it if it is open; the header image click uses
     * this.
     */
    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void goToNotificationPage() {
        // The notifications screen comes from IntentManager and is started for a result.
        Intent intent = IntentManager.Page.getNotificationsPage(getActivity(), 0, null);
        startActivityForResult(intent, 6);
    }

    public void goToFollowPage(boolean isFollowing) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), StoresFollowingsFollowersActivity.class);
        if (this.userData != null) {
            intent.putExtra(Constants.INTENT_USER, (Parcelable) this.userData);
        }
        // Followers open on index 1; following uses the screen's default index. The user is
        // attached only once userData has been loaded.
        if (!isFollowing) {
            intent.putExtra(Constants.INTENT_INDEX, 1);
        }
        startActivity(intent);
    }

    private void goToMyTipsPage(String type, String title) {
        // type selects which list the screen shows, and title is its heading.
        Intent intent = new Intent(getActivity(), CreatedLikedSavedTipsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    //marketPlace
    private void updateMPMode(boolean inMP) {
        // Turning marketplace mode on shows the cart and fetches a fresh count. Turning it off
        // hides both the cart icon and its badge.
        this.MP_USER = inMP;
        if (this.MP_USER) {
            cartView.setVisibility(View.VISIBLE);
            getCartNum();
        } else {
            cartView.setVisibility(View.GONE);
            cartBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UPDATE_USER_DATA:
                    getUserInfo();
                    break;
                case REQUEST_CODE_SETTINGS:
                    if (data != null) {
                        if (data.getBooleanExtra(Constants.INTENT_IS_LOGOUT, false)) {
                            // On logout the stored time is set to five seconds after now. Then
                            // every badge, the group dot and the avatar dot are cleared.
                            authOutDialogLastShownTime = System.currentTimeMillis() + 5000;
                            showRedDot(cartBadge, false);
                            showRedDot(slidingMenu.notificationBadge, false);
                            showRedDot(slidingMenu.ordersBadge, false);
                            showGroupRedDot(false);
                            showRedDot(slidingMenu.settingsBadge, false);
                            showRedDot(avatarBadge, false);


                            // If logout left no token, a guest signup event is logged and a new
                            // guest token is requested.
                            if (TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
                                Map<String, String> eventData = new HashMap<>();
                                eventData.put("Type", "Guest");
                                eventData.put("From", "User Logout");
                                GlobalAnalytics.getInstance().log("SIGNUP", eventData);
                                getNewGuestToken();
                            }
                        }
                    }
                    break;
            }
        }
    }

}
