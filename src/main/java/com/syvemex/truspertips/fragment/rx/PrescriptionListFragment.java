/*
 * Shows the treatments for the user id stored in TaUserPreference as a pull-to-refresh list. Each
 * resume or pull runs getPrescriptions. It makes sure a user id exists, fetches the prescriptions,
 * filters and reorders them into the data list that backs the adapter, then asks for visit details
 * and prunes stale expiry notations. Visit details are posted into per-visit LiveData in
 * TeaDocVisitListViewModel, and each TreatmentViewHolder observes that LiveData to fill in the
 * formula and photo status. Each row takes its status label and action links from the
 * prescription's state, and taps open a prescription page or start the renew, refill, upload,
 * reorder or payment flows.
 */
package com.syvemex.truspertips.fragment.rx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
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
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionSelectionV2Fragment;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicV2Helper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.RxInterestedSectionViewHolder;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Every network result in this class ends up in the one data list the adapter renders. Subclasses
 * can reuse the protected state and override getPrescriptions or getVisits.
 */
public class PrescriptionListFragment extends BasicFragment {
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView. The callbacks therefore clear
     * and refill it in place and then call notifyDataSetChanged. Replacing the reference would
     * leave the adapter showing the old list.
     */
    protected List<Prescription> data = new ArrayList<>();
    /**
     * This snapshot of expiry notations is read in onResume, and hasExpiredPrescription answers
     * from it. checkExpiredVisitsNotations reads its own map from preferences instead of this
     * field.
     */
    protected Map<String, Object> expiredVisitsNotations;
    /**
     * When set, this filters the request. It comes from the arguments, or initData derives it from
     * rxType.
     */
    protected String productId;
    protected String rxType;

    @Deprecated
    protected HashMap<String, List<Prescription>> prescriptionTypes = new LinkedHashMap<String, List<Prescription>>();

    @Deprecated
    protected boolean allTypes = true;

    @Deprecated
    protected boolean newApi = true;

    /**
     * Sent as the sort parameter only when non-empty. The debug menu is the only place that
     * changes it.
     */
    private String prefer = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list widget is created in code from the container's context and serves as the root
        // view, so no layout is inflated. This needs a non-null container.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(container.getContext());
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    protected void initView() {
        // Gives a 20dp top margin and 10dp left and right margins, converted to pixels with
        // dip2px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = TrusperUtils.dip2px(getContext(), 20);
        layoutParams.leftMargin = layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 10);
        pullLoadMoreRecyclerView.setLayoutParams(layoutParams);

