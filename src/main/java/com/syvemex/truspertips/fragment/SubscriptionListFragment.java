/*
 * Shows the user's subscriptions in a two-column paged grid, with an Active/Inactive filter chosen
 * from a bottom popup menu. refresh resets page to 0 and calls getSubscriptionList. That method
 * clears the list for a first page, builds the request and tags it with a sequence number so that
 * only the latest reply changes data, page and the empty-state view. Pull-to-load-more calls
 * getSubscriptionList again with the page already advanced by the last success. Tapping a card
 * opens the detail screen by id. Each card shows the subscription's first item and either its ship
 * date or its next order date.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.mp.SubscriptionDetailActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.SubscriptionService;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionListFragment extends BasicFragment {

    protected View filterLayout;
    protected Button filterButton;
    protected TextView noResultsView;
    protected RecyclerView recyclerView;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected BasicCommonAdapter adapter;
    protected Handler mHandler = new Handler();
    /**
     * Backing list shared with the adapter and changed in place, so every change is followed by
     * notifyDataSetChanged.
     */
    protected List data = new ArrayList();
    protected BottomMenuBasicPopupWindow bottomMenu;
    /**
     * Next page to request: 0 means a fresh first load, which sends no page parameter. It is
     * incremented after each reply that is a list.
     */
    protected int page = 0;
    /**
     * Current filter, sent as "1" or "0"; it starts as active.
     */
    protected boolean active = true;
    /**
     * Incremented for each list request; only the reply to the latest request is applied.
     */
    private int requestSeq = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout_* attributes are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.fragment_subscription_list_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewEvent();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        GlobalAnalytics.getInstance().log("VIEW_SUBSCRIPTIONS");
        final TaUserPreference sp = TaUserPreference.getInstance(getContext());
        // Viewing the list sets the stored KEY_SHOW_SUBSCRIPTION_RED_DOT flag to false.
        sp.setEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT", false);
    }

    @Override
    protected void initView() {
        filterLayout = findViewById(R.id.filter_layout);
        filterButton = (Button) findViewById(R.id.filter_btn);
        bottomMenu = new BottomMenuBasicPopupWindow(getActivity());
        bottomMenu.setButtonTextColor(0xFF0082FA);
        // The click handler derives the filter from these labels: "Active" matches "active"
        // ignoring case, and any other label means inactive.
        bottomMenu.setMenuItems(new String[]{"Active", "Inactive"});
        bottomMenu.setTitleVisible(false);
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        noResultsView = pullLoadMoreRecyclerView.getNoResultsView();
        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(Subscription.class, new SubscriptionListVHD());
        // With no item animator, full-list notifications redraw without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The title is set only when the host is a CommonFragmentActivity that has a title bar.
        if (getActivity() instanceof CommonFragmentActivity) {
            TitleBarViewHolder _titleBar = ((CommonFragmentActivity) getActivity()).getTitleBar();
            if (_titleBar != null) {
                _titleBar.title.setText("Subscriptions");
            }
        }

        refresh();
    }

    public void refresh() {
        // Called from listeners and filter changes, so it returns without loading while the
        // fragment is not attached.
        if (!isAdded()) {
            return;
        }

        pullLoadMoreRecyclerView.setRefreshing(true);
        // Setting page to 0 makes getSubscriptionList clear the list and omit the page parameter.
        page = 0;
        getSubscriptionList();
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
                // Uses the current page, which the previous successful reply already advanced; for
                // example, after the first load page is 1.
                getSubscriptionList();
            }
        });

        filterButton.setOnClickListener(v -> bottomMenu.showDialog(filterButton));
        bottomMenu.setMenuClickListener(v -> {
            if (v instanceof TextView) {
                bottomMenu.dismiss();
                String menuText = ((TextView) v).getText().toString();
                filterButton.setText(menuText);
                // For example, "Inactive" gives false; the refresh then reloads from page 0 with
                // active=0.
                active = "active".equalsIgnoreCase(menuText);
                refresh();
            }
        });

        adapter.setOnItemClickLitener((view, position) -> {
            Object item = adapter.getItemData(position);
            if (item instanceof Subscription) {
                Subscription subscription = (Subscription) item;
                Intent intent = new Intent(getActivity(), SubscriptionDetailActivity.class);
                // The detail activity receives only the id, under the "subscriptionId" extra.
                intent.putExtra("subscriptionId", subscription.getId());
                startActivity(intent);
            }
        });
    }

    private void getSubscriptionList() {
        Map<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(pageSize));
        params.put("active", active ? "1" : "0");
        // On page 0 the old items are removed at once, so the previous filter's results vanish
        // while the request runs.
        if (page > 0) {
            params.put("page", String.valueOf(page));
        } else {
            data.clear();
            adapter.notifyDataSetChanged();
        }

        // If the user switches filter while request 3 is pending, request 4 is sent. Reply 3 then
        // sees 3 != 4 and is dropped in both callbacks, so the list, spinner and empty state come
        // only from request 4.
        final int seq = ++requestSeq;
        SubscriptionService.getInstance().getSubscriptionList(params, new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(com.syvemex.truspertips.api.result.HttpResponseResult response, Object data) {
                if (seq != requestSeq) {
                    return;
                }
                if (data != null && data instanceof List) {
                    List list = (List) data;
                    // Clearing again on the first page stops the first reply from appending to
                    // anything left in the list.
                    if (page == 0) {
                        SubscriptionListFragment.this.data.clear();
                    }
                    SubscriptionListFragment.this.data.addAll(list);
                    adapter.notifyDataSetChanged();
                    // page only advances when the reply is a list, so a failed or non-list reply
                    // retries the same page on the next load-more.
                    page++;
                    // A full page keeps load-more enabled and a shorter one ends it. With a page
                    // size of 10, 10 items keeps it on and 4 turns it off.
                    pullLoadMoreRecyclerView.setHasMore(list.size() >= pageSize);
                }
            }

            @Override
            public void onFinish(com.syvemex.truspertips.api.result.HttpResponseResult response, Object data) {
                if (seq != requestSeq) {
                    return;
                }
                // Runs for the latest request whether it succeeded or not, so the pull spinner and
                // progress always stop.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                TrusperUtils.dismissProgress();
                // The empty message names the current filter, e.g. "You don't have any inactive
                // subscriptions", and hides the grid.
                if (SubscriptionListFragment.this.data.isEmpty()) {
                    noResultsView.setText(String.format("You don't have any %s subscriptions", active ? "active" : "inactive"));
                    noResultsView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noResultsView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds a Subscription to one grid card, using only its first item. When the items are null or
     * empty, nothing is bound.
     */
    private static class SubscriptionListViewHolder extends BasicViewHolder<Subscription> {

        private ImageView productImg;
        private TextView productTitle;
        private TextView shopName;
        private TextView status;
        private TextView date;

        public SubscriptionListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            productImg = (ImageView) itemView.findViewById(R.id.product_img);
            productTitle = (TextView) itemView.findViewById(R.id.product_title);
            shopName = (TextView) itemView.findViewById(R.id.shop);
            status = (TextView) itemView.findViewById(R.id.status);
            date = (TextView) itemView.findViewById(R.id.date);
        }

        @Override
        public void setData(Subscription data) {
            super.setData(data);
            if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                Subscription.SubscriptionItem item = data.getItems().get(0);
                TaImageLoader.load2(productImg.getContext(), item.getProductImg(), productImg, TaImageLoader.gettipTabOptions());
                productTitle.setText(item.getProductName());
                if (!TextUtils.isEmpty(item.getShopName())) {
                    shopName.setText("Sold by " + item.getShopName());
                    shopName.setVisibility(View.VISIBLE);
                } else {
                    shopName.setVisibility(View.GONE);
                }
                // An OPEN last order shows when it ships; any other status shows when the next
                // order will be placed.
                if ("OPEN".equalsIgnoreCase(data.getLastOrderStatus())) {
                    status.setText("Order will be shipped by:");

                    // "MMMM dd" renders the full month name and a two-digit day in the default
                    // locale, e.g. "March 05".
                    String shipDate = new SimpleDateFormat("MMMM dd").format(data.getEstimateNextShipDate());
                    date.setText(shipDate);
                } else {
                    status.setText("Next order place on:");

                    // A missing next order date shows an empty date line.
                    String placedDate = data.getEstimateNextOrderDate() == null ? ""
                            : new SimpleDateFormat("MMMM dd").format(data.getEstimateNextOrderDate());
                    date.setText(placedDate);
                }
            }
        }
    }

    /**
     * Registered in initView for the Subscription class; it inflates item_subcription_list and
     * wraps it in SubscriptionListViewHolder.
     */
    private static class SubscriptionListVHD extends SimpleVHDelegate {

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new SubscriptionListViewHolder(getItemView(parent));
        }

        @Override
        protected int getItemViewLayoutId() {
            return R.layout.item_subcription_list;
        }
    }

}
