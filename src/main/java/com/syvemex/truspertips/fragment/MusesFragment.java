/*
 * Builds a scrolling social feed from one shared list of MusesData rows that the adapter renders,
 * with a header holding a new-activity banner and navigation shortcuts. refreshView clears the
 * list and reinserts fixed section rows. It then starts several independent requests whose
 * callbacks fill those same section objects in place and re-render them. Last, getValue requests
 * the first page of posts, which responseHandler appends after the sections. Later pages are
 * requested by pull-to-load-more, using the last post's sort key as the cursor. A local
 * "REFRESH_SOCIAL_TAB" broadcast triggers a full refresh, and an activity-level "updatePostData"
 * receiver swaps in newer copies of posts already shown.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.GroupsSocialActivity;
import com.syvemex.truspertips.activity.MainActivity;
import com.syvemex.truspertips.activity.NewMainActivity;
import com.syvemex.truspertips.activity.profile.DailyCheckInActivity;
import com.syvemex.truspertips.activity.profile.FriendsListActivity;
import com.syvemex.truspertips.activity.profile.SocialActivitiesActivity;
import com.syvemex.truspertips.adpater.MusesAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.MusesData;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.business.ViewRequestsService;
import com.syvemex.truspertips.business.tip.TipTopsService;
import com.syvemex.truspertips.listener.ScrollListener;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.GroupApiService;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.receiver.PostUpdateReceiver;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.constants.TabBarItemType;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Deprecated
public class MusesFragment extends BasicFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener, View.OnClickListener {

    /**
     * Assigned only when getTopMuses runs; nothing else reads it.
     */
    private TipTopsService tipTopsService;
    protected View view;
    protected View headerView;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private MusesAdapter adapter;
    /**
     * The adapter is given this same list at construction, so every callback here mutates what is
     * on screen and must notify the adapter afterwards. refreshView clears it, and getValue reads
     * its last element to decide the paging cursor.
     */
    protected List<MusesData> datas = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; every BasicHttpResponseHandler here is given it.
     */
    private Handler mHandler = new Handler();
    protected TextView noResultsView;

    //保留前三名的其餘muses
    private LinkedList<MusesData> moreMusesStack = new LinkedList<>();
    //保留前三名的其餘brand
    private LinkedList<MusesData> moreBrandStack = new LinkedList<>();

    private ScrollListener scrollListener;
    /**
     * These four counts stay 0 until initAppConfig runs from initData; getTopMuses, getHotBrands
     * and showMore read them.
     */
    private int showTopMusesNumber;
    private int showHotBrandsNumber;
    private int topMusesNumberPerPage;
    private int hotBrandsNumberPerPage;
    private PostUpdateReceiver postUpdateReceiver;

    /**
     * These section rows are created once and reused across refreshes. Their inner data is
     * replaced rather than the objects, so adapter.notifyItemChanged can find them again.
     * shareEarnData starts with an empty ArrayList that later gathers the top-selling and
     * trending-product rows.
     */
    private MusesData shareEarnData = new MusesData(9, new ArrayList<>());
    private MusesData topSellingData = new MusesData(10);
    private MusesData trendingProductsData = new MusesData(11);
    private MusesData connectGrowData = new MusesData(12);
    private MusesData createInspireData = new MusesData(16);

    /**
     * Holds the most recent feed page response; the banner and the new-activity click both read
     * its unread count.
     */
    protected ThreadDataList threadDataList;
    protected ImageView newActivityImageView;
    protected TextView newActivityTextView;
    protected View newActivityLayout;

    /**
     * Receives every feed page requested by getValue, so it must add rows only after the section
     * rows that refreshView has already placed.
     */
    protected HttpResponseHandler responseHandler = new BasicHttpResponseHandler(mHandler) {

        @Override
        public void onSucceed(HttpResponseResult result, Object data) {
            if (data instanceof ThreadDataList) {
                threadDataList = (ThreadDataList) data;
                threadDataList.getUnreadSocialFeedActivityNumber();
                // A positive unread count asks the tab bar, over a local broadcast, to mark the
                // social tab; a zero count sends nothing and leaves any existing mark alone.
                if (threadDataList.getUnreadSocialFeedActivityNumber() > 0) {
                    Intent intent = new Intent("SHOW_TAB_BAR_RED_DOT");
                    intent.putExtra(String.valueOf(TabBarItemType.SOCIAL), true);
                    LocalBroadcastManager.getInstance(ChajiApplication.getContext()).sendBroadcast(intent);
                }

                List<ThreadData> threads = threadDataList.getThreadDataList();
                updateActivityView();
                // An empty first page adds a single type 8 row and stops further paging; an empty
                // later page adds nothing.
                if (threads == null || threads.isEmpty()) {
                    if (currentPage == 0) {
                        datas.add(new MusesData(8));
                        pullLoadMoreRecyclerView.setHasMore(false);
                    }
                } else {
                    // The size is checked before challenge posts are filtered out, so a full page
                    // of 20 keeps paging even if, say, 3 of them are removed below and only 17
                    // rows are added. A page of 13 ends paging.
                    if (threads.size() < 20) {
                        pullLoadMoreRecyclerView.setHasMore(false);
                    } else {
                        pullLoadMoreRecyclerView.setHasMore(true);
                    }
                    // drop challenge posts that have no users or no progress yet
                    for(Iterator<ThreadData> iterator = threads.iterator(); iterator.hasNext();) {
                        MessageData message = iterator.next().getMessageData();
                        // Only messages of type "ch" are examined; posts with no message or any
                        // other type always pass through.
                        if (message != null && "ch".equals(message.getMeassgesType())) {
                            if (message.getMessageUserList() == null) {
                                iterator.remove();
                            } else {
                                // The progress is read from the message's own user data, not from
                                // the user list checked just above.
                                ChallengeData challenge = message.getUserData().getChallengeData();
                                if (challenge == null || challenge.getCurrentProgress() <= 0) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // The titled row opens the post section only once, on page 0, so later pages
                    // append directly beneath earlier posts.
                    if (currentPage == 0) {
                        datas.add(new MusesData(5, "Following & Friends"));
                    }
                    for (ThreadData news : threads) {
                        datas.add(new MusesData(news));
                    }
                }
            }

            // Runs even when the result is not a ThreadDataList, so the adapter is refreshed after
            // every successful response.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFinish(HttpResponseResult result, Object data) {
            // Ends the pull or load-more indicator, then gives subclasses their hook through
            // onFinished.
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            onFinished();
        }
    };
    /**
     * 0 means the next response is the first page of posts; getValue sets or increments it before
     * each request.
     */
    public int currentPage = 0;

    /**
     * Registered in onCreateView and removed in onDestroyView, so the refresh only reaches a
     * fragment that has a view.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    public void scrollToTop() {
        pullLoadMoreRecyclerView.scrollToTop();
    }

    /**
     * Returns early until both a feed response and the header exist, so it is safe to call from
     * the first response even if the header was never built.
     */
    private void updateActivityView() {
        if (threadDataList == null || newActivityLayout == null) {
            return;
        }

        int n = threadDataList.getUnreadSocialFeedActivityNumber();
        if (n > 0) {
            newActivityLayout.setVisibility(View.VISIBLE);

            // The noun follows the count, so n = 1 gives "1 new activity" and n = 3 gives "3 new
            // activities".
            newActivityTextView.setText(String.format("%d new %s", n, n > 1 ? "activities" : "activity"));
            UserData userData = threadDataList.getUserData();
            if (userData != null && userData.getMediaIdentifier() != null) {
                // The avatar is loaded only when the response carries user data with media;
                // otherwise the image view keeps whatever it showed before.
                TaImageLoader.load2(newActivityImageView.getContext(), userData.getMediaIdentifier().getThumbnailURL(), newActivityImageView, TaImageLoader.getHeaderOptions());
            }
        } else {
            newActivityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_friend_post_fragment, null);
        initViewEvent();
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_SOCIAL_TAB");
        // Paired with the unregister in onDestroyView, so each created view registers exactly one
        // receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        // The header must exist before the adapter is built so that it can be attached as the
        // first row below.
        initHeaderView();
        pullLoadMoreRecyclerView = view.findViewById(R.id.recycler);
        adapter = new MusesAdapter(getActivity(), datas);
        adapter.bindTag = this;
        if (headerView != null) {
            // The header was inflated with no parent and so has no layout params; RecyclerView
            // needs its own LayoutParams type on each child.
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adapter.addHeaderView(headerView);
        }

        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setAdapter(adapter);
        noResultsView = pullLoadMoreRecyclerView.getNoResultsView();
        // The cast assumes the no-results view sits in a FrameLayout. It is pinned to the bottom,
        // 150 dp above the edge.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noResultsView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = TrusperUtils.dip2px(getContext(), 150);
        postUpdateReceiver = new PostUpdateReceiver() {
            @Override
            protected void updatePost(long mid, ThreadData td) {
                if (datas != null && td != null) {
                    for (int i = 0; i < datas.size(); i++) {
                        MusesData d = datas.get(i);
                        if (d.data instanceof ThreadData) {
                            MessageData md = ((ThreadData) d.data).getMessageData();
                            if (md != null && mid == md.getMessageID()) {
                                Date updateTime = td.getMessageData().getUpdateTime();
                                if (updateTime != null && md.getUpdateTime() != null && !updateTime.before(md.getUpdateTime())) {
                                    MusesData m = new MusesData(td);
                                    datas.set(i, m);
                                    // A new MusesData is built rather than mutating the old row,
                                    // and the adapter is told about that exact object.
                                    adapter.notifyItemChanged(m);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        };
        // This receiver is tied to the host activity and removed in onDestroy, so it outlives view
        // recreation, unlike refreshReceiver.
        if (getActivity() != null) {
            getActivity().registerReceiver(postUpdateReceiver, new IntentFilter("updatePostData"));
        }
    }

    protected void initHeaderView() {
        // Each call inflates a fresh header and rebinds every field and click listener below to
        // it.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_friend_post_fragment_header, null);
        newActivityLayout = headerView.findViewById(R.id.new_activity_layout);

        newActivityView = headerView.findViewById(R.id.new_activity_view);
        newActivityView.setOnClickListener(this);
        newActivityImageView = headerView.findViewById(R.id.activity_image);
        newActivityTextView = headerView.findViewById(R.id.activity_text);
        View friendsLayout = headerView.findViewById(R.id.friends_layout);
        View followingLayout = headerView.findViewById(R.id.following_layout);
        View groupsLayout = headerView.findViewById(R.id.groups_layout);
        friendsLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        groupsLayout.setOnClickListener(this);

        // All three challenge icons send taps to this fragment's onClick.
        tipsChallengeIconView = headerView.findViewById(R.id.tip_challenge_icon);
        dailyChallengeIconView = headerView.findViewById(R.id.daily_challenge_icon);
        weeklyChallengeIconView = headerView.findViewById(R.id.weekly_challenge_icon);
        tipsChallengeIconView.setOnClickListener(this);
        dailyChallengeIconView.setOnClickListener(this);
        weeklyChallengeIconView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Paired with the register in initView and guarded the same way on getActivity.
            getActivity().unregisterReceiver(postUpdateReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // The refresh indicator is shown before any request starts. Each callback clears it later
        // through setPullLoadMoreCompleted.
        pullLoadMoreRecyclerView.setRefreshing(true);
        // Config counts are read before any request, since getTopMuses, getHotBrands and showMore
        // size their work from them.
        initAppConfig();
        refreshView();
    }

    /**
     * 获取参数
     */
    private void initAppConfig() {
        showHotBrandsNumber = AppConfigHelper.getShowHotBrandsNumber();
        showTopMusesNumber = AppConfigHelper.getShowTopMusesNumber();
        topMusesNumberPerPage=AppConfigHelper.getTopMusesNumberPerPage();
        hotBrandsNumberPerPage=AppConfigHelper.getHotBrandsNumberPerPage();
    }

    /**
     * Requests one page of up to 20 posts. The response is handled by responseHandler, which
     * decides whether more pages exist.
     */
    protected void getValue() {

        // Without login no request is sent, and paging is switched off and completed at once so
        // the indicator does not keep spinning.
        if(MuselyHelper.needLogin(getContext())) {
            pullLoadMoreRecyclerView.setHasMore(false);
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("ltz", TrusperUtils.getLocalTimeZone());
        // This 20 must match the page-size check in responseHandler; a page shorter than this ends
        // paging.
        map.put("n", "20");

        // The cursor comes from the list itself. Right after refreshView, the last row is a
        // section row, so currentPage becomes 0 and no "a" is sent. After a first page of posts,
        // the last row is a post, so its sort key becomes "a" and currentPage becomes 1. If page 0
        // ended in the type 8 row, a later load restarts at page 0.
        if (datas != null && datas.size() > 0) {
            MusesData data = datas.get(datas.size() - 1);
            if (data.data instanceof ThreadData && ((ThreadData) data.data).getMessageData() != null) {
                map.put("a", ((ThreadData) data.data).getMessageData().getSortKey());
                currentPage++;
            } else {
                currentPage = 0;
            }
        } else {
            currentPage = 0;
        }

        // Raw Map, logged with the page number as computed just above.
        Map analytics = new HashMap<>();
        analytics.put("List", "Friend");
        analytics.put("Current Page", String.valueOf(currentPage));
        GlobalAnalytics.getInstance().log("VIEW_SOCIAL_FEED", analytics);

        ViewRequestsService.getInstance().retrieveSocialFeedTipRequestThreads(
                TrusperUtils.generateUrlParamFromMap(map, null), responseHandler);
    }

    /**
     * Requests showTopMusesNumber muses. The first topMusesNumberPerPage become visible rows and
     * the rest wait in moreMusesStack for showMore.
     */
    private void getTopMuses(){
        tipTopsService = TipTopsService.getInstance();
        Map map = new HashMap();
        map.put("n",String.valueOf(showTopMusesNumber));
        map.put("ntl","5");
        tipTopsService.getTopMuses(map, new BasicHttpResponseHandler(mHandler) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List){
                    List<UserData> topMuses = (List) data;
                    datas.add(new MusesData(5, "Top Muses of the Week"));
                    for (int i = 0; i<topMuses.size();i++){
                        MusesData d = new MusesData(3,topMuses.get(i));
                        // With 5 muses and 3 per page, indices 0 to 2 are added. Indices 3 and 4
                        // are pushed onto the head, leaving the stack 4,3 from head to tail, so
                        // showMore's removeLast returns 3 first and keeps the server order.
                        if(i<topMusesNumberPerPage){
                            datas.add(d);
                        } else {
                            moreMusesStack.push(d);
                        }
                    }
                    // showMore
                    if(!moreMusesStack.isEmpty()) {
                        // The type 6 row appears only when some muses were held back; showMore(6)
                        // expands it.
                        datas.add(new MusesData(6));
                    }
                }
            }
            @Override
            public void onFinish(HttpResponseResult result, Object data){
                // The next request starts from onFinish, so the rows land in order: muses, then
                // hot brands when the experiment is on, and then posts from getValue.
                if ((ExperimentAssignments.isMPEnabled())) {
                    // 实验组获取Hot Brands
                    getHotBrands();
                } else {
                    // 控制组直接获取动态
                    getValue();
                }
            }
        } );
    }

    /**
     * Same pattern as getTopMuses: showHotBrandsNumber brands are requested,
     * hotBrandsNumberPerPage of them are shown as type 4 rows, the rest go to moreBrandStack, and
     * a type 7 row is added for showMore(7).
     */
    private void getHotBrands(){
        Map map = new HashMap();
        map.put("includeTopSellingProducts","1");
        map.put("limit",String.valueOf(showHotBrandsNumber));
        ShopService.getInstance().getTopBrandList(map,new BasicHttpResponseHandler(mHandler){
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List){
                    List hotBrands = (List) data;
                    datas.add(new MusesData(5, "Hot brand of the Week"));
                    for (int i = 0; i<hotBrands.size();i++){
                        MusesData d = new MusesData(4,hotBrands.get(i));
                        if(i<hotBrandsNumberPerPage){
                            datas.add(d);
                        } else {
                            moreBrandStack.push(d);
                        }
                    }
                    if(!moreBrandStack.isEmpty()) {
                        datas.add(new MusesData(7));
                    }
                }
            }
            @Override
            public void onFinish(HttpResponseResult result, Object data){
                super.onFinish(result,data);
                // Loading posts only after the brands finish keeps the feed pages below the brand
                // rows.
                getValue();
            }
        });
    }

    /**
     * Puts the top-selling row at the front of shareEarnData's inner list. Because shareEarnData
     * is reused and that list is never cleared, a second refresh finds topSellingData already
     * present and only replaces its data.
     */
    private void getTopSellingContent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("n", String.valueOf(AppConfigHelper.getMuseTopSellingTipsNumber()));
        ApiFactory.getTeapotApi(TipsApiService.class).getNamedTips(AppConfigHelper.getTopSellingName(), params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object body) {
                        if (body instanceof List<?>) {
                            List list = (List) body;
                            // The cast relies on shareEarnData being built with an ArrayList as
                            // its data.
                            List<Object> data = (List<Object>) shareEarnData.data;
                            topSellingData.setData(list);
                            if (!data.contains(topSellingData)) {
                                data.add(0, topSellingData);
                            }
                            adapter.notifyItemChanged(shareEarnData);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object body) {
                        // Each parallel request completes the pull state on its own when it
                        // finishes.
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * Appends the trending row after any rows already present. Top selling always inserts at index
     * 0, so it ends up first whichever response arrives first.
     */
    private void getTrendingProducts() {
        Map<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(AppConfigHelper.getMuseTrendingProductsNumber()));
        params.put("sort", getString(R.string.sort_musely_favorites));
        ApiFactory.getTeashopApi(ProductApiService.class).getProductList(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object body) {
                        if (body instanceof List<?>) {
                            List list = (List) body;
                            List<Object> data = (List<Object>) shareEarnData.data;
                            trendingProductsData.setData(list);
                            if (!data.contains(trendingProductsData)) {
                                data.add(trendingProductsData);
                            }
                            adapter.notifyItemChanged(shareEarnData);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object body) {
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * Fills connectGrowData.groups, while getFollowMuses fills connectGrowData.data. The two
     * responses update the same row independently, and each re-renders it.
     */
    private void getRecommendGroups() {
        Map<String, String> params = new HashMap<>();
        params.put("fggmsN", "m");
        params.put("fgsp", "F");
        params.put("ihf", "1");
        params.put("k", "mfrp");
        params.put("n", String.valueOf(AppConfigHelper.getMuseGroupTopicsNumber()));
        ApiFactory.getTeapotApi(GroupApiService.class).getAllGroups(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object body) {
                        if (body instanceof List<?>) {
                            List list = (List) body;
                            connectGrowData.groups = list;
                            adapter.notifyItemChanged(connectGrowData);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object body) {
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * Requests 3 recommended muses, with the per-muse count taken from app config. The list
     * replaces connectGrowData.data on success and leaves groups untouched.
     */
    private void getFollowMuses() {
        Map<String, String> params = new HashMap<>();
        params.put("n", "3");
        params.put("nmpt", String.valueOf(AppConfigHelper.getMuseFollowMusesNumber()));
        params.put("ntl", "1");
        ApiFactory.getTeapotApi(UserApiService.class).getRecommendedMuses(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object body) {
                        if (body instanceof List<?>) {
                            List list = (List) body;
                            connectGrowData.data = list;
                            adapter.notifyItemChanged(connectGrowData);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object body) {
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * Fills createInspireData.data, while getPopularTipExamples fills its extra; either may arrive
     * first.
     */
    private void getTrendingTipExamples() {
        Map<String, String> params = new HashMap<>();
        params.put("alt", "json");
        params.put("fv", "p");
        params.put("itre", "1");
        params.put("k", "mftt");
        params.put("n", String.valueOf(AppConfigHelper.getMuseTrendingTipsNumber()));
        ApiFactory.getTeapotApi(TipsApiService.class).getTipList(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object body) {
                        if (body instanceof List<?>) {
                            List list = (List) body;
                            createInspireData.data = list;
                            adapter.notifyItemChanged(createInspireData);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object body) {
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * The popular tips go into createInspireData.extra and leave the trending list in data
     * untouched.
     */
    private void getPopularTipExamples() {
        Map<String, String> params = new HashMap<>();
        params.put("alt", "json");
        params.put("itre", "1");
        params.put("k", "mfpt");
        params.put("n", String.valueOf(AppConfigHelper.getMusePopularTipsNumber()));
        params.put("o", "d");
        params.put("of", "0");
        ApiFactory.getTeapotApi(TipsApiService.class).getTipList(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object body) {
                        if (body instanceof List<?>) {
                            List list = (List) body;
                            createInspireData.extra = list;
                            adapter.notifyItemChanged(createInspireData);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object body) {
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * Wires load-more and refresh to this fragment, and forwards fling direction and scroll state
     * to the optional scrollListener.
     */
    @Override
    protected void setEvent() {
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
        GestureDetector gd = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                // Flings faster than 100 px/s downward send -2, faster than 100 px/s upward send
                // -1, and slower flings send nothing; for example, velocityY = 50 is ignored.
                if (velocityY > 100) {
                    if (scrollListener != null) {
                        scrollListener.move(-2);
                    }
                } else if (velocityY < -100) {
                    if (scrollListener != null) {
                        scrollListener.move(-1);
                    }
                }
                // Returning false leaves the fling unconsumed so the list still scrolls normally.
                return false;
            }
        });

        pullLoadMoreRecyclerView.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        });

        pullLoadMoreRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll-state change is passed on unchanged; with no listener set, it is
                // dropped.
                if(scrollListener!=null) {
                    scrollListener.floatViewStatus(newState);
                }
            }
        });
    }

    /**
     * Empty hook, called after every feed page response finishes, for subclasses to override.
     */
    protected void onFinished() {
    }

    private View tipsChallengeIconView;
    private View dailyChallengeIconView;
    private View weeklyChallengeIconView;

    protected View newActivityView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.following_layout:
                // When loginIntercept returns true the tap stops here; the groups and new-activity
                // branches skip this check.
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }
                // Only these two host activity types can switch to the follow page; under any
                // other host the tap does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).goToFollowPage(true);
                } else {
                    if (getActivity() instanceof NewMainActivity) {
                        ((NewMainActivity) getActivity()).goToFollowPage(true);
                    }
                }
                break;
            case R.id.friends_layout:
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), FriendsListActivity.class));
                }
                break;
            case R.id.groups_layout:
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), GroupsSocialActivity.class));
                }
                break;
            case R.id.new_activity_view:
                if (getActivity() != null) {
                    // The banner is hidden and the social-tab mark dismissed before the list
                    // opens. The unread count is passed along, or 0 if no feed page has arrived
                    // yet.
                    newActivityLayout.setVisibility(View.GONE);
                    Intent intent = new Intent("DISMISS_TAB_BAR_RED_DOT");
                    intent.putExtra(String.valueOf(TabBarItemType.SOCIAL), true);
                    LocalBroadcastManager.getInstance(ChajiApplication.getContext()).sendBroadcast(intent);
                    // Request code 1000 is the value onActivityResult checks to hide the banner.
                    getActivity().startActivityForResult(new Intent(getActivity(), SocialActivitiesActivity.class)
                            .putExtra(Constants.TYPE, "so")
                            .putExtra("n", threadDataList != null ? threadDataList.getUnreadSocialFeedActivityNumber() : 0), 1000);
                }
                break;
            case R.id.tip_challenge_icon:
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }
                if (getActivity() != null) {
                    getActivity().startActivityForResult(new Intent(getActivity(), DailyCheckInActivity.class), 1000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * May be null; every use checks for it first.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh can fire after the fragment is detached; refreshView would then touch
        // views and call getString-dependent code, so it is skipped.
        if (!isAdded()) {
            return;
        }
        refreshView();

        Map analytics = new HashMap<>();
        analytics.put("Source", "Social Feed Friend");
        GlobalAnalytics.getInstance().log("PULL_DOWN_REFRESH", analytics);
    }

    /**
     * Order matters here. The section rows are added before getValue runs, so the last row is not
     * a post and the feed restarts at page 0 with no cursor. The stacks are cleared so held-back
     * rows from the last load cannot reappear through showMore.
     */
    public void refreshView() {
        moreMusesStack.clear();
        moreBrandStack.clear();
        // Paging is re-enabled up front; the first page response switches it off again if it is
        // short or empty.
        pullLoadMoreRecyclerView.setHasMore(true);
        datas.clear();
        // shareEarnData and its two requests appear only when the experiment flag is on, and the
        // flag is read twice with the same result expected.
        if (ExperimentAssignments.isMPEnabled()) {
            datas.add(shareEarnData);
        }
        datas.add(connectGrowData);
        datas.add(createInspireData);

        adapter.notifyDataSetChanged();

        if (ExperimentAssignments.isMPEnabled()) {
            getTopSellingContent();
            getTrendingProducts();
        }

        getRecommendGroups();
        getFollowMuses();
        getTrendingTipExamples();
        getPopularTipExamples();
        getValue();
    }

    /**
     * Relies on getValue deriving the next cursor from the last post in datas.
     */
    @Override
    public void onLoadMore() {
        getValue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1000 hides the banner; other results leave it as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                if (newActivityLayout != null && newActivityLayout.getVisibility() == View.VISIBLE) {
                    newActivityLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Expands a show-more row of type 6 or 7, inserting up to one page from its stack just above
     * that row, and removing the row once the stack is empty. For example, with the stack 6,5,4,3
     * and 3 per page: 3, 4 and 5 are taken from the tail and inserted in turn above the row. This
     * gives the order 3,4,5 above the row, and 6 is left for the next tap.
     */
    public void showMore(int type) {
        // Acts only on the first row of the given type, then stops.
        for (int i = 0; i < datas.size(); i++) {
            MusesData d = datas.get(i);
            if (d != null && d.type == type) {
                LinkedList<MusesData> s = null;
                // 3 applies only to types other than 6 and 7.
                int maxN = 3;
                if (type == 6) {
                    s = moreMusesStack;
                    maxN = topMusesNumberPerPage;
                } else if (type == 7) {
                    s = moreBrandStack;
                    maxN = hotBrandsNumberPerPage;
                }
                // 拿出剩余muses
                if (s != null) {
                    // Stops after maxN rows or when the stack runs out; with 2 left and 3 per
                    // page, both are inserted.
                    for (int j = 0; j < maxN && !s.isEmpty(); j++) {
                        MusesData m = s.removeLast();
                        datas.add(i + j, m);
                    }
                }
                if (s.isEmpty()) {
                    // 没有剩余删除showMore
                    datas.remove(d);
                }
                adapter.notifyDataSetChanged();
                // The list was changed while indexing, so the search ends here.
                break;
            }
        }
    }
}
