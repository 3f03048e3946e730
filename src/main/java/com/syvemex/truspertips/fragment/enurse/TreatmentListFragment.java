/*
 * Shows the signed-in user's prescriptions as a paged, pull-to-refresh list of treatments,
 * optionally filtered by a product id. initData reads the arguments, resolves productId either
 * directly or from rxType through RxHelper, and calls refresh. refresh resets the page counter and
 * calls getPrescriptions, while load-more calls getPrescriptions without the reset. Each response
 * drops entries that have no external id, then either replaces the shared data list (page 0) or
 * appends to it, and advances page. Tapping a row opens that treatment by its external id.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.TreatmentVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.rx.PrescriptionListFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TreatmentListFragment extends BasicFragment {

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;

    protected String productId;
    protected String rxType;

    protected BasicCommonAdapter adapter;

    /**
     * Backing list shared with the adapter by reference; it is cleared and refilled in place and
     * never reassigned, so the adapter built in initView always sees the current rows.
     */
    protected List<Prescription> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_treatment_list, null);
        return rootView;
    }

    @Override
    protected void initView() {
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        pullLoadMoreRecyclerView.getNoResultsView().setText("No treatments yet.");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Row spacing of 10 dp, converted to pixels for the current display density.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)).setHideBoundarySpace(true));

        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(Prescription.class, new TreatmentVHD(false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

        setTitle("Treatments");

        Bundle arguments = getArguments();
        if(arguments != null) {
            productId = arguments.getString(Constants.INTENT_PRODUCT_ID);
            rxType = arguments.getString("rxType");
            String titleText = arguments.getString(Constants.INTENT_TITLE_TEXT);
            if(!TextUtils.isEmpty(titleText))
                setTitle(titleText);
        }

        // An explicit product id wins, and rxType is only used to derive one when none was passed;
        // with neither, getPrescriptions sends no productId filter.
        if(TextUtils.isEmpty(productId) && !TextUtils.isEmpty(rxType)) {
            productId = RxHelper.getRxProductId(rxType);
        }

        refresh();
    }

    /**
     * Restarts paging from the first page; does nothing when the fragment is not attached to an
     * activity.
     */
    public void refresh() {
        if(!isAdded())
            return;

        pullLoadMoreRecyclerView.setRefreshing(true);
        // hasMore is re-armed here and then corrected from the size of the response.
        pullLoadMoreRecyclerView.setHasMore(true);
        page = 0;
        getPrescriptions();
    }

    @Override
    protected void setEvent() {

        adapter.setOnItemClickLitener((view, position) -> {
            // Ignores a click position that no longer maps to a row, for example after a refresh
            // cleared the list.
            if(position < 0 || position >= data.size()) {
                return;
            }
            Prescription prescription = data.get(position);
            // The treatment page is keyed by the external id, which every listed row has because
            // empty ones are removed on load.
            IntentManager.launchIntent(getActivity(), IntentManager.FaceRx.viewTreatmentPage(getActivity(), prescription.getExternalId(), null, "Treatment List"), getActivity(), 0);
        });

        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                getPrescriptions();
            }
        });

        // Long-pressing the title bar opens PrescriptionListFragment with this fragment's own
        // arguments, so it gets the same productId and rxType inputs.
        setDebugTitleBarLongClick(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionListFragment.class, getArguments(), 0);
            return true;
        });
    }

    /**
     * Index of the next page to request; 0 means the first page, which is sent without a page
     * parameter. It is incremented only after a list response.
     */
    protected int page = 0;
    protected void getPrescriptions() {
        long teaDoctorUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        // With no doctor user id yet, the request is skipped and handed to
        // MuselyHelper.doWithValidHeyDoctorToken with a callback that reruns this method.
        if(teaDoctorUserId <= 0) {
            MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, () -> {
                getPrescriptions();
            }, null);
            return;
        }

        TrusperUtils.showEmptyProgress(getContext());

        HashMap<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(productId))
            params.put("productId", productId);

        // Page size is fixed at 20, and the same number is the threshold used below to decide
        // whether more pages exist.
        params.put("size", "20");
        if(page > 0)
            params.put("page", String.valueOf(page));

        FaceRXApiService apiService = ApiFactory.getTeashopApi(FaceRXApiService.class);
        apiService.getPrescriptions(String.valueOf(teaDoctorUserId), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {

                if(data instanceof List) {
                    List<Prescription> list = (List<Prescription>) data;
                    // Counted before filtering, so paging follows what the server returned rather
                    // than what is shown.
                    int serverCount = list.size();

                    // remove those without externalId
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Prescription prescription = (Prescription) iterator.next(); // must be called before you can call iterator.remove()
                        if(TextUtils.isEmpty(prescription.getExternalId())) {
                            iterator.remove();
                        }
                    }

                    // Page 0 is a refresh: its list replaces the old rows and is also handed to
                    // MuselyHelper.setLatestRxPrescription.
                    if(page == 0) {
                        // refresh the latest rx
                        MuselyHelper.setLatestRxPrescription(list);

                        TreatmentListFragment.this.data.clear();
                    }
                    TreatmentListFragment.this.data.addAll(list);
                    adapter.notifyDataSetChanged();
                    page++;

                    // Example: the server returns 20 rows and 3 lack an external id, so 17 are
                    // shown, but serverCount is 20 and load-more stays enabled; a reply of 12 rows
                    // ends paging.
                    pullLoadMoreRecyclerView.setHasMore(serverCount >= 20);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();

                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();

                // The empty state is decided from the accumulated list, so an empty load-more
                // keeps the earlier rows visible.
                if(TreatmentListFragment.this.data.isEmpty()) {
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                else {
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
