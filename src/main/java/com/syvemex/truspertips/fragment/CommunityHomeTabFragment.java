/*
 * Builds the community home tab as one RecyclerView list that mixes section cards with posts from
 * the user's following feed. refresh clears the list and adds the announcement and topic sections
 * from locally stored preferences. It then starts three network requests, for trending tips,
 * latest discussions and popular muses. Each request's onFinish counts down a shared latch, and
 * once all three have finished the pull-to-refresh ends, the list scrolls to the top and the first
 * page of the following feed loads. Later pages come from load-more, using a sort-key cursor.
 * Every list change goes through addItem or removeItem, which keep the comparator's order and
 * notify the adapter.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.NewMainActivity;
import com.syvemex.truspertips.activity.profile.SocialActivitiesActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.vhd.AnnouncementVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.CommunityDiscussionsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.CommunityTipsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.CommunityTopicsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.InspireFollowingHeaderVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.InspireNoFollowingMuseVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.InspirePostVHDGroup;
import com.syvemex.truspertips.adpater.delegate.vhd.InspireUnreadMessageVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.PopularMusesVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ProductBuzzVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ProductTopRatedVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.Announcement;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ViewRequestsService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.constants.TabBarItemType;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerViewForToro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class CommunityHomeTabFragment extends BasicFragment implements View.OnClickListener {


    /**
     * The adapter is built over the same list object as data, so changes to data followed by a
     * notify call are what it renders.
     */
    protected BasicCommonAdapter adapter;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected Handler mHandler = new Handler();
    /**
     * Holds ItemData section entries and ThreadData posts together. The comparator keeps sections
     * first and posts last.
     */
    protected List data = new ArrayList();
    protected ItemData announcementData = new ItemData("Announcement");
    protected ItemData topicsData = new ItemData("Browse Tips & Discussions in:");

    /**
     * Still listed in the comparator's order and still registered with the adapter. Only
     * getProductsBuzz fills it, and refresh never calls getProductsBuzz.
     */
    @Deprecated
    protected ItemData communityBuzzProducts = new ItemData("Buzz Around the Community:");

    @Deprecated
    protected ItemData topRatedProducts = new ItemData("Top Rated Products:");

    protected ItemData trendingTipsData = new ItemData("Trending Community Tips");
    protected ItemData popularDiscussionsData = new ItemData("Latest Discussions");

    protected ItemData popularMusesData = new ItemData("Popular Muses");

    /**
     * data holds the unread count as a boxed Integer, and data1 holds a cover string. onClick
     * reads data back as an Integer when opening the activities screen.
     */
    protected ItemData unreadMessageData = new ItemData("unreadMessageData");
    protected ItemData followingHeader = new ItemData("I'm Following");
    protected ItemData noFollowing = new ItemData("noFollowing");
    /**
     * Cursor for the next following-feed page. It is taken from the last post's sort key and sent
     * as "a" only when myFollowingPage is above 0.
     */
    protected String myFollowingLastKey = "";
    /**
     * Counts successful following-feed responses since the last refresh. Page 0 decides whether
     * the header or the empty-state item is added.
     */
    protected int myFollowingPage = 0;


    /**
     * Created on the first stopRefreshing call and observed with this fragment as lifecycle owner,
     * so only one observer is ever attached.
     */
    private MutableLiveData<Long> countData;
    /**
     * Replaced on every refresh. Request callbacks compare their captured latch with this field so
     * that finishes from a superseded refresh do not count against the new one.
     */
    private CountDownLatch countDown;
    private int stopRefreshingFlag;

    // Sections keep this order; posts (ThreadData) always sort after them
    private Comparator comparator = new Comparator<Object>() {
        // A section's priority is its index here, 0 to 9. An ItemData not in this list gets -1
        // from indexOf and would sort before the announcement.
        List list = Arrays.asList(announcementData, unreadMessageData, topicsData,communityBuzzProducts,topRatedProducts, trendingTipsData, popularDiscussionsData, popularMusesData, followingHeader, noFollowing);

        protected int getPriority(Object o) {
            if (o instanceof ItemData)
                return list.indexOf(o);
            else if (o instanceof ThreadData) {
                // 100 is above every section index, so posts always come after all sections. Any
                // other type gets 0, the same rank as the announcement.
                return 100;
            }
            return 0;
        }

        @Override
        public int compare(Object o, Object t1) {
            // Priorities stay between -1 and 100, so the subtraction cannot overflow.
            return getPriority(o) - getPriority(t1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pull-to-refresh wrapper is itself the root view, and the inner RecyclerView is taken
        // from it for the adapter setup.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        rootView = pullLoadMoreRecyclerView;
        initViewEvent();
        return rootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        adapter = new BasicCommonAdapter(getContext(), data);
        // With no item animator, the frequent notifyDataSetChanged and notifyItemChanged calls
        // redraw without any change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        AnnouncementVHD announcementVHD = new AnnouncementVHD();
        // Gives the announcement delegate a reference to this fragment.
        announcementVHD.obj = this;
        // Section delegates are keyed by each ItemData's tag string, and posts are matched by the
        // ThreadData class. A new section needs both a registration here and an entry in the
        // comparator list.
        adapter.register(announcementData.tag, announcementVHD)
                .register(topicsData.tag, new CommunityTopicsVHD())
                .register(communityBuzzProducts.tag, new ProductBuzzVHD())
                .register(topRatedProducts.tag, new ProductTopRatedVHD())
                .register(trendingTipsData.tag, new CommunityTipsVHD()
                        .setOnClickListener(v -> {
                            // Each "See All" click opens a list fragment whose title is the
                            // section's own tag text.
                            Bundle extras = new Bundle();
                            extras.putString(Constants.INTENT_TITLE_TEXT, trendingTipsData.tag);
                            IntentManager.CommonFragment.launchFragmentIntent(getContext(), CommunityTipsListFragment.class, extras, 0);
                        }))
                .register(popularDiscussionsData.tag, new CommunityDiscussionsVHD().setOnClickListener(v -> {
                    Bundle extras = new Bundle();
                    extras.putString(Constants.INTENT_TITLE_TEXT, popularDiscussionsData.tag);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), DiscussionListFragment.class, extras, 0);
                }))
                .register(popularMusesData.tag, new PopularMusesVHD().setOnClickListener(v -> {
                    Bundle extras = new Bundle();
                    extras.putString(Constants.INTENT_TITLE_TEXT, popularMusesData.tag);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), MusesListFragment.class, extras, 0);
                }))
                .register(noFollowing.tag, new InspireNoFollowingMuseVHD())
                .register(unreadMessageData.tag, new InspireUnreadMessageVHD().setOnClickListener(this))
                .register(followingHeader.tag,new InspireFollowingHeaderVHD())
                .register(ThreadData.class, new InspirePostVHDGroup());
        // data1 holds the "See All" link text that the section delegates show.
        trendingTipsData.setData1("See All Trending Tips >");
        popularDiscussionsData.setData1("See All Latest Discussions >");
        popularMusesData.setData1("See All Popular Muses >");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads once when the view exists and the base class's isLazyLoad flag shows no lazy load
        // has run yet.
        if (!isLazyLoad && getView() != null) {
            lazyLoad();
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (pullLoadMoreRecyclerView != null) {
            // Shows the refresh spinner. setPullLoadMoreCompleted hides it once the latch reaches
            // zero.
            pullLoadMoreRecyclerView.setRefreshing(true);
        }
        refresh();
    }

    public void refresh() {
        if (!isAdded()) return;
        stopRefreshingFlag = 0;
        // Clears the list before reloading. Each section returns only when its own source adds it
        // again, and the following-feed posts return only after the latch completes.
        data.clear();
        adapter.notifyDataSetChanged();
        // Resetting the page and cursor makes the next following-feed request start from the top
        // and add the header again.
        myFollowingPage = 0;
        myFollowingLastKey = "";
        // Announcements and topics come from stored preferences synchronously, so they are not
        // counted in the latch.
        getAnnouncements();
        getTopics();
        // Must be created before the three requests below, because each one captures the current
        // latch when it is called. The count of 3 matches those three requests.
        countDown = new CountDownLatch(3);
        getCommunityTrendingTips();
        getPopularDiscussions();
        getPopularMuses();
    }

    public void scrollToTop() {
        // Scrolls only when the fragment is attached and the list has child views to scroll.
        if (isAdded() && pullLoadMoreRecyclerView != null && pullLoadMoreRecyclerView.getChildCount() > 0)
            pullLoadMoreRecyclerView.scrollToTop();
    }

    @Override
    protected void setEvent() {
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // Load-more only pages through the following feed. Sections are reloaded only by
                // refresh.
                getMyFollowing();
            }
        });
        if (getActivity() instanceof NewMainActivity) {
            NewMainActivity newMainActivity = (NewMainActivity) getActivity();
            // Hands touches on the list to the main activity's fling listener.
            recyclerView.setOnTouchListener(newMainActivity.getFlingListener());
        }
    }

    protected void stopRefreshing() {
        if (countDown != null) {
            // Decrements whichever latch is current. Each counted request calls this once from
            // onFinish, whether it succeeded or failed.
            countDown.countDown();
            LogUtils.d(TAG, "countDown: " + countDown.getCount());
            if (countData == null) {
                countData = new MutableLiveData<>();
                countData.observe(this, new Observer<Long>() {
                    @Override
                    public void onChanged(Long count) {
                        if (count == 0) {
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                            scrollToTop();
                            getMyFollowing();
                        }
                    }
                });
            }
            // Pushes the remaining count through LiveData, so the zero-count work runs only while
            // this fragment's lifecycle lets the observer receive it. For example, after three
            // finishes the counts go 2, 1, 0, and only the value 0 ends the spinner, scrolls to
            // the top and loads the following feed.
            countData.setValue(countDown.getCount());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                if (v.getTag() instanceof Announcement) {
                    // Stores the announcement's id as dismissed. getAnnouncements skips stored ids
                    // on every later refresh.
                    TaUserPreference.getInstance(getContext()).addDismissedAnnouncement(String.valueOf(((Announcement) v.getTag()).getId()));
                    removeItem(announcementData);
                }
                break;
            case R.id.new_activity_view:
                if (getActivity() != null) {
                    // Removes the unread card before opening the activities screen. It also
                    // broadcasts locally to hide the social tab's red dot.
                    removeItem(unreadMessageData);
                    Intent intent = new Intent("DISMISS_TAB_BAR_RED_DOT");
                    intent.putExtra(String.valueOf(TabBarItemType.SOCIAL), true);
                    LocalBroadcastManager.getInstance(ChajiApplication.getContext()).sendBroadcast(intent);
                    // Passes the unread count as the "n" extra and starts the activity through the
                    // host activity with request code 1000, so the result goes to the activity and
                    // not to this fragment.
                    getActivity().startActivityForResult(new Intent(getActivity(), SocialActivitiesActivity.class).putExtra(Constants.TYPE, "so").putExtra("n", (Integer) unreadMessageData.data), 1000);
                }
                break;
        }
    }

    protected void getAnnouncements() {
        // Chooses at most one announcement to show. If none qualifies, or none is stored, the
        // section is removed.
        List<Announcement> communityAnnouncements = TaPersistentPreferences.getInstance(getContext()).getCommunityAnnouncements();
        if (communityAnnouncements != null && communityAnnouncements.size() > 0) {
            Announcement showAnnouncement = null;
            Set<String> dismissedAnnouncements = TaUserPreference.getInstance(getContext()).getDismissedAnnouncements();
            for (Announcement announcement : communityAnnouncements) {
                announcement.getType();
                long endTime = announcement.getEndTimeStamps();
                // Skips ids the user has dismissed. An end time above 0 is a deadline, and the
                // announcement is dropped once the current time passes it. An end time of 0 or
                // below never expires.
                if (!dismissedAnnouncements.contains(String.valueOf(announcement.getId()))) {
                    if (endTime > 0) {
                        if (System.currentTimeMillis() > endTime) {
                            continue;
                        } else {
                            // A lower priority number wins, and a tie keeps the earlier one. For
                            // example, valid announcements with priorities 3, 1 and 1 pick the
                            // first one with priority 1.
                            if (showAnnouncement == null || showAnnouncement.getPriority() > announcement.getPriority()) {
                                showAnnouncement = announcement;
                            }
                        }
                    } else {
                        if (showAnnouncement == null || showAnnouncement.getPriority() > announcement.getPriority()) {
                            showAnnouncement = announcement;
                        }
                    }
                }
            }
            if (showAnnouncement != null) {
                announcementData.data = showAnnouncement;
                addItem(announcementData);
                return;
            }
        }
        removeItem(announcementData);
    }

    protected void getTopics() {
        List<TipTopicData> topicDataList = TaPersistentPreferences.getInstance(getContext()).getTipTopicDataList("");
        // A null or empty stored list removes the topics section instead of showing an empty card.
        if (topicDataList != null && topicDataList.size() > 0) {
            topicsData.data = topicDataList;
            addItem(topicsData);
        } else {
            removeItem(topicsData);
        }
    }


    protected void getProductsBuzz() {
        // Fetches the product buzz section. Its onFinish counts down the current latch without
        // checking which latch it started with.
        ApiFactory.getTeashopApi(ProductApiService.class).getProductBuzz(Collections.EMPTY_MAP).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List list = (List) data;
                    if (list.size() > 0) {
                        communityBuzzProducts.data = list;
                        addItem(communityBuzzProducts);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {

                // The section's data is replaced only by a non-empty result, so this removes the
                // card only when it has never held any items.
                if (communityBuzzProducts.data == null || ((List) communityBuzzProducts.data).size() == 0) {
                    removeItem(communityBuzzProducts);
                }
                stopRefreshing();
            }
        });
    }

    protected void getTopRatedProducts() {
        ApiFactory.getTeashopApi(ProductApiService.class).getTopRatedProducts(Collections.EMPTY_MAP).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List list = (List) data;
                    if (list.size() > 0) {
                        topRatedProducts.data = list;
                        addItem(topRatedProducts);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {

                if (topRatedProducts.data == null || ((List) topRatedProducts.data).size() == 0) {
                    removeItem(topRatedProducts);
                }
                stopRefreshing();
            }
        });
    }

    protected void getCommunityTrendingTips() {
        Map<String, String> map = new HashMap();
        // Requests parameter "n" as 7. This request's finish is counted only if no newer refresh
        // has replaced the latch.
        map.put("n", String.valueOf(7));
        final CountDownLatch latch = countDown;
        TipsService.getInstance().getCommunityFeedTrendingTips(map, new BasicHttpResponseHandler() {

            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object result) {
                if (result instanceof List) {
                    List list = (List) result;
                    if (list.size() > 0) {
                        trendingTipsData.data = list;
                        addItem(trendingTipsData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object responseHandlerResult) {
                // onFinish never adds the section. After a failed request the card stays absent,
                // even if data still holds items from an earlier refresh.
                if (trendingTipsData.data == null || ((List) trendingTipsData.data).size() == 0) {
                    removeItem(trendingTipsData);
                }
                // A callback from an older refresh does nothing here, so a quick second pull
                // cannot end the new refresh early.
                if (latch == countDown) stopRefreshing();
            }
        });
    }

    protected void getPopularDiscussions() {
        Map<String, String> paramsMap = new HashMap();

        paramsMap.put("k", "u");
        paramsMap.put("fv", "p");

        paramsMap.put("n", String.valueOf(5));
        final CountDownLatch latch = countDown;

        // The parameters are encoded into a URL query string instead of being passed as a map,
        // because that is what the thread retrieval service takes.
        String urlParams = TrusperUtils.generateUrlParamFromMap(paramsMap, null);
        ViewRequestsService.getInstance().retrieveTipRequestThreads(urlParams, new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof ThreadDataList) {
                    ThreadDataList threadDataList = (ThreadDataList) data;
                    List<ThreadData> threadDataLists = threadDataList.getThreadDataList();
                    // Only a ThreadDataList with at least one thread fills the discussions
                    // section. Any other result type or an empty list leaves it unchanged.
                    if (threadDataLists != null && !threadDataLists.isEmpty()) {
                        popularDiscussionsData.data = threadDataLists;
                        addItem(popularDiscussionsData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                if (popularDiscussionsData.data == null || ((List) popularDiscussionsData.data).size() == 0) {
                    removeItem(popularDiscussionsData);
                }
                if (latch == countDown) stopRefreshing();
            }
        });
    }

    protected void getPopularMuses() {

        Map<String, String> paramsMap = new HashMap();
        paramsMap.put("n", String.valueOf(4));
        // Requests the recommended muses with parameters "n" of 4 and "ntl" of "5". Like the other
        // two counted requests, it checks its captured latch before counting down.
        paramsMap.put("ntl", "5");
        final CountDownLatch latch = countDown;
        ApiFactory.getTeapotApi(UserApiService.class).getRecommendedMuses(paramsMap).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List list = (List) data;
                    if (list.size() > 0) {
                        popularMusesData.data = list;
                        addItem(popularMusesData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {

                if (popularMusesData.data == null || ((List) popularMusesData.data).size() == 0) {
                    removeItem(popularMusesData);
                }
                if (latch == countDown) stopRefreshing();
            }
        });
    }

    protected void getMyFollowing() {
        // Without a login, paging is closed and the load state is finished, so the load-more
        // footer does not stay spinning.
        if (MuselyHelper.needLogin(getContext())) {
            pullLoadMoreRecyclerView.setHasMore(false);
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            return;
        }
        HashMap<String, String> conditions = new HashMap<>();
        conditions.put("ltz", TrusperUtils.getLocalTimeZone());
        conditions.put("n", "20");

        // A cursor is sent only when both the page is above 0 and a key exists. If either is
        // missing, the page is forced back to 0 so the request is treated as the first page.
        if (myFollowingPage > 0 && !TextUtils.isEmpty(myFollowingLastKey)) {
            conditions.put("a", myFollowingLastKey);
        } else {
            myFollowingPage = 0;
        }

        HashMap eventParameters = new HashMap<>();
        eventParameters.put("List", "Friend");
        eventParameters.put("Current Page", String.valueOf(myFollowingPage));
        // Logs one feed view event per request, carrying the page number that this request loads.
        GlobalAnalytics.getInstance().log("VIEW_SOCIAL_FEED", eventParameters);

        ViewRequestsService.getInstance().retrieveSocialFeedTipRequestThreads(TrusperUtils.generateUrlParamFromMap(conditions, null), new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {

                if (data instanceof ThreadDataList) {
                    ThreadDataList threadDataList = (ThreadDataList) data;
                    // A positive unread count asks the tab bar, through a local broadcast, to show
                    // the social red dot.
                    if (threadDataList.getUnreadSocialFeedActivityNumber() > 0) {
                        Intent intent = new Intent("SHOW_TAB_BAR_RED_DOT");
                        intent.putExtra(String.valueOf(TabBarItemType.SOCIAL), true);
                        LocalBroadcastManager.getInstance(ChajiApplication.getContext()).sendBroadcast(intent);
                    }
                    UserData userData = threadDataList.getUserData();
                    // Falls back to an empty cover string when the user data or its media
                    // identifier is missing. A count of 0 removes the unread card.
                    updateUnreadMessageView(threadDataList.getUnreadSocialFeedActivityNumber(), userData == null || userData.getMediaIdentifier() == null ? "" : userData.getMediaIdentifier().getCover(0));

                    List<ThreadData> threadDataLists = threadDataList.getThreadDataList();
                    if (threadDataLists != null && threadDataLists.size() > 0) {
                        // With "n" set to 20, a full page suggests more exist. The test runs before
                        // challenge posts are removed, so filtered items do not end paging early.
                        pullLoadMoreRecyclerView.setHasMore(threadDataLists.size() >= 20);
                        // The sort key of the last post on the page becomes the cursor for the next
                        // page. If that post has no MessageData, the previous key stays.
                        MessageData messageData = threadDataLists.get(threadDataLists.size() - 1).getMessageData();
                        if (messageData != null)
                            myFollowingLastKey = messageData.getSortKey();
                        // Challenge posts are not shown in the following feed
                        for (Iterator<ThreadData> i = threadDataLists.iterator(); i.hasNext(); ) {
                            ThreadData t = i.next();
                            MessageData md = t.getMessageData();
                            // Compares by equals on the constant string, so a null message type is
                            // kept and does not throw.
                            if (md != null && "ch".equals(md.getMeassgesType())) {
                                i.remove();
                            }
                        }
                        if (threadDataLists.size() > 0) {
                            removeItem(noFollowing);
                            // The header is added only with the first page. Later pages just
                            // append posts under it.
                            if(myFollowingPage==0){
                                addItem(followingHeader);
                            }
                            adapter.addData(threadDataLists);
                            // The posts are appended at the end, and this sort puts sections back
                            // in front. Collections.sort is stable, so posts with equal priority
                            // keep the server's order across pages.
                            Collections.sort(CommunityHomeTabFragment.this.data, comparator);
                        }
                        // Runs even when every post was filtered out, so the list shows the state
                        // after noFollowing was removed.
                        adapter.notifyDataSetChanged();
                    } else {
                        if (myFollowingPage == 0)
                            addItem(noFollowing);
                        pullLoadMoreRecyclerView.setHasMore(false);
                    }
                    // Advances on every successful ThreadDataList response, including empty or
                    // fully filtered pages. This lets the next call send the stored cursor.
                    myFollowingPage += 1;
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Runs on success and on failure, so the load-more state always ends.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    protected void updateUnreadMessageView(int number, String data1) {
        if (number > 0) {
            unreadMessageData.data = number;
            unreadMessageData.data1 = data1;
            addItem(unreadMessageData);
        } else {
            removeItem(unreadMessageData);
        }
    }

    /**
     * Adds an entry once, then re-sorts and refreshes the whole list. If the entry is already
     * present, only that entry's change is notified, so reloaded section data shows up without a
     * duplicate.
     */
    protected void addItem(ItemData obj) {
        if (obj != null) {
            if (!data.contains(obj)) {
                this.data.add(obj);
                Collections.sort(this.data, comparator);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemChanged(obj);
            }
        }
    }

    protected void removeItem(ItemData obj) {
        if (obj != null) {
            // The index is read before removal so the adapter is told the old position. Removing
            // an entry that is not present is a no-op.
            int i = data.indexOf(obj);
            if (i >= 0 && data.remove(obj)) {
                adapter.notifyItemRemoved2(i);
            }
        }
    }
}
