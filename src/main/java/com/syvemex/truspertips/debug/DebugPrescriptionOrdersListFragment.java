/*
 * Lists prescription order items for the current user on one page, as a debug variant of the
 * orders list. initView hides the filter bar and turns off load-more. getOrderList first goes
 * through the token check in MuselyHelper, then requests the user's prescription orders. It
 * flattens each order's valid items into the inherited data list before refreshing the adapter.
 * onFinish then shows either the no-results view or the list, depending on whether data ended up
 * empty.
 */
package com.syvemex.truspertips.debug;

import android.view.View;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.OrdersListFragment;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.HashMap;
import java.util.List;

public class DebugPrescriptionOrdersListFragment extends OrdersListFragment {

    @Override
    protected void initView() {
        super.initView();
        filterLayout.setVisibility(View.GONE);
        // The request sends an empty parameter map and no page index, so the whole result arrives
        // at once and there is nothing further to load.
        pullLoadMoreRecyclerView.setHasMore(false);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("Prescription Orders");
    }

    @Override
    protected void getOrderList() {
        // The user id is read before the token check and sent as a decimal string.
        long userId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, () -> {
            HashMap<String, Object> map = new HashMap<>();
            ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptionOrdersByUser(String.valueOf(userId), map)
                    .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object o) {
                    // data is cleared only when the payload is a List; any other payload leaves
                    // the previous rows in place. Orders whose valid items are null or empty add
                    // nothing. For example, orders with 2 and 0 valid items give 2 rows.
                    if (o instanceof List) {
                        List<OrderVO> orderVOS = (List<OrderVO>) o;
                        data.clear();
                        if (orderVOS.size() > 0) {
                            for (OrderVO vo : orderVOS) {
                                List<OrderItem> orderItems = vo.getValidOrderItems();
                                if (orderItems != null && orderItems.size() > 0) {
                                    data.addAll(orderItems);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object o) {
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
        }, () -> {
            // This callback only ends the pull indicator; it does not touch data, the progress
            // dialog or the empty view.
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        });
    }
}
