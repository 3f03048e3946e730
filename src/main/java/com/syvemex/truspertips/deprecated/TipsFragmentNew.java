/*
 * Hosts a three-page tips pager with a title and dot indicator, plus a right-side sliding topic
 * menu that the add button opens. The lifecycle hooks find views, build three child fragments that
 * take their tab titles as arguments, and wire clicks and touches; initSlideView fills the menu
 * from TopicDBManager with a "Popular Topics" group and a "More Topics" group. The add button and
 * menu title get one of three backgrounds, chosen from the user's reward level via StatusService;
 * the profile is fetched from UserSafetyService when the stored user JSON gives no level. The
 * shared isSlideShown flag makes touches on the tab bar and pager close the menu instead of
 * acting.
 */
package com.syvemex.truspertips.deprecated;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.MainActivity;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.activity.profile.FriendGroupActivity;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.db.manager.UserInfoDBManager;
import com.syvemex.truspertips.model.SuperTreeNode;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.TreeNode;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.LinearLayoutForHorizontalScrollView;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;
import com.syvemex.truspertips.widget.pinnedList.PinnedHeaderExpandableListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TipsFragmentNew extends BasicFragment implements PinnedHeaderExpandableListView.OnHeaderUpdateListener, View.OnClickListener {

    /**
     * Group titles for the slide menu, picked by index: addHot uses index 2 and AddMore uses index
     * 3.
     */
    public static String[] parent = {"", "love it tip it", "Popular Topics", "More Topics"};
    private View view;
    private View tabLayout;
    private View tabView;
    private RoundImageView dot1, dot2, dot3;
    private BasicTextView tabTitle;
    private HackyViewPager viewPager;
    private View addButton;
    private View addFriendButton;
    private View shopCartButton;
    private View shadowView;
    private ArrayList<SuperTreeNode> superTreeNode;
    private View slideTitleView;
    private LinearLayoutForHorizontalScrollView slideListLayout;
    private PinnedHeaderExpandableListView slideListView;
    private String[] hot;
    private String[] loveItTipIt;
    private AppConfigDBManager dbManager;
    private TopicDBManager topicDBManager;
    private UserData userData;

    private List<Fragment> fragments;
    private Fragment fragment1;
    private Fragment fragment2;
    private Fragment fragment3;

    private String[] tabTitles;

    private RoundImageView[] dots;

    /**
     * Static handle returned by getInstance; onCreateView overwrites it, so it points at the most
     * recently created view's fragment.
     */
    private static TipsFragmentNew fragment;
    /**
     * Display width in pixels, set in initData; performClickCell splits the tab bar into tap zones
     * from it, which assumes the bar spans the screen.
     */
    private int tabLayoutWidth;
    /**
     * Index of the shown pager page, kept within 0..2 by onPageSelected and performClickCell.
     */
    private int currentPageNum = 0;
    private float mDownX;
    private float mDownY;
    private float touchSlop;
    /**
     * Set true as soon as the open animation starts, and set false only in the close animation's
     * onAnimationEnd, so it stays true while the menu slides out.
     */
    public boolean isSlideShown;

    private PopupWindowsJoin joinPopupWindows;

    private CartService cartService;
    private BadgeView badgeView;

    private int slidingMenuColor;
    private SuperTreeViewAdapter slideAdapter;
    private UserSafetyService userSafetyService;

    /**
     * Logs ADD_TIP_CHOOSE_TOPIC and opens an add-tip screen for the chosen topic, like
     * startNextActivity but without its slideListView.isClose() check.
     */
    SuperTreeViewAdapter.OnThreeClick threeClick = new SuperTreeViewAdapter.OnThreeClick() {
        public void onThreeClick(TopicModel model) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("Topic ID", "" + model.getTopicID());
            data.put("From", "Tip Feed");
            GlobalAnalytics.getInstance().log(
                    "ADD_TIP_CHOOSE_TOPIC", data);
            // TrusperUtils.shouldShowCombinedTitleAndPage picks the target: AddTipActivity when
            // true, AddTipByTitleActivity otherwise; the topic travels under
            // Constants.INTENT_TOPIC either way.
            if (TrusperUtils.shouldShowCombinedTitleAndPage()) {
                Intent intent = new Intent(getActivity(), AddTipActivity.class);
                intent.putExtra(Constants.INTENT_TOPIC, model);
                // The request is started on the host activity with code 1000, so the result goes
                // to the activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 1000);
            } else {
                Intent intent = new Intent(getActivity(),
                        AddTipByTitleActivity.class);
                intent.putExtra(Constants.INTENT_TOPIC, model);
                getActivity().startActivityForResult(intent, 1000);
            }
            // The slide-up transition is applied only when the host is a MainActivity; other hosts
            // keep the default transition.
            if (getActivity() instanceof MainActivity) {
                getActivity().overridePendingTransition(R.anim.from_bottom, R.anim.no_change);
            }
        }
    };

    SuperTreeViewAdapter.OnSecondClick secondClick = new SuperTreeViewAdapter.OnSecondClick() {
        public void onSecondClick(TopicModel model) {
            startNextActivity(model);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records this instance in the static field before any view setup, so getInstance works as
        // soon as the view exists.
        this.fragment = TipsFragmentNew.this;
        this.view = inflater.inflate(R.layout.fragment_tips_new, container, false);
        initViewEvent();

        // Runs after initViewEvent. The reward-level handler in getRewardLevel writes to
        // slideTitleView, which is assigned here.
        initSlideView();

        return this.view;
    }

    @Override
    protected void initView() {
        this.tabLayout = view.findViewById(R.id.tab_layout);
        this.tabView = view.findViewById(R.id.tabView);
        this.tabTitle = (BasicTextView) view.findViewById(R.id.tab_title);
        this.dot1 = (RoundImageView) view.findViewById(R.id.dot1);
        this.dot2 = (RoundImageView) view.findViewById(R.id.dot2);
        this.dot3 = (RoundImageView) view.findViewById(R.id.dot3);
        this.shadowView = view.findViewById(R.id.shadow);
        this.viewPager = (HackyViewPager) view.findViewById(R.id.viewPager);
        this.addButton = view.findViewById(R.id.add_button);
        this.addFriendButton = view.findViewById(R.id.add_friends_button);
        this.shopCartButton = view.findViewById(R.id.shop_cart);
        this.badgeView = (BadgeView) view.findViewById(R.id.shop_badge);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setTextSize(10);
        badgeView.setHideOnNull(true);

        // Hides the cart and badge at setup when the MP experiment is off; onStart checks the flag
        // again on every start.
        if (!ExperimentAssignments.isMPEnabled()) {
            shopCartButton.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
        }

        // Requires the host to be an OldMainActivity, because the cast throws otherwise. While
        // showEducation is set, the pager is locked until dismissShadow unlocks it.
        if (((OldMainActivity) getActivity()).showEducation) {
            viewPager.setLocked(true);
        }

        // The join popup keeps a reference to this fragment, so it can call back into it, for
        // example openAddFriendPage.
        joinPopupWindows = new PopupWindowsJoin(getActivity());
        joinPopupWindows.setAttachedFragment(this);

    }

    @Override
    protected void initData() {

        // dots, tabTitles and fragments share indices 0..2, and onPageSelected relies on that when
        // it walks dots.length.
        dots = new RoundImageView[3];
        this.dots[0] = dot1;
        this.dots[1] = dot2;
        this.dots[2] = dot3;

        this.tabTitles = new String[3];
        tabTitles[0] = getResources().getString(R.string.tips_caps);
        tabTitles[1] = getResources().getString(R.string.for_you);
        tabTitles[2] = getResources().getString(R.string.n_e_w);

        // Each child fragment gets its tab title under the "currentTitle" argument key.
        fragment1 = new SubTipsSingleLaneFragment();
        Bundle b1 = new Bundle();
        b1.putString("currentTitle", tabTitles[0]);
        fragment1.setArguments(b1);

        fragment2 = new SubForYouTipsFragment();
        Bundle b2 = new Bundle();
        b2.putString("currentTitle", tabTitles[1]);
        fragment2.setArguments(b2);

        fragment3 = new SubTipsFragment();
        Bundle b3 = new Bundle();
        b3.putString("currentTitle", tabTitles[2]);
        fragment3.setArguments(b3);

        fragments = new ArrayList<Fragment>();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);

        // Uses the child fragment manager, so the pages are nested in this fragment's lifecycle.
        // An offscreen limit of 2 with three pages keeps all three pages alive at once.
        viewPager.setAdapter(new VpAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(2);

        // Sets the state for page 0 at startup; onPageSelected repaints the title and dots only
        // after the page changes.
        tabTitle.setText(tabTitles[0]);
        dot1.setBackgroundColor(getResources().getColor(R.color.white));

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        tabLayoutWidth = wm.getDefaultDisplay().getWidth();

        ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        // Scaled touch slop: movement below this many pixels counts as a tap in the tab bar touch
        // handler.
        touchSlop = configuration.getScaledTouchSlop();

        cartService = CartService.getInstance();

        updateSlideTitleBg();
    }


    /**
     * Chooses where the reward level comes from. A stored user whose JSON parses and has a nonzero
     * level goes straight to getRewardLevel. Otherwise the profile is fetched from the network. A
     * JSONException is swallowed, which leaves the level at 0 and so also leads to the fetch.
     * Example: stored JSON with reward level 0 still triggers userSafetyService.profile().
     */
    private void updateSlideTitleBg() {
        UserModel model = UserInfoDBManager.getManager().getUserInfo();
        String jsonData = null;
        if (model != null) {
            jsonData = model.getJson();
        }

        int rewardLevelId = 0;
        if (jsonData != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                userData = new UserData(jsonObj);
                rewardLevelId = userData.getRewardLevelID();
            } catch (JSONException e) {
            }
        }
        if (userData != null && rewardLevelId != 0) {
            getRewardLevel(rewardLevelId);
        } else {
            // The anonymous Handler binds to the calling thread's looper. On success it reads the
            // profile that the service stored in userSafetyService.userData, and it ignores other
            // message codes.
            userSafetyService = new UserSafetyService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        if (userSafetyService.userData != null) {
                            userData = userSafetyService.userData;
                            getRewardLevel(userData.getRewardLevelID());
                        }
                    }
                }
            });
            userSafetyService.profile();
        }
    }

    /**
     * Sets the menu title and add button backgrounds from the status level. A level id above 100
     * gives coral. Otherwise, owning more tips than AppConfigHelper.getNumTipsToHighlightAddButton
     * gives the green drawable, and anything else gives mid-gray. A failed request also gives
     * gray. A success with a null msg.obj changes nothing. Example: level 50, owned 12, threshold
     * 10 gives green.
     */
    private void getRewardLevel(int rewardLevelId) {
        new StatusService(new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // The response can arrive after the fragment is detached, and getResources would
                // then fail, so late replies are dropped.
                if (getActivity() == null || !isAdded())
                    return;
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    if (msg.obj != null) {
                        if (((StatusLevel) msg.obj).getRewardLevelId() > 100) {
                            slidingMenuColor = getResources().getColor(R.color.coral);
                            slideTitleView.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.add_icon_shape_bg_coral));
                            addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_icon_shape_bg_coral));
                        } else {
                            int numTip = AppConfigHelper.getNumTipsToHighlightAddButton();
                            if (userData != null && userData.getOwnedNum() > numTip) {

                                slidingMenuColor = getResources().getColor(R.color.musely_green);
                                slideTitleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_icon_shape_bg));
                                addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_icon_shape_bg));
                            } else {
                                slidingMenuColor = getResources().getColor(R.color.dark_gray);
                                slideTitleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_icon_shape_bg_mid_gray));
                                addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_icon_shape_bg_mid_gray));
                            }
                        }
                    }
                } else {
                    slidingMenuColor = getResources().getColor(R.color.dark_gray);
                    slideTitleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_icon_shape_bg_mid_gray));
                    addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_icon_shape_bg_mid_gray));
                }

            }
        }).getStatusLevel(rewardLevelId);
    }

    /**
     * Refreshes the cart badge on every start. The badge is made visible before the count arrives,
     * and request errors leave it as it is.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (ExperimentAssignments.isMPEnabled()) {
            shopCartButton.setVisibility(View.VISIBLE);
            badgeView.setVisibility(View.VISIBLE);
            cartService.getCartCount(new HttpResponseHandler() {
                @Override
                public void onSuccess(HttpResponseResult response, Object results) {
                    if (results != null && results instanceof Integer) {
                        final int count = (Integer) results;
                        // Posting to badgeView runs the update on the UI thread, whatever thread
                        // calls onSuccess. A count of 0 hides the badge; a count of 3 shows "3".
                        badgeView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (count >= 1) {
                                    badgeView.setText(String.valueOf(count));
                                    badgeView.setVisibility(View.VISIBLE);
                                } else {
                                    badgeView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(HttpResponseResult response, Object results) {

                }
            });
        } else {
            shopCartButton.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
        }

    }

    /**
     * Both panels start GONE, which matches isSlideShown's initial false; setSlideMenuState checks
     * these visibilities before it animates.
     */
    private void initSlideView() {
        slideTitleView = view.findViewById(R.id.slide_title_layout);
        slideListLayout = (LinearLayoutForHorizontalScrollView) view
                .findViewById(R.id.listView_layout);

        slideListView = (PinnedHeaderExpandableListView) view.findViewById(R.id.right_listview);
        slideTitleView.setVisibility(View.GONE);
        slideListLayout.setVisibility(View.GONE);

        dbManager = new AppConfigDBManager(getActivity());
        topicDBManager = new TopicDBManager(getActivity());

        slideAdapter = new SuperTreeViewAdapter(getActivity());
        slideListView.setAdapter(slideAdapter);

        initList();
        setSlideEvent();
    }

    /**
     * Builds the groups in order Popular then More, then hands them to the adapter. setSlideEvent
     * has to follow, because it expands one group for each entry in superTreeNode.
     */
    private void initList() {

        superTreeNode = new ArrayList<SuperTreeNode>();

        addHot();

        AddMore();

        slideAdapter.UpdateTreeNode(superTreeNode);
        slideAdapter.notifyDataSetChanged();

        setSlideEvent();
    }

    private void addDefluat() {
        SuperTreeNode supernode = new SuperTreeNode();
        supernode.setParent(parent[0]);

        hot = getResources().getStringArray(R.array.right_hot_menu);
        List<TreeNode> childs = new ArrayList<TreeNode>(4);
        for (int j = 0; j < hot.length; j++) {
            TopicModel topicparent = new TopicModel();
            topicparent.setShoreName(hot[j]);

            if (j == 0) {
                topicparent
                        .setThumbnailURL("drawable://2131231700");
            } else if (j == 1) {
                topicparent.setThumbnailURL("drawable://2131231489");
            } else if (j == 2) {
                topicparent.setThumbnailURL("drawable://2131232032");
            } else if (j == 3) {
                topicparent.setThumbnailURL("drawable://2131232292");
            } else if (j == 4) {
                topicparent
                        .setThumbnailURL("drawable://2131232267");
            }
            topicparent.setTopicType(1);
            TreeNode t = new TreeNode();
            List<TopicModel> clist = new ArrayList<TopicModel>();
            t.setChilds(clist);
            t.setModel(topicparent);
            childs.add(t);
        }
        supernode.setChilds(childs);
        superTreeNode.add(supernode);
    }

    private void addLove() {
        if ("1".equals(AppConfigHelper.getLOEnabled())) {
            SuperTreeNode supernode = new SuperTreeNode();
            supernode.setParent(parent[1]);

            loveItTipIt = getResources().getStringArray(R.array.right_love_menu);
            List<TreeNode> childs = new ArrayList<TreeNode>(loveItTipIt.length);
            for (int j = 0; j < loveItTipIt.length; j++) {
                TopicModel love = new TopicModel();
                love.setShoreName(loveItTipIt[j]);

                love.setTopicType(1);
                love.setNeedType(2);

                if (j == 0) {
                    love.setThumbnailURL("drawable://2131232068");
                }

                if (j == 1) {
                    love.setThumbnailURL("drawable://2131232087");
                }

                TreeNode t = new TreeNode();
                List<TopicModel> clist = new ArrayList<TopicModel>();
                t.setChilds(clist);
                t.setModel(love);
                childs.add(t);
            }
            supernode.setChilds(childs);
            superTreeNode.add(supernode);
        }
    }

    /**
     * Takes the keys of getTopicTypesMap(0) as second-level rows and loads each row's children
     * with getParentTopic(0, topicID) instead of from the map's values. A null map still adds the
     * group, with no rows.
     */
    private void addHot() {
        SuperTreeNode supernode = new SuperTreeNode();
        supernode.setParent(parent[2]);

        List<TreeNode> childs = new ArrayList<TreeNode>();

        Map<TopicModel, List<TopicModel>> mapList = topicDBManager.getTopicTypesMap(0);
        if (mapList != null) {
            for (TopicModel topic : mapList.keySet()) {

                TreeNode t = new TreeNode();
                t.setModel(topic);
                List<TopicModel> clist = topicDBManager.getParentTopic(0, t
                        .getModel().getTopicID());
                t.setChilds(clist);
                childs.add(t);
            }
        }
        supernode.setChilds(childs);
        superTreeNode.add(supernode);
    }

    /**
     * Same shape as addHot but for type 1, and here each row's children come straight from the map
     * values.
     */
    private void AddMore() {
        SuperTreeNode supernode = new SuperTreeNode();
        supernode.setParent(parent[3]);

        List<TreeNode> childs = new ArrayList<TreeNode>();

        Map<TopicModel, List<TopicModel>> mapList = topicDBManager.getTopicTypesMap(1);
        if (mapList != null) {
            for (TopicModel topic : mapList.keySet()) {

                TreeNode t = new TreeNode();
                t.setModel(topic);
                t.setChilds(mapList.get(t.getModel()));
                childs.add(t);
            }
        }
        supernode.setChilds(childs);
        superTreeNode.add(supernode);
    }

    /**
     * Wires the menu: tapping the title closes it, a rightward swipe on the list layout closes it
     * through hideSlideMenu, and topic clicks go to threeClick and secondClick.
     */
    private void setSlideEvent() {
        //点击布局隐藏列表
        slideTitleView.setOnClickListener(this);

        slideListView.setOnHeaderUpdateListener(this);

        //滑动划出列表
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                //判读用户是否滑动获得速度
                return hideSlideMenu(e1, e2);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                //判读用户是否滑动获得速度
                return hideSlideMenu(e1, e2);
            }

        });

        // Touches on the list layout pass through the gesture detector; the result of onScroll or
        // onFling, which is hideSlideMenu's result, reports whether the swipe was consumed.
        slideListLayout.setMyOnTouchListener(new LinearLayoutForHorizontalScrollView.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                return gestureDetector.onTouchEvent(ev);
            }
        });

        //点击二级标题，添加小贴士
        slideAdapter.setOnThreeClick(threeClick);
        slideAdapter.setOnSecondClick(secondClick);

        // Expands every group. The group click listener below returns true, which consumes the
        // click, so groups can never collapse.
        for (int i = 0; i < superTreeNode.size(); i++) {
            slideListView.expandGroup(i);
        }

        slideListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        }, false);
    }

    /**
     * Does nothing while slideListView reports isClose(). Otherwise it logs the topic choice and
     * opens the same add-tip screen as threeClick, with request code 1000.
     */
    private void startNextActivity(TopicModel topic) {
        if (slideListView.isClose()) {
            return;
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("Topic ID", "" + topic.getTopicID());
        data.put("From", "Tip Feed");
        GlobalAnalytics.getInstance().log("ADD_TIP_CHOOSE_TOPIC", data);
        Intent intent = new Intent();
        if (TrusperUtils.shouldShowCombinedTitleAndPage()) {
            intent.setClass(getActivity(), AddTipActivity.class);
        } else {
            intent.setClass(getActivity(), AddTipByTitleActivity.class);
        }
        intent.putExtra(Constants.INTENT_TOPIC, topic);
        getActivity().startActivityForResult(intent, 1000);
        if (getActivity() instanceof MainActivity) {
            getActivity().overridePendingTransition(R.anim.from_bottom, R.anim.no_change);
        }
    }

    /**
     * Inflates a fresh header on each call. With a null parent, the inflated view has no layout
     * params, so they are set explicitly here.
     */
    @Override
    public View getPinnedHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_search_group_category_title, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    /**
     * Shows the first visible group's toString() text on a light gray background; the text comes
     * from the group title the adapter holds.
     */
    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {

        Object firstVisibleGroup = slideAdapter.getGroup(firstVisibleGroupPos);
        String groupData = firstVisibleGroup.toString();
        TextView textView = (TextView) headerView.findViewById(R.id.textView);
        headerView.setBackgroundColor(getResources().getColor(R.color.txt_light_gray));
        textView.setText(groupData);
    }

    /**
     * Wires the buttons, the pager and the tab bar. Any pager scroll brings the tab bar back
     * through setTabState(true).
     */
    @Override
    protected void setEvent() {
        addButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        shopCartButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setTabState(true);
            }

            @Override
            public void onPageSelected(int position) {
                currentPageNum = position;
                for (int i = 0; i < dots.length; i++) {
                    if (i == position) {
                        tabTitle.setText(tabTitles[i]);
                        dots[i].setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        dots[i].setBackgroundColor(getResources().getColor(R.color.mid_gray));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Always returns true. Returning true on ACTION_DOWN is what makes the view receive the
        // later ACTION_UP. While the menu is open, the touch only closes it.
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSlideShown) {
                    setSlideMenuState(false);
                    return true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDownX = event.getX();
                            mDownY = event.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            float upX = event.getX();
                            float upY = event.getY();
                            float xDifference = (upX - mDownX);
                            float yDifference = (upY - mDownY);
                            // A tap counts only when both axes moved less than touchSlop; the tap
                            // zone comes from the down X, not the up X.
                            if (Math.abs(xDifference) < touchSlop && Math.abs(yDifference) < touchSlop) {
                                performClickCell(mDownX);
                            }
                            break;
                    }
                    return true;
                }
            }
        });


        // When the menu is open, the first touch on the pager closes it and is consumed; otherwise
        // returning false lets the pager scroll normally.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSlideShown) {
                    setSlideMenuState(false);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Every click is ignored while the host's showEducation flag is set.
     */
    public void onClick(View view) {
        if (((OldMainActivity) getActivity()).showEducation) {
            return;
        }

        switch (view.getId()) {
            case R.id.add_button:
                setSlideMenuState(true);
                break;
            case R.id.add_friends_button:
                //try to show popup
                int maxTime = AppConfigHelper.getTimeShowInviteFriendTutorialPopup();
                SharedPreferences prefs = TrusperUtils.getPrefs(getActivity());
                int time = prefs.getInt("timeShowInviteFriendTutorialPopup", 0);

                if (time < maxTime) {
                    prefs.edit().putInt("timeShowInviteFriendTutorialPopup", time + 1).commit();
                    joinPopupWindows.showPopUp(addButton);
                } else {
                    openAddFriendPage();
                }
                break;
            case R.id.slide_title_layout:
                setSlideMenuState(false);
                break;
            case R.id.shop_cart:
                Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                intent.putExtra("from", "Home Tab");
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Does nothing until userData is loaded, because the friends page needs the reward level id.
     */
    public void openAddFriendPage() {
        if (userData == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), FriendGroupActivity.class);
        intent.putExtra("levelId", userData.getRewardLevelID());
        intent.putExtra("from", "Tips Nav Bar");
        getActivity().startActivity(intent);
    }

    /**
     * Reacts to vertical swipes longer than 80 px that move more vertically than horizontally:
     * upward hides the tab bar and downward shows it. Example: from y=500 to y=400 with a 30 px
     * horizontal drift, 100 > 30 and 100 > 80, so the bar hides. Does nothing while the menu is
     * open or when either event is null.
     */
    public void showTabTitle(final MotionEvent e1, final MotionEvent e2) {
        if (isSlideShown) {
            return;
        }
        if (e1 == null || e2 == null) {
            return;
        }
        //判读用户是否滑动
        if (e1.getY() - e2.getY() > Math.abs(e1.getX() - e2.getX())) {
            if (e1.getY() - e2.getY() > 80) {
                setTabState(false);
            }
        }

        if (e2.getY() - e1.getY() > Math.abs(e2.getX() - e1.getX())) {
            if (e2.getY() - e1.getY() > 80) {
                setTabState(true);
            }
        }
    }

    /**
     * Can be called repeatedly: the visibility check skips the animation if the bar is already in
     * the target state. Visibility changes right after the 1000 ms fade and slide starts, not when
     * it ends.
     */
    private void setTabState(boolean isShow) {
        if (isShow) {
            if (tabLayout.getVisibility() != View.VISIBLE) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
                Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                transAnim.setFillAfter(true);
                transAnim.setInterpolator(new LinearInterpolator());
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnim);
                animationSet.addAnimation(transAnim);
                animationSet.setDuration(1000);
                tabLayout.startAnimation(animationSet);
                tabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (tabLayout.getVisibility() != View.GONE) {
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
                Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1f);
                transAnim.setFillAfter(true);
                transAnim.setInterpolator(new LinearInterpolator());
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnim);
                animationSet.addAnimation(transAnim);
                animationSet.setDuration(1000);
                tabLayout.startAnimation(animationSet);
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits the tab bar by the touch X. Left of center minus dip2px(25) goes one page back;
     * between center plus dip2px(25) and width minus dip2px(30) goes one page forward. The middle
     * band and the far right strip do nothing. Example: width 1080, with 75 px and 90 px for the
     * two offsets: x < 465 goes back, 615 < x < 990 goes forward.
     */
    private void performClickCell(float x) {
        if (x < tabLayoutWidth / 2 - TrusperUtils.dip2px(getActivity(), 25)) {
            if (currentPageNum != 0) {
                currentPageNum -= 1;
                viewPager.setCurrentItem(currentPageNum, true);
                return;
            }
        }

        if (x > tabLayoutWidth / 2 + TrusperUtils.dip2px(getActivity(), 25) &&
                x < tabLayoutWidth - TrusperUtils.dip2px(getActivity(), 30)) {
            if (currentPageNum != 2) {
                currentPageNum += 1;
                viewPager.setCurrentItem(currentPageNum, true);
                return;
            }
        }
    }

    /**
     * Closes the menu on a rightward swipe longer than 200 px that moves more horizontally than
     * vertically. Example: dx 250 and dy 40 closes it and returns true. A null event returns
     * false.
     */
    public boolean hideSlideMenu(MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null) {
            return false;
        }
        //判读用户是否滑动
        if (e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY())) {
            if (e2.getX() - e1.getX() > 200) {
                setSlideMenuState(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the event's X and Y, as ints, fall inside slideAdapter.ignoreView's global
     * visible rectangle, and false while the adapter has no ignoreView.
     */
    public boolean isInIgnoredView(MotionEvent ev) {
        if (slideAdapter.ignoreView == null) {
            return false;
        }
        Rect rect = new Rect();
        slideAdapter.ignoreView.getGlobalVisibleRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Opens or closes both panels together. Opening logs CLICK_ADD_TIP_MENU_BUTTON on every call,
     * even when the menu is already open, then slides both panels in from one width to the right
     * over 600 ms. Closing slides them right over 300 ms, and onAnimationEnd hides them.
     */
    private void setSlideMenuState(boolean isShow) {
        WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();

        int width = display.getWidth();
        int addButtonWidth = addButton.getWidth();
        if (isShow) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("From", "Tip Feed");
            GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_MENU_BUTTON", data);
            // Runs only when both panels are hidden. Visibility and isSlideShown change
            // immediately, while the animation is still running.
            if (slideTitleView.getVisibility() != View.VISIBLE && slideListLayout.getVisibility() != View.VISIBLE) {
                Animation transAnim1 = new TranslateAnimation(width
                        - addButtonWidth, width - getTargetHeight(slideTitleView), 0.0f,
                        0.0f); // 平移
                transAnim1.setFillAfter(true);
                transAnim1.setFillEnabled(true);

                transAnim1.setInterpolator(new LinearInterpolator());
                transAnim1.setDuration(1000);

                Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                transAnim.setFillAfter(true);
                transAnim.setFillEnabled(true);

                transAnim.setInterpolator(new LinearInterpolator());
                transAnim.setDuration(600);
                slideTitleView.startAnimation(transAnim);

                // The same Animation instance drives both panels, so they move in step.
                slideListLayout.startAnimation(transAnim);

                slideTitleView.setVisibility(View.VISIBLE);
                slideListLayout.setVisibility(View.VISIBLE);
                isSlideShown = true;
            }
        } else {
            if (slideTitleView.getVisibility() != View.GONE && slideListLayout.getVisibility() != View.GONE) {
                // Captures the panels' current positions before animating, because onAnimationEnd
                // lays the views out again from these values.
                int aLeft = slideTitleView.getLeft();
                final int aRight = aLeft + getTargetHeight(slideTitleView);

                int bLeft = slideListLayout.getLeft();
                final int bRight = bLeft + getTargetHeight(slideListLayout);

                final int aTop = slideTitleView.getTop();
                final int bTop = slideListLayout.getTop();


                Animation transAnim1 = new TranslateAnimation(0f, addButtonWidth,
                        0.0f, 0.0f); // 平移
                transAnim1.setFillAfter(true);
                transAnim1.setFillEnabled(true);
                transAnim1.setInterpolator(new LinearInterpolator());
                transAnim1.setDuration(300);

                Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                transAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The fill-after transform must be cleared before layout and GONE;
                        // otherwise the views would keep the translated transform.
                        slideTitleView.clearAnimation();
                        slideListLayout.clearAnimation();

                        slideTitleView.layout(aRight, aTop, aRight + getTargetHeight(slideTitleView), aTop);
                        slideListLayout.layout(bRight, bTop, bRight + getTargetHeight(slideListLayout), bTop);

                        slideTitleView.setVisibility(View.GONE);
                        slideListLayout.setVisibility(View.GONE);
                        isSlideShown = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                transAnim.setFillAfter(true);
                transAnim.setFillEnabled(true);
                transAnim.setInterpolator(new LinearInterpolator());
                transAnim.setDuration(300);

                slideTitleView.startAnimation(transAnim);
                slideListLayout.startAnimation(transAnim);
            }
        }
    }

    /**
     * Sizes the shadow to tabView's height and fades it in over 1000 ms. Its touch listener
     * consumes every touch, so nothing under it responds while it is shown.
     */
    public void showShadow() {
        RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
        shadowParams.height = tabView.getHeight();
        shadowView.setLayoutParams(shadowParams);

        shadowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ObjectAnimator.ofFloat(shadowView, "alpha", 0.0f, 1.0f).setDuration(1000).start();
        shadowView.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the shadow out and unlocks the pager that initView locked while showEducation was set.
     */
    public void dismissShadow() {
        ObjectAnimator.ofFloat(shadowView, "alpha", 1.0f, 0.0f).setDuration(1000).start();
        shadowView.setVisibility(View.GONE);
        viewPager.setLocked(false);
    }

    /**
     * Serves pages from the fragments list, so there are three pages, in the order built in
     * initData.
     */
    class VpAdapter extends FragmentPagerAdapter {
        public VpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private int getTargetWidth(View myView) {
        int viewWidth = 0;

        try {
            Method m = myView.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            m.invoke(myView, MeasureSpec.makeMeasureSpec(((View) myView.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
        }

        viewWidth = myView.getMeasuredWidth();

        return viewWidth;
    }

    /**
     * Invokes onMeasure reflectively, with the width at most the parent's measured width and the
     * height unspecified, then reads the measured height. getDeclaredMethod finds only an
     * onMeasure declared on the view's own runtime class. If none is found, the exception is
     * swallowed and the height from the last measure pass is returned.
     */
    private int getTargetHeight(View myView) {
        int viewHeight = 0;

        try {
            Method m = myView.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            m.invoke(myView, MeasureSpec.makeMeasureSpec(((View) myView.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
        }

        viewHeight = myView.getMeasuredHeight();

        return viewHeight;
    }

    /**
     * Returns null until some instance has run onCreateView, and after that the latest such
     * instance.
     */
    public static TipsFragmentNew getInstance() {
        return fragment;
    }


}
