/*
 * Builds the signed-in user's own profile screen: a header with identity, counters and shortcut
 * cells sits above a two-column grid of recent collections and of created, drafted and liked tips,
 * with an optional ad among the liked tips. onViewCreated sets up the views and then fires
 * independent network requests. The three tip requests park their sections in cacheTips, and
 * tipBack merges them in a fixed order only after all three have finished; collections are
 * inserted at the top whenever they arrive. The turnMP flag decides whether the cart and orders
 * cells exist and which header slot carries the notification count. Header taps open other
 * screens, and onActivityResult uses what comes back to refresh counts, reload sections, or crop
 * and upload a new banner photo.
 */
package com.syvemex.truspertips.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.ads.Ad;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CollectionsListActivity;
import com.syvemex.truspertips.activity.addfriend.MLMAddFriendsActivity;
import com.syvemex.truspertips.activity.addtip.GoogleSearchActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.profile.FriendsListActivity;
import com.syvemex.truspertips.activity.profile.NewEditProfileActivity;
import com.syvemex.truspertips.activity.profile.StoresFollowingsFollowersActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.activity.tip.EditCollectionActivity;
import com.syvemex.truspertips.activity.tip.XListViewCollectionDetailActivity;
import com.syvemex.truspertips.adpater.decoration.ProfileTipDividerItemDecoration;
import com.syvemex.truspertips.adpater.profile.SuperTipAndCollectionAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.business.ViewMyProfileService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.FANConfigModel;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.profile.SuperTipAndCollectionData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.HttpObserverResponseCallback;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.constants.TabBarItemType;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.UserHeaderProfileViewHolder;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.FunctionButtonCellView;
import com.syvemex.truspertips.widget.dialog.ChangeEmailDialog;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.AddTipOptionBottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.ChoosePicturePopupWindow;
import com.syvemex.truspertips.widget.popupWindows.ConnectSocialPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.OutOfStockPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupWindowProfileInfo;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.yalantis.ucrop.UCrop;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MarketPlaceProfileFragment extends BasicFragment implements View.OnClickListener,
        PopupWindowProfileInfo.EditMyInFoListener {

    private View view;
    /**
     * Last instance whose view was created, handed out by getInstance; it is null until the first
     * onCreateView and is replaced by each later one.
     */
    private static MarketPlaceProfileFragment fragment;

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private RecyclerView recycler;
    private GridLayoutManager mLayoutManager;
    private View headerView;
    private RelativeLayout guideImgLayout;
    @Deprecated
    private ImageView userBanner;

    private TitleBarViewHolder titleBar;
    private UserHeaderProfileViewHolder userHeader;
    private ImageButton checkInButton;
    private ImageButton settingButton;
    private TextView userName;
    private ImageView userHead;
    private ImageView userLevel;
    private View addTipButtonTop;
    private View pointsView;
    private View followView;
    private View myStoreView;

    public FunctionButtonCellView seedsFButton;
    public FunctionButtonCellView notificationsFButton;

    public FunctionButtonCellView ordersFButton;
    public FunctionButtonCellView cartFButton;
    public FunctionButtonCellView connectFButton;

    private View cartView;
    private View notificationView;
    private View friendView;
    private View slideView;
    private TextView tipTabText;
    private TextView collectionTabText;
    private TextView postTabText;
    private View addTipButton;
    private View addCollcetionButton;
    private View addPostButton;
    private View addPostLayout;
    private TextView noSearchResults;
    /**
     * Serialized profile text taken from the profile service's message; modifyUser sends it back
     * with the new banner media, and it stays empty until a response with a message object
     * arrives.
     */
    private String userDataString = "";
    private int agev;
    private String genderIndicate;
    private ImageView match;
    private ImageView flame;
    private ImageView flower;
    private ImageView leaf;
    private TextView pointsNum;
    private TextView followNum;
    private SuperTipAndCollectionAdapter adapter;
    private ChoosePicturePopupWindow popupWindow;
    /**
     * Target file for camera captures; its path is also the fallback crop source when a camera or
     * picker result carries no data URI.
     */
    private File PROFILE_CAMERA_CAPTURE_FILE;
    private File backgroundPhotoFile;

    /**
     * At most four tips or collections per section go straight into the grid; the rest wait in the
     * matching overflow list behind a footer row.
     */
    private final int MAX_TIP_NUMBER = 4;
    private final int MAX_COLLECTION_NUMBER = 4;
    /**
     * Requests ask for one more than these counts: 25 created tips, liked tips or collections, and
     * 15 drafts.
     */
    private final int INITIAL_NUMBER = 24;
    private final int INITIAL_NUMBER_DRAFTS = 14;

    private boolean isLoading;
    private boolean isRefresh;
    private boolean isEnd;
    private List<SuperTipAndCollectionData> datas;
    /**
     * Head and foot rows are fixed objects because the click handler and addFacebookAd find them
     * by identity (== and indexOf); only their text changes between loads.
     */
    private SuperTipAndCollectionData createdTipHeadData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData likedTipHeadData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData draftTipHeadData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData draftTipFootData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData createdTipFootData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData likedTipFootData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData collectionFootData = new SuperTipAndCollectionData();
    private UserSafetyService userSafetyService;
    private StatusService statusService;
    private StatusLevel statusLevel;
    private StatusLevel statusLevel_next;
    /**
     * Overflow beyond the first four items of each section, filled by setTipData and
     * getCollectionData; a footer tap moves up to 20 of them into the grid.
     */
    private List<MessageData> moreCreatedTips = new ArrayList<MessageData>();
    private List<MessageData> moreDraftTips = new ArrayList<MessageData>();
    private List<MessageData> moreLikedTips = new ArrayList<MessageData>();
    private List<FolderData> moreCollections = new ArrayList<FolderData>();
    private List<MessageData> likedTipList;
    private ConnectSocialPopupWindow connectPopup;
    private BadgeView cartBadge;
    private BadgeView notificationBadge;
    private BadgeView settingsBadge;
    private ImageView checkInBadge;
    private AddTipOptionBottomPopupWindow addTipBottomPopupWindow;
    /**
     * Built tip sections waiting for tipBack, keyed 0 for created, 1 for drafted and 2 for liked;
     * the merge walks the keys in that order.
     */
    private HashMap<Integer, List<SuperTipAndCollectionData>> cacheTips = new HashMap<Integer, List<SuperTipAndCollectionData>>();

    private static final String DRAFTED = "Drafted";
    private static final String CREATED = "Created";
    private static final String LIKED = "Liked";
    /**
     * Each is set true by its tip request's onFinish, on success or failure; tipBack merges only
     * once all three are true, and the reload paths reset them before refetching.
     */
    private boolean likeTipBack;
    private boolean createTipBack;
    private boolean draftTipBack;
    /**
     * Unread messages after subtracting the count stored as read, floored at 0; activitiesNumber
     * holds -1 until its response arrives.
     */
    private int messageNumber;
    private int activitiesNumber;
    private int imNumber;
    private MessageData fbAdTip;
    /**
     * Ad offset inside the liked section: the first configured position plus one, limited to 1..5.
     * addFacebookAd adds it to the liked head's index.
     */
    private int position;
    /**
     * Marketplace mode. When true the header shows the cart, the orders cell and shop data; when
     * false the cart slot carries notifications and the notification slot shows the following
     * count.
     */
    private boolean turnMP = false;
    private UserData userData;
    private HttpResponseHandler shopResponseHandler;
    /**
     * Latest shop returned by getMyShop, passed to the shop profile screen on a my_store tap; null
     * until that request succeeds.
     */
    private Shop shop;
    private View storeLayout1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Publishing the instance here lets getInstance reach the fragment as soon as its view is
        // inflated.
        fragment = this;
        rootView = inflater.inflate(R.layout.fragment_market_place_profile, container, false);
        return rootView;
    }

    /**
     * Returns whichever instance last ran onCreateView, or null if none has, so callers must check
     * for null.
     */
    public static MarketPlaceProfileFragment getInstance() {
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // A new capture file name is taken each time the view is created.
        PROFILE_CAMERA_CAPTURE_FILE = TrusperUtils.getPhotoFileName();

        // The experiment flag is read once per view creation; turnMPUI can flip it later without
        // rebuilding the view.
        if (ExperimentAssignments.isMPEnabled()) {

            turnMP = true;
        } else {
            turnMP = false;
        }
        // The loads below use fields that initView and initData assign (the refresh view, the
        // adapter, userSafetyService), so this setup call has to come first.
        initViewEvent();
        // The spinner stays on until getCollectionData's onFinish or tipBack calls
        // setPullLoadMoreCompleted.
        pullLoadMoreRecyclerView.setRefreshing(true);
        // These requests run independently and may answer in any order. Collections always go to
        // index 0, tipBack waits for all three tip lists, and addFacebookAd checks for the liked
        // head, so the final layout does not depend on that order.
        getUserInfo();
        getCollectionData();
        getFacebookAd();
        getLikeTipList();
        getCreateTipList();
        getDraftTipList();
    }

    @Override
    public void onResume() {
        super.onResume();
        TaUserPreference pref = TaUserPreference.getInstance(getContext());

        if (pref.isEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT")) {
            settingsBadge.setText("");
        } else {
            settingsBadge.setBadgeCount(0);
        }

        // Counters are fetched again on every resume so they catch up with changes made on other
        // screens.
        getMessageNum();
        getAcitiviesNum();

        // Shop, cart and order-badge requests are only sent in marketplace mode.
        if (turnMP) {
            getMyShopData();
            getCartCount();
            getMyOrderStatus();
        }
    }

    @Override
    protected void initView() {
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recycler = pullLoadMoreRecyclerView.getRecyclerView();
        // Load-more is switched off. Sections grow only through footer taps, which is why
        // onLoadMore is empty.
        pullLoadMoreRecyclerView.setHasMore(false);
        guideImgLayout = (RelativeLayout) findViewById(R.id.guide_img_layout);

        // The header is inflated without a parent and later given to the adapter as its header
        // row, so it scrolls with the grid as adapter position 0.
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.header_market_place_profile, null);

        userBanner = headerView.findViewById(R.id.profile_banner);
        settingButton = headerView.findViewById(R.id.setting_button);
        checkInButton = headerView.findViewById(R.id.checkin_button);
        checkInBadge = headerView.findViewById(R.id.checkin_badgeView);
        userName = headerView.findViewById(R.id.user_name);
        userHead = headerView.findViewById(R.id.imgHead);
        userLevel = headerView.findViewById(R.id.level_image);
        addTipButtonTop = headerView.findViewById(R.id.add_tip_button1);
        pointsView = headerView.findViewById(R.id.points);
        followView = headerView.findViewById(R.id.follow);
        myStoreView = headerView.findViewById(R.id.my_store);
        cartView = headerView.findViewById(R.id.cart);
        notificationView = headerView.findViewById(R.id.notification);
        friendView = headerView.findViewById(R.id.friend);
        tipTabText = headerView.findViewById(R.id.tab_tip);
        collectionTabText = headerView.findViewById(R.id.tab_collection);
        postTabText = headerView.findViewById(R.id.tab_post);
        slideView = headerView.findViewById(R.id.slide_view);
        addTipButton = headerView.findViewById(R.id.add_tip_button);
        addCollcetionButton = headerView.findViewById(R.id.add_collection_button);
        addPostButton = headerView.findViewById(R.id.add_post_button);
        addPostLayout = headerView.findViewById(R.id.add_post_layout);
        noSearchResults = headerView.findViewById(R.id.noSearchResults);
        match = headerView.findViewById(R.id.match);
        flame = headerView.findViewById(R.id.flame);
        flower = headerView.findViewById(R.id.flower);
        leaf = headerView.findViewById(R.id.leaf);
        // The title bar's right slot shows a camera icon; setEvent routes its taps to the add-tip
        // button.
        titleBar = new TitleBarViewHolder(headerView.findViewById(R.id.title_bar));
        {
            titleBar.title.setText(R.string.profile);
            titleBar.right.setVisibility(View.VISIBLE);
            titleBar.right.setImageResource(R.drawable.camera_black);
        }

        // A second header layout with its own image, name, counts and description; setEvent links
        // several of its views to the older header views so their taps share one click path.
        userHeader = new UserHeaderProfileViewHolder(headerView.findViewById(R.id.new_user_section));

        // The seeds cell's icon is shrunk to 18dp and its number text is shown at 18sp;
        // initUserData drops this to 16sp when a cash value is shown beside it.
        seedsFButton = headerView.findViewById(R.id.seeds1);
        {
            ViewGroup.LayoutParams params = seedsFButton.getIconView().getLayoutParams();
            params.width = params.height = TrusperUtils.dip2px(getContext(), 18);
            TextView tv = seedsFButton.getTextView();
            tv.setTextSize(18);
            tv.setVisibility(View.VISIBLE);
        }
        notificationsFButton = headerView.findViewById(R.id.notifications1);
        ordersFButton = headerView.findViewById(R.id.orders1);
        {
            // Shrinks the orders cell's red dot to 10dp; getMyOrderStatus turns it on and off.
            ViewGroup.LayoutParams params = ordersFButton.getRedDotView().getLayoutParams();
            params.width = params.height = TrusperUtils.dip2px(getContext(), 10);
        }
        cartFButton = headerView.findViewById(R.id.cart1);
        connectFButton = headerView.findViewById(R.id.connect);


        // The store row starts hidden; setEvent links its taps to myStoreView.
        storeLayout1 = headerView.findViewById(R.id.store1_layout);
        storeLayout1.setVisibility(View.GONE);

        // Both popups are created once and reused by the add-tip taps and by the connect cell.
        addTipBottomPopupWindow = new AddTipOptionBottomPopupWindow(getActivity());
        connectPopup = new ConnectSocialPopupWindow(getActivity());
    }

    /**
     * Skips the scroll while the list has no child views, for example before its first layout.
     */
    public void scrollToTop() {
        if (recycler.getChildCount() > 0) {
            recycler.scrollToPosition(0);
        }
    }

    @Override
    protected void initData() {
        // Fills the header's reusable cell layouts, builds the adapter and the grid, and creates
        // the response handlers that later requests report to.
        TextView txt1 = pointsView.findViewById(R.id.text_above);
        pointsNum = txt1;
        TextView txt = pointsView.findViewById(R.id.text_below);
        txt.setText(R.string.seeds);

        TextView textNum = followView.findViewById(R.id.text_number);
        followNum = textNum;
        followNum.setVisibility(View.VISIBLE);
        followView.findViewById(R.id.icon).setVisibility(View.GONE);
        TextView txt2 = followView.findViewById(R.id.text);
        txt2.setText(R.string.following);

        // The store cell shows a drawable below its top text with no bottom margin, and it starts
        // hidden.
        TextView storeTextAboveView = myStoreView.findViewById(R.id.text_above);
        Drawable drawable = getResources().getDrawable(R.drawable.my_store_button);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        storeTextAboveView.setCompoundDrawables(null, null, null, drawable);

        LinearLayout.LayoutParams storeLP = (LinearLayout.LayoutParams) storeTextAboveView.getLayoutParams();
        storeLP.bottomMargin = 0;
        storeTextAboveView.setLayoutParams(storeLP);

        TextView storeTextBelowView = myStoreView.findViewById(R.id.text_below);
        storeTextBelowView.setText("My Store");
        myStoreView.setVisibility(View.GONE);

        // In marketplace mode cartView is the cart and notificationView the bell. Otherwise
        // cartView becomes the bell and notificationView a following counter, which
        // setNotificationsRedNumber and initUserData take into account.
        if (turnMP) {
            setFunctionButton(R.drawable.cart, getString(R.string.cart), cartView);
            setFunctionButton(R.drawable.bell_green, getString(R.string.notifications),
                    notificationView);
            cartFButton.setVisibility(View.VISIBLE);
            ordersFButton.setVisibility(View.VISIBLE);
        } else {
            setFunctionButton(R.drawable.bell_green, getString(R.string.notifications), cartView);
            setFunctionButtonNumber(0, getString(R.string.following), notificationView);
            cartFButton.setVisibility(View.GONE);
            ordersFButton.setVisibility(View.GONE);
        }
        // Counters start at 0 until initUserData fills them.
        setFunctionButtonNumber(0, getString(R.string.following), followView);
        setFunctionButtonNumber(0, getString(R.string.friends), friendView);

        // Badges are attached to header cells and start hidden; setBadgeView gives them a shared
        // look.
        cartBadge = new BadgeView(getActivity());
        notificationBadge = new BadgeView(getActivity());

        settingsBadge = new BadgeView(getActivity());

        setBadgeView(cartBadge, cartView);
        setBadgeView(notificationBadge, notificationView);
        setBadgeView(settingsBadge, titleBar.back);

        // The settings badge is reduced to a 10dp dot, 4dp from the top and right; the cast relies
        // on the badge having FrameLayout parameters after setBadgeView.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) settingsBadge.getLayoutParams();
        params.width = params.height = TrusperUtils.dip2px(getContext(), 10);
        params.topMargin = params.rightMargin = TrusperUtils.dip2px(getContext(), 4);

        // The tip tab starts selected, and getFacebookAd's callback checks this before it keeps an
        // ad.
        tipTabText.setSelected(true);
        // One-shot listener: it removes itself on the first layout pass and refreshes the adapter
        // once the tab text has been measured.
        tipTabText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tipTabText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                adapter.notifyDataSetChanged();
            }
        });
        flame.setVisibility(View.GONE);
        pullLoadMoreRecyclerView.getSwipeRefreshLayout().setColorSchemeColors(
                getResources().getColor(R.color.musely_green),
                getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.yellow));
        // datas is shared with the adapter, so every change to it must be followed by a matching
        // notify call.
        datas = new ArrayList<SuperTipAndCollectionData>();
        adapter = new SuperTipAndCollectionAdapter(datas, "Profile");
        adapter.setActivity(getActivity());
        adapter.addHeaderView(headerView);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);

        // Headers, footers, posts and placeholder items span both columns; plain tips take one.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // Adapter position 0 is the header view, so the data index is position - 1. Any failed
            // lookup, such as an index past the end, falls back to one column.
            @Override
            public int getSpanSize(int position) {
                try {
                    return adapter.isHeader(position)
                            || !TextUtils.isEmpty(datas.get(position - 1).head)
                            || !TextUtils.isEmpty(datas.get(position - 1).foot)
                            || datas.get(position - 1).post != null
                            || datas.get(position - 1).object != null ? 2 : 1;
                } catch (Exception e) {

                }
                return 1;
            }
        });
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(mLayoutManager);
        ProfileTipDividerItemDecoration decoration =
                new ProfileTipDividerItemDecoration(getActivity(), TrusperUtils.dip2px(getActivity(),
                        8), true);
        recycler.addItemDecoration(decoration);
        recycler.setItemAnimator(null);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Receives the outcome of getUserInfo through sendHandler. Only a success message does
        // anything, and the model and header are updated only when userData was set.
        userSafetyService = new UserSafetyService(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.RESPONSE_SUCCESS) {

                    // The stored user model is updated field by field and written back, so later
                    // reads through TrusperUtils.getUserInfo see the new id, picture, counts,
                    // level and flags.
                    UserModel userModel = TrusperUtils.getUserInfo(getActivity());

                    if (userSafetyService.userData != null) {
                        if (null != msg && null != msg.obj) {
                            userDataString = msg.obj.toString();
                        }

                        userModel.setId(userSafetyService.userData.getUserId());
                        // The stored picture path stays as it was when the profile has no media
                        // identifier.
                        if (userSafetyService.userData.getMediaIdentifier() != null) {
                            userModel.setNetPath(userSafetyService.userData.getMediaIdentifier()
                                    .getMainURL());
                        }
                        userModel.setFriendsNum(userSafetyService.userData.getFriendsNum());
                        userModel.setGroupsNum(userSafetyService.userData.getGroupsNum());
                        userModel.setLevelId(userSafetyService.userData.getRewardLevelID());
                        userModel.setInfluencer(userSafetyService.userData.getInfluencer());
                        userModel.setMuse(userSafetyService.userData.getMuse());
                        TrusperUtils.setUserInfo(getActivity(), userModel);

                        // initUserData fills both headers; getStatusLevel then fetches the medal
                        // for the reward level.
                        initUserData(userSafetyService.userData);
                        getStatusLevel(userSafetyService.userData.getRewardLevelID());
                    }

                    // Scrolls back to the top after each successful profile load, including one
                    // started by pull-to-refresh.
                    scrollToTop();
                }
            }
        });

        // Stores the shop and copies its id, name, brand flag and owner into the stored user
        // model; errors leave the previous shop in place.
        shopResponseHandler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, Object response) {
                if (response instanceof Shop) {
                    shop = (Shop) response;

                    // getContext is null once the fragment is detached, so a late response skips
                    // the model update; shop is still stored.
                    if (MarketPlaceProfileFragment.this.getContext() != null) {
                        UserModel userModel = TrusperUtils.getUserInfo(MarketPlaceProfileFragment.this.getContext());
                        userModel.setShopId(shop.getId());
                        userModel.setShopName(shop.getName());
                        userModel.setBrand(shop.isBrand());
                        userModel.setOwnerId(shop.getOwnerId());
                        TrusperUtils.setUserInfo(MarketPlaceProfileFragment.this.getContext(), userModel);
                    }
                }
            }

            @Override
            public void onError(HttpResponseResult result, Object errorInfo) {
            }
        };

        // Picture-source popup used by the banner tap.
        popupWindow = new ChoosePicturePopupWindow(getActivity());
        popupWindow.setTitleText(getString(R.string.attach));
    }

    /**
     * Puts a header cell into icon mode: icon visible, number hidden, label set.
     */
    private void setFunctionButton(int drawableRes, String text, View view) {
        ImageView img = view.findViewById(R.id.icon);
        img.setImageResource(drawableRes);
        img.setVisibility(View.VISIBLE);
        TextView tv = view.findViewById(R.id.text_number);
        tv.setVisibility(View.GONE);
        TextView txt = view.findViewById(R.id.text);
        txt.setText(text);
    }

    /**
     * Puts a header cell into counter mode with the icon hidden; numConvert formats the number.
     */
    private void setFunctionButtonNumber(int number, String text, View view) {
        ImageView img = view.findViewById(R.id.icon);
        img.setVisibility(View.GONE);
        TextView tv = view.findViewById(R.id.text_number);
        tv.setText(TrusperUtils.numConvert(number));
        tv.setVisibility(View.VISIBLE);
        TextView txt = view.findViewById(R.id.text);
        txt.setText(text);
    }

    /**
     * Gives a header badge its shared look: centred at the top, coral background, 10sp text and a
     * small left margin. It stays hidden until a count is set.
     */
    private void setBadgeView(BadgeView badge, View targetView) {
        badge.setTargetView(targetView);
        badge.setBadgeGravity(Gravity.CENTER | Gravity.TOP);
        badge.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badge.setTextSize(10);
        badge.setBadgeMargin(15, 0, 0, 0);
        badge.setGravity(Gravity.CENTER);
        badge.setHideOnNull(true);
        badge.setVisibility(View.GONE);

    }

    /**
     * Called by each tip request's onFinish. It acts only on the last of the three, so the
     * sections appear together and in a fixed order.
     */
    private void tipBack() {
        if (likeTipBack && createTipBack && draftTipBack) {
            isLoading = false;
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            // Sections are appended in key order 0, 1, 2 (created, drafted, liked) after any
            // collections already inserted at the top. A key that is missing because its response
            // failed or was empty is skipped.
            if (!cacheTips.isEmpty()) {
                for (int i = 0; i < 3; i++) {
                    List<SuperTipAndCollectionData> dataItems = cacheTips.get(i);
                    if (dataItems != null) {
                        datas.addAll(dataItems);
                        // The ad is tried right after the liked section lands, because
                        // addFacebookAd needs the liked head in datas; if the ad has not arrived
                        // yet, its own callback inserts it later.
                        if (i == 2) {
                            addFacebookAd();
                        }
                    }
                }
            }
            // Clearing the cache keeps a later reload from appending the same sections twice.
            cacheTips.clear();
            adapter.notifyDataSetChanged();
            scrollToTop();
            // The empty-state text needs resources, so it is skipped once the fragment is
            // detached; the adapter has already been notified above.
            if (!isAdded())
                return;
            // The message shows when datas is still empty at the moment the last tip response is
            // merged.
            if (datas == null || datas.size() == 0) {
                noSearchResults.setText(getResources().getString(R.string.you_have_no_tips));
                noSearchResults.setVisibility(View.VISIBLE);
            } else {
                noSearchResults.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Connects every header tap to onClick or to a linked view, installs the pull-to-refresh and
     * item-click handlers, and routes the connect popup's facebook button to connectFacebook.
     */
    @Override
    protected void setEvent() {
        settingButton.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        userHead.setOnClickListener(this);
        pointsView.setOnClickListener(this);
        followView.setOnClickListener(this);

        myStoreView.setOnClickListener(this);
        cartView.setOnClickListener(this);
        notificationView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        addTipButton.setOnClickListener(this);
        addCollcetionButton.setOnClickListener(this);
        addTipButtonTop.setOnClickListener(this);
        addPostButton.setOnClickListener(this);
        tipTabText.setOnClickListener(this);
        collectionTabText.setOnClickListener(this);
        postTabText.setOnClickListener(this);

        match.setOnClickListener(this);
        leaf.setOnClickListener(this);
        flower.setOnClickListener(this);
        userName.setOnClickListener(this);

        // Each pair passes a newer header view first and then the older view whose id onClick
        // handles.
        TrusperUtils.delegateClick(titleBar.back, settingButton);
        TrusperUtils.delegateClick(titleBar.right, addTipButtonTop);
        TrusperUtils.delegateClick(userHeader.userImage, userHead);
        // The following and follower counts open the same screen; go2FollowPage picks the tab.
        userHeader.following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2FollowPage(true);
            }
        });
        userHeader.follower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2FollowPage(false);
            }
        });
        TrusperUtils.delegateClick(userHeader.friends, friendView);
        userHeader.popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMyInfo();
            }
        });
        TrusperUtils.delegateClick(storeLayout1, myStoreView);

        TrusperUtils.delegateClick(seedsFButton, pointsView);
        TrusperUtils.delegateClick(notificationsFButton, notificationView);
        // Orders open the order list directly rather than through onClick.
        ordersFButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentManager.Page.getOrdersPage(getActivity(), 0, null));
            }
        });
        TrusperUtils.delegateClick(cartFButton, cartView);
        // The connect popup is not opened again while it is already showing.
        connectFButton.setOnClickListener(v -> {
            if (connectPopup != null && !connectPopup.isShowing()) {
                connectPopup.showDialog(v);
            }
        });

        // A pull reloads everything: the profile, the counters, the marketplace data, and then
        // every section from scratch.
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

            @Override
            public void onRefresh() {
                getUserInfo();
                getMessageNum();
                getAcitiviesNum();
                if (turnMP) {
                    getMyShopData();
                    getCartCount();
                    getMyOrderStatus();
                }
                // isRefresh is cleared again by the first section response that arrives.
                isRefresh = true;
                // The list and its overflow lists are emptied and the adapter is told before
                // refetching, so stale rows never sit beside fresh ones.
                datas.clear();
                moreCreatedTips.clear();
                moreLikedTips.clear();
                moreCollections.clear();
                adapter.notifyDataSetChanged();
                isEnd = false;
                // The ad is dropped so an old one is not merged back, and the flags are reset
                // before the tip requests start so tipBack waits for all three new responses.
                fbAdTip = null;
                likeTipBack = false;
                createTipBack = false;
                draftTipBack = false;
                getFacebookAd();
                getLikeTipList();
                getCreateTipList();
                getDraftTipList();
                getCollectionData();

            }

            // Empty because load-more is switched off in initView.
            @Override
            public void onLoadMore() {

            }
        });

        // position indexes datas directly. The row type decides the action, checked in this order:
        // add-collection placeholder, footer, tip, collection.
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SuperTipAndCollectionData data = datas.get(position);
                // A row with object set is the add-collection placeholder and opens the
                // create-collection screen.
                if (data.object != null) {
                    Map<String, String> properties = new HashMap<String, String>();
                    properties.put("From", "Profile Page");
                    GlobalAnalytics.getInstance().log("CLICK_ADD_COLLECTION_BUTTON",
                            properties);
                    getActivity().startActivity(
                            new Intent(getActivity(), EditCollectionActivity.class).putExtra(
                                    Constants.INTENT_COLLECTION_PERMISSION, Constants.COLLECTION_PERMISSTION_CREATE));
                } else if (data.foot != null) {
                    // Footer taps expand a section in two steps. The first tap moves up to 20
                    // overflow tips into the grid just above the footer; once the overflow is
                    // empty, a tap opens the full list screen. Example: 25 created tips show 4 and
                    // leave 21 in overflow. A tap inserts 20 and leaves 1, so the footer is
                    // relabelled "See all" and that last tip is dropped; the next tap opens the
                    // full list.
                    if (data == createdTipFootData) {
                        if (!moreCreatedTips.isEmpty()) {
                            // indexOf returns -1 if the footer is no longer in datas, and the
                            // insert is then skipped.
                            int footPosition = datas.indexOf(createdTipFootData);
                            boolean fromData = footPosition > 0;
                            if (fromData) {
                                int size = Math.min(20, moreCreatedTips.size());
                                List<MessageData> tips = moreCreatedTips.subList(0, size);
                                datas.addAll(footPosition,
                                        SuperTipAndCollectionData.convertListFromTips(tips));
                                // subList is a view of the overflow list, so clearing it removes
                                // the inserted tips from moreCreatedTips.
                                tips.clear();
                                adapter.notifyItemRangeInserted2(footPosition, size);
                                // The footer moved down by the number of inserted rows, so its
                                // index is read again.
                                footPosition = datas.indexOf(createdTipFootData);
                                if (!moreCreatedTips.isEmpty()) {
                                    createdTipFootData.foot = "See all Tips I created";
                                    adapter.notifyItemChanged2(footPosition);
                                    // Clearing the leftover makes the next tap find the list empty
                                    // and open the full screen instead of inserting again.
                                    moreCreatedTips.clear();
                                } else {
                                    // With no overflow left, the footer is removed.
                                    datas.remove(createdTipFootData);
                                    adapter.notifyItemRemoved2(footPosition);
                                }
                            }
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    CreatedLikedSavedTipsActivity.class);
                            intent.putExtra("type", "Created");
                            intent.putExtra("title", "TIPS I " + CREATED.toUpperCase());
                            getActivity().startActivity(intent);
                        }
                    } else if (data == draftTipFootData) {
                        // Same two-step expansion for drafts. A full draft response of 15 leaves
                        // 11 in overflow; all 11 fit in one tap, so the footer is removed
                        // afterwards.
                        if (!moreDraftTips.isEmpty()) {
                            int footPosition = datas.indexOf(draftTipFootData);
                            boolean fromData = footPosition > 0;
                            if (fromData) {
                                int size = Math.min(20, moreDraftTips.size());
                                List<MessageData> tips = moreDraftTips.subList(0, size);
                                datas.addAll(footPosition,
                                        SuperTipAndCollectionData.convertListFromTips(tips));
                                tips.clear();
                                adapter.notifyItemRangeInserted2(footPosition, size);
                                footPosition = datas.indexOf(draftTipFootData);
                                if (!moreDraftTips.isEmpty()) {
                                    draftTipFootData.foot = "See all Tips I drafted";
                                    adapter.notifyItemChanged2(footPosition);
                                    moreDraftTips.clear();
                                } else {
                                    datas.remove(draftTipFootData);
                                    adapter.notifyItemRemoved2(footPosition);
                                }
                            }
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    CreatedLikedSavedTipsActivity.class);
                            intent.putExtra("type", "Drafted");
                            intent.putExtra("title", "TIPS I " + DRAFTED.toUpperCase());
                            getActivity().startActivity(intent);
                        }
                    } else if (data == likedTipFootData) {
                        // Same two-step expansion for liked tips, drawing on moreLikedTips.
                        if (!moreLikedTips.isEmpty()) {
                            int footPosition = datas.indexOf(likedTipFootData);
                            boolean fromData = footPosition > 0;
                            if (fromData) {
                                int size = Math.min(20, moreLikedTips.size());
                                List<MessageData> tips = moreLikedTips.subList(0, size);
                                datas.addAll(footPosition,
                                        SuperTipAndCollectionData.convertListFromTips(tips));
                                tips.clear();
                                adapter.notifyItemRangeInserted2(footPosition, size);
                                footPosition = datas.indexOf(likedTipFootData);
                                if (!moreLikedTips.isEmpty()) {
                                    likedTipFootData.foot = "See all Tips I liked";
                                    adapter.notifyItemChanged2(footPosition);
                                    moreLikedTips.clear();
                                } else {
                                    datas.remove(likedTipFootData);
                                    adapter.notifyItemRemoved2(footPosition);
                                }
                            }
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    CreatedLikedSavedTipsActivity.class);
                            intent.putExtra("type", "Liked");
                            intent.putExtra("title", "TIPS I " + LIKED.toUpperCase());
                            getActivity().startActivity(intent);
                        }
                    } else if (data == collectionFootData) {
                        // Collections follow the same steps with FolderData rows; the final step
                        // opens the list of all collections.
                        if (!moreCollections.isEmpty()) {
                            int footPosition = datas.indexOf(collectionFootData);
                            boolean fromData = footPosition > 0;
                            if (fromData) {
                                int size = Math.min(20, moreCollections.size());
                                List<FolderData> collections = moreCollections.subList(0, size);
                                datas.addAll(footPosition,
                                        SuperTipAndCollectionData.convertListFromCollectionData(collections));
                                collections.clear();
                                adapter.notifyItemRangeInserted2(footPosition, size);
                                footPosition = datas.indexOf(collectionFootData);
                                if (!moreCollections.isEmpty()) {
                                    collectionFootData.foot = "See all of my Collections";
                                    adapter.notifyItemChanged2(footPosition);
                                    moreCollections.clear();
                                } else {
                                    datas.remove(collectionFootData);
                                    adapter.notifyItemRemoved2(footPosition);
                                }
                            }
                        } else {

                            getActivity().startActivity(
                                    new Intent(getActivity(), CollectionsListActivity.class).putExtra(
                                            Constants.INTENT_TITLE_TEXT, "ALL MY COLLECTIONS"));
                        }
                    }
                } else if (data.tip != null) {
                    // A tip whose original visibility is "o" opens the complete-draft popup, and
                    // the popup's action sends the tip to the editor; any other tip is viewed.
                    if ("o".equals(data.tip.getOriginalVisibility())) {
                        final MessageData draftTip = data.tip;
                        MuselyHelper.showCompleteTipDraftPopup((Activity) getContext(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        IntentManager.Tip.edit(getContext(), draftTip, draftTip.isVTip(),
                                                getContext(), null, null);
                                    }
                                });
                    } else {
                        // A viewed tip reports its campaign click first and opens the viewer with
                        // request code 5, whose result may trigger a full reload.
                        TrusperUtils.reportCampaignClicks(data.tip);
                        IntentManager.Tip.view(getContext(), data.tip, null, getActivity(), 5);
                    }
                } else if (data.collection != null) {
                    FolderData folder = data.collection;
                    if (folder != null) {
                        Intent intent = new Intent(getActivity(),
                                XListViewCollectionDetailActivity.class);
                        intent.putExtra(FolderData.class.getName(), folder);
                        startActivityForResult(intent, 1000);
                    }
                }
            }
        });

        // Only the facebook button starts an import, but any click in the popup closes it.
        connectPopup.setOnClickListener(v -> {
            if (v.getId() == R.id.facebook) {
                connectFacebook();
            }
            connectPopup.dismiss();
        });
    }

    /**
     * The user is attached only once the first profile has loaded. Without an index extra the
     * target screen opens its default tab, which is used for following; index 1 is used for
     * followers.
     */
    private void go2FollowPage(boolean isFollowing) {
        Intent intent = new Intent(getActivity(), StoresFollowingsFollowersActivity.class);
        if (userData != null) {
            intent.putExtra(Constants.INTENT_USER, (Parcelable) userData);
        }
        if (!isFollowing) {
            intent.putExtra(Constants.INTENT_INDEX, 1);
        }
        startActivity(intent);
    }

    /**
     * Dispatches header taps by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The settings button finishes the host activity.
            case R.id.setting_button:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.profile_banner: {
                // A banner file is created or reused up front, so a target exists before any
                // picture source is chosen.
                backgroundPhotoFile = createPhoteFile(backgroundPhotoFile);
                createPhoteFile(backgroundPhotoFile);
                popupWindow.showDialog(userBanner, false, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            // Two permission layers: PermissionCheckUtils runs first, and once it
                            // grants, PermissionManager asks for camera and storage before the
                            // capture intent starts.
                            case R.id.choose_pic_take: {
                                PermissionCheckUtils permissionCheckUtils =
                                        new PermissionCheckUtils(MarketPlaceProfileFragment.this.getContext());
                                permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        PermissionManager.doWithPermissions(MarketPlaceProfileFragment.this.getActivity(), new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                                            @Override
                                            public void onPermissionGranted() {
                                                popupWindow.dismiss();
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                Uri mCaptureUri = Uri.fromFile(PROFILE_CAMERA_CAPTURE_FILE);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    mCaptureUri = FileProvider.getUriForFile(MarketPlaceProfileFragment.this.getContext(), MarketPlaceProfileFragment.this.getContext().getPackageName(), PROFILE_CAMERA_CAPTURE_FILE);
                                                    intent.addFlags(
                                                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                }
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
                                                startActivityForResult(intent, Constants.CAMERA_WITH_DATA_IMAGE_0);
                                            }
                                        });
                                    }
                                });
                                permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
                                break;
                            }

                            // The picked image comes back as PHOTO_PICKED_WITH_DATA_IMAGE_0 and is
                            // then cropped.
                            case R.id.choose_pic_lib:
                                PermissionCheckUtils permissionCheckUtils =
                                        new PermissionCheckUtils(MarketPlaceProfileFragment.this.getContext());
                                permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        PermissionManager.doWithPermissions(MarketPlaceProfileFragment.this.getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                                            @Override
                                            public void onPermissionGranted() {
                                                popupWindow.dismiss();
                                                Intent intent =
                                                        new Intent(Intent.ACTION_PICK);
                                                intent.setType("image/*");
                                                startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA_IMAGE_0);
                                            }
                                        });
                                    }
                                });
                                permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
                                break;

                            // The image-search screen returns its selection as
                            // GOOGLE_IMAGE_WITH_DATA_IMAGE_0.
                            case R.id.choose_pic_google:
                                popupWindow.dismiss();
                                Intent googleSearchIntent = new Intent();
                                googleSearchIntent.setClass(getActivity(),
                                        GoogleSearchActivity.class);
                                googleSearchIntent.putExtra(Constants.INTENT_IS_EDIT, true);
                                startActivityForResult(googleSearchIntent, Constants.GOOGLE_IMAGE_WITH_DATA_IMAGE_0);
                                break;
                        }
                    }
                });
                break;
            }

            case R.id.user_name: {
                showUserInfoPopup();
            }
                break;

            // The match animation plays once; disabling the view blocks replays.
            case R.id.match:
                playFlameAnimation();
                match.setEnabled(false);
                break;
            // The flower, the leaf and the points cell all open the rewards screen.
            case R.id.flower:
            case R.id.leaf:
            case R.id.points:
                GlobalAnalytics.getInstance().log("CLICK_REWARDS_AND_STATUS_BUTTON");
                IntentManager.Reward.view(getContext(), null, null);
                break;
            case R.id.follow:
                go2FollowPage(false);
                break;
            case R.id.friend:
                startActivity(new Intent(getActivity(), FriendsListActivity.class));
                break;
            // Request code 4 makes onActivityResult fetch the profile again after editing.
            case R.id.imgHead:
                startActivityForResult(new Intent(getActivity(), NewEditProfileActivity.class), 4);
                break;
            // cartView's role depends on turnMP, so its tap opens either the cart or the
            // notifications.
            case R.id.cart:
                if (turnMP) {
                    IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Profile Tab");
                } else {
                    goToNotificationPage();
                }

                break;
            case R.id.notification:
                goToNotificationPage();
                break;
            // shop may still be null if getMyShop has not succeeded yet.
            case R.id.my_store:
                Intent intent = new Intent(getActivity(), ShopProfileActivity.class);
                intent.putExtra(Constants.INTENT_SHOP, shop);
                intent.putExtra(Constants.INTENT_LAUNCH_TYPE, true);
                startActivity(intent);
                break;
            case R.id.add_tip_button:
            case R.id.add_tip_button1: {
                // The add-tip menu is opened by the runnable handed to loginIntercept, anchored to
                // the tapped view.
                MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new LoginRunnable("To create a tip") {
                    @Override
                    public void run() {
                        Map<String, String> properties = new HashMap<String, String>();
                        properties.put("From", "Profile Tab");
                        GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_MENU_BUTTON", properties);
                        addTipBottomPopupWindow.showDialog(v, null, null);
                    }
                }));
                break;
            }
            case R.id.add_post_button: {
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("From", "My Post Feed");
                properties.put("Visibility", "Public");
                GlobalAnalytics.getInstance().log("CLICK_ADD_POST_BUTTON", properties);
                IntentManager.Post.add(getContext(), "My Post Feed", getActivity(), 1000, null);
                break;
            }
            case R.id.add_collection_button: {
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("From", "Profile Page");
                GlobalAnalytics.getInstance().log("CLICK_ADD_COLLECTION_BUTTON", properties);
                intent = new Intent();
                intent.setClass(getActivity(), EditCollectionActivity.class);
                intent.putExtra(Constants.INTENT_COLLECTION_PERMISSION, Constants.COLLECTION_PERMISSTION_CREATE);
                startActivity(intent);
                break;
            }

        }
    }

    /**
     * Requests one ad for the liked section when the named config has a placement id and at least
     * one position; the ad reaches the list through the insert callback.
     */
    private void getFacebookAd() {

        FANConfigModel fanConfigModel =
                TrusperUtils.getFANConfigModel("MyProfileLikedTipsFANConfig");
        if (TextUtils.isEmpty(fanConfigModel.placementId)
                || fanConfigModel.positions == null
                || fanConfigModel.positions.size() <= 0) {
            return;
        }

        // Example: a configured 0 gives offset 1, the first liked tip row, while a configured 5
        // gives 6 and no ad is requested.
        position = fanConfigModel.positions.get(0) + 1;
        if (position < 1 || position > 5) {
            return;
        }

        AdRequest adRequest =
                new AdRequest(getActivity(), new AdRequest.AdInsertListener() {
                    @Override
                    public void addAd(int feedId, int position, MessageData tip) {
                        if (tip != null) {
                            // The ad is kept only while the tip tab is selected. It is stored
                            // first, so tipBack can still place it if the liked section has not
                            // landed yet.
                            if (position >= 0 && tipTabText.isSelected()) {
                                fbAdTip = tip;

                                addFacebookAd();
                            }
                        }
                    }
                }, 0, fanConfigModel.placementId, position);
        adRequest.loadAd();
        adRequest.setAdListener(new AdRequest.AdListener() {
            @Override
            public void onAdClicked(Ad ad, String placementType, int id) {
                Map<String, String> properties = new HashMap<>();
                properties.put("Type", "Facebook Audience Network");
                properties.put("Id", id + "");
                GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", properties);
            }
        });
    }

    /**
     * Places fbAdTip inside the liked section. It returns false until the liked tips are loaded
     * and merged, so whichever comes last, the ad or tipBack, does the insert.
     */
    private boolean addFacebookAd() {
        if (likeTipBack && fbAdTip != null && likedTipList != null && likedTipList.size() > 0) {
            int likeHeadPosition = datas.indexOf(likedTipHeadData);
            if (likeHeadPosition < 0) {
                return false;
            }
            int footPosition = datas.indexOf(likedTipFootData);
            SuperTipAndCollectionData data = new SuperTipAndCollectionData();
            data.tip = fbAdTip;
            // Example: a liked head at index 6 and offset 2 give index 8, the second liked tip.
            int adPosition = position + likeHeadPosition;
            // With four or more liked tips the ad replaces the tip at that index, keeping the
            // section at four rows, and the last element of datas is never replaced. With fewer,
            // the ad is inserted at an index clamped to the list end: 2 liked tips, head 6 and
            // offset 5 in a list of 9 insert it at 9.
            if (likedTipList.size() >= 4) {
                if (adPosition < datas.size()- 1) {
                    datas.set(adPosition, data);
                    adapter.notifyItemChanged2(adPosition);
                }
            } else {
                adPosition = Math.min(datas.size(), adPosition);
                datas.add(adPosition, data);
                adapter.notifyItemInserted2(adPosition);
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches the profile on an io thread and delivers it on the main thread; the result goes
     * through userSafetyService's handler, which updates the header.
     */
    private void getUserInfo() {
        ApiFactory.getTeapotApi(UserApiService.class).getMyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserverResponseCallback() {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        super.onSucceed(result, response);
                        if (response instanceof UserData) {
                            userSafetyService.userData = (UserData) response;
                        }
                        // Success is signalled even for a response that is not UserData; the
                        // handler then works with the previous userData.
                        userSafetyService.sendHandler(Constants.RESPONSE_SUCCESS);
                    }

                    // Failures send RESPONSE_FAIL, which the handler ignores.
                    @Override
                    public void onFailed(HttpResponseResult result, Object response) {
                        userSafetyService.sendHandler(Constants.RESPONSE_FAIL);
                    }
                });
    }

    /**
     * Paints both header layouts from the profile and caches userData, agev and genderIndicate for
     * the info popup and the follow screen.
     */
    private void initUserData(UserData userData) {

        // A request can finish after the fragment has left; then nothing is touched, not even the
        // cached userData.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        this.userData = userData;
        if (userData == null) {
            return;
        }
        RequestOptions requestOptions = TaImageLoader.getHeaderOptions();
        if (userData.getMediaIdentifier() != null) {
            TaImageLoader.load2(userHead.getContext(),
                    userData.getMediaIdentifier().getMainURL(), userHead, requestOptions);
            TaImageLoader.load2(userHeader.userImage.getContext(),
                    userData.getMediaIdentifier().getMainURL(), userHeader.userImage, requestOptions);
        }
        agev = userData.getAgev();
        genderIndicate = userData.getGenderIndicate();
        if (!TextUtils.isEmpty(userData.getFullName())) {
            userName.setText(userData.getFullName());

            userHeader.userName.setText(userData.getFullName());
        }

        // In marketplace mode followView shows followers when there are any, otherwise following.
        // Outside it, the following count moves to notificationView and followView shows
        // followers.
        if (turnMP) {
            if (userData.getFollowedNum() > 0) {
                setFunctionButtonNumber(userData.getFollowedNum(), getString(R.string.followers),
                        followView);
            } else {
                setFunctionButtonNumber(userData.getFollowingNum(), getString(R.string.following),
                        followView);
            }
        } else {
            setFunctionButtonNumber(userData.getFollowingNum(), getString(R.string.following),
                    notificationView);
            setFunctionButtonNumber(userData.getFollowedNum(), getString(R.string.followers),
                    followView);
        }
        setFunctionButtonNumber(userData.getFriendsNum(), getString(R.string.friends), friendView);

        // The seed total is underlined through HTML and coloured yellow.
        pointsNum.setText(Html.fromHtml("<u>" + TrusperUtils.numConvert(
                userData.getRewardsPoints()) + "</u>"));
        pointsNum.setTextColor(getResources().getColor(R.color.yellow));

        userHeader.follower.setText(TrusperUtils.numConvert(userData.getFollowedNum()));
        userHeader.following.setText(TrusperUtils.numConvert(userData.getFollowingNum()));
        userHeader.friends.setText(TrusperUtils.numConvert(userData.getFriendsNum()));

        // Seeds are converted to money. At 1 or more the whole units show beside the count,
        // truncated: 3.75 shows "($3)" and shrinks the count to 16sp, while 0.9 hides the cash
        // view and keeps 18sp.
        final double cash = AppConfigHelper.convertSeedsToCurrency(userData.getRewardsPoints());
        BasicTextView cashTextView;
        // The child-count test reuses the cash view an earlier call inserted at index 1, instead
        // of adding another one on every refresh.
        if (seedsFButton.getChildCount() > 2) {
            cashTextView = (BasicTextView) seedsFButton.getChildAt(1);
        } else {
            cashTextView = new BasicTextView(getContext());
            cashTextView.setGravity(Gravity.CENTER);
            cashTextView.setTextSize(14);
            cashTextView.setTextColor(getResources().getColor(R.color.musely_green));
            seedsFButton.addView(cashTextView, 1);
        }
        seedsFButton.setText(TrusperUtils.numConvert(userData.getRewardsPoints()));
        if (cash >= 1) {
            cashTextView.setText(String.format("($%d)", (int)cash));
            cashTextView.setVisibility(View.VISIBLE);
            seedsFButton.getTextView().setTextSize(16);
        } else {
            seedsFButton.getTextView().setTextSize(18);
            cashTextView.setVisibility(View.GONE);
        }
        seedsFButton.getTextView().requestLayout();

        if (!TextUtils.isEmpty(genderIndicate)) {
            genderIndicate.equals("1");
        }

        String expertText = "";
        if (userData.getExpert() != null) {
            for (int i = 0; i < userData.getExpert().length; i++) {

                expertText += userData.getExpert()[i];
                if (i < userData.getExpert().length - 1) {
                    expertText += "\n";
                }
            }

        }

        // The name gets a down arrow; tapping the name reaches showUserInfoPopup through onClick.
        Drawable drawable = getResources().getDrawable(R.drawable.down_arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        userName.setCompoundDrawables(null, null, drawable, null);
        userHeader.popupLayout.setVisibility(View.VISIBLE);

        if (userHeader.expertTagsVH != null) {
            userHeader.expertTagsVH.setData(userData.getExpertTagTopics());
        }

        // With no description the row shows an underlined prompt, and tapping the row opens the
        // editor through editMyInfo.
        if (!TextUtils.isEmpty(userData.getDescription())) {
            userHeader.setDescription(userData.getDescription());
            userHeader.popupText.getPaint().setUnderlineText(false);
        } else {
            userHeader.popupText.setText(R.string.write_about_me);
            userHeader.popupText.getPaint().setUnderlineText(true);
        }

        // Banner URL order: main, then large, then thumbnail. With none of them the banner keeps
        // its current image.
        String bannerUrl = null;
        if (userData.getBackgroundPicture() != null) {
            if (userData.getBackgroundPicture().getMainURL() != null) {
                bannerUrl = userData.getBackgroundPicture().getMainURL();
            } else if (userData.getBackgroundPicture().getLargeURL() != null) {
                bannerUrl = userData.getBackgroundPicture().getLargeURL();
            } else if (userData.getBackgroundPicture().getThumbnailURL() != null) {
                bannerUrl = userData.getBackgroundPicture().getThumbnailURL();
            }
        }
        if (bannerUrl != null) {
            TaImageLoader.load2(userBanner.getContext(), bannerUrl, userBanner, null);
        }

        String occupation = userData.getOccupation();
        if (!TextUtils.isEmpty(occupation)) {
            userHeader.occupationView.setText(occupation);
            userHeader.occupationView.setVisibility(View.VISIBLE);
        } else {
            userHeader.occupationView.setVisibility(View.GONE);
        }

        if (userData.getMuse() > 0) {
            userHeader.museExclusiveView.setVisibility(View.VISIBLE);
        } else {
            userHeader.museExclusiveView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests up to 25 liked tips. setTipData builds the section only for a non-empty list, and
     * onFinish marks the request done whatever the outcome.
     */
    private void getLikeTipList() {
        isLoading = true;
        Map<String, String> args = new HashMap<String, String>();
        args.put("n", String.valueOf(INITIAL_NUMBER + 1));
        args.put("o", "d");
        TipsService.getInstance().getMyFavoredTipList(args,
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response instanceof List<?>) {
                            likedTipList = (List<MessageData>) response;
                            if (likedTipList != null && likedTipList.size() > 0) {
                                setTipData(2, likedTipList);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object response) {
                        likeTipBack = true;
                        tipBack();
                    }


                });
    }


    /**
     * Loads up to 25 created tips into key 0, with the same finish handshake as getLikeTipList.
     */
    private void getCreateTipList() {
        isLoading = true;
        Map<String, String> args = new HashMap<String, String>();
        args.put("n", String.valueOf(INITIAL_NUMBER + 1));
        args.put("k", "pt");
        args.put("fv", "p");
        TipsService.getInstance().getMyCreatedTipList(args,
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response instanceof List<?>) {
                            List<MessageData> createdTipList = (List<MessageData>) response;
                            if (createdTipList != null && createdTipList.size() > 0) {
                                setTipData(0, createdTipList);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object response) {
                        createTipBack = true;
                        tipBack();
                    }


                });
    }

    /**
     * Loads up to 15 tips into key 1; it differs from getCreateTipList only in the count and the
     * "fv" argument.
     */
    private void getDraftTipList() {
        isLoading = true;
        Map<String, String> args = new HashMap<String, String>();
        args.put("n", String.valueOf(INITIAL_NUMBER_DRAFTS + 1));
        args.put("k", "pt");
        args.put("fv", "o");
        TipsService.getInstance().getMyCreatedTipList(args,
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response instanceof List<?>) {
                            List<MessageData> createdTipList = (List<MessageData>) response;
                            if (createdTipList != null && createdTipList.size() > 0) {
                                setTipData(1, createdTipList);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object response) {
                        draftTipBack = true;
                        tipBack();
                    }


                });
    }

    // type: 0 = created, 1 = drafted, 2 = liked
    private synchronized void setTipData(int type, List<MessageData> tips) {
        // Any section response ends the refresh state.
        if (isRefresh) {
            isRefresh = false;
        }
        int datasInitSize = datas.size();
        List<SuperTipAndCollectionData> dataItems = new ArrayList<SuperTipAndCollectionData>();
        if (null != tips && tips.size() > 0) {

            if (type == 2) {
                likedTipHeadData.head = "Tips I <b>liked</b> recently";
                dataItems.add(likedTipHeadData);
            }else if (type == 0) {
                createdTipHeadData.head = "Tips I <b>created</b> recently";
                dataItems.add(createdTipHeadData);
            }else if (type == 1) {
                draftTipHeadData.head = "Tips I <b>drafted</b> recently";
                dataItems.add(draftTipHeadData);
            }

            // Example: 25 liked tips give the head, tips 0..3 and a footer, with tips 4..24 (21 of
            // them) kept in moreLikedTips; exactly 4 tips give no footer.
            int size = Math.min(tips.size(), MAX_TIP_NUMBER);
            for (int index = 0; index < size; index++) {
                dataItems.add(new SuperTipAndCollectionData(tips.get(index)));
            }
            if (tips.size() > MAX_TIP_NUMBER) {
                if (type == 2) {
                    moreLikedTips.clear();
                    moreLikedTips.addAll(tips.subList(MAX_TIP_NUMBER, tips.size()));
                    likedTipFootData.foot = "More Tips I liked";
                    dataItems.add(likedTipFootData);
                }else if (type == 0) {
                    moreCreatedTips.clear();
                    moreCreatedTips.addAll(tips.subList(MAX_TIP_NUMBER, tips.size()));
                    createdTipFootData.foot = "More Tips I created";
                    dataItems.add(createdTipFootData);
                }
                else if (type == 1) {
                    moreDraftTips.clear();
                    moreDraftTips.addAll(tips.subList(MAX_TIP_NUMBER, tips.size()));
                    draftTipFootData.foot = "More Tips I drafted";
                    dataItems.add(draftTipFootData);
                }
            }
        }

        // Each call replaces the entry for its key, so a second response of the same type before
        // tipBack overwrites the first instead of doubling it.
        cacheTips.put(type, dataItems);
    }

    /**
     * Loads up to 25 collections. Unlike tips, they are inserted straight at index 0, so they stay
     * above the tip sections whichever arrives first.
     */
    private void getCollectionData() {
        isLoading = true;
        Map<String, String> args = new HashMap<String, String>();
        args.put("n", String.valueOf(INITIAL_NUMBER + 1));
        args.put("nocache", "1");
        ViewMyProfileService.getInstance().getMyFolders(args,
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response instanceof List<?>) {
                            ArrayList<FolderData> collections =
                                    (ArrayList<FolderData>) response;
                            if (isRefresh) {
                                isRefresh = false;
                            }
                            List<SuperTipAndCollectionData> dataItems = new ArrayList<SuperTipAndCollectionData>();
                            // Same layout as the tips: head, first four, then a footer if more
                            // remain. The head is a new object each time because only
                            // collectionFootData is matched by identity.
                            if (collections.size() > 0) {
                                SuperTipAndCollectionData headData = new SuperTipAndCollectionData();
                                headData.head = "My <b>Collections</b>";
                                dataItems.add(headData);
                                int size = Math.min(collections.size(), MAX_COLLECTION_NUMBER);
                                for (int i = 0; i < size; i++) {
                                    dataItems.add(new SuperTipAndCollectionData(collections.get(i)));
                                }
                                if (collections.size() > MAX_COLLECTION_NUMBER) {
                                    moreCollections.clear();
                                    moreCollections.addAll(collections.subList(MAX_COLLECTION_NUMBER,
                                            collections.size()));
                                    collectionFootData.foot = "More of my Collections";
                                    dataItems.add(collectionFootData);
                                }
                            }

                            if (dataItems.size() > 0) {
                                datas.addAll(0, dataItems);
                                adapter.notifyItemRangeInserted2(0, dataItems.size());
                            }
                        }
                    }

                    // onFinish stops the refresh spinner independently of tipBack and shows the
                    // add-collection button when no collection came back.
                    @Override
                    public void onFinish(HttpResponseResult result, Object response) {
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        if (!(response instanceof List<?>)
                                || ((List<?>) response).isEmpty()) {
                            addCollcetionButton.setVisibility(View.VISIBLE);
                        }
                        scrollToTop();
                    }

                });
    }

    /**
     * Creates a new StatusService on each call. When the returned level id is above 100 the medal
     * image is loaded into the header; otherwise the level image is left as it is.
     */
    private void getStatusLevel(int rewardLevelId) {
        statusService = new StatusService(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Constants.RESPONSE_SUCCESS && msg.obj != null) {
                    statusLevel = (StatusLevel) msg.obj;
                    if (statusLevel != null) {
                        statusLevel_next = statusService.statusLevel_next;
                        if (statusLevel.getRewardLevelId() > 100) {
                            TaImageLoader.load2(userLevel.getContext(), statusLevel.getMedalUrl(), userLevel, null);
                        }
                    }
                }
            }
        });
        statusService.getStatusLevel(rewardLevelId);
    }

    /**
     * Unread messages are the server total minus the count stored as read, floored at 0: 12 total
     * and 9 read give 3.
     */
    private void getMessageNum() {
        UserSafetyService.getInstance().getUserMessageNum(
                new BasicHttpResponseHandler(new Handler()) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response instanceof Integer) {
                            int num = (Integer) response;
                            int lastReadNum = TaUserPreference.getInstance(MarketPlaceProfileFragment.this.getContext()).getLastUnReadMessageNumber();
                            messageNumber = num - lastReadNum;

                            if (messageNumber <= 0)
                                messageNumber = 0;
                            setNotificationsRedNumber();
                        }
                    }

                });

    }

    private void getAcitiviesNum() {
        // -1 means the count is not known yet; setNotificationsRedNumber treats it as 0.
        activitiesNumber = -1;
        UserSafetyService.getInstance().getUserUnacknowledgedMessagesNumber(
                new BasicHttpResponseHandler(new Handler()) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response instanceof InfoMessageCountData) {
                            InfoMessageCountData data = (InfoMessageCountData) response;
                            // Unacknowledged activities add at most 1 however many there are: 4
                            // activities plus 7 of those give 5.
                            activitiesNumber = data.getActivityNum() +
                                    (data.getUmActivityNum() > 0 ? 1 : 0);
                            setNotificationsRedNumber();
                        }
                    }

                });
    }

    /**
     * The result goes to shopResponseHandler, built in initData.
     */
    private void getMyShopData() {
        ShopService.getInstance().getMyShop(shopResponseHandler);
    }

    /**
     * The cart count updates both the header badge, shown only above 0, and the cart cell's badge.
     */
    private void getCartCount() {
        CartService.getInstance().getCartCount(
                new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response != null) {
                            if (response instanceof Integer) {
                                int cartSize = (Integer) response;
                                if (cartSize > 0) {
                                    cartBadge.setText(String.valueOf(cartSize));
                                    cartBadge.setVisibility(View.VISIBLE);
                                } else {
                                    cartBadge.setVisibility(View.GONE);
                                }
                                cartFButton.setBadgeCount(cartSize);
                            }
                        }
                    }
                });
    }

    /**
     * Moves the tab indicator to the chosen tab, one indicator width per step from the first tab,
     * then loads that tab when the animation ends. Example: tab 3 with a 120px indicator ends at
     * 240px.
     */
    private void transAnim(final int position) {
        float startTransX = slideView.getTranslationX();
        int offsetX = (position - 1) * slideView.getWidth();
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(slideView, "translationX", startTransX, offsetX);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                switchPage(position);
            }
        });
        animator.start();
    }

    /**
     * Hides the empty message, scrolls to the top and shows the add button for the tab. Tab 1
     * reloads liked and created tips, tab 2 reloads collections, and tab 3 only shows the post
     * row.
     */
    private void switchPage(int position) {
        noSearchResults.setVisibility(View.GONE);
        switch (position) {
            case 1:
                mLayoutManager.scrollToPosition(0);
                addCollcetionButton.setVisibility(View.GONE);
                addPostLayout.setVisibility(View.GONE);
                addTipButton.setVisibility(View.VISIBLE);

                pullLoadMoreRecyclerView.setRefreshing(true);
                getLikeTipList();
                getCreateTipList();
                break;

            case 2:
                mLayoutManager.scrollToPosition(0);
                addTipButton.setVisibility(View.GONE);
                addCollcetionButton.setVisibility(View.VISIBLE);
                addPostLayout.setVisibility(View.GONE);

                pullLoadMoreRecyclerView.setRefreshing(true);
                getCollectionData();
                break;

            case 3:
                mLayoutManager.scrollToPosition(0);
                addTipButton.setVisibility(View.GONE);
                addCollcetionButton.setVisibility(View.GONE);
                addPostLayout.setVisibility(View.VISIBLE);

                pullLoadMoreRecyclerView.setRefreshing(true);
                break;

            default:
                break;
        }
    }

    /**
     * Staggered sequence: the match slides home over 500ms, the flame fades in from 500 to 900ms,
     * and the points cell slides 5dp and fades in from 700 to 1000ms.
     */
    private void playFlameAnimation() {
        ObjectAnimator matchAnim =
                ObjectAnimator.ofFloat(match, "translationX", match.getTranslationX(), 0);
        matchAnim.setDuration(500);
        ObjectAnimator flameAnim = ObjectAnimator.ofFloat(flame, "alpha", 0f, 1.0f);
        flameAnim.setDuration(400);
        flameAnim.setStartDelay(500);
        PropertyValuesHolder translateX =
                PropertyValuesHolder.ofFloat("translationX", -TrusperUtils.dip2px(getActivity(), 5),
                        0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1.0f);
        ObjectAnimator newUserAnimator =
                ObjectAnimator.ofPropertyValuesHolder(pointsView, translateX, alpha);
        newUserAnimator.setDuration(300);
        newUserAnimator.setStartDelay(700);
        flame.setVisibility(View.VISIBLE);
        pointsView.setVisibility(View.VISIBLE);
        matchAnim.start();
        flameAnim.start();
        newUserAnimator.start();
    }

    /**
     * Same timing as playFlameAnimation, with the leaf moving vertically and the flower fading in.
     */
    private void playFlowerAnimation() {
        ObjectAnimator leafAnim =
                ObjectAnimator.ofFloat(leaf, "translationY", leaf.getTranslationY(), 0);
        leafAnim.setDuration(500);
        ObjectAnimator flowerAnim = ObjectAnimator.ofFloat(flower, "alpha", 0f, 1.0f);
        flowerAnim.setDuration(400);
        flowerAnim.setStartDelay(500);
        PropertyValuesHolder translateX =
                PropertyValuesHolder.ofFloat("translationX", -TrusperUtils.dip2px(getActivity(), 5),
                        0);

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1.0f);
        ObjectAnimator newUserAnimator =
                ObjectAnimator.ofPropertyValuesHolder(pointsView, translateX, alpha);

        newUserAnimator.setDuration(300);
        newUserAnimator.setStartDelay(700);
        flower.setVisibility(View.VISIBLE);
        pointsView.setVisibility(View.VISIBLE);
        leafAnim.start();
        flowerAnim.start();
        newUserAnimator.start();
    }

    private void showUserInfoPopup() {
        // userData stays null until the first profile response, so nothing is shown before then.
        if (userData == null) {
            return;
        }
        // The popup edits through this fragment's editMyInfo.
        PopupWindowProfileInfo popup = new PopupWindowProfileInfo(getActivity());
        popup.setEditMyInfoVisable();
        popup.setEditMyInFoListener(this);
        popup.setAge(userData.getAge());

        popup.setSex(userData.getGender() == 1 ? R.drawable.male_icon_selected_larger
                : R.drawable.female_icon_selected_larger);
        String expertText = "";
        if (userData.getExpert() != null) {
            for (int i = 0; i < userData.getExpert().length; i++) {

                expertText += userData.getExpert()[i];
                if (i < userData.getExpert().length - 1) {
                    expertText += "\n";
                }
            }
        }
        popup.setExpertIn(expertText);
        popup.setTextAboutMe(userData.getDescription());

        // Both flags come from fields cached by initUserData: agev 1 enables delete, and
        // genderIndicate "1" marks author.
        boolean hasDelete = agev == 1;
        boolean isAuthor =
                !TextUtils.isEmpty(genderIndicate) && genderIndicate.equals("1") ? true : false;

        popup.showDialog(userName, isAuthor, hasDelete);
    }

    /**
     * Reuses the given file, or takes a new name when it is null, and creates it empty if it is
     * missing. An IO failure is logged and the file is returned anyway.
     */
    private File createPhoteFile(File backgroundPhotoFile) {
        File photoFile = backgroundPhotoFile;

        if (photoFile == null) {
            photoFile = TrusperUtils.getPhotoFileName();
        }
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photoFile;
    }

    private void createDialog() {
        new ChangeEmailDialog(getActivity()).show();
    }

    /**
     * Copies the picked content into photoFile, creating the file first. Any failure, including a
     * null data intent, is logged.
     */
    private void saveLibraryImage(Intent data, File photoFile) {
        try {
            createPhoteFile(photoFile);

            Uri selectedImage = data.getData();

            InputStream inputStream =
                    getActivity().getContentResolver().openInputStream(selectedImage);

            FileOutputStream outStream = new FileOutputStream(photoFile);
            TrusperUtils.copyStream(inputStream, outStream);
            outStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two steps: first fetch the profile, then send the modify call with the new media and the
     * fetched profile text.
     */
    private void modifyUser(final Uri uri) {
        UserSafetyService safetyService = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler runs on success and failure alike. Without a fresh response
                // userDataString keeps its earlier value, and the modify call is still sent.
                if (msg.what == Constants.RESPONSE_SUCCESS && null != msg && null != msg.obj) {
                    userDataString = msg.obj.toString();

                }

                // The second service's handler ignores the result of the modify call.
                UserSafetyService userSafetyService2 = new UserSafetyService(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                    }
                });

                // If no media identifier can be built from the uri, the modify call is sent with
                // null media.
                MediaIdentifier mediaIdentifier = null;
                try {
                    mediaIdentifier = TrusperUtils.getMediaIdentifierWithFile(uri);
                } catch (Exception e) {

                }
                userSafetyService2.modifyUser(null, mediaIdentifier, null,
                        userDataString);
            }
        });
        safetyService.profile();
    }

    /**
     * Passes the reward level when the profile has loaded, and records whether the page was
     * reached from a link.
     */
    @SuppressWarnings("unused")
    public void openAddFriendPage(boolean isFromLink) {
        Intent intent = new Intent(getActivity(), MLMAddFriendsActivity.class);
        if (userSafetyService != null && userSafetyService.userData != null) {
            intent.putExtra("levelId", userSafetyService.userData.getRewardLevelID());
        }
        if (isFromLink) {
            intent.putExtra("from", "Link");
        } else {

            intent.putExtra("from", "Profile Header View");
        }
        getActivity().startActivity(intent);
    }

    /**
     * Order badge. The first response only records the latest update time; later responses show
     * the red dot when the server time is newer than the stored one.
     */
    public void getMyOrderStatus() {
        OrderService.getInstance().getMyOrderStats(null,
                new BasicHttpResponseHandler(new Handler()) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response != null) {
                            if (response instanceof Long) {
                                long latestUpdatedTime = (Long) response;
                                long lastReadTimestamp =
                                        TaUserPreference.getInstance(MarketPlaceProfileFragment.this.getActivity())
                                                .getLastBuyerOrderTimesamp();
                                if (lastReadTimestamp == 0) {
                                    TaUserPreference.getInstance(MarketPlaceProfileFragment.this.getActivity()).setLastBuyerOrderTimesamp(
                                            latestUpdatedTime);
                                } else {
                                    ordersFButton.showBadgeRed(
                                            latestUpdatedTime > lastReadTimestamp);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The crop result is handled before the switch. The camera and picker cases both start a 16:9
     * crop whose result comes back here as UCrop.REQUEST_CROP.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            userBanner.setImageURI(resultUri);
            modifyUser(resultUri);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // When data is present, code 1 relaunches the main page with the returned extras,
                // adds isLogin on logout, and finishes this activity.
                case 1:
                    if (data != null) {

                        boolean loginout = data.getBooleanExtra(Constants.INTENT_IS_LOGOUT, false);
                        data.getBooleanExtra(Constants.INTENT_IS_HARD_DELETE, false);
                        Intent intent = IntentManager.MainPage.generateMainIntent(getActivity());
                        if (data != null) {
                            intent.putExtras(data);
                        }
                        if (loginout) {
                            intent.putExtra("isLogin", true);
                        }
                        startActivity(intent);
                        getActivity().finish();
                    }
                    break;
                case 2:
                    if (data != null) {
                        int messageNum = data.getIntExtra(Constants.INTENT_MESSAGE_NUM, 0);

                    }
                    LogUtils.log("messageNum_log", "");
                    break;

                case 3:
                    LogUtils.log("activityNum_log", "");
                    break;

                // Code 4 follows the profile editor, so the profile is fetched again.
                case 4:
                    getUserInfo();
                    break;
                // The tip and collection sections are reloaded only when the returned screen
                // reports a deleted tip.
                case 5:
                    boolean tipChanged =
                            data != null ? data.getBooleanExtra(Constants.INTENT_DEL_TIP, false)
                                    : false;
                    if (tipChanged) {
                        datas.clear();
                        moreCreatedTips.clear();
                        moreDraftTips.clear();
                        moreLikedTips.clear();
                        moreCollections.clear();
                        adapter.notifyDataSetChanged();
                        likeTipBack = false;
                        createTipBack = false;
                        draftTipBack = false;
                        getLikeTipList();
                        getCreateTipList();
                        getDraftTipList();
                        getCollectionData();
                    }
                    break;
                // Code 6 returns from notifications. Returned counts replace the local ones, with
                // -1 meaning not sent; a returned message count is stored as read and the local
                // unread count drops to 0.
                case 6:

                    if (data != null) {
                        int activitiesNum =
                                data.getIntExtra(Constants.INTENT_ACTIVITES_NUM, -1);
                        int messagesNum = data.getIntExtra(Constants.INTENT_MESSAGE_NUM, -1);
                        if (activitiesNum != -1) {
                            this.activitiesNumber = activitiesNum;
                        }
                        if (messagesNum != -1) {

                            TaUserPreference.getInstance(getContext())
                                    .setLastUnReadMessageNum(messagesNum);
                            this.messageNumber = 0;
                        }
                        setNotificationsRedNumber();

                    }

                    break;

                // Code 1001 opens the add-friend page when the returned class name matches it,
                // ignoring case.
                case 1001:
                    if (data != null) {
                        String string = data.getStringExtra(Constants.INTENT_CLASS_NAME);
                        if (!TextUtils.isEmpty(string)
                                && string.equalsIgnoreCase(MLMAddFriendsActivity.class.getName())) {
                            openAddFriendPage(true);
                        }
                    }

                    break;


                // An image-search result only replaces backgroundPhotoFile with the first photo's
                // path; no crop starts here.
                case Constants.GOOGLE_IMAGE_WITH_DATA_IMAGE_0: {
                    ArrayList<PhotoModel> photos =
                            (ArrayList<PhotoModel>) data
                                    .getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
                    if (photos != null && photos.size() > 0) {
                        backgroundPhotoFile = new File(photos.get(0).mPath);
                    }
                    break;
                }
                // The picker and camera share one route: crop the result's data URI if present,
                // else the capture file, at 16:9 into a new temp file.
                case Constants.PHOTO_PICKED_WITH_DATA_IMAGE_0: {
                    Uri mUri = Uri.fromFile(PROFILE_CAMERA_CAPTURE_FILE);
                    if (data != null && data.getData() != null) {
                        mUri = data.getData();
                    }
                    Uri destination = Uri.fromFile(new File(TrusperUtils.getTempImageFileName()));
                    UCrop.of(mUri, destination).withOptions(TrusperUtils.getUCropOptions(getContext())).withAspectRatio(16, 9).start(getContext(), this);
                    break;
                }
                case Constants.CAMERA_WITH_DATA_IMAGE_0: {
                    Uri mUri = Uri.fromFile(PROFILE_CAMERA_CAPTURE_FILE);
                    if (data != null && data.getData() != null) {
                        mUri = data.getData();
                    }
                    Uri destination = Uri.fromFile(new File(TrusperUtils.getTempImageFileName()));
                    UCrop.of(mUri, destination).withOptions(TrusperUtils.getUCropOptions(getContext())).withAspectRatio(16, 9).start(getContext(), this);
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes the larger of the live and stored unread counts to the notifications screen, then
     * restores the field: live 3 and stored 9 send 9 while messageNumber stays 3. The screen's
     * result arrives as code 6.
     */
    private void goToNotificationPage() {
        Intent intent = IntentManager.Page.getNotificationsPage(getActivity(), 0, null);
        int originalMessageNumber = messageNumber;
        messageNumber = Math.max(messageNumber,
                TaUserPreference.getInstance(getContext()).getLastUnReadMessageNumber());
        intent.putExtra(Constants.INTENT_MESSAGE_NUM, messageNumber);
        intent.putExtra(Constants.INTENT_ACTIVITES_NUM, activitiesNumber);
        messageNumber = originalMessageNumber;
        startActivityForResult(intent, 6);
    }

    /**
     * Switches marketplace mode at runtime. An unchanged flag does nothing, and the new flag is
     * stored even before the views exist, so initData picks it up.
     */
    public void turnMPUI(boolean flag) {
        if (turnMP == flag)
            return;
        turnMP = flag;
        if (!isAdded())
            return;
        // cartView is null before initView, which shows the header is not built yet.
        if (cartView == null)
            return;
        getMessageNum();
        getAcitiviesNum();
        if (turnMP) {
            setFunctionButton(R.drawable.cart, getString(R.string.cart), cartView);
            setFunctionButton(R.drawable.bell_green, getString(R.string.notifications),
                    notificationView);
            getCartCount();
            getMyShopData();
            cartFButton.setVisibility(View.VISIBLE);
            ordersFButton.setVisibility(View.VISIBLE);
        } else {
            // Outside marketplace mode the notification cell shows the following count from the
            // last profile, or 0 if none has loaded.
            setFunctionButton(R.drawable.bell_green, getString(R.string.notifications), cartView);
            setFunctionButtonNumber(userData != null ? userData.getFollowingNum() : 0,
                    getString(R.string.following), notificationView);
            myStoreView.setVisibility(View.GONE);
            cartFButton.setVisibility(View.GONE);
            ordersFButton.setVisibility(View.GONE);
        }
    }

    /**
     * Adds messages and activities, each floored at 0, puts the sum on the notifications cell and
     * on whichever header slot holds the bell, then tells the tab bar to show or hide the profile
     * red dot.
     */
    private void setNotificationsRedNumber() {
        int messageNumber = this.messageNumber;
        if (messageNumber <= 0)
            messageNumber = 0;
        int activitiesNumber = this.activitiesNumber;
        if (activitiesNumber <= 0)
            activitiesNumber = 0;
        int sum = messageNumber + activitiesNumber;
        notificationsFButton.setBadgeCount(sum);
        if (turnMP) {
            notificationBadge.setBadgeCount(sum);
        } else {
            // Outside marketplace mode cartView carries the bell, so the sum goes to cartBadge and
            // the notification badge is cleared.
            cartBadge.setBadgeCount(sum);
            notificationBadge.setBadgeCount(0);
        }
        // Sent through LocalBroadcastManager, so only receivers in this app's process see it; the
        // extra's key is the profile tab type.
        Intent intent = new Intent(sum > 0 ? "SHOW_TAB_BAR_RED_DOT"
                : "DISMISS_TAB_BAR_RED_DOT");
        intent.putExtra(String.valueOf(TabBarItemType.PROFILE), true);
        LocalBroadcastManager.getInstance(ChajiApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Opens the editor with code 4 so the profile reloads on return.
     */
    @Override
    public void editMyInfo() {
        startActivityForResult(new Intent(getActivity(), NewEditProfileActivity.class), 4);
    }

    /**
     * Shown only while the cart cell is visible, since the popup is anchored to it.
     */
    public void showOutOfStockPopWindows() {
        if (cartView != null && cartView.getVisibility() == View.VISIBLE) {
            OutOfStockPopupWindow outOfStockPopupWindow = new OutOfStockPopupWindow(getContext());
            outOfStockPopupWindow.showDialog(cartView);
        }
    }

    /**
     * Shows progress and reads the friend summary. When total_count is present and not negative,
     * it is saved through updateFacebookFriendsNumber; otherwise a toast reports success.
     */
    private void connectFacebook() {
        TrusperUtils.showEmptyProgress(getContext());
        TaFacebookUtils.getInstance().getUserFriends(getActivity(), new TaFacebookUtils.TaFBFetchUserDataResponseHandler() {

            @Override
            public void onSuccess(JSONObject ret, GraphResponse response) {
                if (response != null && ret != null) {
                    JSONObject summary = ret.optJSONObject("summary");
                    if (summary != null) {
                        int number = summary.optInt("total_count", -1);
                        if (number >= 0) {
                            updateFacebookFriendsNumber(number);
                            return;
                        }
                    }
                }
                TrusperUtils.showToast("Success!");
            }

            // On error the progress is closed, and the retry button clicks the connect cell again,
            // which opens the popup again.
            @Override
            public void onError(String errMsg, FacebookException e) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showAlertDialog(MarketPlaceProfileFragment.this.getContext(), "Uh-oh!",
                        "It seems we were unable to import your followers.", "Try Again", new CommonAlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClickListener(int which) {
                                connectFButton.performClick();
                            }
                        });
            }
        });
    }

    /**
     * Saves the follower count. On success a dialog shows it and Continue fetches the profile
     * again so the new counts appear; the progress is closed in onFinish for either outcome.
     */
    private void updateFacebookFriendsNumber(final int number) {
        ApiFactory.getTeapotApi(UserApiService.class).saveFacebokFans(number)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {

                    @Override
                    public void onFailed(HttpResponseResult result, Object response) {

                    }

                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        TrusperUtils.showAlertDialog(MarketPlaceProfileFragment.this.getContext(), "Success!",
                                String.format("We were able to import <b>%d</b> followers into Musely", number), "Continue", new CommonAlertDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClickListener(int which) {
                                        getUserInfo();
                                    }
                                });
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object result1) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }
}
