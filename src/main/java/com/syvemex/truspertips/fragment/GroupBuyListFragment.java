/*
 * Lists the user's group buys in a pull-to-refresh recycler that never loads more pages. Every
 * load fetches the whole list with an empty query map and replaces the rows shown. The first load
 * shows a progress dialog. Pulls, and expiry notices from the row holders, reload the same way.
 * onFinish then switches between the list and the no-results view. Each row holder gets this
 * fragment as its RefreshListener, and a click on it opens the detail fragment with the group
 * buy's id.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.vhd.GroupBuyListVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuy;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.network.api.teashop.GroupBuyApiService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Buy Together: the group buys the user started, joined or was invited to; a row opens its detail.
 */
public class GroupBuyListFragment extends BasicFragment implements GroupBuyListVHD.RefreshListener {

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private RecyclerView recyclerView;
    private final List<GroupBuy> data = new ArrayList<>();
    private BasicAdvancedAdapter<GroupBuy> adapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_group_buy_list;
    }

    @Override
    protected void initView() {
        pullLoadMoreRecyclerView = findViewById(R.id.recycler);
        // Paging is off from the start, because one reply holds the full list; the load-more
        // callback only ends its indicator.
        pullLoadMoreRecyclerView.setHasMore(false);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter wraps the data list, and getGroupBuys refills that same list and notifies
        // the adapter, so the adapter is never replaced.
        adapter = new BasicAdvancedAdapter<GroupBuy>(getContext(), data) {
            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_buy_list_item, parent, false);
            }

            @Override
            protected BasicViewHolder<GroupBuy> onCreateBasicViewHolder(View view, int viewType) {
                GroupBuyListVHD.GroupBuyListItemViewHolder holder = new GroupBuyListVHD.GroupBuyListItemViewHolder(view);
                holder.setRefreshListener(GroupBuyListFragment.this);
                // The holder's data is read when the row is tapped rather than when the holder is
                // created, so the click follows whatever the holder is bound to at that moment.
                view.setOnClickListener(v -> openGroupBuy(holder.getData()));
                return holder;
            }
        };
        pullLoadMoreRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setTitle("Buy Together");
        // Dismissed in the request's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        getGroupBuys();
    }

    @Override
    protected void setEvent() {
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getGroupBuys();
            }

            @Override
            public void onLoadMore() {
                // There is nothing more to load, so this call only stops the load-more indicator.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /** A shown group buy has expired: the list is loaded again. */
    @Override
    public void onRefresh() {
        // Called by the row holders; the whole list is fetched again rather than one row being
        // removed.
        getGroupBuys();
    }

    private void openGroupBuy(GroupBuy groupBuy) {
        // A holder with no data bound opens nothing.
        if (groupBuy != null) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.INTENT_GROUP_BUY_ID, groupBuy.getId());
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), GroupBuyDetailFragment.class, bundle, 0);
        }
    }

    private void getGroupBuys() {
        // The empty map sends no filters or paging, so a single reply replaces the whole list.
        ApiFactory.getTeashopApi(GroupBuyApiService.class).getGroupBuyList(new HashMap<>())
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object value) {
                        // A reply that is not a list leaves the old rows in place, while a list
                        // replaces them all, even an empty one.
                        if (value instanceof List) {
                            data.clear();
                            data.addAll((List<GroupBuy>) value);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object value) {
                        // Dismissed before the isAdded check, so the progress is cleared even when
                        // the fragment is gone.
                        TrusperUtils.dismissProgress();
                        if (!isAdded()) {
                            return;
                        }
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        // For example, an empty reply shows the no-results view and hides the
                        // recycler, while a reply with one group buy does the reverse.
                        pullLoadMoreRecyclerView.getNoResultsView().setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }
}
