/*
 * Shows one subscription's orders: a current-shipment card, the next planned order date and a
 * paged list of past orders. getData requests one page for the subscriptionId taken from the
 * intent, stores the response in subscriptionOrders and advances page. updateData then appends
 * that page's orders and rebuilds the other sections from the newest response. Load-more on the
 * list calls getData again, and tapping a row or the current-shipment card opens
 * OrderDetailActivity with that order's id.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.SubscriptionService;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.SubscriptionOrders;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderHistoryActivity extends BasicActivity implements View.OnClickListener{

    /**
     * Read from the intent before super.onCreate and sent with every orders request.
     */
    private String subscriptionId;

    private TitleBarViewHolder titleBar;

    private View currentOrderLayout;
    private View currentOrderView;
    private TextView estimatedShippingDateView;
    private TextView currentOrderNumberView;
    private View nextOrderLayout;
    private TextView nextOrderInfo;
    private TextView pastOrderLabel;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    private OrderHistoryAdapter adapter;
    private ArrayList<OrderVO> orderVOs = new ArrayList<>();
    /**
     * Count of pages loaded so far; 0 means the next request is the first load and clears the
     * list.
     */
    private int page = 0;

    private SubscriptionOrders subscriptionOrders;
    /**
     * Kept from the latest response so the click handler can open its details.
     */
    private OrderVO currentShipmentOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_history_of_subscription);

        subscriptionId = getIntent().getStringExtra("subscriptionId");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));

        currentOrderLayout = findViewById(R.id.current_order_layout);
        currentOrderView = findViewById(R.id.current_order_view);
        estimatedShippingDateView = (TextView) findViewById(R.id.estimated_shipping_date);
        currentOrderNumberView = (TextView) findViewById(R.id.current_order_number);
        nextOrderLayout = findViewById(R.id.next_order_layout);
        nextOrderInfo = (TextView) findViewById(R.id.next_order_info);
        pastOrderLabel = (TextView) findViewById(R.id.past_order_label);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        mPullLoadMoreRecyclerView.setHasMore(false);
        // 10dp spacing between rows, with no extra space at the list edges.
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10));
        decoration.setHideBoundarySpace(true);
        mPullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(decoration);
        adapter = new OrderHistoryAdapter(getContext(), orderVOs);
        mPullLoadMoreRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        titleBar.title.setText(R.string.order_history);
        // Reset before the first fetch so getData clears the list and sends no page parameter.
        page = 0;
        getData();
    }

    @Override
    protected void setEvent() {
        currentOrderView.setOnClickListener(this);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against positions outside orderVOs before reading the order id.
                if (position >= 0 && position < OrderHistoryActivity.this.orderVOs.size()) {
                    go2OrderDetailsPage(OrderHistoryActivity.this.orderVOs.get(position).getId());
                }
            }
        });
    }

    private void getData(){
        TrusperUtils.showEmptyProgress(getContext());
        String pageQuery = "";
        // Paging example: the first call (page 0) clears the list and sends an empty query,
        // success makes page 1, and the next load-more sends "page=1" and then "page=2". Page goes
        // up only on success, so a failed load asks for the same page again.
        if(page <= 0){
            orderVOs.clear();
        }else {
            pageQuery = "page=" + page;
        }
        SubscriptionService.getInstance().getSubscriptionOrders(subscriptionId, pageQuery, new BasicHttpResponseHandler(new Handler()){
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if(data instanceof SubscriptionOrders) {
                    subscriptionOrders = (SubscriptionOrders) data;
                    page++;
                    updateData();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Closes both the progress shown at the start of getData and the list's load-more
                // state.
                TrusperUtils.dismissProgress();
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void updateData(){
        if(subscriptionOrders!=null){
            ArrayList<OrderVO> listVOs = subscriptionOrders.getList();
            // Reset on every response: a page of 20 orders turns load-more on, 7 turns it off, and
            // an empty page leaves the list as it was with load-more off.
            mPullLoadMoreRecyclerView.setHasMore(false);
            if(listVOs!=null&&listVOs.size()>0){
                orderVOs.addAll(listVOs);
                // 如果本次有獲取到數據，并且獲取的數據是默認獲取的每頁獲取數目(說明還有數據未獲取到，顯示loadmore)，否則不顯示footer
                if(listVOs.size()==20){
                    mPullLoadMoreRecyclerView.setHasMore(true);
                }
                adapter.notifyDataSetChanged();
            }
            // The list and label visibility follow the total loaded so far, not the size of this
            // page.
            if(orderVOs.size()>0){
                mPullLoadMoreRecyclerView.setVisibility(View.VISIBLE);
                pastOrderLabel.setVisibility(View.VISIBLE);
            }else{
                mPullLoadMoreRecyclerView.setVisibility(View.GONE);
                pastOrderLabel.setVisibility(View.GONE);
            }


            // Formatted with the full month name in the default locale, e.g. "Order will be placed
            // on March 05".
            if(subscriptionOrders.getNextPlannedOrderDate()!=null) {
                nextOrderInfo.setText(String.format("Order will be placed on %s",
                        new SimpleDateFormat("MMMM dd").format(subscriptionOrders.getNextPlannedOrderDate())));
                nextOrderLayout.setVisibility(View.VISIBLE);
            }else{
                nextOrderLayout.setVisibility(View.GONE);
            }

            currentShipmentOrder = subscriptionOrders.getCurrentShipmentOrder();
            // A non-empty id is needed because that id is what opens the detail page.
            if(currentShipmentOrder!=null&&!TextUtils.isEmpty(currentShipmentOrder.getId())) {
                // The estimated ship date is read as epoch milliseconds and shown as month name
                // and day, without a year.
                estimatedShippingDateView.setText(new SimpleDateFormat("MMMM dd").format(new Date(currentShipmentOrder.getEstimatedShipDate())));
                currentOrderNumberView.setText(currentShipmentOrder.getOrderNo());
                currentOrderLayout.setVisibility(View.VISIBLE);
            }else{
                currentOrderLayout.setVisibility(View.GONE);
            }
        }
    }

    private void go2OrderDetailsPage(String orderId) {
        startActivity(new Intent(getContext(), OrderDetailActivity.class).putExtra("from", "Order History").putExtra(Constants.INTENT_ORDER_ID, orderId));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_order_view:
                // Null until the first successful response, so taps before then do nothing.
                if(currentShipmentOrder!=null){
                    go2OrderDetailsPage(currentShipmentOrder.getId());
                }

                break;
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }


    /**
     * 訂單列表Adapter
     */
    public static class OrderHistoryAdapter extends BasicAdvancedAdapter<OrderVO> {

        public OrderHistoryAdapter(Context mContext, List<OrderVO> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the RecyclerView supplies
            // the row's layout params.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_history_item, parent, false);
        }

        @Override
        protected BasicViewHolder<OrderVO> onCreateBasicViewHolder(View rootView, int viewType) {
            return new BasicViewHolder<OrderVO>(rootView) {
                TextView orderDateView;
                TextView orderNumberView;

                @Override
                public void initView(View rootView) {
                    orderDateView = (TextView) rootView.findViewById(R.id.order_placed_date);
                    orderNumberView = (TextView) rootView.findViewById(R.id.order_number);
                }

                @Override
                public void setData(OrderVO data) {
                    if (data != null) {
                        // createdAt is read as epoch milliseconds and shown as month name and day,
                        // without a year.
                        orderDateView.setText(new SimpleDateFormat("MMMM dd").format(new Date(data.getCreatedAt())));
                        orderNumberView.setText(data.getOrderNo());
                    }
                }
            };
        }
    }
}
