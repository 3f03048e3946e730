/*
 * Shows a topic's tip feed: a header row of child-topic cells above a list of sections ("From Our
 * Experts", "From Our Community"), each filled by its own network request. initView builds the
 * adapter and header, then initData and pull-to-refresh both call refresh. refresh starts a
 * two-count latch and fires the expert and community requests. Results go into the staging list
 * data2 through addItem and removeItem. Each request's onFinish calls stopRefreshing, and when the
 * latch reaches zero the staged sections are copied into the adapter's list, sorted into a fixed
 * order, and shown in one update.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.vhd.CommunityDiscussionsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.CommunityTipsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ExpertTipsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.PopularMusesVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ViewRequestsService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.CustomHorizontalScrollView;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerViewForToro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Sections stay in the expertTipsData, communityTipsData, discussionData and popularMusesData
 * fields across refreshes. Only their list payload (.data) is replaced. The same instances are
 * used as adapter tags, staged in data2 and ordered by comparator.
 */
public class CommunityTopicFeedFragment extends BasicFragment {
    protected RecyclerView recyclerView;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected BasicCommonAdapter adapter;
    protected TipTopicData topicData;
    /**
     * Backing list handed to the adapter. It changes only in the stopRefreshing observer, so the
     * screen never shows a half-loaded set of sections.
     */
    protected List data = new ArrayList<>();
    /**
     * Staging buffer filled by request callbacks while a refresh is in flight. It is cleared at
     * the start of each refresh.
     */
    protected List data2 = new ArrayList<>();
    protected View headerView;
    protected TitleBarViewHolder titleBar;
    protected ItemData expertTipsData = new ItemData("From Our Experts");
    protected ItemData communityTipsData = new ItemData("From Our Community");
    @Deprecated
    protected ItemData discussionData = new ItemData("Latest Discussions");
    @Deprecated
    protected ItemData popularMusesData = new ItemData("Popular Muses");
    /**
     * Orders sections by their position in a fixed list: expert, community, discussion, muses. For
     * example, if the community request finishes first, data2 holds [community, expert], and
     * sorting turns it into [expert, community].
     */
    private Comparator comparator = new Comparator<ItemData>() {
        List list = Arrays.asList(expertTipsData, communityTipsData, discussionData, popularMusesData);

        @Override
        public int compare(ItemData o1, ItemData o2) {
            return list.indexOf(o1) - list.indexOf(o2);
        }
    };
    protected CustomHorizontalScrollView horizontalScrollView;
    protected LinearLayout topicListLayout;
    protected BadgeView badgeView;
    /**
     * Counts outstanding requests for the current refresh; refresh replaces it each time.
     */
    private CountDownLatch countDown;
    /**
     * Carries the latch's remaining count to an observer bound to this fragment's lifecycle. It is
     * created lazily on the first stopRefreshing call.
     */
    private MutableLiveData<Long> countData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pull-to-refresh wrapper is built in code and is itself the root view; its inner
        // RecyclerView is what the adapter attaches to.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    protected void initView() {
        // The header is inflated without a parent. It is attached to the adapter later, in
        // initHeaderView, and only if the topic has child topics.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_topic_node2, null);
        headerView.setBackgroundColor(getResources().getColor(R.color.white));
        horizontalScrollView = (CustomHorizontalScrollView) headerView.findViewById(R.id.horizontal_scrollView);
        topicListLayout = (LinearLayout) headerView.findViewById(R.id.topic_layout);
        String title = "";
        if (getArguments() != null) {
            topicData = (TipTopicData) getArguments().getSerializable(Constants.INTENT_TOPIC);
            title = getArguments().getString(Constants.INTENT_TITLE_TEXT);
        }
        // Without a topic there is nothing to load, so the host activity is closed. Returning here
        // skips all adapter and header setup.
        if (topicData == null) {
            getActivity().finish();
            return;
        }

        if (getActivity() instanceof CommonFragmentActivity) {
            titleBar = ((CommonFragmentActivity) getActivity()).getTitleBar();
            // If the caller supplied no title, the topic's own name is shown instead.
            if (TextUtils.isEmpty(title) && topicData != null) {
                title = topicData.getSmartName();
            }
            titleBar.title.setText(title);
        }

