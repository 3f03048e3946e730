/*
 * Shows a paged list of prescriptions fetched from a doctor API, grouping rows by visit and
 * tagging each with its status, fill count and expiry date. refresh resets the page counter and
 * loads page 0; later pages are appended through the load-more callback, and replies for a page
 * the counter no longer points at are dropped. Each loaded page's visit ids are gathered into a
 * growing set, and when new ones appear a second request fetches matching shop prescriptions into
 * a shared view model. The row holders read that view model for expiry dates and read the
 * fragment's own data list to join rows of the same visit.
 */
package com.syvemex.truspertips.fragment.rx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocMedicationData;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionData;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The annotation links this screen to TreatmentPrescriptionListV2Fragment as its newer page for
 * the debug tools.
 */
@DebugClassPage(new_version = TreatmentPrescriptionListV2Fragment.class)
public class TreatmentPrescriptionListFragment extends BasicFragment {

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    /**
     * Backing list shared by the adapter and, through each holder's obj, by every row holder; it
     * is cleared only when a page-0 reply arrives.
     */
    protected List<TeaDocPrescriptionData> data = new ArrayList<>();
    protected BasicCommonAdapter adapter;
    /**
     * Index of the next page to request. It is reset to 0 by refresh and advanced only after a
     * matching reply is applied.
     */
    protected int page = 0;
    /**
     * Every visit id sent so far to the shop lookup, accumulated across pages; refresh does not
     * clear it.
     */
    protected HashSet<String> externalIds = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pull-to-refresh widget is itself the root view, so initView can reach its recycler
        // and empty-state view without inflating a layout.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    protected void initView() {
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        pullLoadMoreRecyclerView.getNoResultsView().setText("No prescriptions yet.");
        pullLoadMoreRecyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        int padding = TrusperUtils.dip2px(getContext(), 10);
        // Adds 10dp of horizontal inset on both sides of each row and no vertical gap, so rows of
        // one visit can sit flush.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(new Rect(padding, 0, padding, 0)));

        adapter = new BasicCommonAdapter(getContext(), data);
        // Each TeaDocPrescriptionData item in the list is bound by a TeaDocPrescriptionViewHolder.
        adapter.register(TeaDocPrescriptionData.class, new SimpleVHDelegate("Prescription", TeaDocPrescriptionViewHolder.class) {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                BasicViewHolder vh = super.createItemViewHolder(parent);
                // the holder needs the whole list to compare neighbouring visits
                vh.obj = TreatmentPrescriptionListFragment.this.data;
                return vh;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Deprecated
    protected String rxType;
    protected String rxFamily;

    @Override
    protected void initData() {
        // The default title applies only when this fragment is not nested; a non-empty title
        // argument then overrides it.
        if (getParentFragment() == null) {
            setTitle("Prescriptions");
        }
        Bundle args = getArguments();
        if (args != null) {
            rxType = args.getString("rxType");
            rxFamily = args.getString("rxFamily");
            String title = args.getString(Constants.INTENT_TITLE_TEXT);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
        refresh();
    }

    public void refresh() {
        // Skipped while the fragment is detached, because the request callbacks touch the views
        // and the hosting activity.
        if (!isAdded()) {
            return;
        }
        pullLoadMoreRecyclerView.setRefreshing(true);
        pullLoadMoreRecyclerView.setHasMore(true);
        // Because the page is set back to 0, any in-flight reply for a later page fails the page
        // check and is dropped, and the page-0 reply clears the old rows.
        page = 0;
        getTeadocPrescriptions();
    }

    @Override
    protected void setEvent() {
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                TreatmentPrescriptionListFragment.this.refresh();
            }

            @Override
            public void onLoadMore() {
                // Load-more requests whatever page the counter currently holds, which the last
                // applied reply set to its page plus one.
                TreatmentPrescriptionListFragment.this.getTeadocPrescriptions();
            }
        });

        if (DebugTools.shouldShowDebugTool()) {
            // Debug-only long press on the title opens the prescription history, passing this
            // screen's arguments along.
            setDebugTitleBarLongClick((view) -> {
                IntentManager.FaceRx.viewPrescriptionHistory(getContext(), rxType, "", getArguments());
                return true;
            });
            adapter.setOnItemClickLitener((v, position) -> {
                Object item = adapter.getItemData(position);
                if (item instanceof TeaDocPrescriptionData) {
                    int visitId = ((TeaDocPrescriptionData) item).getVisitId();
                    // Only rows with a positive visit id open a prescription page.
                    if (visitId > 0) {
                        IntentManager.FaceRx.viewPrescriptionPage(getContext(), String.valueOf(visitId), getArguments(), "");
                    }
                }
            });
        }

    }

