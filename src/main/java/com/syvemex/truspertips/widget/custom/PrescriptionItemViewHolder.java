/*
 * Renders one Prescription as a card and turns taps on its buttons into server requests. setData
 * reads the status string to pick the texts and visible buttons, then lays a payment-failed notice
 * and the detail-mode rules over that result. initView binds the click handlers and builds the
 * popups once; their confirm buttons call reactivePrescription, cancelPrescription or
 * subscribeFaceRx. Each request pushes the returned Prescription into the activity-wide
 * PrescriptionListViewModel live data, keyed by external id. setData uses the views and
 * switchAutoRefillPopup that initView creates, so initView must have run before any data is bound.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.PrescriptionOrdersListFragment;
import com.syvemex.truspertips.model.heydoc.HeyDocVisit;
import com.syvemex.truspertips.model.marketplace.OrderRefundVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.popupWindows.CancelPrescriptionPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class PrescriptionItemViewHolder extends BasicViewHolder<Prescription> {

    /**
     * Formats epoch-millisecond timestamps as a full month name, two-digit day and four-digit
     * year. The one static instance is shared by every holder and serves the next-ship, arrival
     * and reactivation dates.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");

    public LinearLayout prescriptionLayout;
    public TextView prescriptionTitleView;
    public TextView prescriptionDescView;
    /**
     * Set only when the context is a BasicActivity; while it is null, updatePrescription drops
     * every server result.
     */
    private PrescriptionListViewModel prescriptionViewModel;

    public View dateLayout;
    public TextView nextDateLabel;
    public TextView nextDateView;
    public TextView arriveDateLabel;
    public TextView arriveDateView;

    public LinearLayout buttonLayout;
    public TextView detailsView;
    public TextView skipView;
    public TextView reactivateView;
    public TextView completeView;
    public TextView cancelView;
    public TextView subscribeView;

    public TextView viewPaymentMethodView;
    public TextView debugView;
    public TextView writeAReview;
    public TextView myRefillsView;
    /**
     * The popups are built once per holder in initView and reused. Their handlers read mData when
     * they are clicked, so they act on whatever prescription is bound at that moment.
     */
    private CancelPrescriptionPopup cancelPrescriptionPopup;
    private SimpleMessagePopup cancelAfterQuestionnaireResultPopup;
    private SimpleMessagePopup cancelBeforeQuestionnaireResultPopup;
    private SimpleMessagePopup canReactivatePopup;
    private SimpleMessagePopup cannotReactivatePopup;
    private SimpleMessagePopup cancelRefundPopup;
    private SimpleMessagePopup switchAutoRefillPopup;

    @Deprecated
    private HeyDocVisit visit;
    private TeaDocVisitData teaVisit;
    /**
     * Marks the item shown inside the prescription detail page. The setter does not re-render, so
     * set it before setData.
     */
    private boolean detailMode = false; //点进去详情页面的item
    /**
     * Placed into the status descriptions for SUBMITTED, REVIEWED, REJECTED and CLOSED. Like
     * detailMode, it only takes effect on the next setData call.
     */
    private String doctorName = "Doctor";

    /**
     * Re-renders with the stored prescription, so the visit can arrive after the prescription and
     * still switch the NEW text to the photos message. If nothing is bound yet, this hides the
     * item.
     */
    public void setVisit(HeyDocVisit visit) {
        this.visit = visit;
        setData(mData);
    }

    public void setTeaDocVisit(TeaDocVisitData visit) {
        this.teaVisit = visit;
        setData(mData);
    }

    public void setDoctorName(String name) {
        this.doctorName = name;
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    public PrescriptionItemViewHolder(Context context) {
        // Inflating with a null parent means the layout params of the XML root are not applied
        // until the view is attached somewhere.
        this(LayoutInflater.from(context).inflate(R.layout.layout_prescription_item, null));
    }

    public PrescriptionItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View itemView) {
        prescriptionLayout = findViewById(R.id.prescription);
        prescriptionTitleView = findViewById(R.id.prescription_title);

        prescriptionDescView = findViewById(R.id.prescription_desc);

        dateLayout = findViewById(R.id.date_layout);
        nextDateLabel = findViewById(R.id.next_date_label);
        nextDateView = findViewById(R.id.next_date);
        arriveDateLabel = findViewById(R.id.arrive_date_label);
        arriveDateView = findViewById(R.id.arrive_date);

        buttonLayout = findViewById(R.id.button_layout);
        detailsView = findViewById(R.id.details);
        skipView = findViewById(R.id.skip);
        reactivateView = findViewById(R.id.reactivate);
        completeView = findViewById(R.id.complete);
        cancelView = findViewById(R.id.cancel);
        subscribeView = findViewById(R.id.subscribe);
        viewPaymentMethodView = findViewById(R.id.view_payment);
        debugView = findViewById(R.id.debug);
        writeAReview = findViewById(R.id.review);
        myRefillsView = findViewById(R.id.my_refills);
        // Opens the orders list fragment with no arguments; nothing from mData is passed along.
        myRefillsView.setOnClickListener(v -> IntentManager.CommonFragment.launchFragmentIntent(mContext,
                PrescriptionOrdersListFragment.class, null, 0));
        // The From value records where the tap happened. Type is added only when the visit object
        // matching the current config is present, and the analytics event is logged even when no
        // visit call was made.
        completeView.setOnClickListener(v -> {
            Map<String, String> map = new HashMap<>();
            String from = detailMode ? "Prescription Details" : "Prescription";
            map.put("From", from);
            if (AppConfigHelper.isTeaDoctorEnabled()) {
                if (teaVisit != null) {
                    MuselyHelper.completeTeaDoctorVisit(getContext(), teaVisit, from, null);
                    map.put("Type", teaVisit.getRxTypeStr());
                }
            } else {
                if (visit != null) {
                    MuselyHelper.completeVisit(getContext(), visit, from);
                    map.put("Type", visit.getRxTypeStr());
                }
            }

            GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", map);
        });

        canReactivatePopup = new SimpleMessagePopup(mContext);
        canReactivatePopup.setTitle("Good News!");
        canReactivatePopup.setButtonText("YES, REACTIVATE");
        canReactivatePopup.setButton2Text("NO, DON'T REACTIVATE");

        // The request is only started here; its result comes back later through the callback in
        // reactivePrescription.
        canReactivatePopup.button.setOnClickListener(v -> {
            reactivePrescription();
            if (canReactivatePopup != null && canReactivatePopup.isShowing()) {
                canReactivatePopup.dismiss();
            }
        });


        cannotReactivatePopup = new SimpleMessagePopup(mContext);
        cannotReactivatePopup.setTitle("Whoops!");
        cannotReactivatePopup.setDescription("Unfortunately, the timeframe for a new refill has expired and we are unable to renew your prescription. Would you like to reorder FaceRx?");
        cannotReactivatePopup.setButtonText("YES, REORDER");
        cannotReactivatePopup.setButton2Text("NO, DON'T REORDER");

        // Instead of renewing, this starts a new purchase of the same SKU as the bound
        // prescription.
        cannotReactivatePopup.button.setOnClickListener(v -> {
            if (cannotReactivatePopup != null && cannotReactivatePopup.isShowing()) {
                cannotReactivatePopup.dismiss();
            }

            if (mData == null) {
                return;
            }

            MuselyHelper.buyRxProduct(mContext, null, mData.getSkuId(), false, true);

        });


        // Routes by status. INACTIVE asks for confirmation and shows the next planned date.
        // EXPIRED offers a reorder. REJECTED or CLOSED buys again right away. Any other status
        // only logs the event.
        reactivateView.setOnClickListener(v -> {
            if (mData == null) {
                return;
            }

            GlobalAnalytics.getInstance().log("CLICK_REACTIVATE_PRESCRIPTION_BUTTON");
            String status = mData.getStatus();
            String shipDate =  dateFormat.format(new Date(mData.getNextPlannedDate()));
            if ("INACTIVE".equalsIgnoreCase(status)) {
                canReactivatePopup.setDescription(String.format("You're still eligible for a new refill, Which will be shipped on %s. Do you want to reactivate your prescription?", shipDate));
                canReactivatePopup.show(v);
                return;
            }
            if ("EXPIRED".equalsIgnoreCase(status)) {
                cannotReactivatePopup.show(v);
                return;
            }

            if ("REJECTED".equalsIgnoreCase(status) || "CLOSED".equalsIgnoreCase(status)) {
                if (mData != null) {
                    MuselyHelper.buyRxProduct(mContext, null, mData.getSkuId(), false, true);
                }
                return;
            }
        });


        // The view model is scoped to the activity, so every holder and screen in that activity
        // sees the same per-prescription live data.
        if (mContext instanceof BasicActivity) {
            prescriptionViewModel = SingleViewModelProviders.of((BasicActivity) mContext).get(PrescriptionListViewModel.class);
        }

        // Shown after a successful cancel in every case except a recurring plan whose tea-doctor
        // visit is complete.
        cancelBeforeQuestionnaireResultPopup = new SimpleMessagePopup(getContext());
        cancelBeforeQuestionnaireResultPopup.setTitle("Your order has been canceled.");
        cancelBeforeQuestionnaireResultPopup.setDescription("We're processing your cancellation, expect to see your refund in the next few days.");
        cancelBeforeQuestionnaireResultPopup.setButtonText("OK");


        // This confirmation is used for refundable or one-time plans. Its first button cancels at
        // once, with no retention offer.
        cancelRefundPopup = new SimpleMessagePopup(getContext());
        cancelRefundPopup.setTitle("Are you sure you want to cancel your prescription?");
        cancelRefundPopup.setDescription("The refund will go back to the original payment method.");
        cancelRefundPopup.setButtonText("Yes, I want to cancel");
        cancelRefundPopup.setButton2Text("Go back");
        cancelRefundPopup.button.setOnClickListener(v -> {
            cancelPrescription();
            cancelRefundPopup.dismiss();
        });



        // The retention popup offers three choices: keep the plan, skip a refill instead, or
        // cancel.
        cancelPrescriptionPopup = new CancelPrescriptionPopup(getContext());
        cancelPrescriptionPopup.noButton.setOnClickListener(v -> {
            cancelPrescriptionPopup.dismiss();
        });
        cancelPrescriptionPopup.skipButton.setOnClickListener(v -> {
            // Delegates to whatever click handling skipView has, so skipping from the popup
            // behaves like tapping the card's skip button.
            skipView.performClick();
            cancelPrescriptionPopup.dismiss();
        });
        cancelPrescriptionPopup.yesButton.setOnClickListener(v -> {
            cancelPrescription();
            cancelPrescriptionPopup.dismiss();
        });


        cancelAfterQuestionnaireResultPopup = new SimpleMessagePopup(getContext());
        cancelAfterQuestionnaireResultPopup.setTitle("Your Prescription has been canceled.");
        cancelAfterQuestionnaireResultPopup.setDescription("You will not receive any more shipments of your prescription. If you have any questions please contact support.");
        cancelAfterQuestionnaireResultPopup.setButtonText("OK");
        cancelAfterQuestionnaireResultPopup.setButton2Text("CONTACT SUPPORT");
        // The second button opens an email to support; the first button keeps the popup's own
        // default handling.
        cancelAfterQuestionnaireResultPopup.button2.setOnClickListener(v -> {
            TrusperUtils.sendEmail(getContext(), "support@app.example", null);
            cancelAfterQuestionnaireResultPopup.dismiss();
        });

        // Uncancelable prescriptions ignore the tap. Refundable or one-time plans get the simple
        // refund confirmation. All others get the retention popup.
        cancelView.setOnClickListener(v -> {
            if (mData == null) {
                return;
            }

            if (!mData.isCancelable()) {
                return;
            }

            if (mData.isRefundable() || mData.isOneTimeType()) {
                if (cancelRefundPopup != null) {
                    cancelRefundPopup.show(cancelView);
                }
                return;
            }


            if (cancelPrescriptionPopup != null) {
                // The popup shows the current tier's reward fee as the value the user gives up by
                // cancelling.
                cancelPrescriptionPopup.setRefillValue(mData.getCurrentTierRewardFeeInt());
                // Mirrors skipView's visibility, so the skip option only appears where the card
                // itself offers skip. That is only in detail mode for an active recurring plan,
                // because list mode always hides skip.
                cancelPrescriptionPopup.skipLayout.setVisibility(skipView.getVisibility());
                cancelPrescriptionPopup.show(cancelView);
            }
        });

        // The title is left empty here and set on every setData, because the refill interval
        // depends on the bound prescription's rx type.
        switchAutoRefillPopup = new SimpleMessagePopup(getContext());
        switchAutoRefillPopup.setDescription("");
        switchAutoRefillPopup.setButtonText("Confirm");
        switchAutoRefillPopup.setButton2Text("Go back");
        switchAutoRefillPopup.button.setOnClickListener(v -> {
            subscribeFaceRx();
            switchAutoRefillPopup.dismiss();
        });

        subscribeView.setOnClickListener(v -> {
            switchAutoRefillPopup.show(subscribeView);
        });


    }

    /**
     * Publishes a server result to the live data for its external id so observers can re-render.
     * The holder does not rebind itself here.
     */
    protected void updatePrescription(Prescription prescription) {
        if (prescriptionViewModel == null) {
            return;
        }
        if (prescription == null) {
            return;
        }
        prescriptionViewModel.getLiveData(prescription.getExternalId()).setValue(prescription);
    }

    /**
     * Baseline state for the status and action views. The payment-failed overlay and the one-time
     * subscribe offer also call it to wipe the branch output. It leaves myRefillsView,
     * writeAReview, debugView and buttonLayout untouched.
     */
    private void resetAllButtonsAndViews() {
        prescriptionTitleView.setVisibility(View.GONE);
        prescriptionDescView.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);

        detailsView.setVisibility(View.GONE);
        skipView.setVisibility(View.GONE);
        reactivateView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        subscribeView.setVisibility(View.GONE);

        viewPaymentMethodView.setVisibility(View.GONE);
    }

    @Override
    public void setData(Prescription data) {
        super.setData(data);
        // The field is assigned here as well as in super.setData, so the click handlers always see
        // the latest prescription.
        mData = data;
        // A null prescription hides the whole card and skips all binding below.
        if (data == null) {
            itemView.setVisibility(View.GONE);
            return;
        }

        // The debug text is refreshed on every bind; this method never changes the debug view's
        // visibility.
        debugView.setText(String.format("Status: %s\nType: %s\nPayFailed: %s", data.getStatus(), data.getType(), data.isDidPaymentFail() ? "Yes" : "No"));


        itemView.setVisibility(View.VISIBLE);

        resetAllButtonsAndViews();
        detailsView.setText("Manage Prescription Plan");
        // For example, if AppConfigHelper.getAutoRefillInterval returns 3 for this rx type, the
        // title reads "...shipped to you every 3 months."
        switchAutoRefillPopup.setTitle(String.format("You are switching to Auto-Refill, your refills will be shipped to you every %d months.", AppConfigHelper.getAutoRefillInterval(data.getRxType())));

        boolean oneTimePlan = data.isOneTimeType();
        String status = data.getStatus();


        // Each branch below sets texts and shows only the views its status needs. Status matching
        // ignores case, and a status outside these branches falls to the final else.
        if ("NEW".equalsIgnoreCase(status)) {
            prescriptionTitleView.setText("You haven't finished your visit!");
            prescriptionDescView.setText("Before your doctor can work on your custom FaceRx Prescription, you have to complete your online visit!");
            prescriptionTitleView.setVisibility(View.VISIBLE);
            prescriptionDescView.setVisibility(View.VISIBLE);

            // With tea doctor enabled, the flag comes from isNextQuestAsset. Otherwise it is true
            // when the legacy visit status is questionnaire_complete or photos_rejected; a missing
            // visit leaves it false.
            boolean needPhotos = false;
            if (AppConfigHelper.isTeaDoctorEnabled()) {
                needPhotos = teaVisit != null && teaVisit.isNextQuestAsset();
            } else {
                needPhotos = visit != null && ("questionnaire_complete".equalsIgnoreCase(visit.getStatus()) || "photos_rejected".equalsIgnoreCase(visit.getStatus()));
            }
            if (needPhotos) {
                prescriptionDescView.setText("You need to take new photos before the online visit can be completed!");
            }

            if (detailMode) {
                prescriptionTitleView.setText("The doctor needs some basic info before FaceRx can be prescribed.");
            }
            completeView.setVisibility(View.VISIBLE);
        } else if ("SUBMITTED".equalsIgnoreCase(status) || "REVIEWED".equalsIgnoreCase(status)) {
            prescriptionTitleView.setText("Your prescription is in the works!");
            if (detailMode) {
                prescriptionTitleView.setText("Your prescription is in the works! We'll let you know once it ships.");
            }

            String rxType = data.isSpotRx() ? "Spot" : "Night";
            prescriptionDescView.setText(String.format("%s is reviewing your information and is working on a %s Cream custom made just for you. Once it ships, we will let you know!", doctorName, rxType));
            prescriptionTitleView.setVisibility(View.VISIBLE);
            prescriptionDescView.setVisibility(View.VISIBLE);

        } else if ("ACTIVE".equalsIgnoreCase(status)) {

            // One-time plans show only a management title. Recurring plans show the date block and
            // the skip button, but the list-mode step at the end hides skip again.
            if (oneTimePlan) {
                prescriptionTitleView.setVisibility(View.VISIBLE);
                prescriptionTitleView.setText("Manage your plan, payment method, & shipping address");
            } else {

                dateLayout.setVisibility(View.VISIBLE);

                long nextPlanedDate = data.getNextPlannedDate();
                // The date text is set only for positive timestamps; the label and value views are
                // made visible either way.
                if (nextPlanedDate > 0) {
                    nextDateView.setText(dateFormat.format(new Date(nextPlanedDate)));
                    nextDateLabel.setVisibility(View.VISIBLE);
                    nextDateView.setVisibility(View.VISIBLE);
                } else {
                    nextDateLabel.setVisibility(View.VISIBLE);
                    nextDateView.setVisibility(View.VISIBLE);
                }

                long ed = data.getEstimateDeliverDate();
                if (ed > 0) {
                    arriveDateView.setText(dateFormat.format(new Date(ed)));
                    arriveDateLabel.setVisibility(View.VISIBLE);
                    arriveDateView.setVisibility(View.VISIBLE);
                } else {
                    arriveDateLabel.setVisibility(View.VISIBLE);
                    arriveDateView.setVisibility(View.VISIBLE);
                }

                skipView.setVisibility(View.VISIBLE);
            }

        } else if ("INACTIVE".equalsIgnoreCase(status)) {
            prescriptionTitleView.setText("You've canceled your prescription.");
            prescriptionDescView.setText("We're sorry to see you go! You can always reactivate to your prescription whenever you want.");
            reactivateView.setText("Reactivate Prescription");
            prescriptionTitleView.setVisibility(View.VISIBLE);
            prescriptionDescView.setVisibility(View.VISIBLE);

            if (detailMode) {
                prescriptionTitleView.setText("We're sorry to see you go! You can always reactivate to your prescription whenever you want.");
            }

            // Reactivation is offered only to recurring plans; a one-time INACTIVE plan shows text
            // only.
            if (!oneTimePlan) {
                reactivateView.setVisibility(View.VISIBLE);
            }

        } else if ("REJECTED".equalsIgnoreCase(status) || "CLOSED".equalsIgnoreCase(status)) {
            // The refund amount comes from the latest refund record, formatted with a dollar sign.
            // Without a record, no amount is filled in.
            OrderRefundVO orderRefund = mData.getLatestOrderRefund();
            String fee = orderRefund != null ? "$" + TrusperUtils.formatPrice(orderRefund.getRefundFee()) : "";

            prescriptionTitleView.setText("Unfortunately, we can't provide you with FaceRx at this time.");
            prescriptionDescView.setText(String.format("After reviewing your information, %s has decided that FaceRx isn't for you right now. You will receive a refund of %s.", doctorName, fee));

            // This label pairs with the click handler's REJECTED/CLOSED path, which buys the SKU
            // again instead of calling the reactivate API.
            reactivateView.setText("Start a new Prescription");
            prescriptionTitleView.setVisibility(View.VISIBLE);
            prescriptionDescView.setVisibility(View.VISIBLE);
            reactivateView.setVisibility(View.VISIBLE);
            if (detailMode) {
                prescriptionTitleView.setText("Your prescription has been denied. You will receive a full refund.");
            }

        } else if ("EXPIRED".equalsIgnoreCase(status)) {
            prescriptionTitleView.setText("Your prescription has expired.");
            if (detailMode) {
                prescriptionTitleView.setText("Your prescription has expired. You can start a new prescription by clicking the button below.");
            }

            prescriptionDescView.setText("We are unable to renew your prescription as it has expired. Would you like to renew your prescription?");
            // In the click handler, EXPIRED opens the reorder popup rather than renewing in place.
            reactivateView.setText("Renew Prescription");
            prescriptionTitleView.setVisibility(View.VISIBLE);
            prescriptionDescView.setVisibility(View.VISIBLE);
            reactivateView.setVisibility(View.VISIBLE);
        } else {
            // Outside debug builds, an unknown status leaves the status views hidden; in list mode
            // only the details button remains.
            if (DebugTools.shouldShowDebugTool()) {
                prescriptionTitleView.setText("Unsupported Status:" + status);
                prescriptionTitleView.setVisibility(View.VISIBLE);
            }
        }


        //叠加一共payment failed的状态
        boolean displayPaymentFailed = data.isDidPaymentFail() && data.isAlive();
        if (displayPaymentFailed) {
            resetAllButtonsAndViews();
            prescriptionTitleView.setText("We had a problem processing your payment. Please check your payment method to confirm it is correct.");
            prescriptionTitleView.setVisibility(View.VISIBLE);
        }

        // Runs last, so it overrides both the status branch and the payment overlay. Detail mode
        // hides the list-only controls and sets the title in the light content typeface.
        if (detailMode) {
            detailsView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            prescriptionDescView.setVisibility(View.GONE);
            prescriptionTitleView.setTypeface(TypefaceFactory.get(mContext, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.LIGHT));
            completeView.setVisibility(View.GONE);

            // The view-payment button is shown only here, so in list mode a failed payment shows
            // the message without that button.
            if (displayPaymentFailed) {
                viewPaymentMethodView.setVisibility(View.VISIBLE);
            }

            // The subscribe offer replaces the whole card for a live, non-terminated one-time plan
            // whose payment has not failed. For example, a save number of 20 gives "You can save
            // 20% on all your refills..." because %1$d takes the first argument and %% prints a
            // literal percent sign.
            if (oneTimePlan && !data.isTerminated() && !displayPaymentFailed && data.isAlive()) {
                resetAllButtonsAndViews();
                prescriptionTitleView.setVisibility(View.VISIBLE);
                prescriptionTitleView.setText(String.format("You can save %1$d%% on all your refills when you subscribe today!", AppConfigHelper.getPrescriptionSaveNumber()));
                subscribeView.setVisibility(View.VISIBLE);
            }

        } else {
            // In list mode the details button is always shown and skip is always hidden, whatever
            // the status branch set.
            detailsView.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.GONE);
        }


    }

    protected void reactivePrescription() {
        // Returns without a request or progress dialog when there is no prescription or external
        // id.
        if (mData == null || TextUtils.isEmpty(mData.getExternalId())) {
            return;
        }

        String externalId = mData.getExternalId();

        // The progress dialog shown here is closed in onFinish.
        TrusperUtils.showEmptyProgress(getContext());

        ApiFactory.getTeashopApi(FaceRXApiService.class).reactivePrescription(externalId).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object response) {
                // On success, only the shared live data is updated; any refresh of this card comes
                // from its observers.
                if (response instanceof Prescription) {
                    Prescription data = (Prescription) response;
                    updatePrescription(data);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object response) {
                TrusperUtils.showApiFailedDialog(PrescriptionItemViewHolder.this.getContext(), "", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object response) {
                TrusperUtils.dismissProgress();
            }
        });


    }

    protected void cancelPrescription() {
        if (mData == null || TextUtils.isEmpty(mData.getExternalId())) {
            return;
        }

        String externalId = mData.getExternalId();

        TrusperUtils.showEmptyProgress(getContext());

        ApiFactory.getTeashopApi(FaceRXApiService.class).cancelPrescription(externalId).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object response) {
                // A response that is not a Prescription updates nothing and shows no outcome
                // popup.
                if (response instanceof Prescription) {
                    Prescription data = (Prescription) response;
                    updatePrescription(data);

                    // Picks the outcome popup. A recurring plan whose tea-doctor visit is complete
                    // gets "prescription canceled" with a contact option; every other case gets
                    // the "order canceled, refund coming" message. The legacy visit is never
                    // consulted, so with teaVisit null the refund message always shows.
                    if (data.isRecurrenceType() && teaVisit != null && teaVisit.isCompletedVisit()) {
                        if (cancelAfterQuestionnaireResultPopup != null) {
                            cancelAfterQuestionnaireResultPopup.show(detailsView);
                        }
                    } else {
                        if (cancelBeforeQuestionnaireResultPopup != null) {
                            cancelBeforeQuestionnaireResultPopup.show(detailsView);
                        }
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object response) {
                // The failure dialog for cancel carries its own headline; the reactivate and
                // subscribe failures pass none.
                TrusperUtils.showApiFailedDialog(PrescriptionItemViewHolder.this.getContext(), "Oops, cancel failed.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object response) {
                TrusperUtils.dismissProgress();
            }
        });


    }

    protected void subscribeFaceRx() {
        if (mData == null || TextUtils.isEmpty(mData.getExternalId())) {
            return;
        }

        String externalId = mData.getExternalId();

        TrusperUtils.showEmptyProgress(getContext());

        HashMap<String, String> map = new HashMap<>();
        // Asks the server to move this prescription to the RECURRENCE plan type, which is the
        // action the auto-refill confirmation popup describes.
        map.put("type", "RECURRENCE");

        ApiFactory.getTeashopApi(FaceRXApiService.class).switchPlan(externalId, map).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object response) {
                // As with the other requests, the returned Prescription goes only into the shared
                // live data.
                if (response instanceof Prescription) {
                    Prescription data = (Prescription) response;
                    updatePrescription(data);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object response) {
                TrusperUtils.showApiFailedDialog(PrescriptionItemViewHolder.this.getContext(), "", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object response) {
                TrusperUtils.dismissProgress();
            }
        });


    }


}
