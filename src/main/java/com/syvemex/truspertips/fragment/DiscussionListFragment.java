/*
 * Lists discussion threads in a pull-to-refresh view built in code, paged by the sort key of the
 * last thread shown. initData sets the title when one is given, shows the spinner and loads the
 * first page; a pull loads the first page again, and reaching the end loads the next one. Each
 * request merges listParams with fv=p and n=20, plus a=lastSortKey for a next page, and asks the
 * view requests service for threads. A first-page answer replaces the list and the cursor; later
 * answers append.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.InspirePostVHDGroup;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ViewRequestsService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerViewForToro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All discussions of one of the Social tab's sections ("More Trending Discussions", "More Latest
 * Discussions"): the "params" argument holds the list's sort ("k"), the title argument the
 * section's name. Pulling refreshes; scrolling to the end loads the page after the last sort key.
 */
public class DiscussionListFragment extends BasicFragment {

    private static final int PAGE_SIZE = 20;

    private PullLoadMoreRecyclerViewForToro pullLoadMoreRecyclerView;
    private BasicCommonAdapter adapter;
    /**
     * Shared with the adapter; only onSucceed changes it, each time followed by
     * notifyDataSetChanged.
     */
    private final List<Object> data = new ArrayList<>();
    /**
     * Null after a first page that came back empty or whose last thread has no message data;
     * load-more then stops at the guard in load.
     */
    private String lastSortKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
        // The page has no layout resource, so the background colour is set on the pull view
        // itself.
        pullLoadMoreRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.page_background_color));
        return pullLoadMoreRecyclerView;
    }

    @Override
    protected void initView() {
        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(ThreadData.class, new InspirePostVHDGroup());
        pullLoadMoreRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        pullLoadMoreRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void initData() {
        String pageTitle = getArguments() == null ? null : getArguments().getString(Constants.INTENT_TITLE_TEXT);
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
        pullLoadMoreRecyclerView.setRefreshing(true);
        load(true);
    }

    @Override
    protected void setEvent() {
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                load(true);
            }

            @Override
            public void onLoadMore() {
                load(false);
            }
        });
    }

    /** The list's own parameters: the "params" argument. */
    protected Map<String, String> listParams() {
        // A new map on every call, so the keys that load adds never reach the arguments; a missing
        // or non-map "params" argument gives an empty map.
        Map<String, String> params = new HashMap<>();
        if (getArguments() != null && getArguments().getSerializable("params") instanceof Map) {
            params.putAll((Map<String, String>) getArguments().getSerializable("params"));
        }
        return params;
    }

    /** Loads the first page again. */
    protected void reload() {
        // Does the same as a pull, spinner first and then a first-page load, for subclasses to
        // call.
        pullLoadMoreRecyclerView.setRefreshing(true);
        load(true);
    }

    private void load(final boolean refresh) {
        // no sort key of a last discussion: there is no page after this one
        if (!refresh && TextUtils.isEmpty(lastSortKey)) {
            // Ends the load-more state at once, since no request is made.
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            return;
        }
        Map<String, String> params = listParams();
        params.put("fv", "p");
        params.put("n", String.valueOf(PAGE_SIZE));
        if (!refresh) {
            // Only next pages carry a; a refresh asks from the top.
            params.put("a", lastSortKey);
        }
        // The map is turned into a url parameter string by generateUrlParamFromMap before the
        // call.
        ViewRequestsService.getInstance().retrieveTipRequestThreads(TrusperUtils.generateUrlParamFromMap(params, null),
                new BasicUIHttpResponseHandler(getActivity(), new Handler()) {

                    @Override
                    public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                        if (!isAdded() || !(obj instanceof ThreadDataList)) {
                            return;
                        }
                        List<ThreadData> threads = ((ThreadDataList) obj).getThreadDataList();
                        // The list and the cursor are reset here and not when the request is sent,
                        // so a failed refresh leaves the old list and cursor in place.
                        if (refresh) {
                            data.clear();
                            lastSortKey = null;
                        }
                        if (threads != null && !threads.isEmpty()) {
                            data.addAll(threads);
                            ThreadData last = threads.get(threads.size() - 1);
                            // E.g. a page whose last thread has sort key k makes the next
                            // load-more send a=k. An empty refresh leaves the key null, while an
                            // empty next page keeps the old key.
                            lastSortKey = last.getMessageData() == null ? null : last.getMessageData().getSortKey();
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                        // Ends the pull or load-more state only while the fragment is still
                        // attached.
                        if (isAdded()) {
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                    }
                });
    }
}