    protected void getTeadocPrescriptions() {
        HashMap<String, String> map = new HashMap<>();
        // A non-empty rxFamily wins, and rxType is sent only when rxFamily is empty, so exactly
        // one of the two filters goes into the query.
        if (!TextUtils.isEmpty(rxFamily)) {
            map.put("sf", rxFamily);
        } else {
            map.put("sctg", rxType);
        }
        int page = this.page;
        // The page is captured at send time so that the reply can be checked against the counter
        // when it arrives.
        final int requestPage = page;
        // Page 0 is requested by leaving out the page parameter entirely.
        if (page > 0) {
            map.put("pg", String.valueOf(page));
        }
        pageSize = 20;
        map.put("n", String.valueOf(pageSize));
        // The second callback argument re-runs this method, so a retry asks again for the page the
        // counter holds at that moment.
        ApiFactory.getTeaDoctorApi().getTeaDocPrescriptionList(map).enqueue(new BasicHeyDoctorHttpResultResponseCallback(((BasicActivity) getActivity()), () -> getTeadocPrescriptions()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object result) {
                if (result instanceof TeaDocPrescriptionDataList) {

                    TeaDocPrescriptionDataList prescriptionDataList  = (TeaDocPrescriptionDataList) result;
                    // Replies that arrive after the fragment's context is gone are ignored, so
                    // nothing is written to the list or views.
                    if (TreatmentPrescriptionListFragment.this.isContextValid()) {
                        List<TeaDocPrescriptionData> newData = prescriptionDataList.getList();
                        int totalCount = prescriptionDataList.getTotalCount();
                        // The page this request asked for is kept, and a reply for a page the
                        // counter has moved away from (for example after a refresh) is dropped.
                        if (requestPage != TreatmentPrescriptionListFragment.this.page) {
                            return;
                        }
                        if (requestPage == 0) {
                            data.clear();
                        }
                        if (newData != null && !newData.isEmpty()) {
                            data.addAll(newData);
                            HashSet<String> externalIds = new HashSet<>();
                            for (TeaDocPrescriptionData prescriptionData : newData) {
                                TeaDocVisitData teaDocVisitData = prescriptionData.getVd();
                                if (teaDocVisitData != null && teaDocVisitData.getI() > 0) {
                                    externalIds.add(String.valueOf(teaDocVisitData.getI()));
                                }
                            }
                            // Only visit ids from this page are passed on; the lookup itself
                            // decides whether any of them are new.
                            checkTeaShopPrescriptions(externalIds);
                        }
                        adapter.notifyDataSetChanged();
                        // The counter advances only here, so a failed request leaves it unchanged
                        // and the next load-more asks for the same page again.
                        TreatmentPrescriptionListFragment.this.page = requestPage + 1;
                        // Whether more pages exist is judged from the page size: with 20
                        // requested, a page of 20 keeps load-more on and a page of 7 turns it off.
                        pullLoadMoreRecyclerView.setHasMore(newData != null && newData.size() >= TreatmentPrescriptionListFragment.this.pageSize);
                        if (getParentFragment() instanceof TreatmentHistoryFragment) {
                            TreatmentHistoryFragment treatmentHistoryFragment = ((TreatmentHistoryFragment) getParentFragment());
                            // The tab count is never lower than what is already shown; for
                            // example, a totalCount of 0 with 20 rows loaded gives 20.
                            treatmentHistoryFragment.updatePrescriptionTab(Math.max(totalCount, data.size()));
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object result) {
                // Runs after success or failure, so the spinner stops and the empty view reflects
                // whatever data currently holds.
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

    // Fetches tea shop prescriptions for the visits whenever new visit ids show up
    protected void checkTeaShopPrescriptions(HashSet<String> newIds) {
        if (newIds == null || newIds.isEmpty()) {
            return;
        }
        // The size is recorded before merging so that the method can tell whether any id was
        // actually new.
        int oSize = externalIds.size();
        externalIds.addAll(newIds);
        // When every incoming id was already known, the size does not change and no request is
        // sent. For example, a known set {1,2} with new ids {2,3} grows from 2 to 3, and the
        // request then carries all three ids, not only 3.
        if (externalIds.size() <= 0 || externalIds.size() == oSize) {
            return;
        }
        String ids = TextUtils.join(",", externalIds);
        long userId =  TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        // Without a positive user id, no request is made, but the ids stay recorded in
        // externalIds.
        if (userId > 0) {
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("externalIds", ids);
            ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(userId), postParams)
                    .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult httpResponseResult, Object result) {
                            if (result instanceof List) {
                                for (Prescription prescription : (List<Prescription>) result) {
                                    // Each returned prescription is stored under its external id;
                                    // setData later reads it back with the visit id to show the
                                    // expiry date.
                                    SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).setValueByExtId(prescription.getExternalId(), prescription);
                                }
                                // A full rebind is needed because the expiry text is computed from
                                // the view model during setData.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Binds one prescription row: status label, fill counts, dates, debug text and a left bar
     * whose margins join the rows of a visit.
     */
    public static class TeaDocPrescriptionViewHolder extends BasicViewHolder<TeaDocPrescriptionData> {

        public TextView dosageNameView;
        public TextView dosageDescView;
        public TextView currentLabel;
        public TextView refillsView;
        public TextView updateView;
        public TextView expView;
        public DebugTextView debugView;
        public View leftIndicator;

        public TeaDocPrescriptionViewHolder(Context context) {
            super(context, R.layout.layout_treatment_prdl);
        }

        public TeaDocPrescriptionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            fixFullWidth();
            dosageNameView = (TextView) findViewById(R.id.dosage_name);
            dosageDescView = (TextView) findViewById(R.id.dosage_desc);
            currentLabel = (TextView) findViewById(R.id.current_label);
            refillsView = (TextView) findViewById(R.id.refills);
            updateView = (TextView) findViewById(R.id.update_date);
            expView = (TextView) findViewById(R.id.exp);
            debugView = (DebugTextView) findViewById(R.id.debug);
            leftIndicator = findViewById(R.id.left_indicator);
            int radius = TrusperUtils.dip2px(getContext(), 5);
            PaintDrawable paintDrawable = new PaintDrawable(Colors.GRAY_F2);
            // Radii run in pairs clockwise from the top-left, so only the two left corners are
            // rounded by 5dp.
            paintDrawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
            leftIndicator.setBackground(paintDrawable);
        }

        // Whether the previous (pre) or next item belongs to the same visit
        public boolean isInSameVisit(boolean pre) {
            if (mIndex < 0 || mData == null || mIndex < 0) {
                return false;
            }
            int visitId = mData.getVisitId();
            // The neighbour is looked up by position in the fragment's shared list, which the
            // delegate placed in obj.
            int anotherIdx = pre ? mIndex - 1 : mIndex + 1;
            TeaDocPrescriptionData anotherPrescriptionData = null;
            if (obj instanceof List) {
                List rlist = (List) obj;
                // Out-of-range neighbours, such as the row above the first one, count as a
                // different visit.
                if (anotherIdx >= 0 && anotherIdx < rlist.size()) {
                    anotherPrescriptionData = (TeaDocPrescriptionData) rlist.get(anotherIdx);
                }
            }
            // Visit ids of 0 or less never match, so rows without a visit always stand apart.
            if (visitId > 0 && anotherPrescriptionData != null && visitId == anotherPrescriptionData.getVisitId()) {
                return true;
            }
            return false;
        }

        @Override
        public void setData(TeaDocPrescriptionData data) {
            super.setData(data);
            if (data != null) {
                TeaDocMedicationData mdd = data.getMdd();
                if (mdd != null) {
                    dosageNameView.setText(data.getDosageProductAndCategory());
                    // Name and description are set only when medication data exists; otherwise
                    // they are cleared so a reused holder does not keep an earlier row's text.
                    dosageDescView.setText(String.format("(%s)", mdd.getIgd()));
                } else {
                    dosageNameView.setText("");
                    dosageDescView.setText("");
                }
                TeaDocVisitData teaDocVisitData = data.getVd();
                // The label is hidden first so that a recycled holder does not keep an earlier
                // row's label; INVISIBLE keeps its space in the layout.
                currentLabel.setVisibility(View.INVISIBLE);
                // A status label and the dark bar appear only for active rows whose visit is
                // reviewed and signed; all other rows get the light bar and no label.
                if (data.isActive() && teaDocVisitData != null && teaDocVisitData.isReviewedAndSigned()) {
                    if (data.isCurrent()) {
                        currentLabel.setText("Current");
                        currentLabel.setVisibility(View.VISIBLE);
                        currentLabel.setBackgroundResource(R.drawable.round_10_light_pink_bg);
                    } else if (data.isUpComing() || data.isFuture()) {
                        currentLabel.setText("Upcoming");
                        currentLabel.setVisibility(View.VISIBLE);
                        currentLabel.setBackgroundResource(R.drawable.round_10_gray_f2_bg);
                    } else if (data.isDeprecated()) {
                        currentLabel.setText("Deprecated");
                        currentLabel.setVisibility(View.VISIBLE);
                        currentLabel.setBackgroundResource(R.drawable.round_10_gray_f2_bg);
                    }
                    leftIndicator.setBackgroundColor(0xFF5E5E5E);
                } else {
                    leftIndicator.setBackgroundColor(Color.parseColor("#DDD6D7"));
                }
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) leftIndicator.getLayoutParams();
                // The top and bottom margins are removed next to rows of the same visit, so
                // consecutive rows form one continuous bar. Only the first row gets the 16dp top
                // gap, and only the last gets the 36dp bottom gap.
                if(isInSameVisit(true)){
                    llp.topMargin = 0;
                }else {
                    llp.topMargin = TrusperUtils.dip2px(getContext(), 16);
                }
                if(isInSameVisit(false)) {
                    llp.bottomMargin = 0;
                }else {
                    llp.bottomMargin = TrusperUtils.dip2px(getContext(), 36);
                }
                // The debug text is built for every row, and DebugTextView decides whether it is
                // shown.
                StringBuilder stringBuilder = new StringBuilder("Debug info:\n");
                if (teaDocVisitData != null) {
                    stringBuilder.append("Visit: ").append(teaDocVisitData.getI())
                            .append(" ")
                            .append("Status: ").append(teaDocVisitData.getStatusStr())
                            .append(" ").append(teaDocVisitData.isA() ? "Active" : "NotActive")
                            .append("\n");
                }
                stringBuilder.append(data.getFillingStatusText()).append("\n")
                        .append(data.getDosageAll());
                debugView.setText(stringBuilder.toString());
                // Filled and total fill counts are shown, for example "2 out of 3 filled".
                refillsView.setText(String.format("%d out of %d filled", data.getFilledOrderCount(), data.getTotalFillsCount()));
                long updTime = data.getUt();
                // The update date is written only when the timestamp is positive.
                if (updTime > 0) {
                    updateView.setText(String.format("Last updated: %s",
                            new SimpleDateFormat("MM/dd/yyyy").format(new Date(updTime))));
                }
                // The expiry text is cleared first, then filled only if the shop lookup has
                // already stored a prescription for this row's visit id with a positive expiry
                // date.
                expView.setText("");
                if (teaDocVisitData != null) {
                    Prescription prescription = SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).getValueByExtId(String.valueOf(teaDocVisitData.getI()));
                    if (prescription != null && prescription.getExpireDate() > 0) {
                        expView.setText(String.format("Exp. %s", new SimpleDateFormat("MM/dd/yyyy").format(new Date(prescription.getExpireDate()))));
                    }
                }
            }
        }

    }
}
