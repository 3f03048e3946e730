/*
 * Lists order items in a paged pull-to-refresh recycler backed by the shared data list. refresh
 * resets page and data, bumps requestGeneration and calls getOrderList. getOrderList asks
 * OrderService for one page, filtered by status, and appends each order's valid items. Pulling up
 * calls getOrderList again for the next page. setStatus re-runs refresh, which does nothing until
 * the fragment is added and its views exist, so a status set early takes effect through the
 * refresh in initData.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.OrderItemStatusActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.OrderItemView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's shop orders, one row per order item, ten orders a page, filtered by status
 * (setStatus). Subclasses list other orders by overriding getOrderList, and hide or reuse the
 * filter (setupFilter).
 */
public class OrdersListFragment extends BasicFragment {

    protected View filterLayout;
    protected View checkBoxLayout;
    protected CheckBox checkbox;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected List<OrderItem> data = new ArrayList<>();
    protected BasicAdvancedAdapter<OrderItem> adapter;
    /** Next page to request; 0 is the first. */
    protected int page = 0;
    protected String status;
    /** Bumped on each refresh so that replies to earlier requests are ignored. */
    protected int requestGeneration = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_orders_list;
    }

    @Override
    protected void initView() {
        filterLayout = findViewById(R.id.filter_layout);
        checkBoxLayout = findViewById(R.id.checkbox_layout);
        checkbox = findViewById(R.id.checkbox);
        pullLoadMoreRecyclerView = findViewById(R.id.recycler);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BasicAdvancedAdapter<OrderItem>(getContext(), data) {
            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                OrderItemView view = new OrderItemView(parent.getContext());
                // The row's tap, not its inner root's or its product's, opens the item's status page here.
                view.setRootViewClickable(false);
                view.findViewById(R.id.product_item_layout).setClickable(false);
                return view;
            }

            @Override
            protected BasicViewHolder<OrderItem> onCreateBasicViewHolder(View view, int viewType) {
                // The listener reads the holder's item when tapped, not when created, so a
                // recycled row opens the item it shows now; a row with no item ignores the tap.
                BasicViewHolder<OrderItem> holder = super.onCreateBasicViewHolder(view, viewType).autoSetDataInView(true);
                // A row opens the item's status page (tracking, cancel or return, return status).
                view.setOnClickListener(v -> {
                    OrderItem item = holder.getData();
                    if (item != null) {
                        startActivity(new Intent(getContext(), OrderItemStatusActivity.class).putExtra("from", "My Orders")
                                .putExtra(Constants.INTENT_ORDER_ID, item.getOrderId()).putExtra(Constants.INTENT_ORDER_ITEM_ID, item.getId()));
                    }
                });
                return holder;
            }
        };
        pullLoadMoreRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setupFilter();
        refresh();
    }

    /** Only the order list page filters by status; the check box is for the prescription lists. */
    protected void setupFilter() {
        checkBoxLayout.setVisibility(View.GONE);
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
                getOrderList();
            }
        });
    }

    /** Shows only the orders in this status (null or empty: all) from the first page. */
    public void setStatus(String status) {
        this.status = status;
        refresh();
    }

    /** Starts again from the first page. */
    public void refresh() {
        // Before the views exist, or once the fragment is detached, nothing is reset or requested;
        // a status stored by setStatus is still used by the later refresh in initData.
        if (!isAdded() || pullLoadMoreRecyclerView == null) {
            return;
        }
        page = 0;
        // Replies to requests made before this point carry an older generation and are dropped in
        // onSucceed, so a slow reply for an earlier status or page cannot append into the fresh
        // list.
        requestGeneration++;
        data.clear();
        adapter.notifyDataSetChanged();
        // Turns load-more back on after a short last page may have turned it off.
        pullLoadMoreRecyclerView.setHasMore(true);
        getOrderList();
    }

    protected void getOrderList() {
        // Captured per request and compared when the reply arrives, against the current
        // requestGeneration.
        final int generation = requestGeneration;
        // Query string built by hand. page is zero-based and a page holds ten orders, not ten
        // rows; page 2 with status S gives "page=2&size=10&status=S".
        String params = "page=" + page + "&size=10";
        if (!TextUtils.isEmpty(status)) {
            params += "&status=" + status;
        }
        OrderService.getInstance().myOrder(params, new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object value) {
                if (generation != requestGeneration) {
                    return;
                }
                if (value instanceof List) {
                    List<OrderVO> orders = (List<OrderVO>) value;
                    for (OrderVO order : orders) {
                        List<OrderItem> items = order.getValidOrderItems();
                        if (items != null) {
                            data.addAll(items);
                        }
                    }
                    // More pages are assumed while a page comes back full. For example, 10 orders
                    // holding 23 items add 23 rows, keep load-more on and move page to 1, while 7
                    // orders turn load-more off. page advances only on a list reply, so a failed
                    // load retries the same page.
                    pullLoadMoreRecyclerView.setHasMore(orders.size() >= 10);
                    page++;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object value) {
                TrusperUtils.dismissProgress();
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // The empty state and the list swap visibility after every reply, success or
                // failure.
                pullLoadMoreRecyclerView.getNoResultsView().setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }
}
