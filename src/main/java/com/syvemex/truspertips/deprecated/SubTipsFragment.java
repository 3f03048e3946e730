/*
 * Shows a feed of tips in a two-column grid, fetched in pages from TipsService using a cursor. The
 * sortKey of the last tip in a response is sent as "a" on the next load-more request. A refresh
 * clears the cursor, and because isRefresh is true the response replaces the list after
 * setupBasicTipDatas lets subclasses add their fixed items. Load-more requests append instead.
 * onFinish clears isRefresh and the spinner, and the spinner's refreshing state also blocks new
 * load-more requests and swallows touches while a request runs.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.decoration.TipFeedDividerItemDecoration;
import com.syvemex.truspertips.adpater.tip.TipFeedAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.appconfig.objects.CampaignPresentationMode;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.popupWindows.WebPopupWindow;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Tip feed fragment that receives its own item clicks; subclasses can seed fixed rows through
 * setupBasicTipDatas.
 */
public class SubTipsFragment extends BasicFragment implements AdvancedAdapter.OnItemClickListener {
    protected TipFeedAdapter adapter;
    private WebPopupWindow webwindow;
    /**
     * Counts load-more requests since the last pull-to-refresh; it is reported as "Current Page"
     * and gates the guide broadcast.
     */
    private int loadmorePageCount = 0;
    /**
     * True means the next response replaces the list; it starts true so the first response
     * replaces as well.
     */
    protected boolean isRefresh = true;
    protected View view;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the adapter and the span lookup, so it must be changed only together with a
     * notify call.
     */
    protected List<SuperTipData> tipDatas;
    protected GridLayoutManager layoutManager;
    protected HttpResponseHandler tipsResponseHandler;
    boolean firstLoad = true;
    boolean isVisible;
    boolean loadOver;
    private String currentTitle;
    private SharedPreferences preferences;
    /**
     * Holds the instance that most recently ran onCreateView, returned by getInstance.
     */
    private static SubTipsFragment fragment;
    protected boolean isSingleLane = false;
    /**
     * Cursor for paging: the sortKey of the last tip received, or empty after a refresh.
     */
    protected String sortKey = "";
    protected boolean canLoadMore = true; //判断是否可以继续load获取tip

    public void setSingleLane(final boolean isSingleLane) {
        this.isSingleLane = isSingleLane;
    }

