/*
 * Builds a social home feed in one scrolling list that mixes section previews (ItemData headers)
 * with posts from followed users (ThreadData). Each refresh clears the list, reads the cached
 * topics at once and starts five section requests in parallel. Every finished request counts down
 * a shared CountDownLatch through stopRefreshing, and when the count reaches zero a LiveData
 * observer ends the spinner and loads the first page of the following feed. Later pages come from
 * pull-to-load-more, continuing from the sort key of the last post received. addItem and
 * removeItem keep the list sorted by a fixed section order, with posts after all headers.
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
import com.syvemex.truspertips.activity.ENurseRXMainActivity;
import com.syvemex.truspertips.activity.FaceRXMainActivity;
import com.syvemex.truspertips.activity.NewMainActivity;
import com.syvemex.truspertips.activity.profile.SocialActivitiesActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.activity.GroupsSocialActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.AnnouncementVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.CommunityDiscussionsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.GroupsListVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.InspireFollowingHeaderVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.InspireNoFollowingMuseVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.InspirePostVHDGroup;
import com.syvemex.truspertips.adpater.delegate.vhd.InspireUnreadMessageVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.PopularMusesVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ShopCategoriesHorizontalVHD;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ViewRequestsService;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.GroupApiService;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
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
import java.util.concurrent.CountDownLatch;

public class SocialHomeTabFragment extends BasicFragment implements View.OnClickListener, ScrollToTopListener {

    /**
     * Created in onCreateView and used as the fragment's root view; its inner RecyclerView is kept
     * separately in recyclerView.
     */
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    /**
     * Passed to the following-feed response handler, while the section requests each build their
     * own new Handler.
     */
    protected Handler mHandler = new Handler();
    protected BasicCommonAdapter adapter;
    /**
     * Backing list handed to the adapter in initView. It holds ItemData section headers and
     * ThreadData posts and is re-sorted with comparator after insertions.
     */
    protected List data = new ArrayList();
    /**
     * Each header's tag selects its view delegate in initView; for the trending, newest and
     * popular-user sections it is also passed as the title of the full list screen.
     */
    protected ItemData myGroupsData = new ItemData("My Groups");
    protected ItemData popularGroupsData = new ItemData("Popular Groups");
    protected ItemData trendingDiscussionsData = new ItemData("Trending Discussions");
    protected ItemData newestDiscussionsData = new ItemData("Newest Discussions");
    protected ItemData popularMusesData = new ItemData("Popular Users");
    protected ItemData unreadMessageData = new ItemData("unreadMessageData");//新消息
    protected ItemData followingHeader = new ItemData("Following");
    protected ItemData noFollowing = new ItemData("noFollowing");
    protected ItemData topicsData = new ItemData("Browse By Topic");

    /**
     * Paging state for the following feed: both are reset by refresh, and the key is sent as "a"
     * only when the page is above zero.
     */
    protected String myFollowingLastKey = "";
    protected int myFollowingPage = 0;

    /**
     * Latch for the current refresh's five section requests. refresh replaces it each time, so
     * callbacks that captured an older latch no longer count down the new one.
     */
    private CountDownLatch countDown;
    private int stopRefreshingFlag;
    /**
     * Created on the first stopRefreshing call and reused afterwards; it carries the latch's
     * remaining count to a single observer.
     */
    private MutableLiveData<Long> countData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code rather than inflated, and it serves as both the
        // pull-to-refresh container and the root view.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        rootView = pullLoadMoreRecyclerView;
        rootView.setBackgroundColor(getContext().getResources().getColor(R.color.page_background_color));
        return rootView;
    }

    @Override
    protected void initView() {
        adapter = new BasicCommonAdapter(getContext(), data);
        // Without an item animator, the frequent notifyDataSetChanged and notifyItemChanged calls
        // from addItem redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        AnnouncementVHD announcementVHD = new AnnouncementVHD();
        announcementVHD.obj = this;
        // Section headers are matched to delegates by their string tag, while every ThreadData
        // post is matched by class to InspirePostVHDGroup. The more-links for trending and newest
        // open DiscussionListFragment with the same "k" value that their preview request sends
        // ("tru" and "trct").
        adapter.register(myGroupsData.tag, new GroupsListVHD().setOnClickListener(view ->
                        startActivity(new Intent(getContext(), GroupsSocialActivity.class))))
                .register(popularGroupsData.tag, new GroupsListVHD())
                .register(topicsData.tag, new ShopCategoriesHorizontalVHD())
                .register(trendingDiscussionsData.tag, new CommunityDiscussionsVHD().setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    HashMap<String, String> map = new HashMap();
                    map.put("k", "tru");
                    bundle.putSerializable("params", map);
                    bundle.putString(Constants.INTENT_TITLE_TEXT, trendingDiscussionsData.tag);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), DiscussionListFragment.class, bundle, 0);
                }))
                .register(newestDiscussionsData.tag, new CommunityDiscussionsVHD().setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    HashMap<String, String> map = new HashMap();
                    map.put("k", "trct");
                    bundle.putSerializable("params", map);
                    bundle.putString(Constants.INTENT_TITLE_TEXT, newestDiscussionsData.tag);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), DiscussionListFragment.class, bundle, 0);
                }))
                .register(popularMusesData.tag, new PopularMusesVHD().setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.INTENT_TITLE_TEXT, popularMusesData.tag);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), MusesListFragment.class, bundle, 0);
                }))
                .register(noFollowing.tag, new InspireNoFollowingMuseVHD())
                .register(unreadMessageData.tag, new InspireUnreadMessageVHD().setOnClickListener(this))
                .register(followingHeader.tag, new InspireFollowingHeaderVHD())
                .register(ThreadData.class, new InspirePostVHDGroup());
        // Secondary strings for the sections; topicsData.data1 is set again in getTopics each time
        // topics are shown.
        myGroupsData.setData1("More of My Groups");
        trendingDiscussionsData.setData1("More Trending Discussions");
        newestDiscussionsData.setData1("More Latest Discussions");
        popularMusesData.setData1("More Popular Muses");
        topicsData.data1 = "discussion";
    }

    @Override
    protected void initData() {
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads here only while isLazyLoad is false and the view exists, so resuming after a
        // finished load does not restart the requests.
        if (!isLazyLoad && getView() != null) {
            lazyLoad();
        }
    }

    @Override
    public void update(boolean isAppray) {
        super.update(isAppray);

        // Refreshes only when the flag passed in is true; otherwise only the base class update
        // runs.
        if(isAppray)
            this.refresh();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The spinner is shown before the requests start; the null check covers a call made before
        // onCreateView.
        if (pullLoadMoreRecyclerView != null) {
            pullLoadMoreRecyclerView.setRefreshing(true);
        }
        refresh();
    }

    public void refresh() {
        // Stops when the fragment is not attached, because every request below needs getActivity
        // or getContext.
        if (!isAdded()) return;
        stopRefreshingFlag = 0;
        // Old sections and posts are cleared first, so each section reappears only when its new
        // response adds it.
        data.clear();
        adapter.notifyDataSetChanged();
        // Paging is reset so that the load after this refresh fetches page 0 again, with the
        // following header.
        myFollowingPage = 0;
        myFollowingLastKey = "";
        // Topics come from local storage at once and are not counted by the latch.
        getTopics();
        // one count per section request below
        countDown = new CountDownLatch(5);
        // The latch must exist before these calls, because each one captures countDown when it
        // starts and compares against it when it finishes.
        getMyGroups();
        getPopularGroups();
        getTrendingDiscussions();
        getNewestDiscussions();
        getPopularMuses();
    }

    @Override
    public void scrollToTop() {
        if (!isAdded()) {
            return;
        }
        // Scrolls only when the list has child views; when the fragment is detached it does
        // nothing.
        if (pullLoadMoreRecyclerView != null && pullLoadMoreRecyclerView.getChildCount() > 0) {
            pullLoadMoreRecyclerView.scrollToTop();
        }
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
                getMyFollowing();
            }
        });
        // The touch listener for flings is attached only when the host is a NewMainActivity; other
        // hosts get none.
        if (getActivity() instanceof NewMainActivity) {
            NewMainActivity activity = (NewMainActivity) getActivity();
            recyclerView.setOnTouchListener(activity.getFlingListener());
        }
    }

    /**
     * Counts down the current latch and publishes the remaining count. For example, the five
     * callbacks give 4, 3, 2, 1, 0, and the observer acts only on 0. At zero, further countDown
     * calls leave the count at 0.
     */
    protected void stopRefreshing() {
        if (countDown != null) {
            countDown.countDown();

            LogUtils.d(TAG, "countDown: " + countDown.getCount());

            if (countData == null) {
                // The observer is created once and bound to this fragment's lifecycle, so it is
                // not registered again on each refresh; by LiveData's rules it gets values only
                // while the fragment is at least started.
                countData = new MutableLiveData<>();
                // once all section requests have finished, load the following feed
                countData.observe(this, new Observer<Long>() {
                    @Override
                    public void onChanged(Long value) {
                        if (value == 0) {
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                            scrollToTop();
                            getMyFollowing();
                        }
                    }
                });
            }

            // setValue is LiveData's main-thread setter, so the observer runs right away when it
            // is active.
            countData.setValue(countDown.getCount());
        }
    }

    @Override
    public void onClick(View view) {
        // Handles taps on the unread-activity row, the only click source registered with this
        // listener.
        switch (view.getId()) {
            case R.id.new_activity_view: {
                if (getActivity() != null) {
                    // Removing the row leaves unreadMessageData.data unchanged, so the count put
                    // in "n" below is still the last value received. For example, with 3 unread
                    // activities the row disappears and "n" is 3.
                    updateUnreadMessageView(0, "");
                    // Tells listeners in the app to hide the social tab's red dot, the reverse of
                    // the SHOW broadcast sent by getMyFollowing.
                    Intent intent = new Intent("DISMISS_TAB_BAR_RED_DOT");
                    intent.putExtra(String.valueOf(TabBarItemType.SOCIAL), true);
                    LocalBroadcastManager.getInstance(ChajiApplication.getContext()).sendBroadcast(intent);

                    // The screen is started from the host activity with request code 1000, so any
                    // result goes to the activity rather than to this fragment.
                    getActivity().startActivityForResult(new Intent(getActivity(), SocialActivitiesActivity.class)
                            .putExtra(Constants.TYPE, "so").putExtra("n", (Integer) unreadMessageData.data), 1000);
                }
            }
            break;

        }
    }


    protected void getTopics() {
        // Reads the topic list from persistent preferences right away; the section is added when
        // the list has at least one topic and removed otherwise.
        List<TipTopicData> topics = TaPersistentPreferences.getInstance(getContext()).getTipTopicDataList("");

        if (topics != null && topics.size() > 0) {
            topicsData.data = topics;
            topicsData.data1 = "discussion";
            addItem(topicsData);
        } else {
            removeItem(topicsData);
        }
    }

    protected void getNewestDiscussions() {
        // The latch captured here lets onFinish tell whether a newer refresh has started since
        // this request was sent.
        final CountDownLatch latch = countDown;
        Map<String, String> params = new HashMap<String, String>();
        params.put("k", "trct");
        params.put("fv", "p");
        // All five section preview requests send n as 4.
        params.put("n", String.valueOf(4));

        ViewRequestsService.getInstance().retrieveTipRequestThreads(TrusperUtils.generateUrlParamFromMap(params, null),
                new BasicUIHttpResponseHandler(getActivity(), new Handler()) {

                    @Override
                    public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                        if (obj instanceof ThreadDataList) {
                            ThreadDataList threadDataList = (ThreadDataList) obj;
                            List<ThreadData> threadDatas = threadDataList.getThreadDataList();
                            if (threadDatas != null && !threadDatas.isEmpty()) {
                                newestDiscussionsData.data = threadDatas;
                                addItem(newestDiscussionsData);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                        // A section with no rows is taken out of the list whether the request
                        // failed or returned nothing.
                        if (newestDiscussionsData.data == null || ((List) newestDiscussionsData.data).size() == 0) {
                            removeItem(newestDiscussionsData);
                        }

                        // A response from a superseded refresh can still update its section, but
                        // it does not advance the current count.
                        if (latch == countDown) stopRefreshing();
                    }

                });
    }

    protected void getTrendingDiscussions() {
        // Same flow as getNewestDiscussions, with "k" set to "tru" instead of "trct".
        final CountDownLatch latch = countDown;
        Map<String, String> params = new HashMap<String, String>();
        params.put("k", "tru");
        params.put("fv", "p");
        params.put("n", String.valueOf(4));

        ViewRequestsService.getInstance().retrieveTipRequestThreads(TrusperUtils.generateUrlParamFromMap(params, null),
                new BasicUIHttpResponseHandler(getActivity(), new Handler()) {

                    @Override
                    public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                        if (obj instanceof ThreadDataList) {
                            ThreadDataList threadDataList = (ThreadDataList) obj;
                            List<ThreadData> threadDatas = threadDataList.getThreadDataList();
                            if (threadDatas != null && !threadDatas.isEmpty()) {
                                trendingDiscussionsData.data = threadDatas;
                                addItem(trendingDiscussionsData);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                        if (trendingDiscussionsData.data == null || ((List) trendingDiscussionsData.data).size() == 0) {
                            removeItem(trendingDiscussionsData);
                        }

                        if (latch == countDown) stopRefreshing();
                    }

                });
    }

    protected void getMyGroups() {
        // Requests the user's groups through the GroupApiService call; the callback receives a
        // List, not a ThreadDataList.
        final CountDownLatch latch = countDown;
        HashMap<String, String> params = new HashMap<>();
        params.put("ihf", "1");
        params.put("k", "lct");
        params.put("n", String.valueOf(4));
        params.put("nocache", "1");

        ApiFactory.getTeapotApi(GroupApiService.class).getMyGroups(params).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                // instanceof already excludes null, so the later null check never fails; only a
                // non-empty list adds the section.
                if (obj instanceof List) {
                    List dataList = (List) obj;
                    if (dataList != null && !dataList.isEmpty()) {
                        myGroupsData.data = dataList;
                        addItem(myGroupsData);
                    }

                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                if (myGroupsData.data == null || ((List) myGroupsData.data).size() == 0) {
                    removeItem(myGroupsData);
                }

                // Counts toward the refresh latch only if no newer refresh has replaced it.
                if (latch == countDown) stopRefreshing();
            }
        });
    }

    protected void getPopularGroups() {
        // Same section flow as getMyGroups, but uses the getAllGroups call with its own
        // parameters.
        final CountDownLatch latch = countDown;
        HashMap<String, String> params = new HashMap<>();
        params.put("fggmsN", "m");
        params.put("fgsp", "F");
        params.put("k", "rp");
        params.put("n", String.valueOf(4));
        params.put("nocache", "1");

        ApiFactory.getTeapotApi(GroupApiService.class).getAllGroups(params).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                if (obj instanceof List) {
                    List dataList = (List) obj;
                    if (dataList != null && !dataList.isEmpty()) {
                        popularGroupsData.data = dataList;
                        addItem(popularGroupsData);
                    }

                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                if (popularGroupsData.data == null || ((List) popularGroupsData.data).size() == 0) {
                    removeItem(popularGroupsData);
                }

                // Counts toward the refresh latch only if no newer refresh has replaced it.
                if (latch == countDown) stopRefreshing();
            }
        });
    }

    protected void getPopularMuses() {
        // Uses the UserApiService call; "ntl" is sent in addition to the shared n of 4.
        final CountDownLatch latch = countDown;
        Map<String, String> params = new HashMap<String, String>();
        params.put("n", String.valueOf(4));
        params.put("ntl", "5");

        ApiFactory.getTeapotApi(UserApiService.class).getRecommendedMuses(params).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                if (obj instanceof List) {
                    List dataList = (List) obj;
                    // The size check is enough here because instanceof has already ruled out null.
                    if (dataList.size() > 0) {
                        popularMusesData.data = dataList;
                        addItem(popularMusesData);
                    }

                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                if (popularMusesData.data == null || ((List) popularMusesData.data).size() == 0) {
                    removeItem(popularMusesData);
                }

                // Counts toward the refresh latch only if no newer refresh has replaced it.
                if (latch == countDown) stopRefreshing();
            }
        });
    }

    protected void getMyFollowing() {
        // When login is needed, paging is switched off and the load state is ended without sending
        // a request.
        if (MuselyHelper.needLogin(getContext())) {
            pullLoadMoreRecyclerView.setHasMore(false);
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        // Page size 20; the hasMore test below relies on this same number.
        params.put("n", String.valueOf(20));
        // The key is sent only when continuing past page 0. Otherwise the page is forced back to
        // 0, so the response is handled as a first page. For example, after refresh there is no
        // "a"; a full page of 20 sets the key from the 20th post and the page to 1, and the next
        // load sends that key.
        if (myFollowingPage > 0 && !TextUtils.isEmpty(myFollowingLastKey)) {
            params.put("a", myFollowingLastKey);
        } else {
            myFollowingPage = 0;
        }

        HashMap<String,String> map = new HashMap<>();
        map.put("List", "Friend");
        map.put("Current Page", String.valueOf(myFollowingPage));
        // Logs the feed view together with the page being requested.
        GlobalAnalytics.getInstance().log("VIEW_SOCIAL_FEED", map);

        ViewRequestsService.getInstance().retrieveSocialFeedTipRequestThreads(TrusperUtils.generateUrlParamFromMap(params, null),
                new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                        if (obj instanceof ThreadDataList) {
                            ThreadDataList threadDataList = (ThreadDataList) obj;
                            // A positive unread count makes the host show the social tab's red dot
                            // through a local broadcast.
                            if (threadDataList.getUnreadSocialFeedActivityNumber() > 0) {
                                Intent intent = new Intent("SHOW_TAB_BAR_RED_DOT");
                                intent.putExtra(String.valueOf(TabBarItemType.SOCIAL), true);
                                LocalBroadcastManager.getInstance(ChajiApplication.getContext()).sendBroadcast(intent);
                            }

                            UserData userData = threadDataList.getUserData();
                            // Also called with a zero count, so a stale unread row is removed; the
                            // icon is the user's first cover image, or empty when the user or
                            // media data is missing.
                            updateUnreadMessageView(threadDataList.getUnreadSocialFeedActivityNumber(), userData != null && userData.getMediaIdentifier() != null ? userData.getMediaIdentifier().getCover(0) : "");
                            List<ThreadData> threadDatas = threadDataList.getThreadDataList();
                            if (threadDatas != null && threadDatas.size() > 0) {
                                // More pages are offered only while the server fills a whole page
                                // of 20; the test runs before challenge posts are dropped.
                                pullLoadMoreRecyclerView.setHasMore(threadDatas.size() >= 20);
                                // The next request continues after the last post of the page. If
                                // that post has no message data, the previous key is kept.
                                MessageData lastMessageData = threadDatas.get(threadDatas.size() - 1).getMessageData();
                                if (lastMessageData != null) {
                                    myFollowingLastKey = lastMessageData.getSortKey();
                                }
                                // Posts whose message type is "ch" are dropped before they are
                                // shown.
                                for (Iterator iterator = threadDatas.iterator(); iterator.hasNext(); ) {
                                    ThreadData threadData = (ThreadData) iterator.next();
                                    MessageData messageData = threadData.getMessageData();
                                    if (messageData != null) {
                                        if ("ch".equals(messageData.getMeassgesType())) {
                                            iterator.remove();
                                        }
                                    }
                                }

                                // If every post on the page was dropped, nothing is added and the
                                // no-following row is not shown.
                                if (threadDatas.size() > 0) {
                                    removeItem(noFollowing);

                                    // The following header is added only with the first page, so
                                    // later pages append posts directly below earlier ones.
                                    if (myFollowingPage == 0) {
                                        addItem(followingHeader);
                                    }
                                    adapter.addData(threadDatas);
                                    // Every post sorts at priority 100, after all headers.
                                    // Collections.sort is stable, so the posts keep the server's
                                    // order among themselves.
                                    Collections.sort(data, comparator);
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty response shows the no-following row only on the first
                                // page, and it always turns paging off.
                                if (myFollowingPage == 0) {
                                    addItem(noFollowing);
                                }
                                pullLoadMoreRecyclerView.setHasMore(false);
                            }
                            // The page advances after any ThreadDataList response, including an
                            // empty one.
                            myFollowingPage++;
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                        // Ends the load-more state on every outcome, including errors.
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * A count above zero stores the count and icon in the unread row, inserts or refreshes it, and
     * shows the red dot. Zero or less removes the row and hides the dot. Only FaceRXMainActivity
     * and ENurseRXMainActivity hosts have their indicator changed.
     */
    protected void updateUnreadMessageView(int unreadSocialFeedActivityNumber, String icon) {
        if (unreadSocialFeedActivityNumber > 0) {
            unreadMessageData.data = unreadSocialFeedActivityNumber;
            unreadMessageData.data1 = icon;
            addItem(unreadMessageData);
            if (getActivity() instanceof FaceRXMainActivity) {
                ((FaceRXMainActivity) getActivity()).socialIndicator.setRedDotVisible(true);
            } else if (getActivity() instanceof ENurseRXMainActivity) {
                ((ENurseRXMainActivity) getActivity()).bottomTabLayoutVH.setSocialTabRedDotVisible(true);
            }
        } else {
            removeItem(unreadMessageData);
            if (getActivity() instanceof FaceRXMainActivity) {
                ((FaceRXMainActivity) getActivity()).socialIndicator.setRedDotVisible(false);
            } else if (getActivity() instanceof ENurseRXMainActivity) {
                ((ENurseRXMainActivity) getActivity()).bottomTabLayoutVH.setSocialTabRedDotVisible(false);
            }
        }
    }


    /**
     * Responses arrive in any order, so each new item is followed by a sort. For example, if
     * popular users (priority 5) arrives first and my groups (priority 1) second, the list goes
     * from [users] to [groups, users]. An item already present is only redrawn in place.
     */
    protected void addItem(ItemData itemData) {
        if (itemData == null) return;

        if (!data.contains(itemData)) {
            data.add(itemData);
            Collections.sort(data, comparator);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemChanged(itemData);
        }
    }

    protected void removeItem(ItemData itemData) {
        if (itemData == null) return;

        // The index is read before removal so the adapter is told the row's old position; an item
        // not in the list causes no change.
        int position = data.indexOf(itemData);
        if (position >= 0 && data.remove(itemData)) {
            adapter.notifyItemRemoved2(position);
        }
    }

    // orders section headers by this list, followed by thread items
    private Comparator comparator = new Comparator() {
        // A header's priority is its index in this list, from 0 for the unread row to 8 for
        // no-following; an ItemData not in the list gets -1. Posts get 100 and any other object 0,
        // so the subtraction in compare stays small. This field comes after the ItemData fields it
        // lists, so they are already set when the list is built.
        List list = Arrays.asList(new ItemData[]{unreadMessageData, myGroupsData, popularGroupsData, trendingDiscussionsData, newestDiscussionsData, popularMusesData, topicsData, followingHeader, noFollowing});

        @Override
        public int compare(Object object1, Object object2) {
            return getPriority(object1) - getPriority(object2);
        }

        protected int getPriority(Object object) {
            if (object instanceof ItemData) {
                return list.indexOf(object);
            } else if (object instanceof ThreadData) {
                return 100;
            }
            return 0;
        }
    };
}
