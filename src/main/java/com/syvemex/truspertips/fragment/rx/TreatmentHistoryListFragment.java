/*
 * Shows a paged, pull-to-refresh list of treatment activity records fetched from the TeaDoctor API
 * and renders each record as one HTML sentence. refresh and load-more both go through
 * getTeadocTreatmentActivityHistory, whose callback appends results to the data list that the
 * adapter also holds, then notifies the adapter. The adapter binds each record with
 * TeaDocTreatmentHistoryViewHolder, which picks a sentence by the record's type code. For some
 * codes it also stacks TeaDocPrescriptionDataViewHolder rows into an extra layout. The page
 * counter and the data list are shared by refresh, load-more and the network callback, so a reply
 * is only applied when its page still matches the counter.
 */
package com.syvemex.truspertips.fragment.rx;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.model.teadoc.TeaDocMedicationData;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionData;
import com.syvemex.truspertips.model.teadoc.TeaDocServiceData;
import com.syvemex.truspertips.model.teadoc.TeaDocTreatmentActivityData;
import com.syvemex.truspertips.model.teadoc.TeaDocTreatmentActivityDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocTreatmentData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TreatmentHistoryListFragment extends BasicFragment {
    /**
     * Row holder for one activity record: a date line, an HTML sentence, a debug label and a
     * container of nested prescription rows that only some type codes fill.
     */
    @SuppressWarnings("all")
    public static class TeaDocTreatmentHistoryViewHolder extends BasicViewHolder<TeaDocTreatmentActivityData> {
        /**
         * Inflates the history item layout itself, which is how the adapter delegate or a caller
         * can build a holder from a context alone.
         */
        public TeaDocTreatmentHistoryViewHolder(Context context) {
            super(context, R.layout.layout_treatment_history_list_item);
        }

        /**
         * Wraps an already inflated item view instead of inflating the layout.
         */
        public TeaDocTreatmentHistoryViewHolder(View itemView) {
            super(itemView);
        }

        public DebugTextView debugView;
        public LinearLayout extraLayout;
        public TextView timeView;
        public TextView textView;
        public SimpleDateFormat dateFormat;
        public SimpleDateFormat timeFormat;
        /**
         * Holds the nested TeaDocPrescriptionDataViewHolder rows added under extraLayout; setData
         * refills it on every bind.
         */
        public ViewHolderContainerWrapper<TeaDocPrescriptionDataViewHolder> prescriptionContainer;

        @Override
        public void initView(View convertView) {
            fixFullWidth();

            timeView = (TextView) findViewById(R.id.time);
            textView = (TextView) findViewById(R.id.text);
            extraLayout = (LinearLayout) findViewById(R.id.extra_layout);
            debugView = (DebugTextView) findViewById(R.id.debug);

            // Two-digit month and day with a four-digit year and no time part; setData and the
            // "cpe" and "rnrd" sentences all format through this one instance.
            dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            timeFormat = new SimpleDateFormat("h:mm a");
            prescriptionContainer = new ViewHolderContainerWrapper<>(extraLayout);
        }

        /**
         * Each helper wraps its content in highlight HTML through TrusperUtils with its own
         * colour; only the bold helper passes true as the first argument.
         */
        public String highlightBoldHtml(String content) {
            return TrusperUtils.getHighlightHtmlStr(true, "#222222", content);
        }

        public String highlightGreenHtml(String content) {
            return TrusperUtils.getHighlightHtmlStr(false, "#0b8900", content);
        }

        public String highlightRedHtml(String content) {
            return TrusperUtils.getHighlightHtmlStr(false, "#ff0000", content);
        }

        /**
         * Builds the row in three passes: it first resolves the actor label and the names the
         * sentences need from the record's nested objects, then switches on the type code to build
         * the title and any nested rows, and finally normalises the closing punctuation and sets
         * the HTML. A null record leaves every view as it was.
         */
        @Override
        public void setData(TeaDocTreatmentActivityData data) {
            super.setData(data);
            if (data != null) {
                long time = data.getCt();
                // The value is read as epoch milliseconds; when it is zero or negative the time
                // view is not written, so it keeps its previous text.
                if (time > 0) {
                    String timeStr = null;
                    Date date = new Date(time);
                    timeStr = dateFormat.format(date);

                    timeView.setText(timeStr);
                }

                // Rows from an earlier bind of this reused holder must go before any case adds new
                // ones.
                prescriptionContainer.clear();

                TeaDocUserData userData = data.getAud();
                boolean patient = false;
                boolean doctor = false;
                // A doctor named "Smith" gives "Doctor Smith". A name that already contains
                // "Doctor" leaves the label as plain "Doctor". An empty name also leaves it as
                // plain "Doctor".
                String doctorName = "Doctor";
                if (userData != null) {
                    String name = userData.getFullName();
                    patient = userData.isPatientRole();
                    doctor = userData.isDoctorRole();
                    if (doctor) {
                        if (!TextUtils.isEmpty(name) && !name.contains(doctorName)) {
                            doctorName = doctorName + " " + name;
                        }
                    }
                }
                String youBoldHtml = highlightBoldHtml("You");
                String doctorBoldHtml = highlightBoldHtml(doctorName);
                // The patient role wins if both roles are set. With neither role the actor is the
                // plain word "Support", which is not wrapped in bold HTML.
                String boldHtml = null;
                if (patient) {
                    boldHtml = youBoldHtml;
                } else {
                    if (doctor) {
                        boldHtml = doctorBoldHtml;
                    } else {
                        boldHtml = "Support";
                    }
                }
                // tmd1 takes precedence over sd1. With sd1, both n and pn take its getN value and
                // fcn stays empty. cn only comes from tmd2, so the switch sentences print empty
                // strings where these stay "".
                TeaDocTreatmentData treatment1 = data.getTmd1();
                TeaDocServiceData serviceData = data.getSd1();
                String n = "";
                String pn = "";
                String fcn = "";
                String cn = "";
                if (treatment1 != null) {
                    n = treatment1.getCtg();
                    pn = treatment1.getExtraProductName();
                    fcn = treatment1.getExtraCategory();
                } else if (serviceData != null) {
                    n = serviceData.getN();
                    pn = serviceData.getN();
                }
                // Ends in its own period, e.g. n "X" gives " for X.", so sentences using it need
                // no extra punctuation; with empty n it adds nothing.
                String forCategory = "";
                if (!TextUtils.isEmpty(n)) {
                    forCategory = String.format(" for %s.", n);
                }
                TeaDocTreatmentData treatment2 = data.getTmd2();
                if (treatment2 != null) {
                    cn = treatment2.getExtraCategory();
                }
                // These feed the "(fill %d out of %d)" sentences; extraDate is formatted as epoch
                // milliseconds by "cpe" and "rnrd".
                int fillCount = data.getExtraFillCount();
                int totalFillCount = data.getExtraTotalFill();
                long extraDate = data.getExtraDate();
                String title = null;
                String debug = null;
                String extra = null;
                List<TeaDocPrescriptionData> prescriptionDataList = null;

                TeaDocPrescriptionData prescriptionData = data.getPrd1();
                if (null != prescriptionData) {
                    TeaDocMedicationData medicationData = prescriptionData.getMdd();
                    // The medication category only fills n when no treatment or service supplied
                    // one and medication data is present.
                    if (TextUtils.isEmpty(n) && medicationData != null) {
                        n = medicationData.getExtraProductCategoryStr();
                    }
                }
                // Reset on every bind because the "vc" case can hide the text view on a reused
                // holder.
                textView.setVisibility(View.VISIBLE);
                // A null type code is switched on as an empty string. Unknown or missing type codes
                // fall to the default branch, which leaves the text empty and shows only the debug label.
                switch (data.getT() == null ? "" : data.getT()) {
                    case "sar": {//Auto-Refill Active(Auto-refill on/off)
                        debug = "Debug: Inactive";
                        title = String.format("%s turned %s Auto-Refill for %s.", youBoldHtml, data.isExtraAutoRefillOn() ? "on" : "off", n);
                        break;
                    }
                    case "vrv": {
                        debug = "Debug: Reviewed";
                        title = String.format("%s opened your prescription request%s", doctorBoldHtml, forCategory);
                        break;
                    }
                    // With a non-empty note the sentence moves into a nested message row. The note
                    // becomes the collapsed detail and the main text view is hidden. With no note
                    // the sentence is shown in the text view as usual.
                    case "vc": {
                        debug = "Debug: Rejected";
                        title = String.format("%s %s your prescription request for %s.", doctorBoldHtml, highlightRedHtml("rejected"), n);
                        extra = data.getExtraNote();
                        if (!TextUtils.isEmpty(extra)) {
                            textView.setVisibility(View.GONE);
                            // Avoids doubling the prefix: the note "Take with food" becomes
                            // "Doctor message: Take with food", while a note already starting
                            // "Doctor message" is kept as is.
                            if (!extra.startsWith("Doctor message")) {
                                extra = "Doctor message: " + extra;
                            }
                            prescriptionContainer.clear();
                            // The same 10dp top margin and full-width layout params are used for
                            // every nested row this holder adds.
                            TeaDocPrescriptionDataViewHolder prescriptionDataViewHolder = new TeaDocPrescriptionDataViewHolder(getContext());
                            prescriptionDataViewHolder.setMessage(title, extra, false);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.topMargin = TrusperUtils.dip2px(getContext(), 10);
                            prescriptionDataViewHolder.itemView.setLayoutParams(layoutParams);
                            prescriptionContainer.add(prescriptionDataViewHolder);
                        }
                        break;
                    }
                    case "vr": {
                        debug = "Debug: Submitted";
                        title = String.format("%s %s the prescription request%s", youBoldHtml, highlightGreenHtml("submitted"), forCategory);
                        break;
                    }
                    case "vcl": {
                        debug = "Debug: Canceled";
                        title = String.format("%s %s your prescription request%s", youBoldHtml, highlightRedHtml("canceled"), forCategory);
                        break;
                    }
                    // The title ends in a space. With a non-empty prescription list, one indexed
                    // row is added per prescription and the title stays "… prescribed ". Otherwise
                    // a non-empty category name is appended, e.g. "C" gives "… prescribed C".
                    case "vs": {
                        debug = "Debug: Active";
                        title = String.format("%s %s ", doctorBoldHtml, highlightGreenHtml("prescribed"));
                        if (treatment1 != null) {
                            String categoryName = treatment1.getN();
                            prescriptionDataList = treatment1.getPrds();
                            if (prescriptionDataList != null && !prescriptionDataList.isEmpty()) {
                                prescriptionContainer.clear();
                                for (int i = 0; i < prescriptionDataList.size(); i++) {
                                    TeaDocPrescriptionDataViewHolder prescriptionDataViewHolder = new TeaDocPrescriptionDataViewHolder(getContext());
                                    prescriptionDataViewHolder.setData(prescriptionDataList.get(i), i);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin = TrusperUtils.dip2px(getContext(), 10);
                                    prescriptionDataViewHolder.itemView.setLayoutParams(layoutParams);
                                    prescriptionContainer.add(prescriptionDataViewHolder);
                                }
                                // This break leaves the switch, so the category name is never
                                // appended when prescription rows are shown.
                                break;
                            } else {
                                if (!TextUtils.isEmpty(categoryName)) {
                                    title += categoryName;
                                }
                            }
                        }
                        break;
                    }
                    case "cpe": {
                        debug = "Debug: Consultation Period Extension";
                        // SimpleDateFormat.format accepts a Number and treats it as epoch
                        // milliseconds, so the boxed extraDate formats like a Date.
                        title = String.format("%s extended the Consultation Period to %s.", youBoldHtml, dateFormat.format(Long.valueOf(extraDate)));
                        break;
                    }
                    case "stm": {
                        debug = "Debug: Switched";
                        // pn, fcn and cn come from tmd1 and tmd2 above; any of them missing prints
                        // as an empty string in the sentence.
                        title = String.format("%s switched the current prescription for %s from %s to %s.", youBoldHtml, pn, fcn, cn);
                        break;
                    }
                    // Besides the sentence, each medication in tmd2's list becomes a nested row
                    // built by setTeaDocMedicationData rather than by setData.
                    case "ctm": {
                        debug = "Debug: Change prescription";
                        title = String.format("%s changed the prescription for %s from %s to %s.", doctorBoldHtml, pn, fcn, cn);
                        if (treatment2 != null) {
                            List<TeaDocMedicationData> medicationDataList = treatment2.getMdds();
                            if (medicationDataList != null && !medicationDataList.isEmpty()) {
                                prescriptionContainer.clear();
                                for (int i = 0; i < medicationDataList.size(); i++) {
                                    TeaDocPrescriptionDataViewHolder prescriptionDataViewHolder = new TeaDocPrescriptionDataViewHolder(getContext());
                                    prescriptionDataViewHolder.setTeaDocMedicationData(medicationDataList.get(i));
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin = TrusperUtils.dip2px(getContext(), 10);
                                    prescriptionDataViewHolder.itemView.setLayoutParams(layoutParams);
                                    prescriptionContainer.add(prescriptionDataViewHolder);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Uses boldHtml, so the actor may be "You", the doctor label or plain
                    // "Support" depending on the roles resolved above.
                    case "rnrd": {
                        debug = "Debug: Refill Date Change";
                        title = String.format("%s changed the refill date for %s (fill %d out of %d) to %s.", boldHtml, n, fillCount, totalFillCount, dateFormat.format(new Date(extraDate)));
                        break;
                    }
                    case "usa": {// Shipping address changed.
                        debug = "Debug: Update Shipping Address";
                        // Any user with a patient or doctor role is named through boldHtml;
                        // without either role the sentence names Support in bold instead.
                        if (patient || doctor) {
                            title = String.format("%s edited your shipping address.", boldHtml);
                        } else {
                            title = String.format("%s edited the address by the your request.", highlightBoldHtml("Support"));
                        }
                        break;
                    }
                    case "vexp": {
                        debug = "Debug: Expired";
                        title = String.format("%s has expired.", n);
                        break;
                    }
                    // Example: with boldHtml for "You", action "modify", value1 "A" and value2
                    // "B", the title reads You updated your <type>: Edited "A" to "B". With no
                    // value2 the " to" part is dropped. Any other action text is appended
                    // verbatim.
                    case "upi": {// Patient edited info
                        debug = "Debug: Update Patient info";
                        title = String.format("%s updated your %s: ", boldHtml, data.getExtraType());
                        String action = data.getExtraAction();
                        if ("add".equalsIgnoreCase(action)) {
                            title += "Added";
                        } else if ("delete".equalsIgnoreCase(action)) {
                            title += "Removed";
                        } else if ("modify".equalsIgnoreCase(action)) {
                            title += "Edited";
                        } else {
                            title += action;
                        }
                        title += String.format(" \"%s\"", data.getExtraValue1());
                        String value2 = data.getExtraValue2();
                        if (!TextUtils.isEmpty(value2)) {
                            title += String.format(" to \"%s\"", value2);
                        }
                        title += ".";
                        break;
                    }
                    case "upm": {// Payment method edited
                        debug = "Debug: Update Payment method";
                        title = String.format("%s edited your payment method", boldHtml);
                        break;
                    }
                    case "vopmf": {
                        debug = "Debug: Payment failed";
                        title = String.format("Payment failed for %s (fill %d out of %d).", n, fillCount, totalFillCount);
                        break;
                    }
                    case "voff": {
                        debug = "Debug: Shipped";
                        title = String.format("%s shipped %s(fill %d out of %d).", highlightBoldHtml("Pharmacy"), n, fillCount, totalFillCount);
                        break;
                    }
                    // The debug label carries the raw code, so an unhandled type is visible
                    // through the debug view even though the row text is empty.
                    default: {
                        debug = "unknown types: " + data.getT();
                        title = "";
                        break;
                    }
                }
                // Adds a period only to non-empty titles ending in neither "." nor a space. "…
                // opened your prescription request" gains one, while the "vs" title ending
                // "prescribed " is left open.
                if (!TextUtils.isEmpty(title) && !title.endsWith(".") && !title.endsWith(" ")) {
                    title = title + ".";
                }
                // The title is parsed as HTML so the colour and bold spans from the highlight
                // helpers render.
                textView.setText(Html.fromHtml(title));
                debugView.setText(debug);
            }
        }
    }

    /**
     * Collapsible nested row: the text1 view holds the summary, and the text2 view holds the
     * detail, which is shown or hidden by tapping the arrow's parent.
     */
    public static class TeaDocPrescriptionDataViewHolder extends BasicViewHolder<TeaDocPrescriptionData> {
        public TextView textview1;
        public TextView textview2;
        public ImageView arrow;

        public TeaDocPrescriptionDataViewHolder(Context context) {
            super(context, R.layout.layout_treatment_history_list_item_extend_item);
        }

        @Override
        public void initView(View convertView) {
            fixFullWidth();
            textview1 = (TextView) findViewById(R.id.text1);
            textview2 = (TextView) findViewById(R.id.text2);
            arrow = (ImageView) findViewById(R.id.arrow);
            ((ViewGroup) arrow.getParent()).setOnClickListener(v -> {
                boolean showDetail = textview2.getVisibility() == View.GONE;
                expand(showDetail);
            });
        }

        /**
         * Keeps the arrow icon in step with the detail visibility: an up arrow when the detail
         * shows, a down arrow when it is hidden.
         */
        public void expand(boolean expand) {
            if (expand) {
                textview2.setVisibility(View.VISIBLE);
                arrow.setImageResource(R.drawable.up_grey_arrow_small);
            } else {
                textview2.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.down_grey_arrow_small);
            }
        }

        @Override
        public void setData(TeaDocPrescriptionData data) {
            super.setData(data);
            if (data != null) {
                TeaDocMedicationData drugData = data.getMdd();
                int fillCount = data.getTotalFillsCount();
                data.getVd();
                if (drugData != null) {
                    // The "s" is added only for counts above 1: 1 gives "(1 fill)" and 3 gives "(3
                    // fills)".
                    textview1.setText(String.format("%s (%d fill%s)", drugData.getExtraProductCategoryStr(), fillCount, fillCount > 1 ? "s" : ""));
                    textview2.setText(String.format("(%s)", drugData.getIgd()));
                    expand(false);
                }
            }
        }

        /**
         * Unlike setData this does not call expand, so the detail keeps whatever visibility it
         * already has.
         */
        public void setTeaDocMedicationData(TeaDocMedicationData data) {
            if (data != null) {
                int rf = data.getRf();
                String fillCountStr = "";
                // The fill count is one more than rf: 0 gives "(1 fill)" and 2 gives "(3 fills)".
                // A negative rf drops the count, leaving the category followed by a single space.
                if (rf >= 0) {
                    int fillCount = data.getRf() + 1;
                    fillCountStr = String.format("(%d fill%s)", fillCount, fillCount > 1 ? "s" : "");
                }
                textview1.setText(String.format("%s %s", data.getExtraProductCategoryStr(), fillCountStr));
                textview2.setText(String.format("(%s)", data.getIgd()));
            }
        }

        /**
         * The message goes through the HTML helper so highlight spans render, while the detail is
         * set as plain text.
         */
        public void setMessage(String message, String detail, boolean expand) {
            TrusperUtils.setTextViewHtml(textview1, message);
            textview2.setText(detail);
            expand(expand);
        }
    }

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so the network callback changes what is
     * displayed by mutating this list and notifying the adapter.
     */
    protected List<TeaDocTreatmentActivityData> data = new ArrayList<>();
    @Deprecated
    protected String rxType;
    /**
     * Sent as the "sf" query value; when empty the request uses rxType under "sctg" instead.
     */
    protected String rxFamily;//sf

    /**
     * Index of the next page to fetch; refresh resets it to 0 and each applied reply advances it
     * by one.
     */
    protected int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code with no layout file, and it is kept as rootView so the base
        // class can reach it.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    protected void initView() {
        // The recycler view comes from inside the pull-to-refresh wrapper, and the wrapper's
        // no-results view is what onFinish toggles.
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        pullLoadMoreRecyclerView.getNoResultsView().setText("No history yet.");
        pullLoadMoreRecyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spaces items by 20dp, and no item type is treated as spanning the full width.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 20)) {
            @Override
            protected boolean isFullSpan(int itemViewType) {
                return false;
            }
        });
        // Records of TeaDocTreatmentActivityData are bound through the "History" delegate with the
        // history row holder, and the head layout is added above them as a header view.
        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(TeaDocTreatmentActivityData.class, new SimpleVHDelegate("History", TeaDocTreatmentHistoryViewHolder.class));
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_treatment_history_list_item_head, recyclerView, false);
        adapter.addHeaderView(headView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The default title is only set when the fragment is not nested in another fragment; a
        // non-empty title argument replaces it either way.
        if (getParentFragment() == null) {
            setTitle("Treatment History");
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            rxType = bundle.getString("rxType");
            rxFamily = bundle.getString("rxFamily");
            String title = bundle.getString(Constants.INTENT_TITLE_TEXT);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
        refresh();
    }

    /**
     * Skipped when the fragment is not attached. Otherwise it shows the refresh indicator,
     * re-enables load-more and fetches from page 0, whose reply clears the list before adding.
     */
    public void refresh() {
        if (!isAdded()) {
            return;
        }
        pullLoadMoreRecyclerView.setRefreshing(true);
        pullLoadMoreRecyclerView.setHasMore(true);
        page = 0;
        getTeadocTreatmentActivityHistory();
    }

    @Override
    protected void setEvent() {
        // Pull-down restarts from page 0, while load-more fetches whatever page the counter
        // currently holds.
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                getTeadocTreatmentActivityHistory();
            }
        });
        // Long-pressing the debug title bar opens another instance of this fragment with the same
        // arguments.
        setDebugTitleBarLongClick(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TreatmentHistoryListFragment.class, getArguments(), 0);
            return true;
        });
    }

    /**
     * Builds the query from the filter and page, then enqueues it. A successful reply is merged
     * into the shared list, and onFinish updates the empty-state views.
     */
    protected void getTeadocTreatmentActivityHistory() {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(rxFamily)) {
            params.put("sf", rxFamily);
        } else {
            params.put("sctg", rxType);
        }
        // The first page omits "pg"; later pages send the counter, e.g. "pg"=1 for the second
        // page.
        if (page > 0) {
            params.put("pg", String.valueOf(page));
        }
        // 20 is both the "n" page size sent and the threshold later used to decide whether more
        // pages exist.
        pageSize = 20;
        params.put("n", String.valueOf(pageSize));
        // Captures the page this request was made for so the reply can be matched against the
        // counter when it arrives.
        final int requestPage = page;
        // The callback is given a runnable that reissues this request with the page counter as it
        // then stands.
        ApiFactory.getTeaDoctorApi().getTreatmentHistory(params).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getTeadocTreatmentActivityHistory();
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object fastJsonResult) {
                if (fastJsonResult instanceof TeaDocTreatmentActivityDataList) {
                    TeaDocTreatmentActivityDataList tmpData = (TeaDocTreatmentActivityDataList) fastJsonResult;
                    // Results that arrive after the fragment's context is no longer valid are
                    // dropped, and page is left unchanged.
                    // A reply for a page the counter has moved away from (after a refresh) is
                    // dropped.
                    if (TreatmentHistoryListFragment.this.isContextValid() && requestPage == page) {
                        List<TeaDocTreatmentActivityData> list = tmpData.getList();
                        // A first-page reply replaces the list, which is how a pull-to-refresh
                        // discards old rows.
                        if (page == 0) {
                            data.clear();
                        }
                        if (list != null && !list.isEmpty()) {
                            data.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // The counter advances even when the reply is empty. A full page of 20
                        // keeps load-more enabled, while a reply of 7, or a missing list, turns it
                        // off.
                        page++;
                        pullLoadMoreRecyclerView.setHasMore(list != null && list.size() >= pageSize);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object fastJsonResult) {
                // Hides the progress and stops the refresh and load-more indicators, then shows
                // the no-results text in place of the list whenever the shared data list is empty.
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