    public boolean isSingleLane() {
        return isSingleLane;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        view = inflater.inflate(R.layout.fragment_sub_tips, container, false);
        initViewEvent();
        loadOver = true;
        return view;
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.tip_list);
    }

    @Override
    protected void initData() {
        // The experiment assignment overrides any value given earlier through setSingleLane.
        isSingleLane = ExperimentAssignments.shouldUseSingleLane(getActivity());

        if (getArguments() != null) {
            // Used only as the "List" value in analytics; it stays null when no arguments are
            // given.
            currentTitle = getArguments().getString("currentTitle", getString(R.string.tips_caps));
        }

        tipsResponseHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(final HttpResponseResult httpResponseResult, final Object object) {
                if (object instanceof List) {
                    List<MessageData> list = (List<MessageData>) object;
                    showValue(list);
                    // An empty page keeps the previous cursor.
                    if (list.size() > 0) {
                        MessageData bean = list.get(list.size() - 1);
                        sortKey = bean.getSortKey();
                    }
                }
            }

            @Override
            public void onFinish(final HttpResponseResult httpResponseResult, final Object o) {
                // Runs after each response, so every later request pages from the cursor until the
                // next pull-to-refresh.
                isRefresh = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        webwindow = new WebPopupWindow(getActivity());
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // A position past the end of tipDatas throws here and falls back to a single span.
                try {
                    SuperTipData data = tipDatas.get(position);
                    // data type 3 spans the full row
                    if (data.dataType == 3) {
                        spanSize = 2;
                    }
                } catch (Exception e) {
                    //forbit exception
                }
                return spanSize;
            }
        });

        tipDatas = new ArrayList<>();
        setupBasicTipDatas(tipDatas);

        adapter = new TipFeedAdapter(tipDatas);
    }

    /**
     * Hook that is empty here; it runs when the data is created and before each refreshed page is
     * filled in.
     */
    protected void setupBasicTipDatas(List<SuperTipData> tipDatas) {

    }

    @Override
    protected void setEvent() {
        TipFeedDividerItemDecoration itemDecoration = new TipFeedDividerItemDecoration(getActivity(), TrusperUtils.dip2px(getActivity(), 10), false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts counting pages again and marks the next response as a replacement.
                loadmorePageCount = 0;
                isRefresh = true;
                Map<String, String> map = new HashMap<>();
                map.put("Source", "Tip Feed Explore");
                GlobalAnalytics.getInstance().log("PULL_DOWN_REFRESH", map);
                SubTipsFragment.this.refresh();
            }
        });

        preferences = getContext().getSharedPreferences("first_click_tab", Context.MODE_PRIVATE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The spinner doubles as the in-flight flag: while it shows, no further load-more
                // is started.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                //当不能再继续加载load的时候，取消刷新
                if (!canLoadMore) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                layoutManager.findFirstVisibleItemPosition();
                // Fires once per stored preference: on the first upward scroll after one
                // load-more, the flag is saved and a guide broadcast is sent.
                if (dy < 0 && loadmorePageCount == 1 && !preferences.getBoolean("isHomeClicked", false)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isHomeClicked", true);
                    editor.commit();
                    Intent intent = new Intent("update_tip_guide");
                    getContext().sendBroadcast(intent);
                }
                // With 30 items, a last fully visible position of 26 or more while scrolling down
                // (dy > 0) starts the next page.
                if (lastItemPosition >= layoutManager.getItemCount() - 4 && dy > 0) {
                    swipeRefreshLayout.setRefreshing(true);
                    loadmorePageCount++;
                    getValue();
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the list ignores input while refreshing.
                return swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false;
            }
        });
        adapter.setOnItemClickLitener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position < 0 || position >= tipDatas.size()) {
            return;
        }

        final SuperTipData tipData = tipDatas.get(position);
        MessageData tip = tipData.messageData;
        if (tip == null) {
            return;
        }
        // Every presentation mode currently takes the default path, which opens the tip view.
        CampaignPresentationMode presentationMode = CampaignPresentationMode.getCampaignPresentationMode(tip);
        TrusperUtils.reportCampaignClicks(tip);


        switch (presentationMode) {
            case NORMAL:
            default:
                IntentManager.Tip.view(getContext(), tip, "Tip Feed", getActivity(), null);
                break;
        }
    }

    /*
      刷新
     */
    protected void refresh() {
        // Clearing the cursor also makes getValue pick a new random rs value.
        sortKey = "";
        getValue();
    }


    /**
     * Random value sent as "rs"; it is regenerated only for requests without a cursor, so all
     * pages after one refresh share it.
     */
    private int rsValue;

    protected void getValue() {
        Map<String, String> map = new HashMap<>();
        // The cursor is sent only on load-more, e.g. "a" = the last sortKey; a refresh or an empty
        // cursor sends no "a".
        if (!isRefresh && !TextUtils.isEmpty(sortKey)) {
            map.put("a", sortKey);
        }

        map.put("n", "" + Constants.TIP_LIST_PAGE_SIZE);

        if (!map.containsKey("a")) {
            Random r = new Random();
            rsValue = Math.abs(r.nextInt());
        }
        map.put("rs", "" + rsValue);
        FlurryAgent.logEvent("PublicTipsNewAndPopular", true);
        Map<String, String> analyticsMap = new HashMap<>(2);
        analyticsMap.put("Current Page", "" + loadmorePageCount);
        analyticsMap.put("List", currentTitle);

        GlobalAnalytics.getInstance().log("VIEW_TIP_FEED", analyticsMap);

        map.put("alt", "json");

        // Analytics above are logged even when the fragment is detached and no request is sent.
        if (getActivity() == null) {
            return;
        }

        TipsService.getInstance().getNormalHabitTipList(map, tipsResponseHandler);
    }

    protected void showValue(List<MessageData> list) {
        if (tipDatas == null) {
            tipDatas = new ArrayList<>();
        }

        // A null list changes nothing, but tipDatas is still ensured to exist.
        if (list == null) {
            return;
        }

        // A refresh rebuilds the list from the hook's fixed rows plus this page; otherwise the
        // page is appended.
        if (isRefresh) {
            tipDatas.clear();
            setupBasicTipDatas(tipDatas);
        }

        for (MessageData bean : list) {
            SuperTipData st = new SuperTipData();
            // Every fetched tip is wrapped as NORMAL_MESSAGE_1; only other data types can take the
            // full-row span.
            st.dataType = SuperTipData.NORMAL_MESSAGE_1;
            st.messageData = bean;
            tipDatas.add(st);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Drops the handler reference when the view goes away.
        tipsResponseHandler = null;
        super.onDestroyView();
    }

    /**
     * Returns the fragment that most recently created its view, or null if none has.
     */
    public static SubTipsFragment getInstance() {
        return fragment;
    }
}
