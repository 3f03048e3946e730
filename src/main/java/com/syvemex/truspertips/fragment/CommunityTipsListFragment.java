/*
 * Shows tips in a two-column grid inside a pull-to-refresh view built in code, paged by a cursor.
 * initView merges the arguments into the query and picks the title; initData shows the spinner and
 * calls refresh. refresh clears the cursor and turns paging back on; load-more fetches with the
 * current cursor. Each answer appends its tips, stores the last tip's sort key as the next cursor
 * and stops paging when a page comes back short. loadTips is the request hook that subclasses
 * replace.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.TipVHDGroup;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of tips, two a row: the tips GET tp/r1/a/vts answers for the "params" argument, or for the
 * topic argument (fti), titled by the title argument or the topic's name. Pages on by the last tip's
 * sort key.
 */
public class CommunityTipsListFragment extends BasicFragment {

    protected static final int PAGE_SIZE = 20;

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;
    /**
     * The raw list is shared with the adapter; only the response handler changes it, each time
     * followed by notifyDataSetChanged.
     */
    protected List data = new ArrayList();
    protected Map<String, String> params = new HashMap<>();
    /**
     * Empty or null means the next request is a first page.
     */
    protected String tipSortKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        // There is no layout resource; the pull view built here is the whole page and is kept as
        // rootView.
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    protected void initView() {
        String title = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getSerializable("params") instanceof Map) {
                params.putAll((Map<String, String>) arguments.getSerializable("params"));
            }
            // A topic overrides any fti in the params map. Its name is the title unless a
            // non-empty title text or "title" argument is present, checked in that order.
            TipTopicData topic = (TipTopicData) arguments.getSerializable(Constants.INTENT_TOPIC);
            if (topic != null) {
                params.put("fti", String.valueOf(topic.getTopicID()));
                title = topic.getSmartName();
            }
            if (!TextUtils.isEmpty(arguments.getString(Constants.INTENT_TITLE_TEXT))) {
                title = arguments.getString(Constants.INTENT_TITLE_TEXT);
            } else if (!TextUtils.isEmpty(arguments.getString("title"))) {
                title = arguments.getString("title");
            }
        }
        setTitle(title);

        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(MessageData.class, new TipVHDGroup());
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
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
                getTips();
            }
        });

        adapter.setOnItemClickLitener((view, position) -> {
            Object obj = adapter.getItemData(position);
            if (obj instanceof MessageData) {
                IntentManager.Tip.view(getActivity(), (MessageData) obj, "tips", getActivity(), 0);
            }
        });
    }

    protected void refresh() {
        // Clearing the key makes the next request a first page, so its answer replaces the list
        // instead of adding to it.
        tipSortKey = "";
        pullLoadMoreRecyclerView.setHasMore(true);
        getTips();
    }

    protected void getTips() {
        // A fresh copy for each request, so n and a are never stored in params and a first page
        // never carries an old cursor.
        Map<String, String> queries = new HashMap<>(params);
        queries.put("n", String.valueOf(PAGE_SIZE));
        // Captured at request time, so the handler chooses between clear and append by the state
        // when the request was sent, not by tipSortKey when the answer arrives.
        final boolean firstPage = TextUtils.isEmpty(tipSortKey);
        if (!firstPage) {
            queries.put("a", tipSortKey);
        }
        loadTips(queries, new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // Answers that arrive after the fragment is detached, or that are not a list,
                // change nothing.
                if (!isAdded() || !(obj instanceof List)) {
                    return;
                }
                List list = (List) obj;
                if (firstPage) {
                    data.clear();
                }
                if (list.size() > 0) {
                    // The last tip's sort key is sent as a on the next load-more; an empty page
                    // keeps the old cursor.
                    tipSortKey = ((MessageData) list.get(list.size() - 1)).getSortKey();
                    data.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // E.g. 20 tips leave load-more on, while 7 or 0 tips turn it off until the next
                // refresh.
                pullLoadMoreRecyclerView.setHasMore(list.size() >= PAGE_SIZE);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // Ends the refresh or load-more state only while the fragment is still attached.
                if (isAdded()) {
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });
    }

    /** Asks the tip list for these queries. */
    protected void loadTips(Map<String, String> queries, HttpResponseHandler handler) {
        // The default source; ExpertTipsFragment overrides this to send the same queries to
        // another call.
        TipsService.getInstance().tipList(queries, handler);
    }
}
