/*
 * Runs the app's home screen: a tabbed feed pager (Muses, Explore and, in marketplace mode, Shop)
 * with a left navigation drawer of account, tip, challenge, shop and settings entries. Lifecycle
 * hooks build the views, wire clicks, then start a batch of asynchronous requests on every resume.
 * The request callbacks all post through one shared handler and update drawer labels and red-dot
 * badges. Badge state is funnelled through showRedDot, which also recomputes the avatar dot from
 * the menu badges. The MP_USER flag, read from experiment assignments, decides whether the shop
 * tab and shop menu entries exist, and several callbacks re-check it when they arrive.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MuselyGiftCardsActivity;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.activity.profile.DailyCheckInActivity;
import com.syvemex.truspertips.activity.profile.EditProfileActivity;
import com.syvemex.truspertips.activity.profile.FriendsListActivity;
import com.syvemex.truspertips.activity.profile.InquiriesActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.activity.profile.NewNotificationActivity;
import com.syvemex.truspertips.activity.profile.StoresFollowingsFollowersActivity;
import com.syvemex.truspertips.activity.search.SearchProductStoreTipActivity;
import com.syvemex.truspertips.activity.setting.SettingMainActivity;
import com.syvemex.truspertips.activity.share.ShareEarnActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.adpater.NavigationAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.ChannelData;
import com.syvemex.truspertips.api.netbean.base.BadgeCountData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.ChannelService;
import com.syvemex.truspertips.business.MPUserService;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.business.ViewMyProfileService;
import com.syvemex.truspertips.business.base.InitializationService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.tip.TipTopsService;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.business.user.MembershipService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.deprecated.SubTipsSingleLaneFragment;
import com.syvemex.truspertips.fragment.MusesFragment;
import com.syvemex.truspertips.fragment.NewShopFragment;
import com.syvemex.truspertips.listener.ScrollListener;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.receiver.UploadProgressReceiver;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.AppboyAnalytics;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.constants.TabBarItemType;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.utils.twitter.JsoupUtils;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.custom.FloatSeedView;
import com.syvemex.truspertips.widget.custom.FunctionButtonCellView;
import com.syvemex.truspertips.widget.custom.PublishTipProgressView;
import com.syvemex.truspertips.widget.custom.SimpleTipTopicLayout;
import com.syvemex.truspertips.widget.custom.tablayout.TabLayout;
import com.syvemex.truspertips.widget.dialog.MyMainDialog;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.OutOfStockPopupWindow;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every header and drawer tap goes through the single
 * onClick switch keyed by view id; the floating add-tip button and the tab and drawer listeners
 * are the only separate listeners.
 */
@DebugClassPage(related = {ENurseRXMainActivity.class, FaceRXMainActivity.class,
        NewMainActivity.class})
