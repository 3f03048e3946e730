/*
 * Lists notification messages in a pull-to-refresh recycler. initData reads the "you" argument,
 * builds the adapter over the shared messages list and triggers the first load through onRefresh.
 * Each refresh asks TipsService for up to PAGE_SIZE messages, from either the personal or the
 * followed-activities endpoint, and replaces the list wholesale. Load-more only stops the
 * indicator, so only the first page is ever shown.
 */
package com.syvemex.truspertips.fragment;

import android.os.Handler;
import android.view.View;

import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.profile.MessageRecyclerAdapter;
import com.syvemex.truspertips.business.tip.TipsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A notifications tab: the user's own messages (argument "you" = true) or the news of the
 * people the user follows, newest first, pulled to refresh.
 */
public class NotificationFragment extends BaseReviewFragment {

    private static final int PAGE_SIZE = 20;

    private final List<MessageData> messages = new ArrayList<>();
    private MessageRecyclerAdapter adapter;
    private boolean you;

    @Override
    protected void initView() {
        super.initView();
        // Only pull-down refresh is used; pushing up to load more is switched off, in line with
        // onLoadMore, which does nothing but stop the indicator.
        recyclerView.setPushRefreshEnable(false);
    }

    @Override
    protected void initData() {
        you = getArguments() != null && getArguments().getBoolean("you", false);
        adapter = new MessageRecyclerAdapter(getContext(), messages) {
            @Override
            protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View itemView) {
                // An answered request leaves the list
                return ((MessageViewHolder) super.onCreateBasicViewHolder(itemView)).setRemover((data, position) -> {
                    // Removes by equality from the same list the adapter was built on, then
                    // redraws every row so the gap closes.
                    messages.remove(data);
                    notifyDataSetChanged();
                });
            }
        };
        recyclerView.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        Map<String, String> params = new HashMap<>();
        params.put("n", String.valueOf(PAGE_SIZE));
        BasicUIHttpResponseHandler handler = new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    // A successful reply replaces rather than appends, so repeated pulls never
                    // duplicate messages; a reply that is not a list keeps the old rows.
                    messages.clear();
                    messages.addAll((List<MessageData>) data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                recyclerView.setPullLoadMoreCompleted();
                recyclerView.getNoResultsView().setText("No notifications yet.");
                // Runs after success or failure, so the empty-state text shows whenever the list
                // ends up empty, including after a failed first load.
                recyclerView.getNoResultsView().setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        if (you) {
            TipsService.getInstance().getMyMessages(params, handler);
        } else {
            TipsService.getInstance().getActivitiesMessage(params, handler);
        }
    }

    @Override
    public void onLoadMore() {
        recyclerView.setPullLoadMoreCompleted();
    }
}
