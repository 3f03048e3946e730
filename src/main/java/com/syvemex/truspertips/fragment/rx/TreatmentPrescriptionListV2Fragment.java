/*
 * Shows the user's treatments and their prescriptions in a pull-to-refresh list. getData asks for
 * up to 100 treatments per page and groups each reply by getVi. The treatment with the newest
 * createdTime becomes the row, and the older ones in that group are attached to it as its
 * deprecatedList. The visit ids are then passed to checkTeaShopPrescriptions, which queries a
 * second service for matching Prescription records, stores them in the shared
 * PrescriptionListViewModel by external id, and redraws so the view holders can read expiry and
 * next-fill dates. TreatmentGroupViewHolder draws one group and builds a nested
 * TeaDocPrescriptionViewHolder per prescription. Both keep this fragment in obj so they can
 * compare fill times with lastFilledTime.
 */
package com.syvemex.truspertips.fragment.rx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocMedicationData;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionData;
import com.syvemex.truspertips.model.teadoc.TeaDocTreatmentData;
import com.syvemex.truspertips.model.teadoc.TeaDocTreatmentDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionFormulasPopup;
import com.syvemex.truspertips.widget.recycler.FullyLinearLayoutManager;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@DebugClassPage(old_version = TreatmentPrescriptionListFragment.class)
public class TreatmentPrescriptionListV2Fragment extends BasicFragment {
    protected RecyclerView recyclerView;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected BasicCommonAdapter adapter;
    /**
     * Rows given to the adapter, one per visit group, each being the newest treatment of that
     * group. A page-0 reply clears it and later pages append to it.
     */
    protected List<TeaDocTreatmentData> data = new ArrayList<>();
    protected String rxFamily;
    /**
     * Body of the most recently accepted reply. It is assigned before the context check, so it can
     * be set even when that reply is then ignored.
     */
    protected TeaDocTreatmentDataList treatments;
    /**
     * Running maximum of lastFilledTime over every item loaded so far. Refresh never resets it, so
     * it only grows. It stays 0 until an item with a positive time arrives, and
     * isSameLastFilledTime relies on that.
     */
    protected long lastFilledTime;

    //paging
    @Deprecated
    protected int page = 0;

