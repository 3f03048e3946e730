/*
 * Debug screen that loads the signed-in user's profile from two services, their visits and their
 * prescriptions, and lists them all as text rows in one pull-to-refresh list. A pull or the debug
 * menu calls refresh, which clears the list and sends the requests in parallel. Each response goes
 * through addItem, which appends and re-sorts with a priority comparator, so section headers land
 * above their rows whatever order the callbacks finish in. In the default mode, combineData pairs
 * current prescriptions with visits by id, shows each pair as a two-column row, and lists the
 * visits left over below. In "All" mode, every visit and every prescription is shown flat. The
 * prescription requests read the tea-doctor id saved by an earlier successful
 * getTeaDoctorUserInfo, because refresh sends them without waiting for the current one.
 */
package com.syvemex.truspertips.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.MeHomeTab2Fragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesReviewsFragment;
import com.syvemex.truspertips.fragment.rx.TreatmentHistoryFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestData;
import com.syvemex.truspertips.model.teadoc.TeaDocServiceData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DebugUserCheckFragment extends BasicFragment {
    /**
     * Raw backing list handed to the adapter; addItem and combineData (through adapter.clear)
     * change it directly and then notify the adapter.
     */
    protected List data = new ArrayList();
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;

    /**
     * Single row holding both profile results: data receives the UserData and data1 the
     * TeaDocUserData, whichever callback arrives first; the comparator recognises it by identity.
     */
    protected ItemData userItemData = new ItemData("User");
    /**
     * Latest visit list from getVisits; combineData reads it and may see it still null if the
     * prescriptions answer first.
     */
    protected List<TeaDocVisitData> visits;
    protected List<Prescription> prescriptions;
    /**
     * Latest per-product prescriptions; combineData runs from both this and the visits callback,
     * so whichever response arrives second builds the full combined view.
     */
    protected List<Prescription> currentPrescriptions;
    /**
     * Only set to true by the debug menu and never reset here, so after "All " is chosen every
     * later refresh stays in full mode.
     */
    protected boolean showAll = false;
    /**
     * Sorts rows by ascending priority: user row -1, "Prescription" headers 9, prescriptions 10,
     * "Current" headers 49, paired rows 50, "Other" headers 51, "Visit" headers 99, visits 100,
     * anything else 1000 (for example "No visits."). So "Current Treatments: 2", then two pairs,
     * then "Other Visits: 3, paid: 1", then three visits. Collections.sort is stable, so equal
     * priorities keep insertion order.
     */
    protected Comparator comparator = new Comparator<Object>() {
        protected int getPriority(Object data) {
            if (data == userItemData) {
                return -1;
            }
            if (data instanceof String) {
                String text = (String) data;
                if (text.startsWith("Visit")) {
                    return 99;
                } else if (text.startsWith("Prescription")) {
                    return 9;
                } else if (text.startsWith("Current")) {
                    return 49;
                } else if (text.startsWith("Other")) {
                    return 51;
                }
            }

            if (data instanceof TeaDocVisitData) {
                return 100;
            }

            if (data instanceof Prescription) {
                return 10;
            }

            if (data instanceof PrescriptionWrapperData) {
                return 50;
            }
            return 1000;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Priorities lie between -1 and 1000, so the subtraction cannot overflow; a negative
            // result puts o1 first.
            return getPriority(o1) - getPriority(o2);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pull-to-refresh view is the whole layout; nothing is inflated.
        rootView = pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(container.getContext());
        return rootView;
    }

    @Override
    protected void initView() {
        // Only pull-to-refresh is used; load-more is switched off and its listener below does
        // nothing, so each request fetches a single page.
        pullLoadMoreRecyclerView.setPullRefreshEnable(true);
        pullLoadMoreRecyclerView.setHasMore(false);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(), data);
        SimpleTextViewVHD simpleTextViewVHD = new SimpleTextViewVHD();
        // Strings, the user row, visits and prescriptions all share one text-row delegate, which
        // branches on the data type when binding; paired rows get their own holder class.
        adapter.register(String.class, simpleTextViewVHD)
                .register(userItemData.tag, simpleTextViewVHD)
                .register(TeaDocVisitData.class, simpleTextViewVHD)
                .register(Prescription.class, simpleTextViewVHD)
                .register(PrescriptionWrapperData.class, new SimpleVHDelegate("Treatments", PrescriptionWrapperViewHolder.class));

        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Separates rows with a 2dp light-gray strip below each item.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(new Rect(0, 0, 0, TrusperUtils.dip2px(getContext(), 2)),
                Color.LTGRAY));
    }

    @Override
    protected void initData() {
        // No request is made here; data loads only through refresh, which the pull listener and
        // the debug menu call.
        finishInstantly();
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

        if (DebugTools.shouldShowDebugTool()) {
            // Adds an "All " entry to the title's debug popup that switches to full mode (all
            // visits and all prescriptions, no pairing) and reloads.
            DebugTools.setDebugMenusPopup(getTitleBar().title, new LinkedHashMap<String, View.OnClickListener>() {
                {
                    put("All ", v -> {
                        showAll = true;
                        refresh();
                    });
                }
            });
        }

        // A long press on any row hands that row's data object to DebugTools.seeDebugData for
        // inspection.
        adapter.setOnLongItemClickListener((v, position) -> DebugTools.seeDebugData(getContext(), adapter.getItemData(position)));
    }

    protected void refresh() {
        // Without a login no request is sent, so the progress dialog and pull spinner are closed
        // here to keep the screen from staying busy.
        if (MuselyHelper.needLogin(getContext())) {
            TrusperUtils.showAlertDialog("Need login first", getContext());
            TrusperUtils.dismissProgress();
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            return;
        }

        // Old rows are cleared before the new requests go out, so stale results never mix with
        // fresh ones.
        adapter.clear();
        adapter.notifyDataSetChanged();

        // The progress dialog is dismissed from the onFinish of the visits and prescription
        // callbacks, so the first of those to finish closes it.
        TrusperUtils.showEmptyProgress(getContext());
        getUserData();
        // Full mode lists every prescription; the default mode asks only for the latest per
        // product, which combineData then pairs with visits.
        if (showAll) {
            getPrescriptions();
        } else {
            getCurrentPrescriptions();
        }
    }

    protected void getUserData() {
        // Fills the Teapot half of the user row; if the tea-doctor half already added the row,
        // addItem only notifies a change instead of adding it twice.
        ApiFactory.getApi(UserApiService.class).getMyProfile().enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof UserData) {
                    UserData userData = (UserData) object;
                    userItemData.data = userData;
                    addItem(userItemData);
                }
            }
        });

        // Visits are requested only after the tea-doctor user resolves, because that call stores
        // the id.
        getTeaDoctorUserInfo(() -> getVisits());
    }

    protected void getTeaDoctorUserInfo(Runnable runnable) {
        // The callback receives a lambda that repeats this same request with the same follow-up
        // runnable; when it runs is decided by BasicHeyDoctorHttpResultResponseCallback.
        ApiFactory.getTeaDoctorApi().getCurrentUser().enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDoctorUserInfo(runnable)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof TeaDocUserData) {
                    TeaDocUserData userData = (TeaDocUserData) object;
                    userItemData.data1 = userData;
                    addItem(userItemData);
                    // Saves the tea-doctor id so getPrescriptions and getCurrentPrescriptions can
                    // read it from preferences.
                    TaUserPreference.getInstance(DebugUserCheckFragment.this.getContext()).saveTeaDoctorUserId(userData.getI());

                    // The follow-up runs only on a successful response of the expected type, so a
                    // failed or mismatched answer never triggers the visits request.
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
    }

    protected void getVisits() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for up to Constants.MAX_PAGE_SIZE_STR visits in one page.
        params.put("n", Constants.MAX_PAGE_SIZE_STR);

        ApiFactory.getTeaDoctorApi().getMyVisitList(params).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getVisits()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof TeaDocVisitDataList) {
                    TeaDocVisitDataList dataList = (TeaDocVisitDataList) object;
                    List<TeaDocVisitData> visitList = dataList.getList();

                    // The field is updated even when the list is null or empty, so a later
                    // combineData sees the latest state.
                    visits = visitList;
                    if (visitList == null || visitList.isEmpty()) {
                        addItem("No visits.");
                    } else {
                        // Full mode lists a count header and the raw visits; the default mode
                        // hands off to combineData, which also needs currentPrescriptions.
                        if (showAll) {
                            addItem("Visits: " + visitList.size());
                            addItem(visitList);
                        } else {
                            combineData();
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                super.onFinish(result, object);
                TrusperUtils.dismissProgress();
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    protected void getPrescriptions() {
        // The id comes from preferences written by getTeaDoctorUserId's saver; zero or less means
        // no tea-doctor user was stored, so only a debug toast is shown and no request is sent.
        long teaDocUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        if (teaDocUserId > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("size", Constants.MAX_PAGE_SIZE_STR);
            ApiFactory.getApi(FaceRXApiService.class).getPrescriptions(String.valueOf(teaDocUserId), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object object) {
                    // The response is treated as a raw list of prescriptions and added with a
                    // count header.
                    if (object instanceof List) {
                        List list = (List) object;
                        prescriptions = list;
                        if (list == null || list.isEmpty()) {
                            addItem("No prescriptions.");
                        } else {
                            addItem("Prescriptions:" + list.size());
                            addItem(list);
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object object) {
                    super.onFinish(result, object);
                    TrusperUtils.dismissProgress();
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            });
        } else {
            TrusperUtils.showDebugToast("Invalid userId");
        }
    }

    protected void combineData() {
        // Each prescription is matched to a visit by comparing its external id with the visit's
        // getI in string form; for example externalId "1234" pairs with the visit whose getI is
        // 1234.
        List<PrescriptionWrapperData> wrappedPrescriptions = new ArrayList<>();

        List<TeaDocVisitData> combinedVisit = new ArrayList<>();
        // If either list has not arrived yet, no pairs are built; the header still shows 0 and all
        // known visits fall into the "Other" section.
        if (currentPrescriptions != null && visits != null) {
            for (Prescription prescription : currentPrescriptions) {
                String teadocIdStr = prescription.getExternalId();
                for (TeaDocVisitData visit : visits) {
                    if (teadocIdStr.equals(String.valueOf(visit.getI()))) {
                        wrappedPrescriptions.add(new PrescriptionWrapperData(prescription, visit));
                        // A visit matched by several prescriptions yields several paired rows and
                        // is recorded once per match; removeAll below drops every copy of it.
                        combinedVisit.add(visit);
                    }
                }
            }
        }

        // The list is rebuilt from scratch, because combineData can run once per response and must
        // not leave duplicates from a previous pass.
        adapter.clear();
        addItem(userItemData);
        // The header is always added, even with zero pairs, so the section is visible either way.
        addItem("Current Treatments: " + wrappedPrescriptions.size());
        if (!wrappedPrescriptions.isEmpty()) {
            addItem(wrappedPrescriptions);
        }
        if (visits != null && !visits.isEmpty()) {
            // Works on a copy so the cached visits list is left intact for the next combineData
            // run.
            List<TeaDocVisitData> tempVisits = new ArrayList(visits);
            tempVisits.removeAll(combinedVisit);
            if (!tempVisits.isEmpty()) {
                // Example: 5 visits with 2 matched leaves 3 others; if one of them is paid, the
                // header reads "Other Visits: 3, paid: 1".
                int paidCount = 0;

                for (TeaDocVisitData data : tempVisits) {
                    if (data.isPaid()) {
                        paidCount++;
                    }
                }
                addItem("Other Visits: " + tempVisits.size() + ", paid: " + paidCount);
                addItem(tempVisits);
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void getCurrentPrescriptions() {
        long teaDocUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        if (teaDocUserId > 0) {
            HashMap<String, String> params = new HashMap<>();
            // The latest-per-product request is sent with an empty parameter map.
            ApiFactory.getApi(FaceRXApiService.class).getLatestPrescriptionsPerProduct(String.valueOf(teaDocUserId), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object object) {
                    if (object instanceof List) {
                        List list = (List) object;
                        currentPrescriptions = list;
                        combineData();
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object object) {
                    super.onFinish(result, object);
                    TrusperUtils.dismissProgress();
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            });
        } else {
            TrusperUtils.showDebugToast("Invalid userId");
        }
    }

    /**
     * Null is ignored. An item already present (by equals) only triggers a change notification. A
     * List is flattened into separate rows. Any other object is appended. The whole list is
     * re-sorted after every addition, so the final order does not depend on arrival order.
     */
    protected void addItem(Object item) {
        if (item != null) {
            if (data.contains(item)) {
                adapter.notifyItemChanged(item);
            } else {
                if (item instanceof List) {
                    data.addAll((List) item);
                } else {
                    data.add(item);
                }
                Collections.sort(data, comparator);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row that is a single TextView; it renders headers, the user row, visits and prescriptions,
     * and is also embedded twice inside PrescriptionWrapperViewHolder.
     */
    public static class SimpleTextViewHolder extends BasicViewHolder<Object> {
        public TextView textView;

        public SimpleTextViewHolder(Context context) {
            // Creates its own TextView so the holder can be used outside the adapter, as the
            // paired-row holder does.
            this(new TextView(context));
        }

        public SimpleTextViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            textView = (TextView) itemView;
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Text is selectable so ids and emails can be copied off the debug screen.
            textView.setTextIsSelectable(true);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.GRAY);
            int padding = TrusperUtils.dip2px(getContext(), 10);
            textView.setPadding(padding, padding, padding, padding);

            setItemViewClickInner(true);
        }

        @Override
        public void setWrapperData(Object data, int pos) {
            // The color is reset on every bind because recycled holders may still be red from a
            // previous header.
            textView.setTextColor(Color.GRAY);
            // The user row skips the base binding; both halves are cast directly, so data must
            // hold a UserData and data1 a TeaDocUserData, or either may be null.
            if (data instanceof ItemData) {
                textView.setTag(data);
                ItemData itemData = (ItemData) data;
                setUserData((UserData) itemData.data, (TeaDocUserData) itemData.data1);
            } else {
                super.setWrapperData(data, pos);
            }
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            // Visits and prescriptions get their own formatters; anything else is shown with
            // String.valueOf.
            if (data instanceof TeaDocVisitData) {
                setVisitData((TeaDocVisitData) data);
            } else if (data instanceof Prescription) {
                setPrescriptionData((Prescription) data);
            } else {
                textView.setText(String.valueOf(data));
                // Single-line strings are the section headers and messages such as "Visits: 3",
                // which are shown in red; multi-line text stays gray.
                if (data instanceof String && !((String) data).contains("\n")) {
                    textView.setTextColor(Color.RED);
                }
            }
            textView.setTag(data);
        }

        /**
         * Each service's block is written only when its data is present, so the row can show
         * either half before the other response arrives; tapping it opens MeHomeTab2Fragment.
         */
        public void setUserData(UserData userData, TeaDocUserData teaDocUserData) {
            StringBuffer stringBuffer = new StringBuffer();
            if (userData != null) {
                stringBuffer.append("Teapot:\n");
                stringBuffer.append(String.format("%d %s\n", userData.getUserId(), userData.getFullName()));
                stringBuffer.append(String.format("Email: %s\n", userData.getEmail()));
                CredentialsData credentialsData = userData.getCredentialsData();
                if (credentialsData != null) {
                    stringBuffer.append(String.format("Login: %s  Type: %s\n", credentialsData.getLoginName(), credentialsData.getType()));
                }

                stringBuffer.append("Device: ");
                stringBuffer.append(userData.getDeviceType());
                stringBuffer.append("\n");

                stringBuffer.append("\n");
            }

            if (teaDocUserData != null) {
                stringBuffer.append("TeaDoc:\n");
                stringBuffer.append(String.format("%d %s\n", teaDocUserData.getI(), teaDocUserData.getFullName()));
                stringBuffer.append(String.format("Email: %s\n", teaDocUserData.getE()));
                stringBuffer.append(teaDocUserData.getDob());
                stringBuffer.append(" ");
                stringBuffer.append(teaDocUserData.getG());
            }

            textView.setText(stringBuffer.toString());
            textView.setOnClickListener(v -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), MeHomeTab2Fragment.class, null, 0));
        }

        /**
         * Text is assembled as an HTML string and set through setTextViewHtml, because
         * questionnaire names are wrapped by getHighlightHtmlStr.
         */
        public void setVisitData(TeaDocVisitData visitData) {
            if (visitData != null) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("Visit: ");
                stringBuffer.append(visitData.getI());

                String visitIdsStr = visitData.getMergedVisitIdsStr();
                if (!TextUtils.isEmpty(visitIdsStr)) {
                    stringBuffer.append(" mergedId: ");
                    stringBuffer.append(visitIdsStr);
                }

                // A positive getRvi is printed as the "From" visit; zero or less is left out.
                int replayedVisitId = visitData.getRvi();
                if (replayedVisitId > 0) {
                    stringBuffer.append(" From: ");
                    stringBuffer.append(replayedVisitId);
                }

                stringBuffer.append("\n");

                TeaDocServiceData serviceData = visitData.getSd();
                if (serviceData != null) {
                    stringBuffer.append(serviceData.getCtg());
                    stringBuffer.append("  ");
                    stringBuffer.append(serviceData.getC());
                    stringBuffer.append("\n");
                }

                List<TeaDocQuestData> questDataList = visitData.getQtd();
                if (questDataList != null && !questDataList.isEmpty()) {
                    stringBuffer.append("Progress: ");
                    boolean allComplete = true;
                    // only unfinished questionnaires are listed
                    for (TeaDocQuestData questData : questDataList) {
                        if (!questData.isF()) {
                            allComplete = false;
                            stringBuffer.append(TrusperUtils.getHighlightHtmlStr(questData.getTp()));
                            stringBuffer.append("=");
                            stringBuffer.append(questData.isF());
                            stringBuffer.append(' ');
                        }
                    }
                    // "all done" is printed only when no entry in getQtd is unfinished; otherwise
                    // the unfinished ones listed above are the only ones shown.
                    if (allComplete) {
                        stringBuffer.append(" all done");
                    }
                    stringBuffer.append("\n");
                }

                // getCt is passed to Date as milliseconds since the epoch and formatted in the
                // device's default time zone; zero or less omits the line.
                if (visitData.getCt() > 0) {
                    stringBuffer.append("Created: ");
                    stringBuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(visitData.getCt())));
                    stringBuffer.append("\n");
                }

                TeaDocUserData doctorData = visitData.getAdud();
                // The "Doctor:" label is always written; the id and name follow only when getAdud
                // is non-null.
                stringBuffer.append("Doctor: ");
                if (doctorData != null) {
                    stringBuffer.append(doctorData.getI());
                    stringBuffer.append(" ");
                    stringBuffer.append(doctorData.getFullName());
                }

                stringBuffer.append("\n");

                if (visitData.isPaid()) {
                    stringBuffer.append("Paid!");
                }

                TrusperUtils.setTextViewHtml(textView, stringBuffer.toString());
                // Tapping opens the questionnaire review screen for this visit in debug, non-edit
                // mode, passing the id, the merged-id string and the visit itself.
                textView.setOnClickListener(v -> {
                    Bundle args = new Bundle();
                    args.putString("visitId", String.valueOf(visitData.getI()));
                    args.putString("visitIdsStr", visitIdsStr);
                    args.putSerializable("teaVisit", visitData);
                    args.putBoolean("debug", true);
                    args.putBoolean("edit", false);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, args, 0);
                });

                // A long press always consumes the event, but it opens the prescription page only
                // for paid visits.
                textView.setOnLongClickListener(v -> {
                    if (visitData != null && visitData.isPaid()) {
                        IntentManager.FaceRx.viewPrescriptionPage(getContext(), String.valueOf(visitData.getI()), null, null);
                    }
                    return true;
                });
            }
        }

        /**
         * Shows external id with the internal id in brackets, an optional reference prescription,
         * the service family, category and code, status and type, and a start date when positive;
         * tapping opens the prescription page.
         */
        public void setPrescriptionData(Prescription prescription) {
            if (prescription != null) {
                StringBuffer stringBuffer = new StringBuffer();
                if (prescription != null) {
                    stringBuffer.append("Prescription: ");
                    stringBuffer.append(prescription.getExternalId());
                    stringBuffer.append("(");
                    stringBuffer.append(prescription.getId());
                    stringBuffer.append(")");
                    if (!TextUtils.isEmpty(prescription.getRefPrescriptionId())) {
                        stringBuffer.append(" from: ");
                        stringBuffer.append(prescription.getRefPrescriptionId());
                    }

                    stringBuffer.append("\n");

                    stringBuffer.append(prescription.getRxServiceFamily());
                    stringBuffer.append(" ");
                    stringBuffer.append(prescription.getRxServiceCategory());
                    stringBuffer.append(" ");
                    stringBuffer.append(prescription.getRxServiceCode());
                    stringBuffer.append("\n");

                    stringBuffer.append(String.format("%s %s %s \n", prescription.getStatus(), prescription.getType(), prescription.getServiceType()));

                    if (prescription.getStartDate() > 0) {
                        stringBuffer.append("StartDate: ");
                        stringBuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(prescription.getStartDate())));
                    }
                }
                textView.setText(stringBuffer.toString());
                textView.setOnClickListener(v -> IntentManager.FaceRx.viewPrescriptionPage(getContext(), prescription, null, null));
            }
        }
    }

    public static class SimpleTextViewVHD extends SimpleVHDelegate {
        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new SimpleTextViewHolder(parent.getContext());
        }
    }

    /**
     * Paired row: a 100dp-wide product image on the left and, stacked on the right, two embedded
     * text holders for the prescription and its matched visit.
     */
    public static class PrescriptionWrapperViewHolder extends BasicViewHolder<PrescriptionWrapperData> {
        public SimpleTextViewHolder presVH, visitVH;
        public ImageView imageView;

        public PrescriptionWrapperViewHolder(Context context) {
            super(new LinearLayout(context));
        }

        @Override
        public void initView(View itemView) {
            LinearLayout linearLayout = (LinearLayout) itemView;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(TrusperUtils.dip2px(getContext(), 100), ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout secLL = new LinearLayout(getContext());
            secLL.setOrientation(LinearLayout.VERTICAL);
            presVH = new SimpleTextViewHolder(getContext());
            visitVH = new SimpleTextViewHolder(getContext());

            linearLayout.addView(imageView);
            // Only the embedded holders' views are added; they are bound by calling setData
            // directly, not through the adapter.
            secLL.addView(presVH.itemView);
            secLL.addView(visitVH.itemView);
            linearLayout.addView(secLL);
        }

        @Override
        public void setData(PrescriptionWrapperData data) {
            super.setData(data);
            if (data != null) {
                Prescription prescription = data.prescription;
                // Binding runs through SimpleTextViewHolder.setData, so each half gets the same
                // text and click handling as a standalone prescription or visit row.
                presVH.setData(prescription);

                TeaDocVisitData visitData = data.teaDocVisitData;
                visitVH.setData(visitData);

                if (prescription != null) {
                    // The image and its click, which opens TreatmentHistoryFragment for the
                    // prescription's rxType, are set up only when a prescription is present.
                    TaImageLoader.load2(getContext(), prescription.getProductImgUrl(), imageView);

                    imageView.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("rxType", prescription.getRxType());
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TreatmentHistoryFragment.class, bundle, null);
                    });
                }
            }
        }
    }

    /**
     * One prescription and the visit whose getI matched its external id, as built by combineData.
     */
    protected static class PrescriptionWrapperData {
        public Prescription prescription;
        public TeaDocVisitData teaDocVisitData;

        public PrescriptionWrapperData(Prescription prescription, TeaDocVisitData teaDocVisitData) {
            this.prescription = prescription;
            this.teaDocVisitData = teaDocVisitData;
        }
    }
}
