/*
 * Shows every valid order item for the user id stored in preferences as one unpaged list, reusing
 * the parent list screen with its filter hidden. getOrderList first resolves the id and then wraps
 * the request in a token check. It flattens each returned order's valid items into the shared data
 * list and, once the request finishes, switches between the empty view and the list.
 * loginHeyDoctor opens a login popup and reloads only if an id is available afterwards. extUserId
 * is cached, so once it is positive preferences are not read again.
 */
package com.syvemex.truspertips.fragment;

import android.view.View;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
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

public class PrescriptionOrdersListFragment extends OrdersListFragment{


    /**
     * Cached external user id. Zero or negative means it is not yet known, and
     * getExtUserIdFromLocal fills it in that case.
     */
    protected long extUserId;

    @Override
    protected void initView() {
        super.initView();
        filterLayout.setVisibility(View.GONE);
        // Paging is off because each successful load fetches the whole list and replaces data.
        pullLoadMoreRecyclerView.setHasMore(false);
    }

    @Override
    protected void initData() {
        // Resolved before the parent's initialization runs, so any load it starts already sees the
        // id.
        getExtUserIdFromLocal();
        super.initData();
        // The title is set only when this fragment is hosted by CommonFragmentActivity.
        if(getActivity() instanceof CommonFragmentActivity){
            setTitle("My Prescriptions");
        }
    }


    private void getExtUserIdFromLocal(){
        // Preferences are read only while the cached id is not positive, so a positive id stays
        // until the fragment is recreated.
        if(extUserId <= 0){
            extUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        }
    }

    protected void  loginHeyDoctor(){
        MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) getActivity(), 0, () -> {
            getExtUserIdFromLocal();
            // The list reloads only if the popup's callback left a positive id; otherwise nothing
            // changes.
            if(extUserId > 0){
                getOrderList();
            }
        }, null);
    }


    @Override
    protected void getOrderList() {
        getExtUserIdFromLocal();

        // The id is read again inside the callback, after the token step has run. The second
        // callback only ends the pull indicator.
        MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, () -> {
            getExtUserIdFromLocal();
            HashMap<String, Object> params = new HashMap<>();
            // With no id yet, the id argument is the string "0".
            ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptionOrdersByUser(String.valueOf(extUserId), params).enqueue(new
                    BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object value) {
                            // A value that is not a list leaves data and the adapter untouched.
                            if(value instanceof List){


                                List<OrderVO> orderVOList = (List<OrderVO>) value;
                                // Cleared on each success so that reloads replace the rows instead
                                // of appending. For example, orders with 2 and 0 valid items give
                                // 2 rows.
                                data.clear();
                                if(orderVOList.size() > 0){
                                    for (OrderVO orderVO : orderVOList){
                                        List<OrderItem> items = orderVO.getValidOrderItems();
                                        if(items != null && items.size() > 0){
                                            data.addAll(items);
                                        }
                                    }

                                }
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object value) {
                            TrusperUtils.dismissProgress();
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                            // Decided from the current contents of data, whether or not this
                            // response changed it.
                            if(data.isEmpty()){
                                pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }else{
                                pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }, () -> pullLoadMoreRecyclerView.setPullLoadMoreCompleted());

    }


}
