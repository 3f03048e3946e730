/*
 * Lists the user's reward events in pages of PAGE_SIZE rows, using the event time as a cursor.
 * refresh resets the cursor and the list, then getHistory asks RewardService for one page. Each
 * page is appended to the data list the adapter reads, lastEventTime moves to the page's last row,
 * and load-more is turned off when a page comes back short. Pull to refresh and load more from
 * PullLoadMoreRecyclerView drive these two methods, and onFinish ends the spinner and switches
 * between the list and the no-results view.
 */
package com.syvemex.truspertips.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.profile.RewardService;
import com.syvemex.truspertips.api.netbean.profile.RewardEventData;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's rewards history (reward points earned and spent), newest first, a page at a time.
 */
public class RewardsHistoryFragment extends BasicFragment {

    /**
     * The page size is sent as "n"; a reply with fewer rows than this marks the end of the
     * history.
     */
    private static final int PAGE_SIZE = 20;

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private RecyclerView recyclerView;
    /**
     * The list is handed to the adapter in initView; getHistory appends to it and then calls
     * notifyDataSetChanged.
     */
    private final List<RewardEventData> data = new ArrayList<>();
    private BasicAdvancedAdapter<RewardEventData> adapter;
    /** The event time of the last row shown; the next page starts after it. */
    private long lastEventTime;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rewards_history;
    }

    @Override
    protected void initView() {
        pullLoadMoreRecyclerView = findViewById(R.id.recycler);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BasicAdvancedAdapter<RewardEventData>(getContext(), data) {
            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_history, parent, false);
            }

            @Override
            protected BasicViewHolder<RewardEventData> onCreateBasicViewHolder(View view, int viewType) {
                return new RewardEventViewHolder(view);
            }
        };
        pullLoadMoreRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.rewards_history_title));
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
                getHistory();
            }
        });
    }

    private void refresh() {
        // Zero means there is no cursor, so the next request leaves out "a" and starts from the
        // first page.
        lastEventTime = 0;
        data.clear();
        // Load-more is turned back on here because an earlier short page may have turned it off.
        pullLoadMoreRecyclerView.setHasMore(true);
        getHistory();
    }

    private void getHistory() {
        Map<String, String> params = new HashMap<>();
        params.put("n", String.valueOf(PAGE_SIZE));
        params.put("o", "d");
        // The cursor is set only after a page arrives with rows. For example, if the last row of
        // the first page has event time 1000, the next request carries "a" = "1000".
        if (lastEventTime > 0) {
            params.put("a", String.valueOf(lastEventTime));
        }
        RewardService.getInstance().getRewardHistoryList(params, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object value) {
                if (value instanceof List) {
                    List<RewardEventData> events = (List<RewardEventData>) value;
                    data.addAll(events);
                    // An empty page leaves the cursor where it was; with zero rows it is also
                    // shorter than PAGE_SIZE, so load-more is switched off on the next line.
                    if (!events.isEmpty()) {
                        lastEventTime = events.get(events.size() - 1).getEventTime();
                    }
                    // A full page of 20 keeps load-more on even when it holds the last events; the
                    // next load then returns zero rows and turns load-more off.
                    pullLoadMoreRecyclerView.setHasMore(events.size() >= PAGE_SIZE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object value) {
                // The view may be gone by the time the reply arrives, so the view updates are
                // skipped in that case.
                if (!isAdded()) {
                    return;
                }
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // Exactly one of the no-results view and the list is shown, chosen by whether any
                // row has been loaded so far.
                pullLoadMoreRecyclerView.getNoResultsView().setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** One event: the points (green when earned, red when spent), its date and what it was for. */
    private static class RewardEventViewHolder extends BasicViewHolder<RewardEventData> {
        TextView tvCost;
        TextView tvDate;
        TextView tvDesc;

        RewardEventViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View v) {
            tvCost = (TextView) v.findViewById(R.id.tvRewardHistoryCost);
            tvDate = (TextView) v.findViewById(R.id.tvRewardHistoryDate);
            tvDesc = (TextView) v.findViewById(R.id.tvRewardHistoryDesc);
        }

        @Override
        public void setData(RewardEventData event) {
            super.setData(event);
            if (event == null) {
                return;
            }
            int points = event.getPoints();
            // Positive points are shown in green; zero and negative points are shown in red.
            tvCost.setTextColor(itemView.getContext().getResources().getColor(points > 0 ? R.color.musely_green : R.color.red));
            // Points use US digit grouping, so 1500 becomes "1,500" and -200 stays "-200".
            tvCost.setText(NumberFormat.getIntegerInstance(Locale.US).format(points));
            // The event time is used as epoch milliseconds for Date and printed as month/day/year
            // in the default time zone.
            tvDate.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(event.getEventTime())));
            tvDesc.setText(event.getDescribes());
        }
    }
}
