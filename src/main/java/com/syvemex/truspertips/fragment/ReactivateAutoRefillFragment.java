/*
 * Shows a landing page where the user can turn Auto-Refill back on for prescriptions that are
 * inactive and recurring, and shows buyable treatments when there are none. Loading starts with
 * getPrescriptions; when no doctor-side user id is stored, it first fetches the profile, caches
 * the id and then calls itself again with that id. The filtered prescriptions go into a shared
 * list that becomes one PrescriptionViewHolder row each, after which visit details are fetched
 * into the visits map for the rows' dosage popups. A row's turn-on button opens a confirmation
 * popup whose Confirm sends the reactivate request, rebinds the row with the server's prescription
 * and switches the fragment to its success layout.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.RxFeedProductTreatmentViewHolder;
import com.syvemex.truspertips.vh.TreatmentProductSection;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionFormulasPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactivateAutoRefillFragment extends BasicFragment {
    protected View backToPrescriptionButton;
    protected TextView buyLabel;
    protected View contentLayout;
    protected TextView descView;
    protected View noResultsLayout;
    protected LinearLayout productsLayout;
    protected CustomNestedScrollView scrollView;
    protected View succeedLayout;
    protected View topBack;
    protected LinearLayout treatmentsLayout;

    @Deprecated
    protected List<RxFeedProductTreatmentViewHolder> vhs;
    /**
     * Shared list of reactivatable prescriptions; the prescriptions callback refills it, and
     * updateTreatments, getDosageDetails and go2StaySave read it.
     */
    protected List<Prescription> prescriptions = new ArrayList<>();
    /**
     * Set by showSucceedLayout to the reactivated prescription's external id; the
     * back-to-prescription button opens that page, and it is null until a reactivation succeeds.
     */
    public String visitId;
    /**
     * Visit details filled asynchronously by getDosageDetails, keyed by the stringified getI() of
     * each visit and read through getVisit.
     */
    protected HashMap<String, TeaDocVisitData> visits = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logged on every view creation, so recreating the view logs the landing-page view again
        // with the same "From" value.
        HashMap<String, Object> props = new HashMap<>();
        props.put("From", getFromText());
        GlobalAnalytics.getInstance().log("VIEW_RESUME_AUTO_REFILL_LANDING_PAGE", props);
        rootView = inflater.inflate(R.layout.fragment_reactivate_auto_refill, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);
        topBack = findViewById(R.id.top_back);
        contentLayout = findViewById(R.id.content_layout);
        descView = findViewById(R.id.desc);
        treatmentsLayout = findViewById(R.id.treatments);
        noResultsLayout = findViewById(R.id.no_results_layout);
        buyLabel = findViewById(R.id.buy_label);
        productsLayout = findViewById(R.id.products);
        vhs = new ArrayList<>();
        succeedLayout = findViewById(R.id.succeed_layout);
        backToPrescriptionButton = findViewById(R.id.back_to_prescription);

        // The same program string is put into the sentence and passed as the text to highlight, so
        // the clickable span covers the program name, e.g. "Stay & Save" when cashback is off.
        String program = AppConfigHelper.useCashback() ? "Musely Cashback" : "Stay & Save";
        String desc = String.format("Turn on Auto-Refill and continue your Musely journey with the %s program.", program);
        CharSequence descText = TrusperUtils.highlightText(null, desc, program, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                go2StaySave();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState without calling super replaces ClickableSpan's
                // default link styling, so the program name is drawn in pink and not underlined.
                ds.setColor(getResources().getColor(R.color.face_rx_pink));
            }
        });
        descView.setText(descText);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, and
        // go2StaySave would never run.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds one hidden row per supported family code and skips any code whose holder reports an
     * empty rx type. Clearing vhs first keeps repeated calls from duplicating rows;
     * setProductsLayoutVisible later shows the matching ones.
     */
    @Deprecated
    protected void initProducts() {
        productsLayout.removeAllViews();
        vhs.clear();
        for (String rxType : FaceRxProductConfig.getSupportedFamilyCodes()) {
            RxFeedProductTreatmentViewHolder vh = new RxFeedProductTreatmentViewHolder(getContext(), rxType, true);
            if (TextUtils.isEmpty(vh.getRxType())) {
                continue;
            }
            vhs.add(vh);
            vh.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
            productsLayout.addView(vh.rootView, lp);
        }
    }

    @Deprecated
    protected void setProductsLayoutVisible(List<String> buyableRxTypes) {
        // A null or empty list changes nothing: the label and rows keep their current visibility
        // and no row is hidden.
        if (buyableRxTypes != null && !buyableRxTypes.isEmpty()) {
            buyLabel.setVisibility(View.VISIBLE);
            for (RxFeedProductTreatmentViewHolder vh : vhs) {
                vh.setVisibility(buyableRxTypes.contains(vh.getRxType()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Replaces the product rows with one row per product. Each row has its button hidden and
     * handles clicks itself. With a null or empty list the layout is left empty and the label's
     * visibility is not touched.
     */
    protected void setBuyableProducts(List<Product> products) {
        productsLayout.removeAllViews();
        if (products != null && !products.isEmpty()) {
            buyLabel.setVisibility(View.VISIBLE);
            for (Product item : products) {
                TreatmentProductSection.TreatmentProductInCategoryViewHolder vh = new TreatmentProductSection.TreatmentProductInCategoryViewHolder(getContext(), false);
                vh.setHandleClickInner(true);
                vh.hideButton(true);
                vh.setData(item);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gives a 20dp gap under each row, as in the other row lists of this fragment.
                lp.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                productsLayout.addView(vh.itemView, lp);
            }
        }

    }

    @Override
    protected void initData() {
        // getPrescriptions(0) means no id is known yet, so the stored doctor-side id or a profile
        // lookup supplies it.
        setTitleBarVisible(false);
        initProducts();
        getPrescriptions(0);
    }

    @Override
    protected void setEvent() {
        topBack.setOnClickListener(v -> {
            finishInstantly();
        });
        backToPrescriptionButton.setOnClickListener(v -> {
            // Passes the id stored by showSucceedLayout together with the fragment's arguments and
            // title, then closes this page.
            IntentManager.FaceRx.viewPrescriptionPage(getContext(), visitId, getArguments(), getTitle());
            finishInstantly();
        });

        if (DebugTools.shouldShowDebugTool()) {
            // Debug shortcut: long-press back to show the empty state with buyable products
            topBack.setOnLongClickListener(v -> {
                // Shows the empty state over the content without hiding the content, then loads
                // buyable products, which is useful for checking that layout with real data.
                noResultsLayout.setVisibility(View.VISIBLE);
                checkBuyableRxProducts();
                return true;
            });
        }
    }

    /**
     * The empty state and the content are mutually exclusive; the success layout is left as it is.
     */
    protected void showNoResultsLayout(boolean visible) {
        if (visible) {
            noResultsLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by a row after a successful reactivation; it records the id for the
     * back-to-prescription button and leaves only the success layout visible.
     */
    public void showSucceedLayout(String visitId) {
        this.visitId = visitId;
        noResultsLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        succeedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null until the details for that key have arrived, and callers must handle that.
     */
    public TeaDocVisitData getVisit(String id) {
        return visits.get(id);
    }

    protected void go2StaySave() {
        // Uses the first prescription's rx type, or an empty string when the list is empty, such
        // as on the empty-state page.
        String rxType = prescriptions.isEmpty() ? "" : prescriptions.get(0).getRxType();
        IntentManager.FaceRx.viewStaySavePage(getActivity(), rxType, null, "Resume Auto-Refill landing");
    }

    /**
     * Rebuilds the rows only when there are prescriptions, so an empty result leaves any existing
     * rows in place. Each row gets this fragment as obj so it can look up visits and trigger the
     * success layout.
     */
    protected void updateTreatments() {
        if (prescriptions.size() > 0) {
            treatmentsLayout.removeAllViews();
            for (int i = 0; i < prescriptions.size(); i++) {
                Prescription item = prescriptions.get(i);
                PrescriptionViewHolder vh = new PrescriptionViewHolder(getContext());
                vh.obj = this;
                vh.setData(item, i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                treatmentsLayout.addView(vh.itemView, lp);
            }

            // Details are requested after the rows exist; until each response lands in visits,
            // tapping that row's dosage does nothing.
            getDosageDetails();
        }
    }

    protected void getPrescriptions(long userId) {
        // The progress shown here is dismissed by whichever callback ends the flow: the
        // prescriptions onFinish, the profile onFinish when not chained, or the buyable-products
        // onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        // Any non-positive id falls back to the id saved in preferences; if that is also
        // non-positive, the profile branch below runs.
        if (userId <= 0){
            TaUserPreference pref = TaUserPreference.getInstance(ChajiApplication.getInstance());
            userId = pref.getTeaDoctorUserId();
        }
        if (userId > 0){
            HashMap<String, String> params = new HashMap<>();
            // Requests one page of the maximum size; there is no paging, so only prescriptions on
            // that page are considered.
            params.put("size", Constants.MAX_PAGE_SIZE_STR);
            FaceRXApiService rxApi = ApiFactory.getTeashopApi(FaceRXApiService.class);
            rxApi.getLatestPrescriptionsPerProduct(String.valueOf(userId), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    TrusperUtils.dismissProgress();
                    showNoResultsLayout(prescriptions.isEmpty());
                    updateTreatments();
                    if (prescriptions.isEmpty()) {
                        checkBuyableRxProducts();
                    }
                }

                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    if (obj instanceof List){
                        List<Prescription> list = (List<Prescription>) obj;
                        // Only inactive recurring prescriptions can be reactivated
                        prescriptions.clear();
                        for (Prescription item : list){
                            // A prescription must be both inactive and of recurrence type; an
                            // inactive one-time purchase is dropped.
                            if (item.isInactive() && item.isRecurrenceType()){
                                prescriptions.add(item);
                            }
                        }
                    }
                }
            });
        }else{
            UserApiService teaPot = ApiFactory.getTeapotApi(UserApiService.class);
            // If the profile call fails or returns no UserData, onFinish dismisses the progress
            // shown above and shows the empty state.
            teaPot.getMyProfile().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                // Set just before the chained getPrescriptions call so this onFinish neither
                // dismisses the progress nor decides the empty state; the chained call's own
                // onFinish does both.
                boolean chained;

                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    if (!chained) {
                        TrusperUtils.dismissProgress();
                        showNoResultsLayout(prescriptions.isEmpty());
                    }
                }

                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    if (obj instanceof UserData){
                        UserData user = (UserData) obj;
                        if (user != null) {
                            UserModel model = TrusperUtils.getUserInfo(ReactivateAutoRefillFragment.this.getContext());
                            // Stores the profile's id and muse in the locally saved user info
                            // before loading prescriptions with that id.
                            model.setId(user.getUserId());
                            model.setMuse(user.getMuse());
                            TrusperUtils.setUserInfo(ReactivateAutoRefillFragment.this.getContext(), model);

                            chained = true;
                            getPrescriptions(user.getUserId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the buyable Rx products with no filter parameters. A non-empty result becomes product
     * rows; an empty one hides the products layout. A failure shows a toast, and the progress is
     * always dismissed in onFinish.
     */
    public void checkBuyableRxProducts() {
        ProductApiService productApi = ApiFactory.getTeashopApi(ProductApiService.class);
        productApi.getBuyableRxProductList(Collections.EMPTY_MAP).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                TrusperUtils.showToast("connect failed.");
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof List) {
                    List<Product> products = (List<Product>) obj;
                    List<String> buyableRxTypes = new ArrayList<>();
                    List<Product> productList = new ArrayList<>();
                    if (products != null && !products.isEmpty()) {
                        for (Product item : products) {
                            productList.add(item);
                            // Family codes are gathered next to the products; below, only whether
                            // this list is empty decides which branch runs.
                            buyableRxTypes.add(item.getRxServiceFamily());
                        }
                    }

                    if (!buyableRxTypes.isEmpty()) {
                        setBuyableProducts(productList);
                    } else {
                        productsLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Makes sure a valid doctor token exists first, then sends one detail request per
     * prescription. Responses arrive independently and in any order, and each stores its visit
     * under the visit's getI() value; a repeated key overwrites the earlier entry.
     */
    protected void getDosageDetails() {
        if (prescriptions != null && prescriptions.size() > 0) {
            MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, () -> {
                for (Prescription item : prescriptions) {
                    String externalId = item.getExternalId();
                    MuselyHelper.checkVisitDetail((BasicActivity) getActivity(), externalId, new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            // The loaded visit is read from the runnable's obj; a result of any
                            // other type leaves the map unchanged.
                            if (obj instanceof TeaDocVisitData) {
                                TeaDocVisitData visit = (TeaDocVisitData) obj;
                                visits.put(String.valueOf(visit.getI()), visit);
                            }
                        }
                    });
                }
            } , null);
        }
    }

    /**
     * One row per reactivatable prescription. Its obj field holds the owning fragment, set in
     * updateTreatments, which the dosage click and a successful reactivation rely on.
     */
    private static class PrescriptionViewHolder extends BasicViewHolder<Prescription> {
        @Deprecated
        public TextView detailButton;
        public TextView dosageView;
        public DebugTextView debugView;
        public ImageView imageView;
        public TextView nameView;
        public TextView saveView;
        public View prescriptionStatusLayout;
        public TextView prescriptionStatusView;
        public TextView turnOnButton;

        /**
         * Created once per holder in initView; its Confirm button sends the reactivate request and
         * then closes the popup.
         */
        protected SimpleMessagePopup canReactivatePopup;

        /**
         * Explanation for the current status, shown in a tooltip when the status is tapped; an
         * empty value hides the info icon and disables the tooltip.
         */
        protected String statusInfo;

        public PrescriptionViewHolder(Context context) {
            super(context, R.layout.layout_reactivate_auto_refill_prescription_section_item);
        }

        public PrescriptionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            fixFullWidth();
            saveView = findViewById(R.id.save);
            nameView = findViewById(R.id.name);
            dosageView = findViewById(R.id.dosage);
            imageView = (ImageView) findViewById(R.id.image);
            prescriptionStatusLayout = findViewById(R.id.prescription_status_layout);
            prescriptionStatusView = findViewById(R.id.prescription_status);
            turnOnButton = findViewById(R.id.turn_on);
            detailButton = findViewById(R.id.detail);
            debugView = findViewById(R.id.debug_text_view);

            canReactivatePopup = new SimpleMessagePopup(getContext());
            canReactivatePopup.setTitle("");
            canReactivatePopup.setDescription("You have turned on Auto-Refill,\nrefill orders will be placed every 2 months.");
            canReactivatePopup.setButtonText("Confirm");
            canReactivatePopup.setButton2Text("Go Back");
            canReactivatePopup.getButton(2).setBackgroundResource(R.drawable.round_3_black_line_border);
            canReactivatePopup.getButton(2).setTextColor(Color.BLACK);
            // Only the primary button gets a listener here; reactivation starts before the popup
            // is dismissed.
            canReactivatePopup.button.setOnClickListener(v16 -> {
                reactivePrescription();
                canReactivatePopup.dismiss();
            });

            detailButton.setOnClickListener(v1 -> {
                if (mData != null) {
                    {
                        HashMap<String, Object> props = new HashMap<>();
                        props.put("Type",  mData.getRxTypeStr());
                        GlobalAnalytics.getInstance().log("CLICKED_PRESCRIPTION_DETAIL", props);
                    }
                    IntentManager.FaceRx.viewPrescriptionPage(getContext(), mData, null, "eNurse");
                }
            });

            // The tooltip opens below the status, as wide as the whole status layout, with
            // left-aligned text and its triangle on the right.
            prescriptionStatusView.setOnClickListener(v12 -> {
                if (!TextUtils.isEmpty(statusInfo)) {
                    SimplePopupWindow popup = new SimplePopupWindow(getContext());
                    popup.setAboveMode(false);
                    popup.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));

                    popup.setPopupWidth(prescriptionStatusLayout.getWidth());
                    popup.fitFullWidth();
                    popup.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    popup.setContentText(statusInfo);

                    popup.setTriangleGravity(Gravity.RIGHT);
                    popup.showPopupAtLocation(prescriptionStatusLayout, Gravity.NO_GRAVITY, -5);
                }
            });

            // Logs the prescription type and then asks for confirmation anchored at the button;
            // the request is only sent from the popup's Confirm.
            turnOnButton.setOnClickListener(v15 -> {
                if (mData != null) {
                    {
                        HashMap<String, Object> props = new HashMap<>();
                        props.put("Type",  mData.getRxTypeStr());
                        GlobalAnalytics.getInstance().log("RESUME_AUTO_REFILL_FROM_LANDING_PAGE", props);
                    }
                    if (canReactivatePopup != null) {
                        canReactivatePopup.show(v15);
                    }
                }
            });

            dosageView.setOnClickListener(v -> {
                // Reads the visit through the owning fragment by the prescription's external id;
                // the popup appears only when that visit is loaded and has valid prescriptions.
                if (mData != null && obj instanceof ReactivateAutoRefillFragment) {
                    TeaDocVisitData visit = ((ReactivateAutoRefillFragment) obj).getVisit(mData.getExternalId());
                    if (visit != null && visit.getValidPrescriptions() != null) {
                        PrescriptionFormulasPopup.showPopup(v, visit.getValidPrescriptions());
                    }
                }
            });
        }

        @Override
        public void setData(Prescription item) {
            super.setData(item);
            // statusInfo is reset on every bind, so a reused holder never keeps the previous
            // prescription's tooltip.
            statusInfo = "";
            if (item != null) {
                nameView.setText(item.getProductName());
                TaImageLoader.load2(getContext(), item.getProductImgUrl(), imageView);

                String internalStatus = item.getStatus();

                turnOnButton.setVisibility(View.VISIBLE);
                // Every non-null bind shows the turn-on button and hides the detail button.
                detailButton.setVisibility(View.GONE);

                List<Integer> staySaveValues = item.getRxStaySaveValue();
                int savedMoney = 0;
                // The amount is the first value, taken only when there are at least three: [15,
                // 30, 45] gives "EARN $15", while [15, 30] or a zero first value gives "EARN".
                if (staySaveValues != null && staySaveValues.size() >= 3) {
                    savedMoney = staySaveValues.get(0);
                }
                if (savedMoney > 0) {
                    saveView.setText("EARN $" + savedMoney);
                } else {
                    saveView.setText("EARN");
                }

                CharSequence status = "";
                if (!TextUtils.isEmpty(internalStatus)) {
                    // Lower-cases and then capitalizes the first letter, so "INACTIVE" becomes
                    // "Inactive"; the branches below use equalsIgnoreCase, so the lowered value
                    // still matches. A status not handled below keeps this text and gets no
                    // tooltip.
                    internalStatus = internalStatus.toLowerCase();
                    status = internalStatus.substring(0, 1).toUpperCase() + internalStatus.substring(1);
                }
                prescriptionStatusView.setTextColor(getContext().getResources().getColor(R.color.black));
                if ("NEW".equalsIgnoreCase(internalStatus)) {
                    statusInfo = "Photos are legally necessary for the doctor to assess your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.";
                    status = "Order incomplete";
                    prescriptionStatusView.setTextColor(Colors.INPUT_ERROR_COLOR);
                } else if ("SUBMITTED".equalsIgnoreCase(internalStatus) ||
                        "REVIEWED".equalsIgnoreCase(internalStatus)) {
                    statusInfo = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";
                    status = "Pending Review";
                } else if ("ACTIVE".equalsIgnoreCase(internalStatus)) {


                    // An active one-time purchase is shown the same way as an inactive one, with
                    // Auto-Refill shown OFF; a recurring active one shows "Active".
                    if (item.isOneTimeType()) {
                        statusInfo = "You selected One-Time Purchase for the treatment." +
                                "To receive refills, please <font color='#ff4b4b'>turn on Auto Refill</font>.";
                        status = Html.fromHtml("Auto-Refill is <b>OFF</b>");
                    } else {
                        statusInfo = "Your prescription will expire after 1 year from the date of the initial order.";
                        status = "Active";
                    }
                } else if ("INACTIVE".equalsIgnoreCase(internalStatus)) {
                    statusInfo = "You will no longer be charged with refill orders in the future." +
                            " Simply turn Auto-Refill back on to start receiving refills again.";
                    status = Html.fromHtml("Auto-Refill is <b>OFF</b>");
                } else if ("REJECTED".equalsIgnoreCase(internalStatus)) {
                    statusInfo = "You will be refunded the full medication cost. The doctor visit fee is not refundable by law," +
                            " but you can still contact your doctor during your 60-Day Consultation Period.";
                    status = "Rejected";
                } else if ("CLOSED".equalsIgnoreCase(internalStatus)) {
                    statusInfo = "You cancelled your prescription request. You can order again to begin your treatment.";
                    status = "Cancelled";
                } else if ("EXPIRED".equalsIgnoreCase(internalStatus)) {
                    statusInfo = "Your prescription has expired. Renew or change your prescription to continue your treatment.";
                    status = "Expired";
                }
                prescriptionStatusView.setText(status);
                // The info icon appears at the end of the text only when a tooltip text exists.
                prescriptionStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        TextUtils.isEmpty(statusInfo) ? 0 : R.drawable.question_info, 0);

                // Caps and typeface are reset on every bind. Only a plain String with no space is
                // then shown upper-case in semibold: "Active" becomes "ACTIVE", while "Pending
                // Review" and the Spanned "Auto-Refill is OFF" stay as set.
                prescriptionStatusView.setAllCaps(false);
                prescriptionStatusView.setTypeface(TypefaceFactory.getNormalRegularType(getContext()));
                CharSequence suffix = prescriptionStatusView.getText();
                if (suffix instanceof String && !((String) suffix).contains(" ")) {
                    prescriptionStatusView.setAllCaps(true);
                    prescriptionStatusView.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));
                }

                if (debugView != null) {
                    String prescriptionId = item.getRefPrescriptionId();
                    // Gives e.g. "Id: A1 -> 7(X9)" for reference "A1", id 7 and external "X9", or
                    // "Id: 7(X9)" when there is no reference id.
                    prescriptionId = String.format("Id: %s%s(%s)", (TextUtils.isEmpty(prescriptionId) ? "" : (prescriptionId + " -> ")),
                            item.getId(), item.getExternalId());
                    debugView.setText(prescriptionId);
                }
            }
        }

        /**
         * Sends the reactivate request for the bound prescription with increaseRewardTier set to
         * true. On success the row is rebound with the returned prescription and the fragment
         * switches to its success layout; on failure an error dialog shows the server's extra info
         * when it is available. Progress is dismissed in onFinish.
         */
        protected void reactivePrescription() {
            if (mData == null) {
                return;
            }
            String externalId = mData.getExternalId();
            TrusperUtils.showEmptyProgress(getContext());

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("increaseRewardTier", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = ApiServiceHelper.createJsonBody(jsonObject.toString());
            FaceRXApiService faceRxApi = ApiFactory.getTeashopApi(FaceRXApiService.class);
            faceRxApi.reactivePrescription(externalId,
                    body).enqueue(new BasicHttpResultResponseCallback(getContext()) {
                @Override
                public void onFailed(HttpResponseResult result, Object obj) {
                    String moreInfo = "";
                    // Extra info is read only from marketplace-style results; any other failure
                    // passes an empty string to the dialog.
                    if (result instanceof MarketPlaceHttpResponseResult){
                        MarketPlaceHttpResponseResult res = (MarketPlaceHttpResponseResult) result;
                        moreInfo = res.getMoreInfo();
                    }
                    TrusperUtils.showApiFailedDialog(PrescriptionViewHolder.this.getContext(), moreInfo, result);
                }

                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    TrusperUtils.dismissProgress();
                }

                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    if (obj instanceof Prescription) {
                        Prescription prescription = (Prescription) obj;
                        PrescriptionViewHolder.this.setData(prescription);

                        GlobalAnalytics.getInstance().log("REACTIVATE_PRESCRIPTION");
                        // The success layout uses the external id returned by the server, not the
                        // id that was sent.
                        if (PrescriptionViewHolder.this.obj instanceof ReactivateAutoRefillFragment) {
                            ((ReactivateAutoRefillFragment) PrescriptionViewHolder.this.obj).showSucceedLayout(prescription.getExternalId());
                        }
                    }
                }
            });
        }
    }
}