        // Paints the whole host window white, so the area around the fragment changes too.
        View decorView = getActivity().getWindow().getDecorView();
        if (decorView != null) {
            decorView.setBackgroundColor(Color.WHITE);
        }

        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        pullLoadMoreRecyclerView.getNoResultsView().setText("No treatments yet.");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 20)));

        // One delegate maps every Prescription to TreatmentViewHolder and passes the fragment
        // through setObj. That lets rows check expiry notations and observe visit LiveData with
        // the fragment's lifecycle.
        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(Prescription.class, new SimpleVHDelegate("Treatment", TreatmentViewHolder.class).setObj(getFragment()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setTitle("My Treatments");
        // Arguments are optional. Without them the list covers every product under the default
        // title.
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getString(Constants.INTENT_PRODUCT_ID);
            rxType = bundle.getString("rxType");
            String titleStr = bundle.getString(Constants.INTENT_TITLE_TEXT);
            if (!TextUtils.isEmpty(titleStr)) {
                setTitle(titleStr);
            }
        }
        // An explicit productId wins. rxType is mapped to a product id only when no id was passed.
        if (TextUtils.isEmpty(productId) && !TextUtils.isEmpty(rxType)) {
            productId = RxHelper.getRxProductId(rxType);
        }

        // A known product means the request is filtered, so grouping across all types no longer
        // applies.
        if (!TextUtils.isEmpty(productId)) {
            allTypes = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that notations changed elsewhere show up as red dots.
        // Existing rows are redrawn at once, before the network refresh finishes.
        expiredVisitsNotations = TaUserPreference.getInstance(getContext()).getExpiredVisitsNotations();
        if (expiredVisitsNotations != null && !expiredVisitsNotations.isEmpty() && adapter.getAdvanceCount() > 0) {
            adapter.notifyDataSetChanged();
        }
        refresh();
    }

    /**
     * True only when the notation key built from visitId is in the snapshot from the last
     * onResume. A null or empty snapshot gives false.
     */
    public boolean hasExpiredPrescription(String visitId) {
        if (expiredVisitsNotations == null || expiredVisitsNotations.isEmpty()) {
            return false;
        }
        if (expiredVisitsNotations.containsKey(TaUserPreference.getVisitExpireNotationKey(visitId))) {
            return true;
        }
        return false;
    }

    public void refresh() {
        // Skips when the fragment is detached, because getPrescriptions uses the activity and the
        // context.
        if (!isAdded())
            return;
        // Shows the refresh spinner and disables load-more, since the whole list is fetched in a
        // single page.
        pullLoadMoreRecyclerView.setRefreshing(true);
        pullLoadMoreRecyclerView.setHasMore(false);
        getPrescriptions();
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener((view, position) -> {
            // Guards against stale positions, such as a click that arrives after a refresh has
            // cleared data.
            if (position < 0 || position >= data.size())
                return;

            Prescription prescription = data.get(position);
            String prescriptionId = prescription.getExternalId();
            // Example: a NEW prescription whose reference is ACTIVE or INACTIVE (compared
            // case-insensitively) opens the referenced id. If the reference has any other status
            // or an empty id, its own external id is opened.
            if (prescription.isNew()) {
                // for a new prescription, open the referenced active or inactive prescription instead
                String refStatus = prescription.getRefPrescriptionStatus();
                String refPrescriptionId = prescription.getRefPrescriptionExternalId();
                if (!TextUtils.isEmpty(refPrescriptionId) && ("ACTIVE".equalsIgnoreCase(refStatus) || "INACTIVE".equalsIgnoreCase(refStatus))) {
                    prescriptionId = refPrescriptionId;
                }
            }
            IntentManager.FaceRx.viewPrescriptionPage(getActivity(), prescriptionId, null, "Treatment List");
        });

        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                PrescriptionListFragment.this.refresh();
            }

            // Left empty because setHasMore(false) is applied before and after every fetch.
            @Override
            public void onLoadMore() {
            }
        });

        // Debug-only menus let a tester switch the sort parameter and inspect the loaded
        // prescriptions. Each sort choice updates the title and refreshes the list.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setDebugMenusPopup(getTitleBar().title, new LinkedHashMap<String, View.OnClickListener>() {{
                put("Prefer ACTIVE(Old)", view -> {
                    prefer = "ACTIVE";
                    setTitle(String.format("My Treatments (%s)", prefer));
                    refresh();
                });
                put("Prefer SUBMITTED", view -> {
                    prefer = "SUBMITTED";
                    setTitle(String.format("My Treatments (%s)", prefer));
                    refresh();
                });
                put("Prefer New(Default)", view -> {
                    prefer = "";
                    setTitle(String.format("My Treatments (%s)", "New"));
                    refresh();
                });
            }});

            // Dumps data, and newRequestedPrescriptions when it is non-empty, into an alert using
            // HTML line breaks. The second list is filled only by
            // getUpcomingRequestedPrescriptionList.
            DebugTools.addDebugMenu(getActivity(), "See Types", view -> {
                StringBuffer sb = new StringBuffer();
                if (data != null) {
                    sb.append("Prescriptions:<br/>");
                    for (int i = 0; i < data.size(); i++) {
                        Prescription prescription = data.get(i);
                        sb.append(String.format("%d. %s(%s) %s %s<br/>", (i + 1),
                                prescription.getId(), prescription.getExternalId(), prescription.getRxType(), prescription.getServiceType()));
                    }
                }
                if (newRequestedPrescriptions != null && newRequestedPrescriptions.size() > 0) {
                    sb.append("New Prescriptions:<br/>");
                    for (int i = 0; i < newRequestedPrescriptions.size(); i++) {
                        Prescription prescription = newRequestedPrescriptions.get(i);
                        sb.append(String.format("%d. %s(%s) %s %s %s<br/>", (i + 1),
                                prescription.getId(), prescription.getExternalId(), prescription.getRxType(), prescription.getServiceType(),
                                TextUtils.isEmpty(prescription.getRefPrescriptionId()) ? "" : (" <-" + prescription.getRefPrescriptionId())));
                    }
                }

                TrusperUtils.showAlertDialog(sb.toString(), getContext());
            });
        }
    }

    /**
     * Loads the whole list in one request. Without a stored user id above zero, it first obtains a
     * valid token and calls itself again from that callback, so the request goes out only once an
     * id exists.
     */
    protected void getPrescriptions() {
        final ChajiApplication application = ChajiApplication.getInstance();
        long teaDoctorUserId = TaUserPreference.getInstance(application).getTeaDoctorUserId();
        if (teaDoctorUserId <= 0) {
            MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, () -> {
                getPrescriptions();
            }, null);
            return;
        }

        // This progress is dismissed in onFinish, and also in the visit request's onFailed.
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> queryMap = new HashMap<>();
        if (!TextUtils.isEmpty(productId)) {
            queryMap.put("productId", productId);
        }
        // Asks for the maximum page size in one call. No further pages are ever requested, which
        // is why load-more stays disabled.
        pageSize = Constants.MAX_PAGE_SIZE;
        queryMap.put("size", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(prefer)) {
            queryMap.put("sort", prefer);
        }
        // The call is built for the per-product endpoint first. It is replaced by the older list
        // endpoint, with sort removed, only when newApi is false.
        FaceRXApiService teashopApi = ApiFactory.getTeashopApi(FaceRXApiService.class);
        Call<MarketPlaceHttpResponseResult> call = teashopApi.getLatestPrescriptionsPerProduct(String.valueOf(teaDoctorUserId), queryMap);
        if (!newApi) {
            queryMap.remove("sort");
            call = teashopApi.getPrescriptions(String.valueOf(teaDoctorUserId), queryMap);
        }
        call.enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object info) {
                // Any payload that is not a List leaves data and the adapter unchanged.
                if (info instanceof List) {
                    List<Prescription> list = (List<Prescription>) info;
                    prescriptionTypes.clear();
                    // The server list is passed to MuselyHelper before the filtering and
                    // reordering below run on it.
                    MuselyHelper.setLatestRxPrescription(list);
                    data.clear();

                    // Removes, through the iterator so the list can shrink during the loop, any
                    // prescription whose family code is not configured as supported or whose
                    // service category is in RX_CODES_HIDE.
                    List<String> allSupportedCodes = new ArrayList<>(FaceRxProductConfig.getSupportedFamilyCodes());
                    for (Iterator<Prescription> iterator = list.iterator(); iterator.hasNext(); ) {
                        Prescription prescription = iterator.next();
                        if (!allSupportedCodes.contains(prescription.getFamilyCode())) {
                            iterator.remove();
                        } else if (Constants.RX_CODES_HIDE.contains(prescription.getRxServiceCategory())) {
                            iterator.remove();
                        }
                    }

                    // move the rosacea pill to be next to rosacea
                    Prescription rosaceaPrescription = null, rosaceaPillPrescription = null;
                    // If several rosacea or rosacea pill prescriptions exist, the last of each
                    // kind found is the one moved.
                    for (Prescription prescription : list) {
                        if (MuselyHelper.isRosaceaType(prescription.getRxType())) {
                            rosaceaPrescription = prescription;
                        } else if (MuselyHelper.isRosaceaPillType(prescription.getRxType())) {
                            rosaceaPillPrescription = prescription;
                        }
                    }
                    if (rosaceaPrescription != null && rosaceaPillPrescription != null
                            && rosaceaPrescription != rosaceaPillPrescription) {
                        // Example: in [A, R, B, P], with R the rosacea and P the pill, R's index
                        // plus one is 2 but P sits at 3. P is removed, giving [A, R, B], then
                        // reinserted at 2, giving [A, R, P, B]. The insert index is recomputed
                        // after removal, so [P, R] becomes [R, P].
                        if (list.indexOf(rosaceaPrescription) + 1 != list.indexOf(rosaceaPillPrescription)) {
                            list.remove(rosaceaPillPrescription);
                            list.add(list.indexOf(rosaceaPrescription) + 1, rosaceaPillPrescription);
                        }
                    }

                    // With newApi true, the filtered list is shown as it is. The collapse to one
                    // prescription per family runs only for the older endpoint when no product
                    // filter is set.
                    if (allTypes && !newApi) {
                        List<Prescription> uniquePrescriptions = getUniqueTypePrescriptions(list);
                        data.addAll(uniquePrescriptions);
                    } else {
                        data.addAll(list);
                    }
                    // Visit details for the shown prescriptions are fetched asynchronously and
                    // arrive later through LiveData.
                    getVisits(data);
                    // Runs after data is filled, because pruning compares the stored notations
                    // against the visits now listed.
                    checkExpiredVisitsNotations();
                    adapter.notifyDataSetChanged();
                    pullLoadMoreRecyclerView.setHasMore(false);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // Clears the progress and pull state, then shows the no-results text instead of
                // the list whenever data is empty.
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

    @Deprecated
    protected List<Prescription> newRequestedPrescriptions = new ArrayList<>();

    /**
     * Fetches prescriptions with status NEW from the older endpoint into
     * newRequestedPrescriptions, replacing its contents. The See Types debug menu reads that list.
     */
    protected void getUpcomingRequestedPrescriptionList() {
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("status", "NEW");
        final ChajiApplication application = ChajiApplication.getInstance();
        long teaDoctorUserId = TaUserPreference.getInstance(application).getTeaDoctorUserId();
        FaceRXApiService teaService = ApiFactory.getTeashopApi(FaceRXApiService.class);
        teaService.getPrescriptions(String.valueOf(teaDoctorUserId), queryMap)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object info) {
                        if (info instanceof List) {
                            List<Prescription> list = (List<Prescription>) info;
                            newRequestedPrescriptions.clear();
                            newRequestedPrescriptions.addAll(list);
                        }
                    }
                });
    }

    /**
     * Keeps expiry notations in step with the list. Keys for visits in data are dropped from the
     * map, and each key left over is deleted both locally and on the server. Example: notations
     * for visits 1 and 2 with only visit 1 listed delete the key for 2. Nothing is deleted when
     * data is empty.
     */
    protected void checkExpiredVisitsNotations() {
        if (data != null && !data.isEmpty()) {
            Map<String, Object> expiredVisitsNotations = TaUserPreference.getInstance(getContext()).getExpiredVisitsNotations();
            if (expiredVisitsNotations != null && !expiredVisitsNotations.isEmpty()) {
                List<String> visitIds = new ArrayList<>();
                for (Prescription prescription : data) {
                    visitIds.add(prescription.getExternalId());
                }
                for (String visitId : visitIds) {
                    String key = TaUserPreference.getVisitExpireNotationKey(visitId);
                    if (expiredVisitsNotations.containsKey(key)) {
                        expiredVisitsNotations.remove(key);
                    }
                }
                if (!expiredVisitsNotations.isEmpty()) {
                    for (String key : expiredVisitsNotations.keySet()) {
                        TaUserPreference.getInstance(getContext()).deleteLocalUserNotation(key);
                        // Each server deletion is sent without waiting, and its callback adds no
                        // overrides of its own.
                        ApiFactory.getTeapotApi(UserApiService.class).deleteNotation(key)
                                .enqueue(new BasicHttpResultResponseCallback(getFragment()));
                    }
                }

            }
        }
    }

    /**
     * Requests details for every prescription's external id in one call. It sends n and idt with
     * the values shown and i as the comma-joined ids. The callback gets a retry action that calls
     * this method again with the same list.
     */
    protected void getVisits(List<Prescription> prescriptions) {
        if (prescriptions == null || prescriptions.isEmpty()) {
            return;
        }
        List<String> visitIds = new ArrayList<>();
        for (Prescription prescription : prescriptions) {
            visitIds.add(prescription.getExternalId());
        }
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("n", "100");
        queryMap.put("idt", "1");
        queryMap.put("i", TextUtils.join(",", visitIds));
        ApiFactory.getTeaDoctorApi().getMyVisitList(queryMap).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getVisits(prescriptions);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object info) {
                if (info instanceof TeaDocVisitDataList) {
                    List<TeaDocVisitData> list = ((TeaDocVisitDataList) info).getList();
                    // Each visit is posted to the LiveData keyed by its getI value as a string.
                    // Rows look up their LiveData by the prescription's external id, so a row
                    // updates when those keys match.
                    TeaDocVisitListViewModel teaDocVisitListViewModel = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class);
                    if (list != null && !list.isEmpty()) {
                        for (TeaDocVisitData visitData : list) {
                            // postValue delivers to observers on the main thread later, not during
                            // this loop.
                            teaDocVisitListViewModel.getLiveData(String.valueOf(visitData.getI())).postValue(visitData);
                        }
                        // The rebind makes every visible row read its LiveData value again in
                        // setData.
                        if (adapter.getAdvanceCount() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object info) {
                // On failure, the progress started by getPrescriptions is dismissed as well,
                // before the default failure handling runs.
                TrusperUtils.dismissProgress();
                super.onFailed(result, info);
            }
        });
    }

    /**
     * Returns the first prescription that is not closed. If every one is closed, it returns the
     * first element, and it returns null for a null or empty list. Example: [closed X, active Y,
     * new Z] gives Y, and [closed X, closed W] gives X.
     */
    protected Prescription findFirstPrescription(List<Prescription> prescriptions) {
        if (prescriptions == null || prescriptions.isEmpty()) {
            return null;
        }
        Prescription first = prescriptions.get(0);
        for (Prescription prescription : prescriptions) {
            if (!prescription.isClosed()) {
                first = prescription;
                break;
            }
        }
        return first;
    }

    @Deprecated
    protected List<Prescription> getUniqueTypePrescriptions(List<Prescription> list) {
        List<Prescription> prescriptions = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            prescriptionTypes.clear();
            for (Prescription prescription : list) {
                String code = prescription.getFamilyCode();
                List<Prescription> typePrescriptions = prescriptionTypes.get(code);
                if (typePrescriptions == null) {
                    typePrescriptions = new ArrayList<>();
                    prescriptionTypes.put(code, typePrescriptions);
                }
                typePrescriptions.add(prescription);
            }

            for (String code : prescriptionTypes.keySet()) {
                List<Prescription> typePrescriptions = prescriptionTypes.get(code);
                if (typePrescriptions != null && !typePrescriptions.isEmpty()) {
                    Prescription prescription = findFirstPrescription(typePrescriptions);
                    if (prescription != null) {
                        prescriptions.add(prescription);
                    }
                }
            }
        }
        return prescriptions;
    }

    /**
     * Binds one Prescription row: status label, action links, next refill date, formula from the
     * visit data, and a red dot for expiry notations. The click listeners are set once in initView
     * and read mData or teaVisit at click time, so they act on whatever the row currently shows.
     */
    public static class TreatmentViewHolder extends BasicViewHolder<Prescription> {
        public ImageView imageView;
        public TextView titleView;
        public TextView formulaView;
        public TextView statusView;
        @Deprecated
        public TextView autoRefillView;
        public TextView nextRefillView;
        public DebugTextView debugView;
        public TextView renewButton;
        public TextView orderRefillsButton;
        public TextView uploadButton;
        public TextView orderAgainButton;
        public TextView updatePaymentButton;
        public View imageContainer;
        public View redDotView;

        public TreatmentViewHolder(Context context) {
            super(context, R.layout.layout_treatment_list_item_3);
        }

        public TreatmentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            // Each view lookup runs once per holder. Every link is underlined so it reads as a
            // link rather than as a plain label.
            fixFullWidth();
            imageView = findViewById(R.id.image);
            imageContainer = findViewById(R.id.image_container);
            titleView = findViewById(R.id.title);
            formulaView = findViewById(R.id.formula);
            statusView = findViewById(R.id.status);
            autoRefillView = findViewById(R.id.auto_refill);
            nextRefillView = findViewById(R.id.next_refill);
            debugView = findViewById(R.id.debug);
            redDotView = findViewById(R.id.reddot);

            renewButton = findViewById(R.id.renew);
            orderRefillsButton = findViewById(R.id.order_refills);
            uploadButton = findViewById(R.id.upload);
            orderAgainButton = findViewById(R.id.order_again);
            updatePaymentButton = findViewById(R.id.update_payment);

            renewButton.getPaint().setUnderlineText(true);
            orderRefillsButton.getPaint().setUnderlineText(true);
            uploadButton.getPaint().setUnderlineText(true);
            orderAgainButton.getPaint().setUnderlineText(true);
            updatePaymentButton.getPaint().setUnderlineText(true);

            // Opens the renew selection screen with the prescription's external id as visitId.
            renewButton.setOnClickListener(view -> {
                if (mData == null) {
                    return;
                }
                GlobalAnalytics.getInstance().log("CLICK_RENEW_PRESCRIPTION_BUTTON");
                Bundle args = new Bundle();
                args.putString("visitId", mData.getExternalId());
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionSelectionV2Fragment.class, args, 0);
            });

            // Upload depends on the visit details rather than the prescription, so it does nothing
            // until updateVisit has stored a visit.
            uploadButton.setOnClickListener(view -> {
                if (teaVisit == null) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("From", "MyTreatments");
                params.put("Type", teaVisit.getRxTypeStr());
                GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", params);
                MuselyHelper.completeTeaDoctorVisit(getContext(), teaVisit, "MyTreatments", null);
            });

            orderRefillsButton.setOnClickListener(view -> {
                if (mData == null) {
                    return;
                }
                // The refill popup is anchored to the tapped link.
                PrescriptionLogicV2Helper.orderRefillsPopup(getContext(), mData, null, view);
            });


            orderAgainButton.setOnClickListener(view -> {
                if (mData == null) {
                    return;
                }
                MuselyHelper.openRxProductFeedPage(getContext(), mData.getRxType());
            });

            // Opens the prescription page for this visit with editPayment set, so the page starts
            // in payment editing.
            updatePaymentButton.setOnClickListener(view -> {
                if (mData == null) {
                    return;
                }
                String visitId = mData.getExternalId();
                Bundle args = new Bundle();
                args.putString("from", "MyTreatments");
                args.putString("visitId", visitId);
                args.putBoolean("editPayment", true);
                IntentManager.FaceRx.viewPrescriptionPage(getContext(), args);
            });
        }

        protected String getBoldValueHtml(String str) {
            return TrusperUtils.getHighlightHtmlStr(true, "#222222", str);
        }

        protected String getBoldRedValueHtml(String str) {
            return TrusperUtils.getHighlightHtmlStr(true, "#ec0e1d", str);
        }

        /**
         * The visit last applied by updateVisit. It is reset to null on each bind, so a recycled
         * row never acts on the previous prescription's visit.
         */
        protected TeaDocVisitData teaVisit;
        /**
         * The LiveData this row currently observes, kept so the observer can be detached when the
         * row is rebound.
         */
        private LiveData<TeaDocVisitData> observedVisitLiveData;
        /**
         * A single observer instance per holder, so that removeObserver matches the one that was
         * added.
         */
        private final Observer<TeaDocVisitData> visitObserver = this::updateVisit;

        @Override
        public void setData(Prescription prescription) {
            super.setData(prescription);

            if (prescription == null)
                return;

            // Tints the background by family code. A family with no color gets its background
            // cleared, because a recycled view could still hold another family's drawable.
            Integer bgColor = RxInterestedSectionViewHolder.bgColors.get(prescription.getFamilyCode());
            if (bgColor != null) {
                PaintDrawable drawable = new PaintDrawable(bgColor);
                drawable.setCornerRadius(TrusperUtils.dip2px(getContext(), 5));
                imageContainer.setBackground(drawable);
            } else {
                imageContainer.setBackground(null);
            }

            // Every action link is hidden first because holders are recycled. The status chain
            // below turns on only the links this prescription needs.
            renewButton.setVisibility(View.GONE);
            orderRefillsButton.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
            orderAgainButton.setVisibility(View.GONE);
            updatePaymentButton.setVisibility(View.GONE);

            titleView.setText(prescription.getProductName());
            TaImageLoader.load2(mContext, prescription.getProductImgUrl(), imageView);

            prescription.getStatus();
            String statusStr = "";
            // Defaults to the error color; Pending and plain Active use other colors. The checks
            // run in a fixed order: NEW, pending, active or inactive, rejected, closed, expired. A
            // prescription matching several states takes the first one.
            int statusColor = Colors.INPUT_ERROR_COLOR;
            if (prescription.isNew()) {
                statusStr = "Photos Needed";
                uploadButton.setVisibility(View.VISIBLE);
            } else if (prescription.isPending()) {
                statusStr = "Prescription Pending";
                statusColor = -10592674;
            } else if (prescription.isActive() || prescription.isInactive()) {
                // Example: an active renewable prescription reads Expiring Soon and shows renew.
                // An active, non-renewable one-time type reads One-Time Treatment. An inactive,
                // non-renewable one reads Inactive.
                if (prescription.isRenewable()) {
                    statusStr = "Expiring Soon";
                    renewButton.setVisibility(View.VISIBLE);
                } else if (prescription.isActive()) {
                    if (prescription.isOneTimeType()) {
                        statusStr = "One-Time Treatment";
                    } else {
                        statusStr = "Active";
                        statusColor = Colors.INPUT_GREEN_COLOR;
                    }
                } else {
                    statusStr = "Inactive";
                }
                // Refill ordering appears only for active or inactive prescriptions that are
                // auto-refillable and not renewable.
                if (!prescription.isRenewable() && prescription.isAutoRefillable()) {
                    orderRefillsButton.setVisibility(View.VISIBLE);
                }
            } else if (prescription.isRejected()) {
                statusStr = "Prescription Rejected";
            } else if (prescription.isClosed()) {
                statusStr = "Order Cancelled";
                orderAgainButton.setVisibility(View.VISIBLE);
            } else if (prescription.isExpired()) {
                statusStr = "Expired Prescription";
                renewButton.setVisibility(View.VISIBLE);
            }

            // A failed payment replaces any label above and forces the error color, but leaves the
            // links already shown.
            if (prescription.isDidPaymentFail()) {
                statusStr = "Payment Failed";
                statusColor = Colors.INPUT_ERROR_COLOR;
                updatePaymentButton.setVisibility(View.VISIBLE);
            }
            statusView.setTextColor(statusColor);
            statusView.setText(statusStr);

            // The date shows only for a positive timestamp on an active recurring prescription. It
            // is treated as epoch milliseconds and formatted in the device's default time zone.
            long nextPlannedDate = prescription.getNextPlannedDate();
            if (nextPlannedDate > 0 && prescription.isRecurrenceType() && prescription.isActive()) {
                String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date(nextPlannedDate));
                nextRefillView.setVisibility(View.VISIBLE);
                TrusperUtils.setTextViewHtml(nextRefillView, String.format("Next refill: %s", date));
            } else {
                nextRefillView.setVisibility(View.GONE);
            }

            // Built only when the layout contains the debug view. It lists the reference id, ids,
            // status, type, creation date and referenced prescription.
            if (debugView != null) {
                StringBuffer sb = new StringBuffer();
                String refPrescriptionId = prescription.getRefPrescriptionId();
                sb.append(String.format("%s%s(%s)\n", (TextUtils.isEmpty(refPrescriptionId) ? "" : (refPrescriptionId + " -> ")),
                        prescription.getId(), prescription.getExternalId()));
                sb.append(prescription.getStatus() + " " + prescription.getType());
                sb.append("\n");

                if (prescription.getCreatedAt() > 0) {
                    sb.append("Created on: " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(prescription.getCreatedAt())));
                    sb.append("\n");
                }

                if (!TextUtils.isEmpty(prescription.getRefPrescriptionExternalId())) {
                    sb.append("Ref: ");
                    sb.append(prescription.getRefPrescriptionExternalId());
                    sb.append(" ");
                    sb.append(prescription.getRefPrescriptionStatus());
                }

                debugView.setText(sb.toString());
            }

            // Applies the visit value already held, so a rebound row doesn't wait for the observer
            // to replace stale formula text. teaVisit is cleared first, so a null value leaves
            // upload clicks inert.
            String externalVisitId = prescription.getExternalId();
            TeaDocVisitListViewModel teaDocVisitListViewModel = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class);
            LiveData<TeaDocVisitData> teaDocVisitDataLiveData = teaDocVisitListViewModel.getLiveData(externalVisitId);
            TeaDocVisitData currentTeaVisit = teaDocVisitDataLiveData.getValue();
            teaVisit = null;
            updateVisit(currentTeaVisit);

            // obj is the fragment passed through setObj. Only then does the row show the red dot
            // and observe with the fragment as lifecycle owner, so observation stops when the
            // fragment is destroyed.
            if (obj instanceof PrescriptionListFragment) {
                PrescriptionListFragment listFragment = (PrescriptionListFragment)obj;
                redDotView.setVisibility(listFragment.hasExpiredPrescription(externalVisitId) ? View.VISIBLE : View.GONE);

                teaDocVisitListViewModel = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class);
                teaDocVisitDataLiveData = teaDocVisitListViewModel.getLiveData(prescription.getExternalId());
                // Detaching from the previous LiveData keeps a recycled row from being updated by
                // the prescription it showed before. LiveData also sends the current value to the
                // new observer once the owner is active.
                if (observedVisitLiveData != null) {
                    observedVisitLiveData.removeObserver(visitObserver);
                }
                observedVisitLiveData = teaDocVisitDataLiveData;
                teaDocVisitDataLiveData.observe(listFragment, visitObserver);
            }

            // Expired prescriptions hide the formula, auto-refill and next-refill lines. A later
            // visit update through the observer runs updateVisit again and can show the formula
            // again.
            if (prescription.isExpired()) {
                formulaView.setVisibility(View.GONE);
                autoRefillView.setVisibility(View.GONE);
                nextRefillView.setVisibility(View.GONE);
            }

            // Renew visibility is settled here by isRenewable alone, replacing the status chain's
            // choice. For example, an expired prescription that is not renewable ends with the
            // link hidden.
            if (prescription.isRenewable()) {
                renewButton.setVisibility(View.VISIBLE);
            } else {
                renewButton.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the formula line from the visit's dosage data and keeps it hidden when the visit
         * is null or the text is empty. Rosacea visits replace the text with their own dosage
         * string, without the Formula prefix.
         */
        public void updateVisit(TeaDocVisitData teaVisit) {
            formulaView.setVisibility(View.GONE);
            if (teaVisit == null)
                return;
            this.teaVisit = teaVisit;
            String str = teaVisit.getAllDosageCategoryWithDot();
            TrusperUtils.setTextViewHtml(formulaView, String.format("Formula:\n%s", getBoldValueHtml(str)));
            if (teaVisit.isRosaceaType()) {
                str = teaVisit.getAllDosageCategoryForRosacea();
                TrusperUtils.setTextViewHtml(formulaView, String.format("%s", getBoldValueHtml(str)));
            }

            if (!TextUtils.isEmpty(str)) {
                formulaView.setVisibility(View.VISIBLE);
            }

            // For NEW prescriptions the visit decides the wording: rejected photos come first,
            // then an unfinished questionnaire, otherwise photos are needed. The upload link label
            // changes to match, and the link is shown.
            if (mData != null && mData.isNew()) {
                statusView.setText("Photos Needed");
                uploadButton.setText("Upload Photos");
                if (teaVisit.hasPhotoRejected()) {
                    statusView.setText("Photos Rejected");
                    uploadButton.setText("Re-Upload Photos");
                } else if (!teaVisit.isQuestionnaireQuestFinished()) {
                    statusView.setText("Order Incomplete");
                    uploadButton.setText("Complete Visit");
                }
                uploadButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