        adapter = new BasicCommonAdapter(getContext(), data);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The feed has no paging: load-more is switched off and onLoadMore is left empty.
        pullLoadMoreRecyclerView.setHasMore(false);
        // Each section tag gets its own view-holder delegate. Each delegate's click opens the
        // matching full-list screen for this topic.
        adapter.register(communityTipsData.tag, new CommunityTipsVHD().setOnClickListener(v -> {
            if (topicData != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.INTENT_TOPIC, topicData);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), CommunityTipsListFragment.class, bundle, 0);
            }
        }))
                .register(discussionData.tag, new CommunityDiscussionsVHD().setOnClickListener(v -> {
                    if (topicData != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constants.INTENT_TOPIC, topicData);
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), DiscussionListFragment.class, bundle, 0);
                    }
                }))
                .register(popularMusesData.tag, new PopularMusesVHD().setOnClickListener(v -> {
                    if (topicData != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constants.INTENT_TOPIC, topicData);
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), MusesListFragment.class, bundle, 0);
                    }
                }))
                .register(expertTipsData.tag, new ExpertTipsVHD().setOnClickListener(v -> {
                    // The expert list screen gets the topic ID under "fti" inside a "params" map,
                    // plus a fixed title, rather than the whole topic object the other screens
                    // receive.
                    if (topicData != null) {
                        Bundle bundle = new Bundle();
                        if (topicData != null) {
                            HashMap map = new HashMap();
                            map.put("fti", String.valueOf(topicData.getTopicID()));
                            bundle.putSerializable("params", map);
                        }
                        bundle.putString("title", "Expert Tips");
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), ExpertTipsFragment.class, bundle, 0);
                    }
                }));
        // data1 holds the "more" link text each section view shows.
        expertTipsData.setData1("More Expert Tips");
        communityTipsData.setData1("More Community Tips");
        discussionData.setData1("More Discussions");
        popularMusesData.setData1("More Muses");

        initHeaderView();
    }

    protected void initHeaderView() {
        List<TipTopicData> topicChildItems = topicData.getTipTopicDataList();
        if (topicChildItems != null && topicChildItems.size() > 0) {
            // Every child topic except the one named "All" becomes a header cell. The cell is
            // tagged with its topic so the shared click handler can recover which one was tapped.
            for (TipTopicData topic : topicChildItems) {
                if ("All".equals(topic.getShortName())) {
                    // the "All" topic gets no cell
                } else {
                    View topicCell = LayoutInflater.from(mActivity).inflate(R.layout.topic_cell_layout3, null);
                    ImageView topicImage = (ImageView) topicCell.findViewById(R.id.topic_image);
                    TextView topicName = (TextView) topicCell.findViewById(R.id.topic_name);
                    topicCell.setTag(topic);

                    topicName.setText(topic.getSmartName());
                    MediaIdentifier mediaIdentifier = topic.getMediaIdentifier();
                    if (mediaIdentifier != null) {
                        TaImageLoader.load(mActivity, mediaIdentifier.getCover(1), topicImage, ImageView.ScaleType.FIT_CENTER);
                    }
                    topicCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getTag() instanceof TipTopicData) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(Constants.INTENT_TOPIC, (TipTopicData) view.getTag());
                                // Tapping a child topic opens another instance of this same
                                // fragment for that child topic.
                                startActivity(IntentManager.CommonFragment.generateFragmentIntent(getContext(), CommunityTopicFeedFragment.class, bundle));
                            }
                        }
                    });
                    topicListLayout.addView(topicCell);
                }
            }
            // The header is added only when there are child topics; with an empty or null list,
            // addHeaderView receives null.
            adapter.addHeaderView(headerView);
        } else {
            adapter.addHeaderView(null);
        }
        horizontalScrollView.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {

            }

            @Override
            public void onScrollFinished() {
                Map<String, String> properties = new HashMap<>();
                if (topicData != null) {
                    properties.put("From", topicData.getSmartName());
                    properties.put("Topic ID", String.valueOf(topicData.getTopicID()));
                }
                GlobalAnalytics.getInstance().log("SCROLL_TIP_TOPIC", properties);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initData() {
        // Shows the refresh spinner for the first load; setPullLoadMoreCompleted in the
        // stopRefreshing observer hides it.
        pullLoadMoreRecyclerView.setRefreshing(true);
        refresh();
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
            }
        });
    }

    protected void refresh() {
        // Two requests are started below, and each one's onFinish counts the latch down once, so
        // the sections are published after both have finished.
        countDown = new CountDownLatch(2);
        data2.clear();
        getExpertTips();
        getCommunityTips();
    }

    /**
     * Called from every request's onFinish. Each call lowers the latch by one and pushes the new
     * count to countData. Example: after refresh the count is 2, the first finish sends 1
     * (ignored), and the second sends 0, which triggers the publish. Because the observer is bound
     * to this fragment, it runs only while the fragment is at least started.
     */
    protected void stopRefreshing() {
        if (countDown != null) {
            countDown.countDown();
            LogUtils.d(TAG, "countDown: " + countDown.getCount());
            if (countData == null) {
                countData = new MutableLiveData<>();
                // Registered only once, because countData is created only once; later refreshes
                // reuse this observer.
                countData.observe(this, new Observer<Long>() {
                    @Override
                    public void onChanged(Long count) {
                        // At zero, data2 replaces the adapter's contents, is sorted by comparator,
                        // and the list scrolls back to the top.
                        if (count == 0) {
                            data.clear();
                            data.addAll(data2);
                            Collections.sort(data, comparator);
                            adapter.notifyDataSetChanged();
                            pullLoadMoreRecyclerView.scrollToTop();
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                    }
                });
            }
            countData.setValue(countDown.getCount());
        }
    }


    /**
     * Requests up to 5 discussion threads for the topic and stages the discussion section if any
     * come back. Like the other requests, it reports to stopRefreshing when done.
     */
    protected void getDiscussion() {
        Map<String, String> args = new HashMap<>();
        args.put("k", "u");
        args.put("fv", "p");
        args.put("n", String.valueOf(5));
        if (topicData != null) {
            args.put("fti", String.valueOf(topicData.getTopicID()));
        }
        ViewRequestsService.getInstance().retrieveTipRequestThreads(TrusperUtils.generateUrlParamFromMap(args, null), new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (returnObj instanceof ThreadDataList) {
                    List<ThreadData> discussionDataList = ((ThreadDataList) returnObj).getThreadDataList();
                    if (discussionDataList != null && !discussionDataList.isEmpty()) {
                        discussionData.data = discussionDataList;
                        addItem(discussionData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnObj) {
                // The section is dropped only when its payload is still null or empty. A list kept
                // from an earlier refresh keeps it staged.
                if (discussionData.data == null || ((List) discussionData.data).size() == 0) {
                    removeItem(discussionData);
                }
                stopRefreshing();
            }
        });
    }

    protected void getCommunityTips() {
        Map<String, String> queries = new HashMap<>();
        // Asks for up to 7 community tips filtered by the topic ID under "fti".
        queries.put("n", String.valueOf(7));
        if (topicData != null) {
            queries.put("fti", String.valueOf(topicData.getTopicID()));
        }
        TipsService.getInstance().getCommunityTipList(queries, new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (returnObj instanceof List) {
                    List communityTipList = (List) returnObj;
                    if (communityTipList.size() > 0) {
                        communityTipsData.data = communityTipList;
                        addItem(communityTipsData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnObj) {
                if (communityTipsData.data == null || ((List) communityTipsData.data).size() == 0) {
                    removeItem(communityTipsData);
                }
                stopRefreshing();
            }
        });
    }

    protected void getExpertTips() {
        Map<String, String> queries = new HashMap<>();
        // Asks for one more expert tip than the expert view holder's MAX_COUNTS.
        queries.put("n", String.valueOf(ExpertTipsVHD.ExpertTipsViewHolder.MAX_COUNTS + 1));
        if (topicData != null) {
            queries.put("fti", String.valueOf(topicData.getTopicID()));
        }
        TipsService.getInstance().getExpertTipList(queries, new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (returnObj instanceof List) {
                    List expertTipList = (List) returnObj;
                    if (expertTipList.size() > 0) {
                        expertTipsData.data = expertTipList;
                        addItem(expertTipsData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnObj) {
                // A failed or empty response leaves the payload null or empty, so the section is
                // removed from the staging list before the latch is counted down.
                if (expertTipsData.data == null || ((List) expertTipsData.data).size() == 0) {
                    removeItem(expertTipsData);
                }
                stopRefreshing();
            }
        });
    }


    protected void getPopularMuses() {
        Map<String, String> queries = new HashMap<>();
        queries.put("n", String.valueOf(4));
        queries.put("ntl", "5");
        queries.put("sff", "1");
        // Unlike the other requests, this one uses topicData's ID directly in the request path
        // instead of the optional "fti" query.
        ApiFactory.getTeapotApi(UserApiService.class).getRecommendedMusesByTopic(topicData.getTopicID(), queries).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (returnObj instanceof List) {
                    List museList = (List) returnObj;
                    if (museList.size() > 0) {
                        popularMusesData.data = museList;
                        addItem(popularMusesData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnObj) {
                if (popularMusesData.data == null || ((List) popularMusesData.data).size() == 0) {
                    removeItem(popularMusesData);
                }
                stopRefreshing();
            }
        });
    }

    /**
     * Stages a section unless data2 already contains it, so several success callbacks never
     * produce duplicate rows.
     */
    protected void addItem(ItemData data) {
        if (data != null && !data2.contains(data)) {
            data2.add(data);
        }
    }

    /**
     * Removes a staged section if it is present; null or absent sections are ignored.
     */
    protected void removeItem(ItemData data) {
        if (data != null && data2.contains(data)) {
            data2.remove(data);
        }
    }
}
