/*
 * Shows the user's prescriptions in a two-column grid, loaded with one request that asks for
 * Constants.MAX_PAGE_SIZE_STR items and has no paging. initView builds the list and adapter over
 * the shared data list, and setEvent wires pull-to-refresh and item clicks. Loading starts from
 * lazyLoad and from refresh, and both go through getPrescriptionList. getPrescriptionList reads
 * the doctor user id each time. Without one, it asks the token helper to run it again. A click
 * opens the treatment page for that prescription's external id.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.TreatmentVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrescriptionSubscriptionListFragment extends BasicFragment {
    protected Handler mHandler = new Handler();

    protected View filterLayout;
    protected Button filterButton;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected TextView noResultsView;
    protected BasicCommonAdapter adapter;


    /**
     * The same list is handed to the adapter, so changing it and then calling notifyDataSetChanged
     * updates the grid.
     */
    protected List<Prescription> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subscription_list_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewEvent();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The first load happens here rather than in initData.
        getPrescriptionList();
    }

    @Override
    protected void initView() {
        filterLayout = findViewById(R.id.filter_layout);
        filterLayout.setVisibility(View.GONE);
        filterButton = (Button) findViewById(R.id.filter_btn);
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        // Paging is off, which matches the empty onLoadMore below.
        pullLoadMoreRecyclerView.setHasMore(false);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        noResultsView = pullLoadMoreRecyclerView.getNoResultsView();

        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(Prescription.class, new TreatmentVHD(true));
        // Removing the item animator lets a full notifyDataSetChanged redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        // Two columns, with the spacing below given as 10 dp converted to pixels.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10.0F)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The title is set only when the host is CommonFragmentActivity and it has a title bar.
        if (getActivity() instanceof CommonFragmentActivity) {
            TitleBarViewHolder titleBarViewHolder = ((CommonFragmentActivity) getActivity()).getTitleBar();
            if (titleBarViewHolder != null) {
                titleBarViewHolder.title.setText("Prescription");
            }
        }
    }

    public void refresh() {
        // Skipped while the fragment is not added, because the views and context it uses would not
        // be usable.
        if (!isAdded()) {
            return;
        }
        // The spinner shown here is cleared by setPullLoadMoreCompleted in the request's onFinish.
        pullLoadMoreRecyclerView.setRefreshing(true);
        getPrescriptionList();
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

            }
        });

        adapter.setOnItemClickLitener((view, position) -> {
            // The bounds check keeps a position that came in after data changed from reaching get.
            if (position >= 0 && position < data.size()) {
                Prescription prescription = data.get(position);

                // Opens the treatment page with the prescription's external id, a null argument
                // and a fixed label.
                startActivity(IntentManager.FaceRx.viewTreatmentPage(getContext(), prescription.getExternalId(), null, "My Subscriptions"));
            }
        });

    }


    private void getPrescriptionList() {
        // Read on every call, so an id saved by the token step is picked up when this method runs
        // again.
        long extUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        if (extUserId > 0) {
            // Progress is shown only when a request is actually sent, and onFinish dismisses it.
            TrusperUtils.showEmptyProgress(getContext());
            HashMap<String, String> params = new HashMap<>();
            // One request asks for up to Constants.MAX_PAGE_SIZE_STR items, which is why there is
            // no paging.
            params.put("size", Constants.MAX_PAGE_SIZE_STR);
            ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(extUserId), params).enqueue(new
                    BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object value) {

                            // Rows are replaced only when a list arrives. Any other value keeps
                            // the previous rows.
                            if (value instanceof List) {
                                List<Prescription> prescriptionList = (List<Prescription>) value;
                                data.clear();
                                data.addAll(prescriptionList);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object value) {
                            TrusperUtils.dismissProgress();
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                    });
        } else {
            // No doctor user yet: obtain a valid token first, then load again
            MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, () -> getPrescriptionList(), null);
        }
    }


}
