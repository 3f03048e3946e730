/*
 * Lists refill orders as pages of 10 for the visit id passed in the "visitId" argument. Without
 * one, it falls back to all prescription orders of the stored user id. Each page is flattened into
 * valid order items that are appended to data. page advances and paging stays on only while full
 * pages arrive. The checkbox decides whether a status filter is sent, and toggling it refreshes.
 * requestGeneration is captured at request time so that responses from before a refresh are
 * dropped.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.PrescriptionOrdersVO;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PrescriptionRefillOrdersListFragment extends OrdersListFragment {

    /**
     * Read from preferences on every initData, unlike the cached id in the plain orders list.
     */
    protected long extUserId;
    /**
     * Visit id. It stays null when there are no arguments or no "visitId" key, which selects the
     * fallback request.
     */
    protected String extId;

    @Override
    protected void initView() {
        super.initView();
        // Paging starts off and is turned on only by a full first page.
        pullLoadMoreRecyclerView.setHasMore(false);
    }

    @Override
    protected void initData() {
        extUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        pullLoadMoreRecyclerView.getNoResultsView().setText("No refill orders yet.");
        Bundle args = getArguments();
        if (args != null) {
            extId = args.getString("visitId");
        }
        // Both ids are set before the parent's initialization so that a first load can use them.
        super.initData();
        setTitle("Refill History");
    }

    @Override
    protected void setupFilter() {
        filterLayout.setVisibility(View.GONE);
        checkBoxLayout.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        // After the parent's refresh, the adapter is cleared and redrawn so rows from the previous
        // filter state are not shown while the new page loads.
        super.refresh();
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        // Each toggle restarts the list with the new status filter.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> refresh());
    }

    @Override
    protected void getOrderList() {
        // Captured now and compared when the response arrives. If a refresh has changed
        // requestGeneration in between, the result is ignored.
        final int generation = requestGeneration;
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", 10);
        // Unchecked sends the fixed status list. Checked sends no statuses key at all.
        if (!checkbox.isChecked()) {
            params.put("statuses", "OPEN,SHIPPED,CANCELLED,SUBMITTED");
        }
        // The refill call is built first and replaced when extId is empty, so only one of the two
        // calls is enqueued.
        Call<MarketPlaceHttpResponseResult> call = ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptionRefillOrders(extId, params);
        // Without a visit id, fall back to all prescription orders of the user
        if (TextUtils.isEmpty(extId)) {
            call = ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptionOrdersByUser(String.valueOf(extUserId), params);
        }
        call.enqueue(new BasicHttpResultResponseCallback(getFragment()) {

            @Override
            public void onSucceed(HttpResponseResult result, Object value) {
                // A stale response adds nothing. onFinish has no such check, so it still dismisses
                // progress and updates the empty view.
                if (generation != requestGeneration) {
                    return;
                }

                List<OrderVO> items = null;
                // The result may come either as a bare list or wrapped in PrescriptionOrdersVO.
                if (value instanceof List) {
                    items = (List<OrderVO>) value;
                } else if (value instanceof PrescriptionOrdersVO) {
                    items = ((PrescriptionOrdersVO) value).getList();
                }

                if (items != null && !items.isEmpty()) {
                    for (OrderVO item : items) {
                        List<OrderItem> validOrderItems = item.getValidOrderItems();
                        if (validOrderItems != null && validOrderItems.size() > 0){
                            data.addAll(validOrderItems);
                        }
                    }
                    // Counts orders, not rows added. For example, 10 orders keep paging on, while
                    // 7 mark the last page even if they hold 20 items.
                    pullLoadMoreRecyclerView.setHasMore(items.size() >= 10);
                    // Advanced only on a non-empty page, so an empty page does not skip a page
                    // number.
                    page++;
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or missing page ends paging and leaves page unchanged.
                    pullLoadMoreRecyclerView.setHasMore(false);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object value) {
                TrusperUtils.dismissProgress();
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                if (data.isEmpty()) {
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