    /**
     * Every visit id ever passed to checkTeaShopPrescriptions, kept as strings. Whenever the set
     * gains a member, the whole set is sent again.
     */
    protected HashSet<String> externalIds = new HashSet<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pull-to-load widget is the root view, and initView takes its inner RecyclerView from
        // it.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    protected void initView() {
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        pullLoadMoreRecyclerView.getNoResultsView().setText("No prescriptions yet.");
        pullLoadMoreRecyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext()));

        adapter = new BasicCommonAdapter(getContext(), data);
        // Every TeaDocTreatmentData row is drawn by TreatmentGroupViewHolder.
        adapter.register(TeaDocTreatmentData.class, new SimpleVHDelegate("Prescription", TreatmentGroupViewHolder.class) {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                BasicViewHolder item = super.createItemViewHolder(parent);
                // Gives the holder this fragment so its setData can call isSameLastFilledTime and
                // read lastFilledTime. The holder passes the same obj on to its nested
                // prescription holders.
                item.obj = TreatmentPrescriptionListV2Fragment.this;
                return item;
            }
        });
        recyclerView.setAdapter(adapter);
        // Draws a 1dp divider in GRAY_OUT between rows.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 1), Colors.GRAY_OUT) {
            @Override
            protected boolean handlePre(Rect outRect, int position, RecyclerView parent) {
                // The first row gets equal top and bottom insets taken from defaultRect.bottom and
                // returns without calling the superclass. Every other position uses the default
                // handling.
                if (position == 0) {
                    outRect.bottom = outRect.top = defaultRect.bottom;
                    return true;
                }
                return super.handlePre(outRect, position, parent);
            }
        });
    }

    @Override
    protected void initData() {
        // The "Prescriptions" title is only set when the fragment has no parent. A non-empty
        // INTENT_TITLE_TEXT argument overrides either case.
        if (getParentFragment() == null) {
            setTitle("Prescriptions");
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // When present, this value is sent as the "sf" filter on every request.
            rxFamily = arguments.getString("rxFamily");
            String title = arguments.getString(Constants.INTENT_TITLE_TEXT);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
        refresh();
    }

    public void refresh() {
        // Skips the load if the fragment is not attached, because the code below touches its views
        // and activity.
        if (!isAdded()) {
            return;
        }
        // Shows the spinner, re-enables load-more and resets page, so the reply that follows
        // rebuilds the list from scratch.
        pullLoadMoreRecyclerView.setRefreshing(true);
        pullLoadMoreRecyclerView.setHasMore(true);
        page = 0;
        getData();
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
                // Load-more asks for the current page without resetting it, and the reply is
                // appended.
                getData();
            }
        });
    }

    protected void getData() {
        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(rxFamily)) {
            param.put("sf", rxFamily);
        }
        if (page > 0) {
            param.put("pg", String.valueOf(page));
        }
        // pageSize is set to 100 here and reused after the reply to decide whether another page
        // may exist.
        param.put("n", String.valueOf(pageSize = 100));
        // Records which page this request was for, so the callback can ignore a reply that arrives
        // after refresh() has moved page.
        final int requestPage = page;

        // getData itself is handed to the callback as a method reference, alongside the activity.
        ApiFactory.getTeaDoctorApi().getMyTreatmentsWithPrescription(param).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), this::getData) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // A reply for a page the counter has moved away from (after a refresh) is dropped.
                if (data instanceof TeaDocTreatmentDataList && requestPage == page) {
                    treatments = (TeaDocTreatmentDataList) data;
                    // Stops if the screen is gone or the body is null. page is not incremented in
                    // that case, so the same page is asked for next time.
                    if (!TreatmentPrescriptionListV2Fragment.this.isContextValid() || treatments == null) {
                        return;
                    }

                    List<TeaDocTreatmentData> list = treatments.getList();
                    treatments.getNumber();

                    // A first-page reply replaces the rows. Later pages add to them.
                    if (page == 0) {
                        TreatmentPrescriptionListV2Fragment.this.data.clear();
                    }

                    // LinkedHashMap keeps the groups in the order each visit first appears in the
                    // reply. For example, items with vi 7, 3, 7 give groups 7:[a,c] and 3:[b],
                    // shown as rows 7 then 3. Grouping is per reply, so items of one visit that
                    // arrive in different pages are not merged.
                    Map<Integer, List<TeaDocTreatmentData>> vi2DataMap = new LinkedHashMap<>();
                    HashSet<String> visitIds = new HashSet<>();
                    if (list != null && !list.isEmpty()) {
                        for (TeaDocTreatmentData item : list) {
                            // Raises the fragment-wide latest fill time. The holders use it to
                            // flag the most recently filled item.
                            lastFilledTime = Math.max(lastFilledTime, item.lastFilledTime);
                            int vi = item.getVi();
                            // Visit ids are stored as strings because the view-model cache is
                            // keyed by String.valueOf of the visit id.
                            visitIds.add(String.valueOf(vi));
                            List<TeaDocTreatmentData> group = vi2DataMap.get(vi);
                            if (group == null) {
                                group = new ArrayList<>();
                                vi2DataMap.put(vi, group);
                            }
                            group.add(item);
                        }
                    }

                    // Called even when the reply is empty. In that case it returns at once because
                    // the set is empty.
                    checkTeaShopPrescriptions(visitIds);

                    if (!vi2DataMap.isEmpty()) {
                        List<List<TeaDocTreatmentData>> values = new ArrayList<>(vi2DataMap.values());

                        for (List<TeaDocTreatmentData> groupList : values) {
                            if (groupList == null || groupList.size() <= 0) {
                                continue;
                            }
                            if (groupList.size() > 1) {
                                // Orders the group newest first by createdTime. For example,
                                // created times 100 and 200 become [200, 100], and the item
                                // created at 200 becomes the row.
                                Collections.sort(groupList, new Comparator<TeaDocTreatmentData>() {
                                    @Override
                                    public int compare(TeaDocTreatmentData o1, TeaDocTreatmentData o2) {
                                        return Long.compare(o2.createdTime, o1.createdTime);
                                    }
                                });
                            }

                            TeaDocTreatmentData first = groupList.get(0);
                            // After the head is removed, the older items that remain become its
                            // deprecatedList. A group of one leaves deprecatedList untouched.
                            groupList.remove(0);//remove main data
                            if (groupList.size() > 0) {
                                first.deprecatedList = groupList;
                            }
                            TreatmentPrescriptionListV2Fragment.this.data.add(first);
                        }
                    }

                    // When this fragment sits inside TreatmentHistoryFragment, the row count is
                    // reported to it for the prescription tab.
                    if (getParentFragment() instanceof TreatmentHistoryFragment) {
                        ((TreatmentHistoryFragment) getParentFragment()).updatePrescriptionTab(TreatmentPrescriptionListV2Fragment.this.data.size());
                    }

                    adapter.notifyDataSetChanged();
                    page++;
                    // More pages are assumed only if the raw item count reached pageSize, not the
                    // group count. For example, 100 items that fold into 40 visits still enable
                    // load-more, while 99 items stop it.
                    pullLoadMoreRecyclerView.setHasMore(list != null && list.size() >= pageSize);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Ends the progress dialog and the pull/load animation. It then shows either the
                // no-results view or the list, depending on whether any rows exist.
                TrusperUtils.dismissProgress();
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                if (TreatmentPrescriptionListV2Fragment.this.data.isEmpty()) {
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Once rows are shown, pull-to-refresh is disabled. refresh() can still be
                    // called directly.
                    pullLoadMoreRecyclerView.setPullRefreshEnable(false);
                }
            }
        });
    }

    protected void checkTeaShopPrescriptions(HashSet<String> visitIds) {
        if (visitIds == null || visitIds.isEmpty()) {
            return;
        }
        // Counts the set before adding. If the size does not change, every id was already queried
        // and no request is made. For example, with {1,2} plus {2,3} the size goes from 2 to 3,
        // and the request carries all three ids.
        int size = externalIds.size();
        externalIds.addAll(visitIds);//add new visits here

        if (externalIds.size() <= 0 || externalIds.size() == size) {
            //no new visit
            return;
        }

        // Sent as one comma-separated string. HashSet gives no defined order for the ids.
        String join = TextUtils.join(",", externalIds);
        long teaDoctorUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();

        // A non-positive stored user id means there is no account for the prescription service, so
        // nothing is queried.
        if (teaDoctorUserId <= 0) {
            //a teaShop account is required
            return;
        }

        //query the prescriptions
        Map<String, String> param = new HashMap<>();
        param.put("externalIds", join);
        ApiFactory
                .getTeashopApi(FaceRXApiService.class)
                .getPrescriptions(String.valueOf(teaDoctorUserId), param)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof List) {
                            // Each prescription is cached under its external id. The holders look
                            // it up with String.valueOf of the visit id, and the cache is shared
                            // through SingleViewModelProviders.
                            List<Prescription> prescriptions = (List<Prescription>) data;
                            for (Prescription prescription : prescriptions) {
                                SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class)
                                        .setValueByExtId(prescription.getExternalId(), prescription);
                            }

                            // Redraws every row so that bound holders pick up the newly cached
                            // expiry and next-fill dates.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    protected boolean isSameLastFilledTime(long time) {
        // A time of 0 never matches, and nothing matches before any positive fill time has been
        // seen.
        return lastFilledTime > 0 && lastFilledTime == time;
    }

    /**
     * Row for a single prescription inside a treatment group. TreatmentGroupViewHolder creates it
     * directly and binds it with an index, rather than the adapter.
     */
    public static class TeaDocPrescriptionViewHolder extends BasicViewHolder<TeaDocPrescriptionData> {
        public TextView topDateView;
        public View contentLayout;
        public TextView lastFillDateView;
        public TextView nextFillDateView;
        public TextView fillView;
        public TextView dosageNameView;
        public TextView nextFillLabel;
        public TextView lastFilledLabel;
        /**
         * A single formatter shared by all instances, giving MM/dd/yyyy.
         */
        public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        public DebugTextView debugView;
        public TextView notShippedReasonView;

        public TeaDocPrescriptionViewHolder(Context context) {
            super(context, R.layout.layout_treatment_prescription_formula_item);
        }

        public TeaDocPrescriptionViewHolder(View item) {
            super(item);
        }

        @Override
        public void initView(View item) {
            fixFullWidth();
            topDateView = (TextView) findViewById(R.id.top_date);
            contentLayout = findViewById(R.id.content_layout);
            dosageNameView = (TextView) findViewById(R.id.dosage_name);
            fillView = (TextView) findViewById(R.id.fill);
            nextFillDateView = (TextView) findViewById(R.id.next_fill_date);
            lastFillDateView = (TextView) findViewById(R.id.last_fill_date);
            nextFillLabel = (TextView) findViewById(R.id.next_fill_label);
            lastFilledLabel = (TextView) findViewById(R.id.last_fill_label);
            debugView = (DebugTextView) findViewById(R.id.debug);
            notShippedReasonView = (TextView) findViewById(R.id.not_shipped_reason);
            notShippedReasonView.getPaint().setUnderlineText(true);
            // Tapping the row opens the formulas popup with this one prescription wrapped in a
            // list. Nothing happens before data is bound.
            item.setOnClickListener(v -> {
                if (mData != null) {
                    PrescriptionFormulasPopup.showPopup(v,
                            Arrays.asList(mData));
                }
            });
            notShippedReasonView.setOnClickListener(v -> {
                TrusperUtils.showSimpleTextPopup(getContext(),
                        "This prescription formula was not shipped because you have been prescribed a previous formula with hydrocortisone.",
                        v);
            });
        }

        @Override
        public void setData(TeaDocPrescriptionData data) {
            super.setData(data);
            if (data != null) {
                long ct = data.getCt();
                // The date header is shown only on the first prescription of its list (index 0)
                // and only when ct is positive.
                if (ct > 0 && getIndex() == 0) {
                    topDateView.setText(dateFormat.format(new Date(ct)));
                    topDateView.setVisibility(View.VISIBLE);
                } else {
                    topDateView.setVisibility(View.GONE);
                }

                dosageNameView.setText(data.getDosageCategory());
                // Shows counts such as "1 out of 3 filled" from the filled-order and total-fills
                // counts.
                fillView.setText(String.format("%d out of %d filled", data.getFilledOrderCount(), data.getTotalFillsCount()));
                long lastFilledTime = data.getLastFilledTime();
                if (lastFilledTime > 0) {
                    lastFillDateView.setText(String.format("Last filled: %s", new SimpleDateFormat("MM/dd/yyyy").format(new Date(lastFilledTime))));
                    lastFillDateView.setVisibility(View.VISIBLE);
                } else {
                    lastFillDateView.setVisibility(View.GONE);
                }
                // This starts from hasNexFilled. The cached-prescription check below can hide it
                // again.
                nextFillLabel.setVisibility(data.hasNexFilled() ? View.VISIBLE : View.GONE);
                // The last-filled flag is updated only when obj is the fragment. Otherwise it
                // keeps whatever a previous bind set.
                if (obj instanceof TreatmentPrescriptionListV2Fragment) {
                    lastFilledLabel.setVisibility(((TreatmentPrescriptionListV2Fragment) obj).isSameLastFilledTime(lastFilledTime) ? View.VISIBLE : View.GONE);
                }
                nextFillDateView.setVisibility(View.GONE);

                int visitId = data.getVisitId();
                // The result is null until checkTeaShopPrescriptions has cached a Prescription for
                // this visit, and the next-fill views then stay as set above.
                Prescription prescription = SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).getValueByExtId(String.valueOf(visitId));
                if (prescription != null) {
                    long nextPlannedDate = prescription.getNextPlannedDate();
                    // The next fill date is shown only when all of these hold: a positive planned
                    // date, hasNexFilled, an active prescription and a recurrence type. Otherwise
                    // both the date and its label are hidden.
                    if (nextPlannedDate > 0 && data.hasNexFilled() && prescription.isActive() && prescription.isRecurrenceType()) {
                        nextFillDateView.setText(String.format("Next fill: %s", dateFormat.format(new Date(nextPlannedDate))));
                        nextFillDateView.setVisibility(View.VISIBLE);
                    } else {
                        nextFillDateView.setVisibility(View.GONE);
                        nextFillLabel.setVisibility(View.GONE);
                    }
                }
                // White background for an active prescription with isAp, gray otherwise. The isOld
                // check below can still turn it gray.
                if (data.isActivePrescription() && data.isAp()) {
                    contentLayout.setBackgroundResource(R.drawable.round_10_white_bg_gray_stroke_d8);
                } else {
                    contentLayout.setBackgroundResource(R.drawable.round_10_gray_f2_bg_with_stroke);
                }

                TeaDocMedicationData mdd = data.getMdd();
                // Marks an unfilled old prescription whose mdd isHhc. It is given the gray
                // background and the tappable not-shipped reason.
                boolean isOld = mdd != null && data.isOld() && data.getFilledOrderCount() == 0 && mdd.isHhc();
                if (isOld) {
                    contentLayout.setBackgroundResource(R.drawable.round_10_gray_f2_bg_with_stroke);
                    notShippedReasonView.setVisibility(View.VISIBLE);
                } else {
                    notShippedReasonView.setVisibility(View.GONE);
                }
                TeaDocVisitData vd = data.getVd();
                // Rebuilt on every bind with the visit and status details and the created date
                // when ct is positive.
                StringBuffer buffer = new StringBuffer();
                buffer.append("Debug info:\n");
                if (vd != null) {
                    buffer.append("Visit: ").append(vd.getI()).append(" ").append("Status: ").append(vd.getStatusStr()).append(" ").append(vd.isA() ? "Active" : "NotActive").append(" ").append(data.getFillingStatusText()).append("\n");
                }
                if (data.getCt() > 0) {
                    buffer.append("Pr Created: ").append(dateFormat.format(new Date(data.getCt()))).append("\n");
                }
                debugView.setText(buffer.toString());
            }
        }
    }

    /**
     * One adapter row per visit. It shows the newest treatment, its prescriptions in an expandable
     * section, and the overwritten older treatments in a second collapsible section.
     */
    public static class TreatmentGroupViewHolder extends BasicViewHolder<TeaDocTreatmentData> {
        public TextView nameView;
        public TextView dosageView;
        public TextView nextFillDateView;
        public TextView expDateView;
        /**
         * Set during setData when any overwritten prescription has the fragment's latest fill
         * time. The label click reads it to keep the pink dot while toggling.
         */
        protected boolean hasLastFilledFlagInOverwritten;
        public TextView lastFilledDateView;
        public TextView nextFillLabel;
        public TextView lastFilledLabel;

        public View contentLayout;
        public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        public DebugTextView debugView;

        public ImageView arrow;
        public View extendLayout;
        public LinearLayout extendContentLayout;
        /**
         * Holds the nested holders for the current treatment's prescriptions. setData clears it
         * and refills it on every bind.
         */
        public ViewHolderContainerWrapper<TeaDocPrescriptionViewHolder> prdsVH;

        public View overwrittenLayout;
        public TextView overwrittenLabel;
        public LinearLayout overwrittenContentLayout;
        /**
         * Holds the nested holders for the prescriptions of the overwritten treatments.
         */
        public ViewHolderContainerWrapper<TeaDocPrescriptionViewHolder> deprecatedVH;

        public TreatmentGroupViewHolder(Context context) {
            super(context, R.layout.layout_treatment_prescription_formula_group);
        }

        public TreatmentGroupViewHolder(View item) {
            super(item);
        }

        @Override
        public void initView(View item) {
            fixFullWidth();
            contentLayout = findViewById(R.id.content_layout);
            nameView = (TextView) findViewById(R.id.product_name);
            dosageView = (TextView) findViewById(R.id.dosage_name);
            nextFillDateView = (TextView) findViewById(R.id.next_fill_date);
            lastFilledDateView = (TextView) findViewById(R.id.last_fill_date);
            expDateView = (TextView) findViewById(R.id.exp);
            nextFillLabel = (TextView) findViewById(R.id.next_fill_label);
            lastFilledLabel = (TextView) findViewById(R.id.last_fill_label);
            debugView = (DebugTextView) findViewById(R.id.debug);
            arrow = (ImageView) findViewById(R.id.arrow);
            extendLayout = findViewById(R.id.extend_layout);
            extendContentLayout = (LinearLayout) findViewById(R.id.extend_content_layout);
            overwrittenLayout = findViewById(R.id.overwritten_layout);
            overwrittenContentLayout = (LinearLayout) findViewById(R.id.overwritten_content_layout);
            overwrittenLabel = (TextView) findViewById(R.id.overwritten_label);

            //init the items in this group
            prdsVH = new ViewHolderContainerWrapper<>(extendContentLayout);
            deprecatedVH = new ViewHolderContainerWrapper<>(overwrittenContentLayout);

            setHandleClickInner(true);

            // Toggles the prescription section and flips the arrow between up and down.
            arrow.setOnClickListener(v -> {
                if (extendLayout.getVisibility() == View.GONE) {
                    extendLayout.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.up_arrow_black_2);
                } else {
                    extendLayout.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.down_arrow_black_2);
                }
            });
            TrusperUtils.delegateClick(contentLayout, arrow);

            // Expanding the overwritten section also sets the main arrow to up, while collapsing
            // it leaves the arrow alone. The start drawable is rebuilt each time so the pink dot
            // survives.
            overwrittenLabel.setOnClickListener(v -> {
                int start = 0;
                if (hasLastFilledFlagInOverwritten) {
                    start = R.drawable.shape_circle_pink_size_20;
                }
                if (overwrittenContentLayout.getVisibility() == View.GONE) {
                    overwrittenContentLayout.setVisibility(View.VISIBLE);
                    overwrittenLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(start, 0, R.drawable.up_arrow_black_2, 0);
                    arrow.setImageResource(R.drawable.up_arrow_black_2);
                } else {
                    overwrittenContentLayout.setVisibility(View.GONE);
                    overwrittenLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(start, 0, R.drawable.down_arrow_black_2, 0);
                }
            });
        }

        @Override
        public void setData(TeaDocTreatmentData data) {
            super.setData(data);
            if (data != null) {
                nameView.setText(data.getExtraProductName());
                dosageView.setText(data.getConcatCategoryStr());
                // Stays 0 unless obj is the fragment, and in that case no overwritten prescription
                // gets the pink dot.
                long lastFilledTime = 0;
                if (data.lastFilledTime > 0) {
                    lastFilledDateView.setText(String.format("Last filled: %s", dateFormat.format(new Date(data.lastFilledTime))));
                    lastFilledDateView.setVisibility(View.VISIBLE);
                } else {
                    lastFilledDateView.setVisibility(View.GONE);
                }
                if (obj instanceof TreatmentPrescriptionListV2Fragment) {
                    // The group's own flag compares the newest treatment's lastFilledTime with the
                    // fragment's maximum.
                    lastFilledLabel.setVisibility(((TreatmentPrescriptionListV2Fragment) obj).isSameLastFilledTime(data.lastFilledTime) ? View.VISIBLE : View.GONE);
                    lastFilledTime = ((TreatmentPrescriptionListV2Fragment) obj).lastFilledTime;
                }
                nextFillLabel.setVisibility(data.hasNextFilled() ? View.VISIBLE : View.GONE);
                nextFillDateView.setVisibility(View.GONE);
                // The expiry is hidden by default and shown below only when a cached prescription
                // has a positive expiry.
                expDateView.setVisibility(View.GONE);

                int vi = data.getVi();
                Prescription prescription = SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).getValueByExtId(String.valueOf(vi));
                if (prescription != null) {
                    long expireDate = prescription.getExpireDate();
                    // expDateView is hidden above and only made visible here when the cached
                    // prescription has an expiry.
                    if (expireDate > 0) {
                        // The label compares the expiry with the current time. For example, a past
                        // date reads "Expired: 01/02/2020".
                        expDateView.setText(String.format("%s: %s",
                                expireDate > System.currentTimeMillis() ? "Expires" : "Expired",
                                dateFormat.format(new Date(expireDate))
                        ));
                        expDateView.setVisibility(View.VISIBLE);
                    }
                    long nextPlannedDate = prescription.getNextPlannedDate();
                    // Unlike the prescription row, this test does not require hasNextFilled.
                    if (nextPlannedDate > 0 && prescription.isActive() && prescription.isRecurrenceType()) {
                        nextFillDateView.setText(String.format("Next fill: %s", dateFormat.format(new Date(nextPlannedDate))));
                        nextFillDateView.setVisibility(View.VISIBLE);
                    } else {
                        nextFillDateView.setVisibility(View.GONE);
                        nextFillLabel.setVisibility(View.GONE);
                    }

                }
                // Must run after the next-fill block: an inactive treatment is grayed and its next
                // fill date hidden even if the block above showed it. The label is left as it was.
                if (data.isActiveTreatment()) {
                    contentLayout.setBackgroundColor(Color.WHITE);
                } else {
                    contentLayout.setBackgroundColor(Colors.GRAY_F2);
                    nextFillDateView.setVisibility(View.GONE);
                }

                //debug info
                StringBuffer buffer = new StringBuffer();
                buffer.append("Debug info:\n");
                buffer.append("Visit: ")
                        .append(data.getVi())
                        .append(" ")
                        .append(data.getExtraCategory())
                        .append("\n");
                if (data.createdTime > 0) {
                    buffer.append("Created: ")
                            .append(dateFormat.format(new Date(data.createdTime)));
                }
                debugView.setText(buffer.toString());

                //init the view for prescription list
                List<TeaDocPrescriptionData> prdsList = data.getPrds();
                // The holder is recycled, so old nested rows are removed and new holders are
                // created on every bind.
                prdsVH.clear();
                if (prdsList != null && prdsList.size() > 0) {
                    for (int i = 0; i < prdsList.size(); i++) {
                        TeaDocPrescriptionData item = prdsList.get(i);
                        TeaDocPrescriptionViewHolder vh = new TeaDocPrescriptionViewHolder(getContext());
                        vh.obj = obj;
                        // Passing i means only the first prescription shows the date header.
                        vh.setData(item, i);
                        prdsVH.add(vh);
                    }
                }

                //init the prescriptions that has been deprecated
                List<TeaDocTreatmentData> deprecatedList = data.deprecatedList;
                deprecatedVH.clear();
                // Reset before scanning, because a recycled holder may still carry the flag from
                // another row.
                hasLastFilledFlagInOverwritten = false;
                if (deprecatedList != null && deprecatedList.size() > 0) {
                    for (int i = 0; i < deprecatedList.size(); i++) {
                        TeaDocTreatmentData deprecated = deprecatedList.get(i);
                        List<TeaDocPrescriptionData> dprds = deprecated.getPrds();
                        // A treatment with no prescriptions adds no rows but is still counted in
                        // the label. For example, two overwritten treatments where one is empty
                        // read "(2)" and list only the other's prescriptions.
                        if (dprds == null || dprds.size() <= 0) {
                            continue;
                        }
                        for (int j = 0; j < dprds.size(); j++) {
                            TeaDocPrescriptionData item = dprds.get(j);

                            TeaDocPrescriptionViewHolder vh = new TeaDocPrescriptionViewHolder(getContext());
                            vh.obj = obj;
                            // j restarts for each overwritten treatment, so the first prescription
                            // of each one shows its date header.
                            vh.setData(item, j);
                            deprecatedVH.add(vh);

                            if (lastFilledTime > 0 && lastFilledTime == item.getLastFilledTime()) {
                                hasLastFilledFlagInOverwritten = true;
                            }
                        }
                    }

                    // Puts the pink dot at the start of the label when any overwritten
                    // prescription holds the latest fill.
                    int start = 0;
                    if (hasLastFilledFlagInOverwritten) {
                        start = R.drawable.shape_circle_pink_size_20;
                    }
                    overwrittenLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(start, 0, R.drawable.down_arrow_black_2, 0);
                    overwrittenLabel.setText(String.format("Overwritten Prescription (%d)", deprecatedList.size()));
                    // The overwritten list starts collapsed on every bind, whatever state it was
                    // in before.
                    overwrittenContentLayout.setVisibility(View.GONE);
                    overwrittenLayout.setVisibility(View.VISIBLE);
                } else {
                    overwrittenLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