public class MainActivity extends BasicActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView slideHeaderImage;
    // Shown only to guests; getUserProfile shows it when not logged in and updateUserView hides it
    // once a profile arrives.
    private View loginSignUpView;
    private View userNameLayout;
    private TextView userName;
    private ImageView myTipsArrow;
    private ImageView challengesArrow;
    // Collapsible child lists; onClick toggles them and flips the matching arrow between the down
    // and up drawables so arrow and list stay in step.
    private View myTipsChildrenView;
    private View challengesChildrenView;
    private View editMyInfo;

    private View searchView;
    private View searchLayout;
    private View cartView;
    private View myTipsView;
    private View challengesView;
    private View notificationsView;
    private View myRewardsView;
    // Holds the formatted reward-point count and takes the place of myRewardsIcon for logged-in
    // users; the guest branch of getUserProfile swaps them back.
    private TextView userSeeds;
    private View myRewardsIcon;
    private View myRewardsViewLine;
    // Hidden at the start of every getMuseMembershipStatus call and shown again only when the user
    // is found to be a member, locally or from the server.
    private View shareEarnView;
    private View shareEarnViewLine;
    private View shoppingCartView;
    private View muselyGiftCard;
    private View muselyGiftCardLine;
    private View myOrdersView;
    private View myOrdersViewLine;

    private View myInquriesView;
    private View mySettingView;

    private View tipsICreated;
    private View tipsILiked;
    private View tipsMyDrafts;
    private View myCollections;
    private View createATip;

    // Follower, following and friend counts in the drawer header; their clicks open the follow
    // pages or the friends list.
    private FunctionButtonCellView followersTxt;
    private FunctionButtonCellView followingTxt;
    private FunctionButtonCellView friendsTxt;
    private View followingFollowerLayout;


    private View tipChallenges;
    private View dailyChallenges;
    private View weeklyChallenges;
    // Underlined link that stays hidden unless checkAppVersion finds the installed app older than
    // the store listing.
    private TextView updateVersionView;

    // Membership menu row, its divider and its label; showMuseMembershipMenu is the single place
    // that toggles them.
    private View myMuseMembershipView;
    private View myMuseMembershipViewLine;
    private TextView myMuseMembershipLabel;

    // Seasonal gift-pack section with an expandable child list; updateMPMode hides it first and
    // shows it only in marketplace mode with the seasonal flag on.
    private View giftPackView;
    private View giftPackChildLayout;
    private ImageView giftPackArrow;
    private View giftPackLine;
    private TextView buyAGiftView;
    private TextView redeemAGiftView;

    // The cart badge is the only one that shows a number; the others are built as plain dots by
    // createRedView and switched through showRedDot.
    private BadgeView cartBadge;
    private BadgeView avatarBadge;
    private BadgeView notificationBadge;
    private BadgeView ordersBadge;
    private BadgeView inquiresBadge;
    private BadgeView settingsBadge;
    // Per-tab red-dot flags, read with TrusperUtils.getNumberFlag by tab index in updateTabRedDot;
    // only index 0 is ever written, by redDotReceiver.
    private int tabRedDotFlags;

    // Title and fragment pairs backing the pager: index 0 Muses, index 1 Explore, index 2 Shop
    // only in marketplace mode. updateMPMode adds or removes index 2 and then calls
    // notifyDataSetChanged, and tokenChangeReceiver reads index 0.
    private List<Pair<String, Fragment>> fragments = new ArrayList<>();
    private NavigationAdapter pagerAdapter;

    private ImageView mainHeaderImage;
    // Floating add-tip button added straight onto the window; drawer sliding and feed scrolling
    // change its alpha and visibility.
    public View floatAddTipView;
    private AddTipOptionBottomPopupWindow addTipBottomPopupWindow;
    private FloatSeedView floatSeedView;

    // Topic strip bound to the Explore fragment; the tab listener shows it only while that
    // fragment's tab is selected.
    public SimpleTipTopicLayout simpleTipTopicLayout;

    // Main-thread handler handed to every BasicHttpResponseHandler and BasicUIHttpResponseHandler
    // built with it here; onDestroy empties its queue.
    private Handler mHandler = new Handler();

    // Latest profile from getUserProfile, null until the first successful response; the
    // edit-profile and follow pages receive it.
    private UserData userData;

    // Marketplace mode, assigned in initData and by updateMPUIReceiver; badge, cart, order,
    // membership and out-of-stock logic all read it.
    private boolean MP_USER;

    // Both counts are reset to -1 before each fetch; setNotificationsRedNumber treats any value at
    // or below zero as zero, so a count not yet returned adds nothing.
    private int messageNumber;
    private int activitiesNumber;

    // Request codes matched in onActivityResult: the settings result can report a logout, the
    // profile-edit result triggers a profile reload.
    private static final int REQUEST_CODE_SETTINGS = 18;
    private static final int UPDATE_USER_DATA = 17;
    public boolean needShowUpdateVersionDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the inherited tempMessageDatas collection before the screen is built.
        tempMessageDatas.clear();
        // The layout is set before super.onCreate, so any view lookups made during the base
        // class's creation find the inflated views.
        setContentView(R.layout.activity_new_main);
        super.onCreate(savedInstanceState);
        // Any deep link stored before this screen opened is launched straight away.
        DeepLinkHelper.getInstance().startActivitiesWithStoredDeepLink(this);
        // When TrusperUtils says the dialog is due, shows MyMainDialog and logs
        // SERVE_REVIEW_PROMPT to analytics.
        if (TrusperUtils.isShowDialog(getContext())) {
            new MyMainDialog(getActivity()).show();
            GlobalAnalytics.getInstance().log("SERVE_REVIEW_PROMPT");
        }

        // Both red-dot actions share one filter and one receiver, which tells them apart by action
        // string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SHOW_TAB_BAR_RED_DOT");
        intentFilter.addAction("DISMISS_TAB_BAR_RED_DOT");
        LocalBroadcastManager.getInstance(this).registerReceiver(redDotReceiver, intentFilter);
        // These local receivers live from onCreate to onDestroy, unlike the global out-of-stock
        // and mode receivers, which are tied to onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver,
                new IntentFilter("UPLOAD_TIP_PROGRESS"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenChangeReceiver,
                new IntentFilter("TOKEN_CHANGE"));
    }


    @Override
    protected void onDestroy() {
        // Drops every callback and message still queued on mHandler, so response callbacks posted
        // through it are not run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.redDotReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.uploadProgressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.tokenChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));

        mainHeaderImage = (ImageView) findViewById(R.id.main_header_img);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        slideHeaderImage = (ImageView) findViewById(R.id.slide_header_img);
        loginSignUpView = findViewById(R.id.login_sign_up);
        userNameLayout = findViewById(R.id.user_name_layout);
        userName = (TextView) findViewById(R.id.user_name);
        myTipsArrow = (ImageView) findViewById(R.id.my_tips_arrow);
        challengesArrow = (ImageView) findViewById(R.id.challenge_arrow);
        myTipsChildrenView = findViewById(R.id.my_tips_children_view);
        challengesChildrenView = findViewById(R.id.challenge_children_view);
        editMyInfo = findViewById(R.id.edit_my_info);

        searchView = findViewById(R.id.search_view);
        searchLayout = findViewById(R.id.search_layout);
        cartView = findViewById(R.id.cart_img);
        myTipsView = findViewById(R.id.my_tips_view);
        challengesView = findViewById(R.id.challenge_view);
        notificationsView = findViewById(R.id.notification_view);
        myRewardsView = findViewById(R.id.my_rewards_view);
        userSeeds = (TextView) findViewById(R.id.user_seeds);
        myRewardsIcon = findViewById(R.id.my_rewards_icon);
        myRewardsViewLine = findViewById(R.id.my_rewards_view_line);
        shareEarnView = findViewById(R.id.share_earn_view);
        shareEarnViewLine = findViewById(R.id.share_earn_view_line);
        shoppingCartView = findViewById(R.id.shopping_cart_view);
        muselyGiftCard = findViewById(R.id.musely_gift_card);
        muselyGiftCardLine = findViewById(R.id.musely_gift_card_line);
        myOrdersView = findViewById(R.id.my_orders_view);
        myOrdersViewLine = findViewById(R.id.my_orders_view_line);

        myInquriesView = findViewById(R.id.my_inquries_view);
        mySettingView = findViewById(R.id.settings_view);

        tipsICreated = findViewById(R.id.tips_i_created);
        tipsILiked = findViewById(R.id.tips_i_liked);
        tipsMyDrafts = findViewById(R.id.tips_my_drafts);
        myCollections = findViewById(R.id.my_collections);
        createATip = findViewById(R.id.create_a_tip);

        tipChallenges = findViewById(R.id.tip_challenge);
        dailyChallenges = findViewById(R.id.daily_challenge);
        weeklyChallenges = findViewById(R.id.weekly_challenge);
        // Underlines the text through its Paint so it reads as a link without a styled string.
        updateVersionView = (TextView) findViewById(R.id.update_version);
        updateVersionView.getPaint().setUnderlineText(true);

        myMuseMembershipView = findViewById(R.id.muse_menu_view);
        myMuseMembershipViewLine = findViewById(R.id.muse_menu_view_line);
        myMuseMembershipLabel = (TextView) findViewById(R.id.muse_menu_label);
        giftPackView = findViewById(R.id.gift_pack_view);
        giftPackChildLayout = findViewById(R.id.gift_pack_children_view);
        giftPackArrow = (ImageView) findViewById(R.id.gift_pack_arrow);
        giftPackLine = findViewById(R.id.gift_pack_line);
        buyAGiftView = (TextView) findViewById(R.id.buy_a_gift);
        redeemAGiftView = (TextView) findViewById(R.id.redeem_a_gift);

        followingFollowerLayout = findViewById(R.id.following_follower_layout);
        followersTxt = (FunctionButtonCellView) findViewById(R.id.followers);
        followingTxt = (FunctionButtonCellView) findViewById(R.id.following);
        friendsTxt = (FunctionButtonCellView) findViewById(R.id.friends);
        // All three count cells use the smaller text size to fit side by side in the header.
        followersTxt.makeTextSmaller();
        followingTxt.makeTextSmaller();
        friendsTxt.makeTextSmaller();

        // The cart badge starts at a count of 0 and hidden; getCartNum sets the real count later.
        cartBadge = createRedView(cartView);
        cartBadge.setBadgeCount(0);
        // The avatar dot sits on the small header image and mirrors the menu badges through
        // showRedDot.
        avatarBadge = createRedView(findViewById(R.id.little_head_layout));
        notificationBadge = createRedView(findViewById(R.id.notification_icon));
        ordersBadge = createRedView(findViewById(R.id.orders_icon));
        inquiresBadge = createRedView(findViewById(R.id.inquires_icon));
        settingsBadge = createRedView(findViewById(R.id.settings_icon));

        simpleTipTopicLayout = (SimpleTipTopicLayout) findViewById(R.id.simple_topic_layout);

        // Both feed fragments are created here; the Shop fragment is added later by updateMPMode
        // only in marketplace mode.
        MusesFragment musesFragment = new MusesFragment();
        SubTipsSingleLaneFragment subTipsFragment = new SubTipsSingleLaneFragment();

        // The Explore fragment both handles topic clicks and is the object the topic strip is
        // bound to.
        simpleTipTopicLayout.setTopicClickListener(subTipsFragment);
        simpleTipTopicLayout.bindObject(subTipsFragment);

        // List order fixes the tab order: Muses is index 0 and Explore index 1, which initData
        // selects by index.
        fragments.add(new Pair("Muses", musesFragment));
        fragments.add(new Pair("Explore", subTipsFragment));

        pagerAdapter = new NavigationAdapter(getContext(), getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps up to two pages on each side alive, so with at most three pages every
        // feed stays in memory from any position.
        viewPager.setOffscreenPageLimit(2);
        // setupWithViewPager creates one tab per adapter page; the loop then swaps each tab's
        // default view for the adapter's custom tab view.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.getTabView(i);
            if (tab != null) tab.setCustomView(tabView);
        }

        // Fixed mode spreads the two or three tabs across the full width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Each feed gets its own RecyclerScrollListener, which shows or hides the search bar and
        // fades the floating buttons.
        musesFragment.setScrollListener(new RecyclerScrollListener());
        subTipsFragment.setScrollListener(new RecyclerScrollListener());

        // A 60dp square button pinned bottom-left with 10dp left and 20dp bottom margins, added to
        // the window rather than to the layout so it floats over the pager.
        floatAddTipView = new View(getContext());
        floatAddTipView.setBackgroundResource(R.drawable.new_add_tip_icon_in_main_feed);
        int size = TrusperUtils.dip2px(getContext(), 60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.leftMargin = TrusperUtils.dip2px(getContext(), 10);
        params.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
        TrusperUtils.embedInWindow(getActivity(), floatAddTipView, params);

        // The seed view is also embedded in the window; its params are cast to
        // FrameLayout.LayoutParams and only the bottom margin is changed in place.
        floatSeedView = FloatSeedView.embedInWindow(getActivity(), null, null);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) floatSeedView.getLayoutParams();
        params1.bottomMargin = TrusperUtils.dip2px(getContext(), 20);

        // Created once and reused by every add-tip tap.
        addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());

    }

    // Builds a hidden BadgeView attached to the target view, top-right, with a coral badge
    // background and empty text. cartView must already be assigned when this runs, as the
    // comparison below calls equals on it.
    private BadgeView createRedView(View tarage) {
        BadgeView redBadge = new BadgeView(getContext());
        redBadge.setTargetView(tarage);
        redBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        redBadge.setGravity(Gravity.CENTER);
        redBadge.setBackgroundResource(R.drawable.round_coral_badge_bg);
        redBadge.setTextColor(getResources().getColor(R.color.white));
        redBadge.setText("");
        redBadge.setHideOnNull(true);

        // Every target other than the cart gets a 1dp, paddingless dot on the big_red_dot
        // background instead of a count badge.
        if (!cartView.equals(tarage)) {
            int size = TrusperUtils.dip2px(getContext(), 1);
            redBadge.setWidth(size);
            redBadge.setHeight(size);
            redBadge.setPadding(0, 0, 0, 0);
            redBadge.setBackgroundResource(R.drawable.big_red_dot);
        }

        redBadge.setVisibility(View.GONE);
        return redBadge;

    }

    // Sets one badge's visibility and, for any badge except the avatar dot, recomputes the avatar
    // dot. Example: notifications, inquiries and settings hidden, orders shown and MP_USER false
    // gives a hidden avatar dot; with MP_USER true it is shown. The cart badge is not counted.
    private void showRedDot(BadgeView redDot, boolean show) {
        redDot.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!avatarBadge.equals(redDot)) {
            // the avatar dot reflects the state of the menu badges only
            boolean showAvatar = false;

            if (notificationBadge.getVisibility() == View.VISIBLE
                    || inquiresBadge.getVisibility() == View.VISIBLE
                    || settingsBadge.getVisibility() == View.VISIBLE) {
                showAvatar = true;
            }

            if (!showAvatar && MP_USER) {
                if (ordersBadge.getVisibility() == View.VISIBLE) {
                    showAvatar = true;
                }
            }

            avatarBadge.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        }
    }

    // Re-applies tabRedDotFlags to every tab's badge view. A tab lacking a custom view is given
    // one from the adapter first, so the badge lookup has a view to search. Example: with flag 0
    // set, only the first tab's badge becomes visible.
    private void updateTabRedDot() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            if (tab.getCustomView() == null) {
                tab.setCustomView(pagerAdapter.getTabView(tab.getPosition()));
            }
            BadgeView view = (BadgeView) tab.getCustomView().findViewById(R.id.badge);
            if (view != null) {
                view.setVisibility(TrusperUtils.getNumberFlag(tabRedDotFlags, i) > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        // Assigns the field and passes the same value in one step. updateMPMode touches
        // pagerAdapter and drawer views, so it depends on initView having run first.
        updateMPMode(MP_USER = ExperimentAssignments.isMPEnabled());

        // Starts the initialisation request, the store version check and the default-topic save;
        // none of their results are awaited here.
        getInit();
        checkAppVersion();
        saveDefault();
        // Logged-in users fetch their own shop; the result is copied into the stored user model
        // and into analytics user properties.
        if (isLogined()) {
            ShopService.getInstance().getMyShop(new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object object) {
                    if (object instanceof Shop) {
                        Shop shop = (Shop) object;
                        // getContext returns this activity, so the check only filters a null shop
                        // before the stored user model is read and written back.
                        if (getContext() != null && shop != null) {
                            UserModel userModel = TrusperUtils.getUserInfo(getContext());
                            userModel.setShopId(shop.getId());
                            userModel.setShopName(shop.getName());
                            userModel.setBrand(shop.isBrand());
                            userModel.setOwnerId(shop.getOwnerId());
                            TrusperUtils.setUserInfo(getContext(), userModel);

                            // Store name and id are sent only when non-empty, while the brand,
                            // promoter and visibility flags are sent every time.
                            if (!TextUtils.isEmpty(shop.getName()))
                                GlobalAnalytics.getInstance().setUserProperties(
                                        "STORE_NAME",
                                        shop.getName());
                            if (!TextUtils.isEmpty(shop.getId()))
                                GlobalAnalytics.getInstance().setUserProperties(
                                        "STORE_ID",
                                        shop.getId());
                            GlobalAnalytics.getInstance().setUserProperties(
                                    "IS_BRAND",
                                    shop.isBrand());
                            GlobalAnalytics.getInstance().setUserProperties(
                                    "IS_PROMOTER",
                                    shop.isPromoter());
                            GlobalAnalytics.getInstance().setUserProperties(
                                    "IS_STORE_VISIBLE",
                                    shop.isVisible());
                        }
                    }
                }
            });
        }
        // Share URL, background registration and stored deep-link processing run in this order,
        // then the launch event is logged.
        getShareUrl();
        registerInBackground();
        processDeepLinkData();
        AppboyAnalytics.getInstance().log("LAUNCHED_FOR_LOGGED_IN_USER");

        // Opens on the Explore tab, index 1 of fragments.
        viewPager.setCurrentItem(1);

        // Runs last so a guest with an email can be upgraded after the other startup requests are
        // sent.
        checkGuestUser();
    }

    // Starts NewMainActivity and returns true.
    private boolean openNewMainActivity(View v) {
        startActivity(new Intent(getContext(), NewMainActivity.class));
        return true;
    }

    @Override
    protected void setEvent() {
        mainHeaderImage.setOnClickListener(this);
        slideHeaderImage.setOnClickListener(this);
        loginSignUpView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        cartView.setOnClickListener(this);
        myTipsView.setOnClickListener(this);
        challengesView.setOnClickListener(this);
        notificationsView.setOnClickListener(this);
        myRewardsView.setOnClickListener(this);
        shareEarnView.setOnClickListener(this);
        shoppingCartView.setOnClickListener(this);
        muselyGiftCard.setOnClickListener(this);
        myOrdersView.setOnClickListener(this);
        myInquriesView.setOnClickListener(this);
        mySettingView.setOnClickListener(this);
        editMyInfo.setOnClickListener(this);

        tipsICreated.setOnClickListener(this);
        tipsILiked.setOnClickListener(this);
        tipsMyDrafts.setOnClickListener(this);
        myCollections.setOnClickListener(this);
        tipChallenges.setOnClickListener(this);
        dailyChallenges.setOnClickListener(this);
        weeklyChallenges.setOnClickListener(this);

        followersTxt.setOnClickListener(this);
        followingTxt.setOnClickListener(this);
        friendsTxt.setOnClickListener(this);
        createATip.setOnClickListener(this);
        updateVersionView.setOnClickListener(this);

        myMuseMembershipView.setOnClickListener(this);
        giftPackView.setOnClickListener(this);
        buyAGiftView.setOnClickListener(this);
        redeemAGiftView.setOnClickListener(this);

        // Uses its own listener rather than onClick, since this view is created in code and has no
        // layout id to switch on.
        floatAddTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addATip(v);
            }
        });
        tabLayout.addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Called on both selection and unselection so the badge views follow the current
                // flags after any tab change.
                updateTabRedDot();
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabText = (TextView) customView.findViewById(R.id.tab_text);
                    if (tabText != null) {
                        // Selected tabs use 18sp black text in the tip title typeface;
                        // onTabUnselected reverses this with 16sp mid-gray light text.
                        tabText.setTextSize(18f);
                        tabText.setTextColor(getResources().getColor(R.color.black));
                        tabText.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Category.TIP,
                                TypefaceFactory.Type.TITLE, null, null));
                    }
                }

                // The topic strip belongs to the Explore feed only, so it is hidden when Muses or
                // Shop is selected.
                if (pagerAdapter.getItem(tab.getPosition()) instanceof SubTipsSingleLaneFragment) {
                    simpleTipTopicLayout.show();
                } else {
                    simpleTipTopicLayout.hide();
                }

                // Selecting a tab scrolls its feed back to the top; the bounds check covers
                // positions left over after the Shop page is removed.
                int position = tab.getPosition();
                if (position >= 0 && position < pagerAdapter.getCount()) {
                    Fragment fragment = pagerAdapter.getItem(position);
                    // Fragments not yet attached are skipped so scrollToTop is not called on a
                    // feed without views.
                    if (fragment != null && fragment.isAdded()) {
                        if (fragment instanceof SubTipsSingleLaneFragment) {
                            ((SubTipsSingleLaneFragment) fragment).scrollToTop();
                        } else if (fragment instanceof MusesFragment) {
                            ((MusesFragment) fragment).scrollToTop();
                        } else if (fragment instanceof NewShopFragment) {
                            ((NewShopFragment) fragment).scrollToTop();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                updateTabRedDot();
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabText = (TextView) customView.findViewById(R.id.tab_text);
                    if (tabText != null) {
                        tabText.setTextSize(16f);
                        tabText.setTextColor(getResources().getColor(R.color.mid_gray));
                        tabText.setTypeface(TypefaceFactory.get(getContext(), null, TypefaceFactory.Thickness.LIGHT));
                    }
                }
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });

        // Fades the floating buttons as the drawer opens. Example: at slide offset 0.25 both get
        // alpha 0.75, and they are removed entirely once the drawer is fully open.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                floatAddTipView.setAlpha(1 - slideOffset);
                floatSeedView.setAlpha(1 - slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                floatAddTipView.setVisibility(View.GONE);
                floatSeedView.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                floatAddTipView.setVisibility(View.VISIBLE);
                floatSeedView.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered with the global context each resume and unregistered in onPause, so
        // out-of-stock and mode updates are only handled while this screen is in front.
        registerReceiver(outOfStockReceiver, new IntentFilter("OUT_OF_STOCK"));
        registerReceiver(updateMPUIReceiver, new IntentFilter("updateMPUI"));
        // Every return to this screen refetches the drawer data and badges.
        refresh();

    }

    // Starts eight independent requests whose callbacks each update their own part of the drawer.
    // Most of them return early for guests or outside marketplace mode.
    private void refresh() {
        getUserProfile();
        getNotificationNums();
        getChannelData();
        getBadgeData(false);
        getSeeds();
        getCartNum();
        getOrderStatus();
        getMuseMembershipStatus();
        // The settings dot is shown only for logged-in users in marketplace mode whose
        // KEY_SHOW_SUBSCRIPTION_RED_DOT preference is enabled, and is hidden otherwise.
        if (isLogined())
            this.showRedDot(settingsBadge,
                    MP_USER &&
                    TaUserPreference.getInstance(getContext())
                            .isEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT"));
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before pausing, then the two receivers registered in onResume are
        // removed.
        hideSoftKeyboard();
        super.onPause();
        unregisterReceiver(outOfStockReceiver);
        unregisterReceiver(updateMPUIReceiver);
    }

    // Private preference file holding a registration id and the app version code it was saved
    // under.
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences("gcm",
                MainActivity.MODE_PRIVATE);
    }


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Keys used in the gcm preference file by storeRegistrationId.
    String PROPERTY_REG_ID = "registration_id";
    String PROPERTY_APP_VERSION = "appVersion";

    private void registerInBackground() {
        if (TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
            return;
        }
    }

    // Request code given to the Play Services error dialog.
    int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Stores the registration id with the current version code; commit writes synchronously before
    // returning.
    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getGCMPreferences(getContext());
        int appVersion = getAppVersion(getContext());
        LogUtils.d(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    // Returns true only when Play Services reports SUCCESS. A user-recoverable error shows the
    // library's error dialog and an unrecoverable one is just logged; both return false.
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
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

    private void processDeepLinkData() {
        // Starts empty so a missing preference file or key leaves nothing to process.
        String deepLinkDataInMainActivity = "";
        SharedPreferences prefs = getSharedPreferences("DeepLinkData", Context.MODE_PRIVATE);
        if (prefs != null) {
            // The stored data is read and then removed, so each stored link is processed once per
            // launch that finds it.
            deepLinkDataInMainActivity = prefs.getString("BranchMetrics", "");
            LogUtils.d("BranchConfigTest", "deepLinkDataInMainActivity: " + deepLinkDataInMainActivity);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("BranchMetrics");
            editor.commit();
        }

        if (!TextUtils.isEmpty(deepLinkDataInMainActivity)) {

            final String finalDeepLinkDataInMainActivity = deepLinkDataInMainActivity;
            // Once the tracking report succeeds, the stored JSON is parsed again; when its "c"
            // value equals group_invite (case-insensitive), the notifications page opens with
            // request code 2.
            ManageFeaturesService manageFeaturesService = new ManageFeaturesService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    LogUtils.d("BranchConfigTest", "ManageFeaturesService come back ");
                    if (msg.what == ServiceRequest.MSG_SUCCESS) {
                        try {
                            JSONObject dlObject = new JSONObject(finalDeepLinkDataInMainActivity);
                            if (!dlObject.isNull("c") && dlObject.getString("c").equalsIgnoreCase("group_invite")) {
                                LogUtils.d("BranchConfigTest", "ManageFeaturesService RESPONSE_SUCCESS");
                                Intent intent = IntentManager.Page.getNotificationsPage(getActivity(),
                                        0, null);
                                startActivityForResult(intent, 2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Wraps the raw stored string as {"dl": {"td": raw, "dltt": "bm"}} and reports it. The
            // raw string is stored as text, so building the wrapper succeeds even when the raw
            // data is not valid JSON.
            try {
                JSONObject wrapperObject = new JSONObject();
                JSONObject dlObject = new JSONObject();
                dlObject.put("td", deepLinkDataInMainActivity);
                dlObject.put("dltt", "bm");
                wrapperObject.put("dl", dlObject);
                manageFeaturesService.reportTrackingData(wrapperObject.toString());

                if (!wrapperObject.isNull("+clicked_branch_link") && wrapperObject.getBoolean("+clicked_branch_link")) {

                    // A TypeToken subclass keeps the generic Map<String, Object> type for Gson
                    // despite erasure.
                    Type typeEventProperties = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Map<String, Object> eventProperties = new Gson().fromJson(wrapperObject.toString(), typeEventProperties);
                    GlobalAnalytics.getInstance().log("OPEN_DEEP_LINK", eventProperties);
                }
                // Non-JSON stored data fails here, and in the success handler above, after the
                // tracking report has already been sent; both failures are only printed.
                DeepLinkHelper.getInstance().handleDeepLinkFromBranch(new JSONObject(deepLinkDataInMainActivity), this, getIntent(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // Logged in means the intercept check, run without prompting for login, does not block.
    private boolean isLogined() {
        return !loginIntercept(false, null);
    }

    // Returns true when the action is blocked for a guest. The activity and runnable are passed as
    // a Pair only when a login prompt is requested and there is a runnable; otherwise null is
    // passed. The drawer actions below hand their work over as a Runnable and ignore the return
    // value.
    private boolean loginIntercept(boolean triggerLogin, final Runnable runnable) {
        return MuselyHelper.loginIntercept(getContext(), triggerLogin,
                triggerLogin && runnable != null ? new Pair(getActivity(), runnable) : null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_header_img:
                toggleDrawer();
                break;
            case R.id.search_view:
                // -1 opens search without an INTENT_INDEX extra.
                goToSearchPage(-1);
                break;
            case R.id.cart_img: {
                Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                // The "from" extra records the entry point: "Home Page" here, "Slide Menu" from
                // the drawer cart row.
                intent.putExtra("from", "Home Page");
                startActivity(intent);
                break;
            }
            // Expanding a drawer section is gated behind login like the pages it leads to; the
            // gift-pack section below is not.
            case R.id.my_tips_view:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        if (myTipsChildrenView.getVisibility() == View.VISIBLE) {
                            myTipsChildrenView.setVisibility(View.GONE);
                            myTipsArrow.setImageResource(R.drawable.down_grey_arrow);

                        } else {
                            myTipsChildrenView.setVisibility(View.VISIBLE);
                            myTipsArrow.setImageResource(R.drawable.up_grey_arrow);

                        }
                    }
                });

                break;
            case R.id.challenge_view:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        if (challengesChildrenView.getVisibility() == View.VISIBLE) {
                            challengesChildrenView.setVisibility(View.GONE);
                            challengesArrow.setImageResource(R.drawable.down_grey_arrow);

                        } else {
                            challengesChildrenView.setVisibility(View.VISIBLE);
                            challengesArrow.setImageResource(R.drawable.up_grey_arrow);

                        }
                    }
                });
                break;
            case R.id.notification_view:
                loginIntercept(true, new Runnable() {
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
                        GlobalAnalytics.getInstance().log("CLICK_REWARDS_AND_STATUS_BUTTON");
                        IntentManager.Reward.view(MainActivity.this.getContext(), null,
                                null);
                    }
                });
                break;
            case R.id.share_earn_view:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getContext(), ShareEarnActivity.class));
                    }
                });
                break;
            // Outside marketplace mode the cart row opens the notifications page instead of the
            // cart.
            case R.id.shopping_cart_view:
                if (MP_USER) {
                    Intent goToCartIntent = new Intent(getActivity(), ShoppingCartActivity.class);
                    goToCartIntent.putExtra("from", "Slide Menu");
                    startActivity(goToCartIntent);
                } else {
                    goToNotificationPage();
                }


                break;
            // Gift cards and orders are gated through MuselyHelper.isAnonymousUser with a pending
            // action, rather than through loginIntercept.
            case R.id.musely_gift_card:
                MuselyHelper.isAnonymousUser(getContext(), true, new Pair<Object, Runnable>(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), MuselyGiftCardsActivity.class));
                    }
                }));


                break;
            case R.id.my_inquries_view:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.startActivity(new
                                Intent(MainActivity.this.getActivity(), InquiriesActivity.class));
                    }
                });


                break;
            case R.id.my_orders_view:
                MuselyHelper.isAnonymousUser(getActivity(), true, new Pair(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        startActivity(IntentManager.Page.getOrdersPage(getActivity(), 0, null));
                    }
                }));
                break;
            case R.id.settings_view:
                startActivityForResult(new Intent(getActivity(), SettingMainActivity.class), REQUEST_CODE_SETTINGS);
                break;
            case R.id.slide_header_img:
                // Opens the profile only when the intercept did not block; a blocked tap has
                // already asked for login.
                if (!loginIntercept(true, null))
                    IntentManager.User.viewMyProfile(getContext());
                break;
            case R.id.login_sign_up:
                loginIntercept(true, null);
                break;
            case R.id.edit_my_info:
                Intent editIntent = new Intent(getActivity(), EditProfileActivity.class);
                // userData is null until the first profile response and is cast to Serializable
                // here; goToFollowPage casts the same object to Parcelable.
                editIntent.putExtra("userData", (Serializable) userData);
                startActivityForResult(editIntent, UPDATE_USER_DATA);
                break;
            // false means followers, which goToFollowPage turns into tab index 1; true means
            // following with no index extra.
            case R.id.followers:
                goToFollowPage(false);
                break;
            case R.id.following:
                goToFollowPage(true);
                break;
            case R.id.friends:
                startActivity(new Intent(getActivity(), FriendsListActivity.class));
                break;
            case R.id.tips_i_created:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToMyTipsPage("Created", "TIPS I CREATED");
                    }
                });
                break;
            case R.id.tips_i_liked:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToMyTipsPage("Liked", "TIPS I LIKED");
                    }
                });

                break;
            case R.id.tips_my_drafts:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToMyTipsPage("Drafted", "TIPS MY DRAFTS");
                    }
                });

                break;
            case R.id.my_collections:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), CollectionsListActivity.class).putExtra(Constants.INTENT_TITLE_TEXT, "ALL MY COLLECTIONS"));
                    }
                });

                break;
            case R.id.create_a_tip:
                addATip(v);
                break;
            case R.id.tip_challenge:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), DailyCheckInActivity.class));
                    }
                });
                break;
            case R.id.daily_challenge:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        // Daily and weekly entries differ only in the fixed challenge id passed to
                        // goToCheckInPage.
                        goToCheckInPage(2000L);
                    }
                });
                break;
            case R.id.weekly_challenge:
                loginIntercept(true, new Runnable() {
                    @Override
                    public void run() {
                        goToCheckInPage(3000L);
                    }
                });
                break;
            case R.id.update_version:
                TrusperUtils.updateLatestVersion(getContext());
                break;
            // Toggles the gift-pack child list and flips its arrow with no login check.
            case R.id.gift_pack_view:
                if (giftPackChildLayout.getVisibility() == View.VISIBLE) {
                    giftPackChildLayout.setVisibility(View.GONE);
                    giftPackArrow.setImageResource(R.drawable.down_grey_arrow);
                } else {
                    giftPackChildLayout.setVisibility(View.VISIBLE);
                    giftPackArrow.setImageResource(R.drawable.up_grey_arrow);
                }
                break;
            case R.id.buy_a_gift:
                startActivity(new Intent(getActivity(), EGiftPackDetailActivity.class));
                break;
            case R.id.redeem_a_gift:
                IntentManager.CommonFragment.redeemGiftPack(getContext(), 0, null);
                break;
        }
    }

    // After the login gate, logs CLICK_ADD_TIP_BUTTON with From = Tip Feed and opens the add-tip
    // popup anchored at the tapped view.
    private void addATip(View v) {
        loginIntercept(true, new Runnable() {
            @Override
            public void run() {
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("From", "Tip Feed");
                GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_BUTTON", eventProperties);
                addTipBottomPopupWindow.showDialog(v, null, null);
            }
        });
    }

    // A negative index leaves the search page on its default tab.
    private void goToSearchPage(int index) {
        Intent intent = new Intent(getActivity(), SearchProductStoreTipActivity.class);
        if (index >= 0) {
            intent.putExtra(Constants.INTENT_INDEX, index);
        }
        startActivity(intent);
    }

    // Sends the app version and locale to the initialisation endpoint. On success it reports the
    // notification setting and sends the LoadAdsInTipsFeedExplore broadcast through the global
    // sendBroadcast rather than the local manager.
    private void getInit() {
        InitializationService service = new InitializationService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    reportPushable();
                    Intent intent = new Intent();
                    intent.setAction("LoadAdsInTipsFeedExplore");
                    MainActivity.this.sendBroadcast(intent);
                }
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("v", Constants.APP_VERSION);
        params.put("ltz", Constants.LOCALE);
        service.getInitData(params);
    }

    // Only guests with an email are checked. The token is captured first so a response arriving
    // after the token changed, for example through logout, is ignored.
    private void checkGuestUser() {
        if (MuselyHelper.isGuestUserWithEmail(getContext())) {
            final String checkToken = SystemApi.TOKEN_STR;
            LoginService.getInstance().checkGuestUser(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                @Override
                public void onSucceed(HttpResponseResult resp, Object data) {
                    // Acts only on an Integer 0 while the token is non-empty and unchanged: the
                    // token is saved into the user model, the guest token cleared, and the drawer
                    // refreshed.
                    if (data instanceof Integer
                            && (Integer) data == 0
                            && !TextUtils.isEmpty(checkToken) && checkToken.equals(SystemApi.TOKEN_STR)) {
                        com.syvemex.truspertips.model.UserModel userModel = TrusperUtils.getUserInfo(ChajiApplication.getInstance());
                        userModel.setToken(SystemApi.TOKEN_STR);
                        TrusperUtils.setUserInfo(ChajiApplication.getInstance(), userModel);
                        TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).setGuestToken("");
                        refresh();
                    }

                }
            });
        }
    }

    // The link is hidden up front and shown only when a later store response proves the installed
    // version older; any failure while comparing leaves it hidden.
    private void checkAppVersion() {
        updateVersionView.setVisibility(View.GONE);
        JsoupUtils.getLatestAppVersionFromGooglePlay(getContext(), new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult resp, Object data) {
                // A response arriving while the activity finishes is dropped.
                if (isFinishing()) return;
                if (data instanceof String) {
                    String latestVersion = (String) data;
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String version = pInfo.versionName;
                        if (TrusperUtils.isOldApp(version, latestVersion)) {
                            updateVersionView.setVisibility(View.VISIBLE);
                        } else {
                            updateVersionView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // Runs only when the remote config value is "1" (case-insensitive); it reads whether
    // notifications are enabled, shows that value in a toast and sets the Pushable user property
    // on the Amplitude instance. Exceptions are swallowed.
    private void reportPushable() {
        String shouldReportPushable = AppConfigHelper.getShouldReportPushable();
        if (!TextUtils.isEmpty(shouldReportPushable) && shouldReportPushable.equalsIgnoreCase("1")) {
            try {
                boolean notificationEnable = TrusperUtils.isNotificationEnabled(MainActivity.this);
                TrusperUtils.showToast("shouldReportPushable = " + notificationEnable);
                JSONObject userPropertiesObject = new JSONObject();
                userPropertiesObject.put("Pushable", notificationEnable);
                Amplitude.getInstance().setUserProperties(userPropertiesObject);
            } catch (Exception e) {
            }

        }
    }

    // The handler ignores every message, so the save is requested with no follow-up.
    private void saveDefault() {
        new TipTopsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        }).saveDefaultTopic();
    }

    // Logged-in users only; on success msg.obj is cast to String and stored as the share URL.
    private void getShareUrl() {
        if (!isLogined()) return;

        new InitializationService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    TrusperUtils.setShareUrl(getContext(), (String) msg.obj);
                }
            }
        }).getShareUrl();
    }

    // Switches the drawer header from guest to member layout and fills name, points and counts
    // through numConvert. The avatar is loaded into both header images only when a media
    // identifier exists; otherwise the previous images stay.
    private void updateUserView(UserData userData) {
        loginSignUpView.setVisibility(View.GONE);
        userNameLayout.setVisibility(View.VISIBLE);
        followingFollowerLayout.setVisibility(View.VISIBLE);
        myRewardsIcon.setVisibility(View.GONE);
        userSeeds.setVisibility(View.VISIBLE);

        userName.setText(userData.getFullName());
        userSeeds.setText(TrusperUtils.numConvert(userData.getRewardsPoints()));

        friendsTxt.setText(TrusperUtils.numConvert(userData.getFriendsNum()));
        followersTxt.setText(TrusperUtils.numConvert(userData.getFollowedNum()));
        followingTxt.setText(TrusperUtils.numConvert(userData.getFollowingNum()));

        MediaIdentifier mediaIdentifier = userData.getMediaIdentifier();
        if (mediaIdentifier != null) {
            TaImageLoader.load2(mainHeaderImage.getContext(), mediaIdentifier.getMainURL(), mainHeaderImage,
                    TaImageLoader.getHeaderOptions());
            TaImageLoader.load2(slideHeaderImage.getContext(), mediaIdentifier.getMainURL(), slideHeaderImage,
                    TaImageLoader.getHeaderOptions());
        }
    }

    private void getUserProfile() {

        // Guests get the placeholder avatar in both images, the login row, and the rewards icon in
        // place of the point count.
        if (!isLogined()) {
            mainHeaderImage.setImageResource(R.drawable.guest_user_profile_pic);
            slideHeaderImage.setImageResource(R.drawable.guest_user_profile_pic);
            loginSignUpView.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.GONE);
            followingFollowerLayout.setVisibility(View.GONE);
            myRewardsIcon.setVisibility(View.VISIBLE);
            userSeeds.setVisibility(View.GONE);
        } else {
            UserSafetyService.getInstance().profile(new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult success, Object object) {
                    if (object instanceof UserData) {
                        // Besides updating the views, the muse value is copied into the stored
                        // user model, where getMuseMembershipStatus reads it on a later call.
                        userData = (UserData) object;
                        if (userData != null) {
                            UserModel userModel = TrusperUtils.getUserInfo(getContext());
                            userModel.setMuse(userData.getMuse());
                            TrusperUtils.setUserInfo(getContext(), userModel);
                        }
                        updateUserView(userData);
                    }
                }

                // Overridden with an empty body, so the base class's onFinish does not run for
                // this request.
                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                }
            });
        }
    }

    // Handles both red-dot actions. The SOCIAL extra sets or clears flag 0 of tabRedDotFlags and
    // redraws the tabs; the PROFILE extra shows or hides the notification dot.
    private BroadcastReceiver redDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "DISMISS_TAB_BAR_RED_DOT":
                        if (intent.getBooleanExtra(String.valueOf(TabBarItemType.SOCIAL), false)) {
                            tabRedDotFlags = TrusperUtils.setNumberFlag(tabRedDotFlags, 0, false);
                            updateTabRedDot();
                        }
                        if (intent.getBooleanExtra(String.valueOf(TabBarItemType.PROFILE), false)) {
                            showRedDot(notificationBadge, false);
                        }
                        break;
                    case "SHOW_TAB_BAR_RED_DOT":
                        // Shows the notification dot when the broadcast's unread count exceeds the
                        // stored last count. Example: stored 3, unread 5 shows it; unread 3 leaves
                        // the dot as it was, since this branch never hides it.
                        BadgeCountData badgeCountData = (BadgeCountData) intent.getSerializableExtra("BadgeCountData");
                        if (badgeCountData != null) {
                            int lastUnReadMessageNumber = TaUserPreference.getInstance(getContext()).getLastUnReadMessageNumber();
                            if (badgeCountData.getMessageUnread() > lastUnReadMessageNumber) {
                                showRedDot(notificationBadge, true);
                            }
                        }

                        if (intent.getBooleanExtra(String.valueOf(TabBarItemType.SOCIAL), false)) {
                            tabRedDotFlags = TrusperUtils.setNumberFlag(tabRedDotFlags, 0, true);
                            updateTabRedDot();
                        }
                        if (intent.getBooleanExtra(String.valueOf(TabBarItemType.PROFILE), false)) {
                            showRedDot(notificationBadge, true);
                        }
                        break;
                }
            }
        }
    };

    // Draws one progress row per uploading tip in a container added on top of the content frame.
    // Rows are matched by title tag: "A" at 30 then "A" at 60 updates one row, and "B" at 10 adds
    // a second.
    private BroadcastReceiver uploadProgressReceiver = new UploadProgressReceiver() {
        @Override
        protected void onProgressChanged(String title, int progress) {
            super.onProgressChanged(title, progress);

            ViewGroup headContainer = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            LinearLayout progressContainer = (LinearLayout) headContainer.findViewById(R.id.tip_publishing_layout);
            // The container is created on the first broadcast and reused afterwards; it is added
            // even when that broadcast's progress is out of range.
            if (progressContainer == null) {
                progressContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_tip_publishing_progress, null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                progressContainer.setLayoutParams(layoutParams);
                headContainer.addView(progressContainer);
            }

            // Progress outside 0 to 100 updates no row.
            if (progress < 0 || progress > 100) return;

            PublishTipProgressView progressView = null;

            for (int i = 0; i < progressContainer.getChildCount(); i++) {
                View childView = progressContainer.getChildAt(i);
                // An empty or null title never matches a tag, so each such broadcast adds a new
                // row.
                if (!TextUtils.isEmpty(title) && title.equals(childView.getTag())) {
                    if (childView instanceof PublishTipProgressView) {
                        progressView = (PublishTipProgressView) childView;
                        break;
                    }
                }
            }

            if (progressView == null) {
                progressView = new PublishTipProgressView(getContext());
                progressView.setTag(title);

                progressContainer.addView(progressView);
            }

            progressView.setData(progress);
        }
    };

    private BroadcastReceiver tokenChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while the activity is alive and a token exists: re-authenticates the shop
            // user, refreshes the Muses feed if it is at index 0, and re-registers.
            if (!isFinishing() && !TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
                MPUserService.getInstance().authenticateTeaShop(null);
                if (fragments.size() > 0 && fragments.get(0).second instanceof MusesFragment) {
                    ((MusesFragment) fragments.get(0).second).onRefresh();
                }
                registerInBackground();
            }
        }
    };


    // Shows server alerts for the user's badges. With needToShowDialog set, it can also launch up
    // to two reward popups: type 2 for well-liked tips and type 1 for joined, each only when both
    // its number and points are above zero. refresh passes false.
    public void getBadgeData(final boolean needToShowDialog) {
        if (!isLogined()) return;

        ViewMyProfileService.getInstance().getMyBadgeCount(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult resp, Object data) {
                if (data instanceof BadgeCountData) {
                    BadgeCountData entry = (BadgeCountData) data;
                    // The reward message is shown only when rewardAvailable is exactly 1; the
                    // alert message whenever it is non-empty, so both can appear.
                    if (entry.getRewardAvailable() == 1 && !TextUtils.isEmpty(entry.getRewardMessage()))
                        TrusperUtils.showAlertDialog(entry.getRewardMessage(), getContext());
                    if (!TextUtils.isEmpty(entry.getAlertMessage()))
                        TrusperUtils.showAlertDialog(entry.getAlertMessage(), getContext());

                    if (needToShowDialog) {
                        if (entry.getRecentWellLikedTipsNumber() > 0 && entry.getRecentWellLikedTipsPoints() > 0)
                            startActivity(new Intent(getContext(), RewardPopupActivity.class)
                                    .putExtra(Constants.INTENT_DATA, entry)
                                    .putExtra(Constants.TYPE, 2));
                        if (entry.getRecentJoinedNumber() > 0 && entry.getRecentJoinedPoints() > 0)
                            startActivity(new Intent(getContext(), RewardPopupActivity.class)
                                            .putExtra(Constants.INTENT_DATA, entry)
                                            .putExtra(Constants.TYPE, 1)
                            );
                    }
                }
            }
        });
    }

    // Marketplace, non-anonymous users only. The first timestamp is stored as a baseline without a
    // dot, and this method writes it only when it is 0. Example: stored 1000 and server 1500 shows
    // the orders dot; server 1000 hides it.
    private void getOrderStatus() {
        if (MP_USER && !MuselyHelper.isAnonymousUser()) {
            OrderService.getInstance().getMyOrderStats(null, new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult success, Object object) {
                    if (object instanceof Long) {
                        long timestamp = (Long) object;
                        long lastBuyerOrderTimesamp = TaUserPreference.getInstance(getContext()).getLastBuyerOrderTimesamp();
                        if (lastBuyerOrderTimesamp == 0) {
                            TaUserPreference.getInstance(getContext()).setLastBuyerOrderTimesamp(timestamp);
                        } else {
                            showRedDot(ordersBadge, timestamp > lastBuyerOrderTimesamp);
                        }
                    }
                }
            });
        }
    }

    private void getMuseMembershipStatus() {

        // Share-and-earn starts hidden each call and becomes visible only on a membership match.
        shareEarnView.setVisibility(View.GONE);
        shareEarnViewLine.setVisibility(View.GONE);

        if (MP_USER && AppConfigHelper.isMuseMembershipEnabled()) {
            // Anonymous users see the join label and no server call is made.
            if (MuselyHelper.isAnonymousUser()) {
                showMuseMembershipMenu(true, R.string.join_muse_membership);
                return;
            }

            // A locally stored muse value above zero shows the member label at once; the server
            // response below can then confirm it or switch to the join label.
            if (TrusperUtils.getUserInfo(getContext()).getMuse() > 0) {
                showMuseMembershipMenu(true, R.string.my_muse_membership);

                shareEarnView.setVisibility(View.VISIBLE);
                shareEarnViewLine.setVisibility(View.VISIBLE);
            }

            MembershipService.getInstance().getMembershipStatus(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                @Override
                public void onSucceed(HttpResponseResult resp, Object target) {
                    if (target instanceof MembershipModel) {
                        MembershipModel membershipModel = (MembershipModel) target;
                        if (membershipModel.isMuse()) {
                            showMuseMembershipMenu(true, R.string.my_muse_membership);

                            shareEarnView.setVisibility(View.VISIBLE);
                            shareEarnViewLine.setVisibility(View.VISIBLE);
                        } else {
                            showMuseMembershipMenu(true, R.string.join_muse_membership);
                        }
                    }
                }
            });
        } else {
            showMuseMembershipMenu(false, 0);
        }
    }

    // Sums unread counts across the user's channels and shows the inquiries dot only when the sum
    // is positive. Example: channels with 0 and 3 unread give 3 and the dot shows; an empty list
    // gives 0 and hides it. A non-list response leaves the dot unchanged.
    private void getChannelData() {
        if (!isLogined()) return;

        ChannelService.getInstance().getMyChannels("ni=1",
                new BasicHttpResponseHandler(mHandler) {

                    @Override
                    public void onSucceed(HttpResponseResult success, Object object) {
                        int numberUnReadMessage = 0;
                        if (object instanceof List) {
                            List<ChannelData> channelDatas = (List<ChannelData>) object;
                            if (channelDatas.size() > 0) {
                                for (ChannelData data : channelDatas) {
                                    numberUnReadMessage = numberUnReadMessage + data.getNumUnread();
                                }
                            }
                            showRedDot(inquiresBadge, numberUnReadMessage > 0);
                        }
                    }
                });
    }

    // Shows a one-off coin message when points grew since the last stored value. Example: last 40,
    // new 45 gives "You got 5 coins for inspiring others!" with value "5"; a change of 1 drops the
    // plural s. The count is formatted with the default locale's grouping.
    private void getSeeds() {
        if (!isLogined()) return;

        StatusService.getInstance().getMyStatus(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult resp, Object data) {
                if (isFinishing()) return;
                if (data instanceof RewardStatusData) {
                    RewardStatusData statusData = (RewardStatusData) data;
                    long newSeeds = statusData.getRewardPointsNum();
                    long lastSeeds = TaUserPreference.getInstance(getContext()).getLastSeeds();
                    long change = newSeeds - lastSeeds;
                    if (lastSeeds >= 0 && change > 0) {
                        floatSeedView.showOnce(String.format("You got %s coin%s for inspiring others!",
                                NumberFormat.getNumberInstance().format(change), (change > 1 ? "s" : "")), String.valueOf(change));
                    }
                    // Only positive counts become the new baseline, so a 0 response keeps the
                    // previous value for the next comparison.
                    if (newSeeds > 0) {
                        TaUserPreference.getInstance(getContext()).setLastSeeds(newSeeds);
                    }
                }
            }
        });
    }

    private void getNotificationNums() {

        if (!isLogined()) return;

        // Starting at -1 lets a count that has not arrived add nothing to the total.
        messageNumber = -1;
        activitiesNumber = -1;

        UserSafetyService.getInstance().getUserMessageNum(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult success, Object object) {

                if (object instanceof Integer) {
                    int msgNum = (Integer) object;
                    int lastUnReadMessageNumber = TaUserPreference.getInstance(getContext()).getLastUnReadMessageNumber();
                    // New messages are the server count minus the stored last unread count,
                    // floored at 0; this callback does not redraw the dot itself.
                    messageNumber = msgNum - lastUnReadMessageNumber;
                    if (messageNumber <= 0) {
                        messageNumber = 0;
                    }
                }
            }
        });
        UserSafetyService.getInstance().getUserUnacknowledgedMessagesNumber(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult success, Object object) {

                if (object instanceof InfoMessageCountData) {
                    InfoMessageCountData dataEntity = (InfoMessageCountData) object;
                    // Unacknowledged activities count as at most 1 on top of the activity count.
                    // The dot is redrawn here, so the message count is included only if its
                    // response came first. Example: messages 7 with stored 5 gives 2, activities 0
                    // plus 4 unacknowledged gives 1, total 3 shows the dot.
                    int umActivityNum = dataEntity.getUmActivityNum() > 0 ? 1 : 0;
                    int activityNum = dataEntity.getActivityNum();
                    activitiesNumber = activityNum + umActivityNum;
                    setNotificationsRedNumber();
                }
            }
        });

    }

    // Clamps each count to zero and shows the notification dot only when the sum is positive.
    private void setNotificationsRedNumber() {
        int messageNumber1 = messageNumber;
        if (messageNumber1 <= 0) messageNumber1 = 0;
        int activitiesNumber1 = activitiesNumber;
        if (activitiesNumber1 <= 0) activitiesNumber1 = 0;
        int totalNotification = messageNumber1 + activitiesNumber1;
        showRedDot(notificationBadge, totalNotification > 0);
    }

    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void goToNotificationPage() {
        // Opened with request code 6.
        startActivityForResult(new Intent(getActivity(), NewNotificationActivity.class), 6);
    }

    public void goToFollowPage(boolean type) {
        Intent intent = new Intent(getActivity(), StoresFollowingsFollowersActivity.class);
        if (userData != null) {
            // The profile is cast to Parcelable, so a loaded UserData must implement it for this
            // call to succeed.
            intent.putExtra(Constants.INTENT_USER, (Parcelable) userData);
        }
        if (!type) {
            intent.putExtra(Constants.INTENT_INDEX, 1);
        }
        startActivity(intent);
    }


    // Non-positive ids do nothing. Otherwise the check-list page opens, or the intro page while
    // needGoFirstChallengePage still allows it.
    private void goToCheckInPage(long challengeId) {
        if (challengeId > 0) {
            Intent intent = new Intent();
            intent.setClass(getContext(), MuselyCheckListActivity.class);
            if (needGoFirstChallengePage(challengeId)) {
                intent.setClass(getContext(), ChallengeFirstPageActivity.class);
            }
            intent.putExtra("id", challengeId);
            intent.putExtra("from", "Slide Menu");
            startActivity(intent);
        }
    }

    // Per-challenge counter in shared preferences that returns true and increments while the saved
    // count is at most the configured limit. Example: limit 2 gives true at saved 0, 1 and 2
    // (three intro visits) and false from 3 on. Calling it changes the count.
    private boolean needGoFirstChallengePage(long id) {
        int count = AppConfigHelper.getSupressChallengeIntroPopupCount();
        String key = "supressChallengeIntroPopupCount" + id;
        SharedPreferences prefs = TrusperUtils.getPrefs(getContext());
        int savedCount = prefs.getInt(key, 0);

        if (savedCount <= count) {
            TrusperUtils.getPrefs(getContext()).edit().putInt(key, ++savedCount).commit();
            return true;
        }
        return false;
    }

    private void goToMyTipsPage(String type, String title) {
        Intent  intent = new Intent(getActivity(), CreatedLikedSavedTipsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        startActivity(intent);
    }


    // A titleResId of 0 shows the row but leaves the label text as it was; errors while setting
    // the text are swallowed.
    private void showMuseMembershipMenu(boolean shouldDisplay, int titleResId) {

        if (shouldDisplay) {
            myMuseMembershipView.setVisibility(View.VISIBLE);
            myMuseMembershipViewLine.setVisibility(View.VISIBLE);
            try {
                if (titleResId > 0) {
                    myMuseMembershipLabel.setText(titleResId);
                }
            } catch (Exception e) {
            }
        } else {
            myMuseMembershipView.setVisibility(View.GONE);
            myMuseMembershipViewLine.setVisibility(View.GONE);
        }
    }


    private BroadcastReceiver outOfStockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Besides the action check, the extra must be a CartObject with a non-null list, or
            // nothing happens.
            if (!"OUT_OF_STOCK".equals(intent.getAction())) {
                return;
            }

            Object obj = intent.getSerializableExtra("car");
            if (!(obj instanceof CartObject)) return;

            CartObject car = (CartObject) obj;
            if (car.getList() == null) return;

            List<CartData> datas = car.getList();

            SharedPreferences prefs = getActivity().getSharedPreferences("OUT_OF_STOCK_DATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            boolean shown = false;
            int productLowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
            for (CartData data : datas) {
                for (CartItem item : data.getCartItems()) {
                    Product product = item.getProduct();
                    Sku sku = item.getSku();

                    // The SKU amount overrides the product amount when both exist, and an item
                    // with neither counts as quantity 0, which is low stock.
                    int quantity = 0;
                    if (product != null)
                        quantity = product.getAmount();
                    if (sku != null)
                        quantity = sku.getAmount();

                    // Each low-stock product id is recorded once in OUT_OF_STOCK_DATA, so it
                    // triggers the popup only the first time. Example: threshold 3 and SKU amount
                    // 2 flags the product; the next broadcast for it shows nothing.
                    if (quantity <= productLowOnStockNum && !prefs.getBoolean(item.getProductId(), false)) {
                        shown = true;
                        editor.putBoolean(item.getProductId(), true).commit();
                    }
                }
            }
            // The popup is anchored to the cart icon and only shown in marketplace mode.
            if (shown && MP_USER) {
                OutOfStockPopupWindow popupWindow = new OutOfStockPopupWindow(getContext());
                popupWindow.showDialog(cartView);
            }
        }
    };

    private BroadcastReceiver updateMPUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("updateMPUI".equals(intent.getAction())) {
                updateMPMode(MP_USER = ExperimentAssignments.isMPEnabled());
            }
        }
    };


    // The parameter shares its name with the field; both callers assign the field in the same
    // expression, so the two hold the same value.
    private void updateMPMode(boolean MP_USER) {
        giftPackView.setVisibility(View.GONE);
        giftPackLine.setVisibility(View.GONE);
        if (MP_USER) {
            // The Shop fragment is added only while fewer than three pages exist, so repeated
            // updates never add a second one. The tab dots are redrawn after the pager change.
            if (fragments.size() < 3) {
                NewShopFragment shopFragment = new NewShopFragment();
                shopFragment.setScrollListener(new RecyclerScrollListener());
                fragments.add(new Pair("Shop", shopFragment));
                pagerAdapter.notifyDataSetChanged();
                updateTabRedDot();
            }
            cartView.setVisibility(View.VISIBLE);
            myOrdersView.setVisibility(View.VISIBLE);
            myOrdersViewLine.setVisibility(View.VISIBLE);
            muselyGiftCard.setVisibility(View.VISIBLE);
            muselyGiftCardLine.setVisibility(View.VISIBLE);
            // With the seasonal flag off, the child list is also collapsed in case it was left
            // open.
            if (AppConfigHelper.getSeasonalGiftpackEnabled()) {
                giftPackView.setVisibility(View.VISIBLE);
                giftPackLine.setVisibility(View.VISIBLE);
            } else {
                giftPackChildLayout.setVisibility(View.GONE);
            }
            showMuseMembershipMenu(true, 0);

            getCartNum();
        } else {
            // The Shop page is removed only when exactly three pages exist, leaving Muses and
            // Explore.
            if (fragments.size() == 3) {
                fragments.remove(2);
                pagerAdapter.notifyDataSetChanged();
                updateTabRedDot();
            }

            cartView.setVisibility(View.GONE);
            cartBadge.setVisibility(View.GONE);
            myOrdersView.setVisibility(View.GONE);
            myOrdersViewLine.setVisibility(View.GONE);
            muselyGiftCard.setVisibility(View.GONE);
            muselyGiftCardLine.setVisibility(View.GONE);
            giftPackChildLayout.setVisibility(View.GONE);
            showMuseMembershipMenu(false, 0);
        }
    }


    // Marketplace mode only. Non-anonymous users also fetch the cart with no handler, then the
    // count is requested separately.
    private void getCartNum() {
        if (MP_USER) {
            if (!MuselyHelper.isAnonymousUser())
                CartService.getInstance().getCart(null, null);
            CartService.getInstance().getCartCount(new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult resp, Object data) {
                    if (data instanceof Integer) {
                        int number = (Integer) data;
                        // MP_USER is checked again because the mode can change while the request
                        // is pending; a count of 0 or leaving marketplace mode hides the badge.
                        if (MP_USER && number > 0) {
                            cartBadge.setBadgeCount(number);
                            cartBadge.setVisibility(View.VISIBLE);
                        } else {
                            cartBadge.setVisibility(View.GONE);
                        }
                    }
                }

            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; the profile-edit code reloads the profile.
        if (resultCode == RESULT_OK) {
            if (requestCode == UPDATE_USER_DATA) {
                getUserProfile();
            } else if (requestCode == REQUEST_CODE_SETTINGS) {
                // On logout from settings, authOutDialogLastShownTime is set 5 seconds ahead and
                // every badge is hidden.
                if (data != null && data.getBooleanExtra(Constants.INTENT_IS_LOGOUT, false)) {
                    authOutDialogLastShownTime = System.currentTimeMillis() + 5 * 1000;
                    showRedDot(cartBadge, false);
                    showRedDot(notificationBadge, false);
                    showRedDot(inquiresBadge, false);
                    showRedDot(settingsBadge, false);
                    showRedDot(avatarBadge, false);

                    // With no token left after logout, a guest signup is logged and a new guest
                    // token requested.
                    if (TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
                        Map<String, Object> eventProperties = new HashMap<>();
                        eventProperties.put("Type", "Guest");
                        eventProperties.put("From", "User Logout");
                        GlobalAnalytics.getInstance().log("SIGNUP", eventProperties);
                        getNewGuestToken();
                    }

                }
            }
        }
    }

    // On a non-empty token string, installs it as the current and persisted guest token, resets
    // the stored user model with an empty login email, re-registers and refreshes the drawer.
    // Failures are ignored.
    private void getNewGuestToken() {
        LoginService.getInstance().loginAsGuest(null, new BasicUIHttpResponseHandler(getContext(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult resp, Object data) {
                if (data instanceof String && !TextUtils.isEmpty(((String) data))) {
                    String guestToken = (String) data;
                    MuselyHelper.setToken(guestToken);
                    TaPersistentPreferences.getInstance(getContext()).setGuestToken(guestToken);
                    UserModel sInfo = new UserModel();
                    sInfo.setLoginEmail("");
                    TrusperUtils.setUserInfo(getContext(), sInfo);
                    registerInBackground();
                    refresh();
                }
            }

            @Override
            public void onFailed(HttpResponseResult resp, Object data) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String mainPage = intent.getStringExtra(Constants.INTENT_MAIN_PAGE);
        String changeTab = intent.getStringExtra("search");
        // The shop request switches to tab 2 only when the Shop page exists, closing the drawer
        // first.
        if (Constants.INTENT_MAIN_SHOP.equals(mainPage)) {
            if (fragments != null && fragments.size() == 3) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                viewPager.setCurrentItem(2);
            }
        } else if (!TextUtils.isEmpty(changeTab)) {
            // The search extra is removed once it is read; the value "group" (case-insensitive)
            // opens the groups screen.
            intent.removeExtra("search");
            if ("group".equalsIgnoreCase(changeTab)) {
                Intent goToGroup = new Intent(getActivity(), GroupsSocialActivity.class);
                startActivity(goToGroup);
            }
        }
    }

    // Back closes an open drawer; otherwise it sends the user to the home screen without calling
    // super, so this activity is not finished. A missing home activity is ignored.
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        } else {
            try {
                Intent mainIntent = new Intent("android.intent.action.MAIN");
                mainIntent.addCategory("android.intent.category.HOME");
                startActivity(mainIntent);
            } catch (ActivityNotFoundException e) {

            }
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

    // Feeds report scroll state through this listener. move treats dy -2 as show-search and -1 as
    // hide-search and ignores other values; floatViewStatus dims both floating views to 0.2 alpha
    // for any non-zero status and restores full alpha at 0.
    private class RecyclerScrollListener implements ScrollListener {

        @Override
        public void move(int dy) {
            if (dy == -2) {
                searchLayout.setVisibility(View.VISIBLE);
            } else if (dy == -1) {
                searchLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void floatViewStatus(int status) {
            if (status != 0) {
                floatSeedView.setAlpha(0.2f);
                floatAddTipView.setAlpha(0.2f);
            } else {
                floatSeedView.setAlpha(1.0f);
                floatAddTipView.setAlpha(1.0f);
            }
        }
    }
}
