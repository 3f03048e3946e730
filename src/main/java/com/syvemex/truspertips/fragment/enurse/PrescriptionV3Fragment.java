/*
 * Shows the detail screen for one prescription, keyed by a visit id taken from the fragment
 * arguments. refresh() starts two independent requests, one for the prescription and one for the
 * doctor visit. Each response renders its own section, and updateWhenPrescriptionAndVisitAllReady
 * joins the two once both fields are set, whichever arrives last. The nested view holders draw the
 * prescription, requested-prescription, formula and doctor sections, and call back into the
 * fragment through their obj field for actions such as reactivation or a refill schedule change.
 * LiveData observers keyed by visit or prescription id re-render or re-run refresh() when values
 * are posted for those ids.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugPrescriptionFragment;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.PrescriptionRefillOrdersListFragment;
import com.syvemex.truspertips.fragment.TeaDoctorFeedbackFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesReviewsFragment;
import com.syvemex.truspertips.fragment.rx.TreatmentHistoryFragment;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionSelectionV2Fragment;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData;
import com.syvemex.truspertips.model.teadoc.TeaDocDoctorInfoData;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicV2Helper;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionFormulasPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen's state lives in the fields below and is filled in by network callbacks in whatever
 * order they return. The view holders read the prescription and teaVisit fields directly through
 * their obj reference, so those fields must be assigned before a holder's setData is called.
 */
public class PrescriptionV3Fragment extends BasicFragment {

    /**
     * Visit id that keys every request, LiveData lookup and launched screen here; when the
     * arguments give none it falls back to teaVisit.getI(), and if it is still empty the fragment
     * finishes in initData.
     */
    private String extId;

    /**
     * Read from the "both" argument and only forwarded to paymentHelper.setUpdateAll.
     */
    @Deprecated private boolean both;

    /**
     * Latest prescription for extId, replaced by the detail LiveData observer, server responses,
     * the cancel callback and the debug hack, and read by the formula holders through obj.
     */
    private Prescription prescription;
    /**
     * Visit for extId, either from the "teaVisit" argument or from getTeaDocVisitDetail(); stays
     * null until a response arrives, and several click handlers return early while it is null.
     */
    private TeaDocVisitData teaVisit;
    /**
     * First prescription returned by the status query whose external id differs from extId; set
     * back to null when the query finds none.
     */
    private Prescription requestedPrescription;
    /**
     * Request id whose detail LiveData already has an observer, so a repeated query for the same
     * request does not register a second observer that would call refresh() twice.
     */
    private String observedRequestedPrescriptionId;
    /**
     * Doctor feedback from the last successful getFeedback call; while it is still null the next
     * response also registers the refresh observer, so that observer is added only once.
     */
    private TeaDocChannelFeedbackData feedbackData;

    private DoctorInfoSectionViewHolder doctorVH;
    private PrescriptionSectionViewHolder prescriptionVH;
    private FormulasSectionViewHolder formulasVH;
    private View questionnaireLayout;
    private TextView questionnaireDateView, questionnaireEditView;
    private View supportLayout, supportButton;
    private View pinnedLayout;
    /**
     * Pinned section built on pinnedLayout, so when initView moves pinnedLayout to the host's
     * pinned area this section moves with it.
     */
    private RequestedPrescriptionSectionViewHolder requestedNewVH;
    private RequestedPrescription2SectionViewHolder requested2NewVH;
    private View openOrderLayout;
    private TextView openOrderView;
    /**
     * Question icon beside the open-order banner; its click shows a tooltip sized to the banner
     * text width.
     */
    private View openOrderQuestionView;

    private ScrollView scrollView;

    /**
     * View model scoped by SingleViewModelProviders.of(this) that hands out per-id prescription
     * LiveData; initData observes the detail stream for extId and updatePrescription writes into
     * getLiveData(extId).
     */
    private PrescriptionListViewModel prescriptionViewModel;

    /**
     * Runs the payment-method change flow; needs the host activity to be a BasicActivity because
     * initView casts it.
     */
    private PrescriptionPaymentHelper paymentHelper;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_prescription_v3;
    }

    /**
     * Binds views and builds the section holders; initData and setEvent use these fields
     * afterwards, so they must be set here first.
     */
    @Override
    protected void initView() {

        scrollView = findViewById(R.id.scroll);

        prescriptionVH = new PrescriptionSectionViewHolder(findViewById(R.id.prescription_layout));
        // Gives the holder a path back to the fragment, which its popups use to call
        // switchToAutoRefill() or reactivePrescription().
        prescriptionVH.obj = this;

        prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);

        // The cast means this fragment only works inside a BasicActivity host.
        paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity());

        doctorVH = new DoctorInfoSectionViewHolder(findViewById(R.id.doctor_container));

        supportLayout = findViewById(R.id.support_layout);
        supportButton = findViewById(R.id.message_support);

        questionnaireLayout = findViewById(R.id.questionnaire_layout);
        questionnaireEditView = findViewById(R.id.edit_questionnaire);
        questionnaireEditView.getPaint().setUnderlineText(true);
        questionnaireDateView = findViewById(R.id.questionnaire_date);

        formulasVH = new FormulasSectionViewHolder(findViewById(R.id.formulas_layout));
        formulasVH.obj = this;
        // Formulas stay hidden until a visit with valid prescriptions reaches
        // updateWhenPrescriptionAndVisitAllReady.
        formulasVH.setVisibility(View.GONE);

        pinnedLayout = findViewById(R.id.pinned_layout);
        requestedNewVH = new RequestedPrescriptionSectionViewHolder(pinnedLayout);
        requested2NewVH = new RequestedPrescription2SectionViewHolder(findViewById(R.id.requested_prescription_section_2));

        openOrderLayout = findViewById(R.id.open_order_layout);
        openOrderView = findViewById(R.id.open_order_view);
        openOrderQuestionView = findViewById(R.id.open_order_question);

        // Only when the host is a CommonFragmentActivity with a pinned top layout are the
        // open-order banner and the requested-prescription section moved there; otherwise they
        // stay in the scrolling layout.
        if(getActivity() instanceof CommonFragmentActivity && ((CommonFragmentActivity) getActivity()).getPinnedTopLayout() != null) {
            ((CommonFragmentActivity) getActivity()).moveViewToThePinned(openOrderLayout);
            ((CommonFragmentActivity) getActivity()).moveViewToThePinned(pinnedLayout);
        }
    }

    /**
     * True until updatePrescription first receives a non-null prescription; it limits the
     * page-view log, the expired-notation cleanup and the failed-payment popup to that first
     * render.
     */
    private boolean firstTime = true;

    /**
     * Reads the arguments, resolves extId, then starts observing and loading; if no id can be
     * found the fragment finishes and nothing is observed or requested.
     */
    @Override
    protected void initData() {

        Bundle data = getArguments();
        if(data != null) {
            extId = MuselyUtils.getVisitIdStr(data);
            teaVisit = (TeaDocVisitData) data.getSerializable("teaVisit");
            both = data.getBoolean("both");

            // Passed before any request starts, so the flag is already set on the helper when the
            // update-payment button first becomes clickable.
            paymentHelper.setUpdateAll(both);

            // Falls back to the passed visit's getI() when the arguments carry no visit id string.
            if(TextUtils.isEmpty(extId) && teaVisit != null) {
                extId = String.valueOf(teaVisit.getI());
            }
        }
        // With no id there is nothing to load, so the fragment closes right away and returns
        // before registering observers or sending requests.
        if(TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        setTitle("Treatment");

        // Any value posted to the detail stream for extId, for example from another screen,
        // replaces the local prescription and re-renders it without a network call.
        prescriptionViewModel.getDetailLiveData(extId).observe(this, prescription -> {
            this.prescription = prescription;
            updatePrescription(prescription);
        });

        refresh();
    }

    /**
     * Shows one progress indicator and fires the prescription and visit requests together; each
     * onFinish dismisses the indicator, and the later of the two responses is the one that
     * combines both sections.
     */
    protected void refresh() {
        TrusperUtils.showEmptyProgress(getContext());
        getPrescription();
        getTeaDocVisitDetail();
    }

    /**
     * Loads the prescription for extId; a successful result that is not a Prescription is ignored
     * and leaves the current render as it was.
     */
    protected void getPrescription() {

        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object result) {

                if (result instanceof Prescription) {
                    prescription = (Prescription) result;
                    updatePrescription(prescription);
                }

            }

            @Override
            public void onFailed(HttpResponseResult httpResult, Object result) {
                super.onFailed(httpResult, result);
                // A 404 means the visit has no prescription; any other failure, including a null
                // httpResult, shows the network message instead, and both dialogs close the
                // screen.
                if(httpResult != null && httpResult.resultCode == 404) {
                    TrusperUtils.showExitAlertDialog(getActivity(), "", "You have no prescription.", "Close", null);
                } else {
                    TrusperUtils.showExitAlertDialog(getActivity(), "", "Connect failed. Please check your network.", "Close", null);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object result) {
                // Runs after success and failure alike, so the progress from refresh() never stays
                // on screen after this call.
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Accessor for subclasses; returns null until the first prescription arrives.
     */
    protected Prescription prescription() {
        return prescription;
    }

    /**
     * Renders a prescription into the top section, the open-order banner and the requested
     * sections; it is called from the network, LiveData, cancel and debug paths, so each step
     * below must tolerate being repeated.
     */
    protected void updatePrescription(Prescription prescription) {

        // A null value is ignored and the previous render stays on screen.
        if(prescription == null) {
            return;
        }

        boolean firstLoad = false;
        // Runs on the first non-null prescription only, so the view is logged once and the expired
        // notation is checked once per fragment.
        if(firstTime) {
            firstTime = false;
            firstLoad = true;

            Map<String, String> data = new HashMap<>();
            data.put("From", getFromText());
            data.put("Type", prescription.getRxTypeStr());
            GlobalAnalytics.getInstance().log("VIEW_TREATMENT_PAGE", data);

            // Called after the null guard above because it reads prescription.getExternalId().
            checkExpiredPrescription();
        }

        setTitle(prescription.getProductName());
        if(DebugTools.shouldShowDebugTool()) {
            // Debug builds replace the title with the product name followed by the external id in
            // brackets.
            setTitle(prescription.getProductName() + "(" + prescription.getExternalId() + ")");
        }

        prescriptionViewModel.getLiveData(extId).setValue(prescription);

        // Must run before the popup check below, because setData decides whether
        // updatePaymentButton is visible.
        prescriptionVH.setData(prescription);

        // The failed-payment popup appears only on the first render, only when setData showed the
        // update button (active, inactive or expired with a failed payment) and only if the
        // preference says it was not yet shown for this external id.
        if(firstLoad && prescription.isDidPaymentFail() && prescriptionVH.updatePaymentButton.getVisibility() == View.VISIBLE) {
            if(TaUserPreference.getInstance(getContext()).isNotShowedPrescriptionPaymentFailedPopup(prescription.getExternalId())) {
                showPaymentFailedPopup();
            }
        }

        // The "editPayment" argument is removed before use, so later renders do not open the
        // payment flow again; the click runs 500 ms later and only if the button is enabled.
        if(getArguments() != null && getArguments().getBoolean("editPayment")) {
            getArguments().remove("editPayment");
            prescriptionVH.updatePaymentButton.postDelayed(() -> {
                if(prescriptionVH.updatePaymentButton.isEnabled()) {
                    prescriptionVH.updatePaymentButton.performClick();
                }
            }, 500);
        }

        // Covers the case where the visit response arrived before this prescription.
        updateWhenPrescriptionAndVisitAllReady();

        // The requested-prescription query depends on the prescription's product id, so it is
        // re-run on every render.
        getUpcomingRequestedPrescriptionList();

        // The banner is hidden first and shown only for a normal prescription whose last order
        // status is OPEN, compared without regard to case.
        openOrderLayout.setVisibility(View.GONE);
        OrderVO lastOrder = prescription.getLastOrder();
        if(lastOrder != null && prescription.isNormal() && "OPEN".equalsIgnoreCase(lastOrder.getStatus())) {
            String timeFromSubmitted = "";
            // The " placed on" part is added only for a positive creation time; with 0 the text
            // reads "A refill order of <product> is currently being processed." with nothing
            // between the name and "is".
            if(lastOrder.getCreatedAt() > 0) {
                timeFromSubmitted = String.format(" placed on <b>%s</b>", new SimpleDateFormat("MM/dd/yyyy").format(new Date(lastOrder.getCreatedAt())));
            }
            TrusperUtils.setTextViewHtml(openOrderView, String.format("A refill order of %s%s is currently being processed.", prescription.getProductName(), timeFromSubmitted));
            openOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the two requested-prescription sections from the current prescription, or from another
     * prescription of the same product that is still in progress or was rejected.
     */
    protected void getUpcomingRequestedPrescriptionList() {
        if(prescription == null) {
            return;
        }
        // Both sections are hidden first, so a request that no longer exists does not stay on
        // screen when the query returns nothing.
        requestedNewVH.setVisibility(View.GONE);
        requested2NewVH.setVisibility(View.GONE);
        // A prescription that is not normal is never queried; only a pending renewal or dosage
        // change shows itself in the pinned section, with its cancel link hidden.
        if(!prescription.isNormal()) {

            // The current teaVisit is passed along so the pinned section can show its dosage text.
            if(prescription.isPending() && (prescription.isRenewServiceType() || prescription.isDosageChangeServiceType())) {
                openOrderLayout.setVisibility(View.GONE);
                requested2NewVH.setVisibility(View.GONE);
                requestedNewVH.setData(prescription);
                requestedNewVH.setVisitData(teaVisit);
                requestedNewVH.cancelButton.setVisibility(View.GONE);
            }

            return;
        }

        // Without a product id there is nothing to filter on, so the sections stay hidden.
        String productId =  prescription.getProductId();
        if(TextUtils.isEmpty(productId)) {
            return;
        }

        // query status by NEW, SUBMITTED, REVIEWED and REJECTED
        HashMap<String, String> params = new HashMap<String, String>();
        // The server filters by product and by the four statuses, so any returned item other than
        // this prescription is a request for the same product.
        params.put("productId", productId);
        params.put("status", "NEW,SUBMITTED,REVIEWED,REJECTED");

        // The list is requested for the user id kept in the preferences, not for this visit.
        long userId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();

        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(userId), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object result) {
                // Picks the first item in server order whose external id is not extId; for a
                // result of A (equal to extId), B and C, B is chosen, and a list holding only A
                // yields null.
                if (result instanceof List) {

                    Prescription requestedPrescriptionItem = null;
                    List<Prescription> list = (List) result;
                    if(list != null && !list.isEmpty()) {
                        for (Prescription item : list) {
                            if(!item.getExternalId().equals(extId) ) {
                                requestedPrescriptionItem = item;
                                break;
                            }
                        }
                    }

                    requestedPrescription = requestedPrescriptionItem;
                    if(requestedPrescription != null) {

                        String requestedPrescriptionId = requestedPrescription.getExternalId();
                        // For a rejected request whose banner the user already closed (the
                        // preference says it was shown), the method returns here and both sections
                        // stay hidden.
                        if(requestedPrescription.isRejected()) {
                            if(!TaUserPreference.getInstance(ChajiApplication.getInstance()).isNotShowedPrescriptionRejectedPopup(requestedPrescriptionId)) {
                                return;
                            }
                        } else {
                            // For a request that is not rejected, any change to its detail live
                            // data refreshes this whole screen. The observer is added once per
                            // requested prescription id.
                            if(!requestedPrescriptionId.equals(observedRequestedPrescriptionId)) {
                                // Registering once per id keeps repeated queries from stacking
                                // observers on the same stream.
                                observedRequestedPrescriptionId = requestedPrescriptionId;
                                prescriptionViewModel.getDetailLiveData(requestedPrescriptionId).observe(getFragment(), prescription -> {
                                    refresh();
                                });
                            }
                            // The request's visit is loaded through the runnable form, so the
                            // result goes to both holders and into TeaDocVisitListViewModel under
                            // the request id without replacing this fragment's teaVisit; the
                            // holders' setData reads that cache when their own visit is still
                            // null.
                            getTeaDocVisitDetail(requestedPrescriptionId, new LoginRunnable() {
                                @Override
                                public void run() {
                                    if(obj instanceof TeaDocVisitData) {
                                        TeaDocVisitData teaVisit = (TeaDocVisitData) obj;
                                        requestedNewVH.setVisitData(teaVisit);
                                        requested2NewVH.setVisitData(teaVisit);
                                        SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).getLiveData(requestedPrescriptionId).setValue(teaVisit);
                                    }

                                }
                            });
                        }

                        // pending prescription is expiring soon
                        if(requestedPrescription.isRenewServiceType() && PrescriptionV3Fragment.this.prescription != null && PrescriptionV3Fragment.this.prescription.isActive()) {
                            // This callback runs after prescriptionVH.setData, so for a renewal
                            // request on an active prescription it overrides the status text, uses
                            // the error color and removes the info icon.
                            prescriptionVH.statusView.setText("Expiring Soon");
                            prescriptionVH.statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
                            prescriptionVH.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }

                        // The requested section takes the banner's place, so the open-order banner
                        // is hidden whenever a request is found.
                        openOrderLayout.setVisibility(View.GONE);
                        requestedNewVH.setData(requestedPrescription);

                        // Only a NEW request retitles the pinned panel and gets the second card; a
                        // request in any other state is shown in the pinned section alone.
                        if(requestedPrescription.isNew()) {

                            if(requestedPrescription.isDosageChangeServiceType()) {
                                requestedNewVH.pendingTitleView.setText("Incomplete Prescription Change");
                            } else if(requestedPrescription.isRenewServiceType()) {
                                requestedNewVH.pendingTitleView.setText("Incomplete Prescription Renewal");
                            }

                            requested2NewVH.setData(requestedPrescription);
                        } else {
                            requested2NewVH.setVisibility(View.GONE);
                        }
                    } else {
                        requestedNewVH.setVisibility(View.GONE);
                        requested2NewVH.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Loads the visit for extId into the fragment's own teaVisit.
     */
    protected void getTeaDocVisitDetail() {
        getTeaDocVisitDetail(extId, null);
    }

    /**
     * With a non-null loginRunnable the visit is handed to the runnable and the method returns,
     * leaving teaVisit and the doctor section untouched; with null it becomes the screen's visit.
     * The lambda passed to the callback calls the no-argument form, so it reloads the visit for
     * extId, not visitId.
     */
    protected void getTeaDocVisitDetail(String visitId, LoginRunnable loginRunnable) {

        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {getTeaDocVisitDetail();}) {

            @Override
            public void onSucceed(HttpResponseResult httpResult, Object result) {

                if(result instanceof TeaDocVisitData) {

                    if(loginRunnable != null) {
                        loginRunnable.setObj(result);
                        loginRunnable.run();
                        return;
                    }

                    teaVisit = (TeaDocVisitData) result;
                    // The visit is stored before this check, so a later call still has it even
                    // when rendering is skipped because the fragment is no longer attached.
                    if(!isContextValid()) {
                        return;
                    }

                    updateVisit();

                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object result) {
                TrusperUtils.dismissProgress();

                // Checks the fragment's own visit, so the doctor section is hidden when no main
                // visit has loaded, including after a requested-visit call.
                if(teaVisit == null) {
                    doctorVH.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Joins prescription and visit state; it returns until both are present and is called after
     * each response, so each view it touches is set for both cases and a second call gives the
     * same result.
     */
    protected void updateWhenPrescriptionAndVisitAllReady() {

        if(prescription == null || teaVisit == null) {
            return;
        }

        prescriptionVH.setTeaVisit(teaVisit);

        // The extend link starts visible and is then hidden when the getCet() value is 0 or less,
        // or when the payment failed.
        doctorVH.doctorExtendView.setVisibility(View.VISIBLE);
        if(teaVisit.getCet() <= 0) {
            doctorVH.doctorExtendView.setVisibility(View.GONE);
        }

        // A closed prescription hides the whole doctor section.
        if(prescription.isClosed()) {
            doctorVH.setVisibility(View.GONE);
        }

        if(prescription.isDidPaymentFail()) {
            doctorVH.doctorExtendView.setVisibility(View.GONE);
        }

        questionnaireLayout.setVisibility(View.GONE);
        // The questionnaire edit link shows for a NEW or SUBMITTED prescription only when the
        // visit has no rejected photos and its questionnaire is finished.
        if((prescription.isNew() || "SUBMITTED".equalsIgnoreCase(prescription.getStatus())) && !teaVisit.hasPhotoRejected() && teaVisit.isQuestionnaireQuestFinished()) {
            questionnaireLayout.setVisibility(View.VISIBLE);
            questionnaireEditView.setVisibility(View.VISIBLE);
        }

        // An empty or null list hides the formulas section, otherwise each valid prescription
        // becomes one formula card.
        List<TeaDocPrescriptionData> prescriptions = teaVisit.getValidPrescriptions();

        if(prescriptions == null || prescriptions.isEmpty()) {
            formulasVH.setVisibility(View.GONE);
        } else {
            formulasVH.setData(prescriptions);
        }

    }

    /**
     * Renders the main visit: caches it, fills the doctor section, joins it with the prescription
     * and then loads the doctor's feedback.
     */
    protected void updateVisit() {
        if(teaVisit == null) {
            return;
        }

        // Caches the visit under extId in the view model obtained through
        // SingleViewModelProviders.of(this).
        SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);

        doctorVH.setData(teaVisit);

        updateWhenPrescriptionAndVisitAllReady();

        getDoctorFeedback();

        // A positive last-edited time becomes "Last edited: " plus the MM/dd/yyyy date; 0 or less
        // clears the text.
        long time = teaVisit.getLastEditedTime();
        if(time > 0) {
            String timeStr = "Last edited: " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(time));
            questionnaireDateView.setText(timeStr);
        } else {
            questionnaireDateView.setText("");
        }
    }

    /**
     * Loads the rating state for the visit's doctor; it returns without a request when the visit
     * or its getAdud() user is missing.
     */
    protected void getDoctorFeedback() {
        if(teaVisit == null) {
            return;
        }

        TeaDocUserData user = teaVisit.getAdud();
        if(user == null) {
            return;
        }

        // The user's getI() value is the id sent to getFeedback.
        int doctorId = user.getI();

        TrusperUtils.showEmptyProgress(getContext());

        // The lambda passed to the callback calls getDoctorFeedback() again.
        ApiFactory.getTeaDoctorApi().getFeedback(String.valueOf(doctorId)).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {getDoctorFeedback();}) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object result) {

                super.onSucceed(httpResult, result);

                if(result != null) {

                    if(result instanceof TeaDocChannelFeedbackData) {

                        TeaDocChannelFeedbackData feedbackData = (TeaDocChannelFeedbackData) result;

                        // The update observer is added only while no feedback is stored yet; its
                        // key is "feedback_" plus the feedback's getI(), so a value of 42 gives
                        // "feedback_42", and posting true there reloads the feedback.
                        if(PrescriptionV3Fragment.this.feedbackData == null) {
                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("feedback_"+feedbackData.getI()).observe(getFragment(), new Observer<Boolean>() {
                                @Override
                                public void onChanged(Boolean update) {
                                    if(update != null && update) {
                                        getDoctorFeedback();
                                    }
                                }
                            });
                        }

                        PrescriptionV3Fragment.this.feedbackData = feedbackData;

                        doctorVH.doctorRatingButton.setVisibility(View.VISIBLE);
                        // Submitted feedback changes the link text to "Update Rating", otherwise
                        // it reads "Rate your doctor"; either way the link is shown.
                        if(feedbackData.isSubmitted()) {
                            doctorVH.doctorRatingButton.setText("Update Rating");
                        } else {
                            doctorVH.doctorRatingButton.setText("Rate your doctor");
                        }
                    } else if (result instanceof String && TextUtils.isEmpty((String) result)) {
                        // An empty string response hides the rating link; a non-empty string or
                        // another type leaves it as it was.
                        doctorVH.doctorRatingButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object result) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Wires debug tools, the refresh observer and every click listener; it uses the holders built
     * in initView and reads the fields at click time, so each handler checks for data that has not
     * loaded yet.
     */
    @Override
    protected void setEvent() {

        if(DebugTools.shouldShowDebugTool()) {

            // A LinkedHashMap keeps the debug menu entries in the order they are added here.
            DebugTools.setDebugMenusPopup(getTitleBar().title, new LinkedHashMap<String, View.OnClickListener>() {
                {

                    this.put("Prescription V2", view -> {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionV2Fragment.class, getArguments(), 0);
                    });

                    this.put("Prescription V1", view -> {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionFragment.class, getArguments(), 0);
                    });

                    this.put("Prescription List", view -> {
                        if(prescription != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.INTENT_TITLE_TEXT, "Treatment History");
                            IntentManager.FaceRx.viewPrescriptionHistory(getContext(), prescription.getRxType(), "Prescription", bundle);
                        }
                    });

                    this.put("Hack Prescription", view -> {
                        if(prescription != null) {
                            // The debug editor returns a changed prescription that is rendered
                            // locally through updatePrescription without being sent to the server.
                            DebugPrescriptionFragment.hackPrescription((BasicActivity) getActivity(), prescription, new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                                    if(intent != null && resultCode == Activity.RESULT_OK) {
                                        Prescription prescription = (Prescription) intent.getSerializableExtra("prescription");
                                        if(prescription != null) {
                                            updatePrescription(prescription);
                                            TrusperUtils.showDebugToast("Prescription hacked!");
                                        }
                                    }
                                }
                            });
                        }
                    });

                    this.put("Questionnaire reviews", view -> {
                        Bundle bundle = new Bundle();
                        // Copies this screen's arguments and forces read-only mode for the
                        // questionnaire review.
                        bundle.putAll(getArguments());
                        bundle.putBoolean("edit", false);
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, bundle, 0);
                    });

                    this.put("Expired Popup", view -> {
                        showPrescriptionExpiredPopup();
                    });
                }
            });

            // In debug builds, tapping the status view performs a click on the manage button.
            DebugTools.setViewDebug(prescriptionVH.statusView, view -> {
                prescriptionVH.manageButton.performClick();
            }, "Manage prescription");

            // Old auto refill test
            DebugTools.setViewDebug(prescriptionVH.statusLabel, view -> {
                // Toggles the deprecated auto-refill layout between gone and visible.
                prescriptionVH.oldAutoRefillLayout.setVisibility(prescriptionVH.oldAutoRefillLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }, "Old Auto-Refill");

            // Expired Status
            DebugTools.setViewDebug(prescriptionVH.debugButton, view -> {

                // The first choice asks the server to make the prescription renewable and the
                // second to make it expired; on a true result each posts "eNurseChange", on any
                // successful response each calls refresh(), and on failure each only dismisses the
                // progress.
                TrusperUtils.getChooseDialog(getContext(), "Confirm", "Are you sure to make this being renewable or expired?", "Make Renewable", "Make Expired", () -> {

                    TrusperUtils.showEmptyProgress(getContext());
                    ApiFactory.getTeashopApi(FaceRXApiService.class).testRenew(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult httpResult, Object result) {
                            if(result instanceof Boolean && (Boolean) result) {
                                TrusperUtils.showDebugToast("succeed.");
                                SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                            }

                            refresh();
                        }

                        @Override
                        public void onFailed(HttpResponseResult httpResult, Object result) {
                            super.onFailed(httpResult, result);
                            TrusperUtils.showDebugToast("failed?");
                            TrusperUtils.dismissProgress();
                        }
                    });

                }, () -> {

                    TrusperUtils.showEmptyProgress(getContext());
                    ApiFactory.getTeashopApi(FaceRXApiService.class).testExpire(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult httpResult, Object result) {
                            if(result instanceof Boolean && (Boolean) result) {
                                TrusperUtils.showDebugToast("succeed.");
                                SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                            }

                            refresh();
                        }

                        @Override
                        public void onFailed(HttpResponseResult httpResult, Object result) {
                            super.onFailed(httpResult, result);
                            TrusperUtils.showDebugToast("failed?");
                            TrusperUtils.dismissProgress();
                        }
                    });

                }).show();

            }, "Hack renewable");
        }

        // A true value from monitorTeaDocLiveData(extId) reloads both prescription and visit;
        // false or null is ignored.
        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorTeaDocLiveData(extId).observe(this, aBoolean -> {
            if(aBoolean != null && aBoolean) {
                refresh();
            }
        });

        // Opens prescription management with the visit id, the visit (null if not loaded) and the
        // prescription if loaded, then logs the click.
        prescriptionVH.manageButton.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(extId)) {
                Bundle bundle = new Bundle();
                bundle.putString("visitId", extId);
                bundle.putSerializable("teaVisit", teaVisit);
                if(prescription != null) {
                    bundle.putSerializable("prescription", prescription);
                }
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ManagePrescriptionFragment.class, bundle, 0);

                GlobalAnalytics.getInstance().log("CLICK_PRESCRIPTION_DETAIL_BUTTON");
            }
        });

        // Does nothing until the visit is loaded, because the completion flow and the logged type
        // both come from the visit.
        prescriptionVH.uploadPhotoButton.setOnClickListener(view -> {
            if(teaVisit == null) {
                return;
            }

            Map<String, String> data = new HashMap<>();
            data.put("From", "Prescription");
            data.put("Type", teaVisit.getRxTypeStr());
            GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", data);

            MuselyHelper.completeTeaDoctorVisit(getContext(), teaVisit, "Prescription", null);
        });

        // Opens the product feed for this prescription's rx type.
        prescriptionVH.startNewButton.setOnClickListener(view -> {
            if(prescription == null) {
                return;
            }

            MuselyHelper.openRxProductFeedPage(getContext(), prescription.getRxType());
        });

        // The renew screen receives only the visit id; the click is logged before it opens.
        prescriptionVH.renewButton.setOnClickListener(view -> {
            if(TextUtils.isEmpty(extId) || prescription == null) {
                return;
            }

            GlobalAnalytics.getInstance().log("CLICK_RENEW_PRESCRIPTION_BUTTON");
            Bundle bundle = new Bundle();
            bundle.putString("visitId", extId);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionSelectionV2Fragment.class, bundle, 0);

        });

        // Non-cancelable prescriptions are ignored. A refundable one is cancelled inline and the
        // returned prescription re-rendered; otherwise the cancel screen opens with the
        // prescription and visit id.
        prescriptionVH.cancelButton.setOnClickListener(view -> {
            if(prescription == null || !prescription.isCancelable()) {
                return;
            }

            if(prescription.isRefundable()) {
                PrescriptionLogicHelper.cancelPrescriptionOrder(getActivity(), view, prescription, new LoginRunnable() {
                    @Override
                    public void run() {
                        if(obj instanceof Prescription) {
                            updatePrescription((Prescription) obj);
                        }
                    }
                });
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("prescription", prescription);
                bundle.putString("visitId", extId);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), CancelPrescriptionFragment.class, bundle, 0);
            }
        });

        // Cancels the requested prescription, not the current one, and then re-queries the
        // requested list to redraw both sections.
        requestedNewVH.cancelButton.setOnClickListener(view -> {

            if(requestedPrescription == null || !requestedPrescription.isCancelable()) {
                return;
            }

            PrescriptionLogicHelper.cancelPrescriptionOrder(getActivity(), view, requestedPrescription, new LoginRunnable() {
                @Override
                public void run() {
                    getUpcomingRequestedPrescriptionList();
                }
            });
        });

        // The second card's cancel link triggers the pinned cancel link, so both go through the
        // same null and cancelable checks.
        TrusperUtils.delegateClick(requested2NewVH.cancelButton, requestedNewVH.cancelButton);

        // Lets the user pick the requested prescription's start date; the holder's data is used so
        // the edit always targets the request shown.
        requestedNewVH.pendingDateEditView.setOnClickListener(view -> {

            Prescription newPrescription = requestedNewVH.getData();
            if(!(getActivity() instanceof BasicActivity) || newPrescription == null) {
                return;
            }

            Bundle data = new Bundle();
            data.putString(Constants.INTENT_TITLE_TEXT, "Next Refill Order Date");
            data.putString("buttonText", "Save");
            // A positive prefer-start date is offered as the preselected date; otherwise none is
            // passed.
            long date = newPrescription.getPreferStartDate();
            if(date > 0) {
                data.putLong("date", date);
            }
            // min select date: prescription refill date or two days after
            Calendar minDate = Calendar.getInstance();
            // The minimum is now plus two days, raised to the current prescription's earliest
            // refill date for a renewal; with an earliest refill ten days out the minimum becomes
            // ten days out, with one tomorrow it stays at two days out.
            minDate.add(Calendar.DAY_OF_MONTH, 2);
            long minPerferStartDate = minDate.getTimeInMillis();
            if(newPrescription.isRenewServiceType() && prescription != null) {
                long preferStartDate = prescription.getEarliestRefillDate();
                if(minPerferStartDate < preferStartDate) {
                    minPerferStartDate = preferStartDate;
                }
            }
            data.putLong("minDate", minPerferStartDate);

            PrescriptionLogicHelper.selectANewDate((BasicActivity) getActivity(), new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent intent) {

                    if(resultCode == Activity.RESULT_OK && intent != null) {
                        long date = intent.getLongExtra("date", 0);
                        // A missing date defaults to 0 and fails the future check, so only a date
                        // after the current time is sent.
                        if(date > Calendar.getInstance().getTimeInMillis() && newPrescription != null) {

                            // updatePreferStartDate runs this runnable in onFinish, so refresh()
                            // follows both a successful and a failed update.
                            PrescriptionV3Fragment.this.updatePreferStartDate(newPrescription.getExternalId(), date, new Runnable() {
                                @Override
                                public void run() {
                                    refresh();
                                }
                            });

                        }

                    }
                }
            }, data, 200, true);
        });

        // After the payment flow finishes only the prescription is reloaded; the visit is left as
        // it is.
        prescriptionVH.updatePaymentButton.setOnClickListener(view -> {
            if(prescription != null) {
                paymentHelper.changePaymentMethod(prescription, teaVisit, new Runnable() {
                    @Override
                    public void run() {
                        getPrescription();
                    }
                }, true);
            }
        });

        // chat doctor button
        doctorVH.messageDoctorButton.setOnClickListener(view -> {
            if(teaVisit != null) {
                Bundle bundle = new Bundle();
                // "noChat" is true when the visit says chat is not allowed, and the chat screen
                // gets the visit id.
                bundle.putBoolean("noChat", !teaVisit.canChat());
                bundle.putString("visitId", extId);
                IntentManager.Page.chatWithDoctorDetail(getContext(), bundle, 0, getContext(), "Prescription");
            }
        });

        // rejected prescription sent by doctor
        TrusperUtils.delegateClick(prescriptionVH.rejectionReasonButton, doctorVH.messageDoctorButton);
        // The rejection links in the top section and in both requested sections all perform a
        // click on the chat button, so they follow its visit check.
        TrusperUtils.delegateClick(requestedNewVH.rejectedReasonButton, doctorVH.messageDoctorButton);
        TrusperUtils.delegateClick(requested2NewVH.rejectButton, doctorVH.messageDoctorButton);

        // Nothing happens until getDoctorFeedback has stored feedback; the log event depends on
        // whether it was already submitted.
        doctorVH.doctorRatingButton.setOnClickListener(view -> {
            if(feedbackData != null) {

                if(feedbackData.isSubmitted()) {
                    GlobalAnalytics.getInstance().log("UPDATE_RATING_CLICKED");
                } else {
                    GlobalAnalytics.getInstance().log("RATE_DOCTOR_CLICKED");
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("feedback", feedbackData);
                bundle.putString("from", getTitle());
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDoctorFeedbackFragment.class, bundle, 0);
            }
        });

        // The extend link needs a loaded visit because extendConsultation passes it to the next
        // screen.
        doctorVH.doctorExtendView.setOnClickListener(view -> {
            if(teaVisit == null) {
                return;
            }

            extendConsultation();
        });

        supportButton.setOnClickListener(view -> {
            TrusperUtils.go2Support(getContext());
        });

        // Uses the visit's own id and merged visit ids rather than extId, with edit mode turned
        // on.
        questionnaireEditView.setOnClickListener(view -> {
            if(teaVisit == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("visitId", String.valueOf(teaVisit.getI()));
            bundle.putString("visitIdsStr", teaVisit.getMergedVisitIdsStr());
            bundle.putBoolean("edit", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, bundle, 0);
        });

        // The tooltip is shown below the icon (above mode off), as wide as the banner text, with
        // left-aligned text.
        openOrderQuestionView.setOnClickListener(view -> {
            SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
            popupWindow.setAboveMode(false);
            popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 10));
            popupWindow.fitFullWidth();
            popupWindow .setPopupWidth(openOrderView.getWidth());
            popupWindow.getContentTextView().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            popupWindow.setContentText("Any changes made to your shipping address, payment method, refill date, " +
                    "or applying rewards will go into effect for your next order. " +
                    "You will receive a confirmation email once shipped.");
            popupWindow.showPopupAtLocation(view, 0, -5);
        });
    }

    /**
     * Sends the new start date for the given order as yyyy-MM-dd in the device time zone;
     * successRunnable runs from onFinish, so it runs after success and after failure.
     */
    protected void updatePreferStartDate(String orderId, long preferStartDate, Runnable successRunnable) {
        TrusperUtils.showEmptyProgress(getContext());

        HashMap<String, String> params = new HashMap<>();
        params.put("preferStartDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(preferStartDate)));
        ApiFactory.getTeashopApi(FaceRXApiService.class).changePreferStartDate(orderId, params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object result) {
                TrusperUtils.showToast("Update succeed!");
            }

            @Override
            public void onFailed(HttpResponseResult httpResult, Object result) {

                // A null httpResult skips both the log and the failure dialog.
                if(httpResult != null) {
                    LogUtils.d(PrescriptionV3Fragment.this.TAG, String.valueOf(httpResult));
                    TrusperUtils.showApiFailedDialog(getContext(), "Oops, update failed.", httpResult);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object result) {
                TrusperUtils.dismissProgress();
                if(successRunnable != null) {
                    successRunnable.run();
                }
            }
        });
    }

    /**
     * Opens the consultation extension screen with the visit id, the visit and, when loaded, the
     * prescription; nothing opens without a visit id.
     */
    protected void extendConsultation() {
        if(TextUtils.isEmpty(extId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("visitId", extId);
        bundle.putSerializable("teaVisit", teaVisit);
        if(prescription != null) {
            bundle.putSerializable("prescription", prescription);
        }
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), ConsultationExtensionFragment.class, bundle, 0);
    }

    /**
     * Shows the failed-payment popup anchored to the update button; both the popup and the
     * "already shown" record are posted to the button's queue, so the record is written only when
     * the popup is built.
     */
    protected void showPaymentFailedPopup() {
        if(prescription == null) {
            return;
        }

        if(prescription.isDidPaymentFail()) {
            prescriptionVH.updatePaymentButton.post(() -> {

                SimpleMessagePopup2 popup2 = new SimpleMessagePopup2(getContext());
                popup2.setTitle("Failed Payment");
                popup2.setDescription("Please update your payment method in order to receive your next refill.");
                popup2.setDescriptionLeftGravity();
                popup2.setButtonText("Update Payment Method");
                // The popup button clicks the update button and then dismisses the popup.
                popup2.button.setOnClickListener(view -> {
                    prescriptionVH.updatePaymentButton.performClick();
                    popup2.dismiss();
                });

                popup2.show(prescriptionVH.updatePaymentButton);

                TaUserPreference.getInstance(getContext()).setShowedPrescriptionPaymentFailedPopup(prescription.getExternalId());


            });
        }
    }

    /**
     * Shown only for a renewable prescription that is also expired; in this file it is reached
     * from the debug menu.
     */
    @Deprecated protected void showPrescriptionExpiredPopup() {
        if(prescription == null) {
            return;
        }

        // The popup is posted to the renew button's queue and anchored to it; its main button
        // clicks the renew button.
        if(prescription.isRenewable() && prescription.isExpired()) {
            prescriptionVH.renewButton.post(new Runnable() {
                @Override
                public void run() {

                    SimpleMessagePopup popup = new SimpleMessagePopup(getContext());
                    popup.setTitle("Expired Prescription");
                    popup.setButtonText("Renew or Change Prescription");
                    popup.button.setOnClickListener(view -> {
                        prescriptionVH.renewButton.performClick();
                        popup.dismiss();
                    });
                    popup.setDescription("All prescriptions are valid for 1 year. Renew or change your prescription to continue treatment without interruption.");
                    popup.setButton2Text("Cancel");
                    popup.setButtonUnderlineStyle(popup.getButton(2));
                    popup.show(prescriptionVH.renewButton);

                }
            });
        }
    }

    /**
     * If the local notation map holds the expire key for this prescription, the key is deleted
     * locally and on the server; an empty or null map returns at once.
     */
    @Deprecated protected void checkExpiredPrescription() {
        Map<String, Object> map = TaUserPreference.getInstance(getContext()).getExpiredVisitsNotations();
        if(map == null || map.isEmpty()) {
            return;
        }

        // Relies on updatePrescription calling this only after its null check, since it reads the
        // external id.
        String key = TaUserPreference.getVisitExpireNotationKey(prescription.getExternalId());
        if(map.containsKey(key)) {
            TaUserPreference.getInstance(getContext()).deleteLocalUserNotation(key);
            ApiFactory.getTeapotApi(UserApiService.class).deleteNotation(key).enqueue(new BasicHttpResultResponseCallback(getFragment()));
        }
    }

    /**
     * Opens the refill schedule screen with the prescription, visit id and, when positive, the
     * next planned date as the preselected date.
     */
    protected void changeRefillSchedule() {
        if(prescription == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("prescription", prescription);
        bundle.putString("visitId", extId);
        if(prescription.getNextPlannedDate() > 0) {
            bundle.putLong("date", prescription.getNextPlannedDate());
        }
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), ChangeRefillScheduleFragment.class, bundle, 0);
    }

    /**
     * Reactivates the prescription; on a Prescription result it re-renders, posts "eNurseChange",
     * logs the event and then opens the refill schedule screen.
     */
    protected void reactivePrescription() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(FaceRXApiService.class).reactivePrescription(extId).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object result) {
                if(result instanceof Prescription) {
                    prescription = (Prescription) result;
                    updatePrescription(prescription);

                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);

                    GlobalAnalytics.getInstance().log("REACTIVATE_PRESCRIPTION");

                    changeRefillSchedule();
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResult, Object result) {
                String moreInfo = "";
                // Only marketplace results carry extra text; for other results the dialog gets an
                // empty message.
                if(httpResult instanceof MarketPlaceHttpResponseResult) {
                    moreInfo = ((MarketPlaceHttpResponseResult) httpResult).getMoreInfo();
                }

                TrusperUtils.showApiFailedDialog(getContext(), moreInfo, httpResult);
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object result) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Switches the plan to RECURRENCE; on success it re-renders, logs a placed-order event with
     * the items and then opens the refill schedule screen.
     */
    protected void switchToAutoRefill() {
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "RECURRENCE");
        ApiFactory.getTeashopApi(FaceRXApiService.class).switchPlan(extId, params).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object result) {
                if(result instanceof Prescription) {
                    prescription = (Prescription) result;
                    updatePrescription(prescription);

                    // klaviyo order
                    Map<String, Object> data = new HashMap<>();
                    // The event data holds fixed type fields, one map per item and a value field.
                    data.put("Type", "Auto Refill");
                    data.put("PrescriptionType", "Recurrence");

                    List<Map<String, Object>> items = new ArrayList<>();
                    List<Prescription.PrescriptionItem> prescriptionItems = prescription.getItems();
                    // The value is the first positive item price seen; items priced 0, 25 and 30
                    // give 25, and a list with no positive price gives 0.
                    double price = 0;
                    String productId = null;
                    if(prescriptionItems != null && !prescriptionItems.isEmpty()) {
                        for (Prescription.PrescriptionItem prescriptionItem : prescriptionItems) {
                            Map<String, Object> item = new HashMap<>();

                            Product product = prescriptionItem.getProduct();
                            // An item without a product is still logged, just without a ProductID.
                            if(product != null) {
                                item.put("ProductID", product.getId());
                                if(TextUtils.isEmpty(productId)) {
                                    productId = product.getId();
                                }
                            }
                            item.put("SKU", prescriptionItem.getSkuId());
                            item.put("Quantity", prescriptionItem.getQuantity());
                            item.put("ItemPrice", prescriptionItem.getPrice());

                            items.add(item);

                            if(price <= 0) {
                                price = prescriptionItem.getPrice();
                            }
                        }
                    }
                    data.put("$value", price);
                    data.put("Items", items);

                    KlaviyoAnalytics.getInstance().log("PLACED_ORDER", data);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prescription", prescription);
                    bundle.putString("visitId", extId);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), ChangeRefillScheduleFragment.class, bundle, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResult, Object result) {

                TrusperUtils.showApiFailedDialog(getContext(), "", httpResult);
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object result) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Second card for a NEW requested prescription: image, status with tooltip, and an action
     * button for photos or the questionnaire.
     */
    public static class RequestedPrescription2SectionViewHolder extends BasicViewHolder<Prescription> {

        public LinearLayout requestedBoxLayout;
        public ImageView requestedImageView;
        @Deprecated public TextView dosageView;
        public TextView statusView;
        /**
         * Tooltip text for the status view; when empty no info icon is drawn and tapping shows
         * nothing.
         */
        protected String statusInfo;
        @Deprecated public TextView requestedDateView;
        public TextView incompleteButton;
        public TextView rejectButton;
        @Deprecated public TextView cancelButton;

        /**
         * Visit of the requested prescription, set by setVisitData or read from the view model
         * cache in setData.
         */
        protected TeaDocVisitData visit;


        public RequestedPrescription2SectionViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            requestedBoxLayout = findViewById(R.id.requested_prescription_box);
            requestedImageView = findViewById(R.id.requested_product_image);
            dosageView = findViewById(R.id.requested_prescription_dosage);
            statusView = findViewById(R.id.requested_prescription_status);
            requestedDateView = findViewById(R.id.requested_prescription_date);
            incompleteButton = findViewById(R.id.requested_prescription_incomplete);
            rejectButton = findViewById(R.id.requested_prescription_rejection);
            cancelButton = findViewById(R.id.requested_prescription_cancel);

            // Logs the click and starts visit completion for the request's visit; nothing happens
            // before that visit is known.
            incompleteButton.setOnClickListener(view1 -> {

                if(visit == null) {
                    return;
                }

                Map<String, String> data = new HashMap<>();
                data.put("From", "Requested Prescription");
                data.put("Type", visit.getRxTypeStr());
                GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", data);

                MuselyHelper.completeTeaDoctorVisit(getContext(), visit, "Requested Prescription", null);
            });

            // Shows statusInfo below the status view, screen width minus 80 dp, with its pointer
            // on the right.
            statusView.setOnClickListener(view1 -> {
                if(!TextUtils.isEmpty(statusInfo)) {
                    SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
                    popupWindow.setAboveMode(false);
                    popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
                    popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80));
                    popupWindow.fitFullWidth();
                    popupWindow.getContentTextView().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    popupWindow.setContentText(statusInfo);
                    popupWindow.setTriangleGravity(Gravity.RIGHT);
                    popupWindow.showPopupAtLocation(view1, 0, -5);
                }
            });
        }

        /**
         * Stores the visit and re-applies its overrides to the current data.
         */
        public void setVisitData(TeaDocVisitData teaVisit) {
            visit = teaVisit;
            updateVisit();
        }

        /**
         * For a NEW request a photo rejection takes precedence over an unfinished questionnaire,
         * because the two checks are an if/else-if pair.
         */
        public void updateVisit() {
            if(visit == null) {
                return;
            }

            // Binds the visit to the dosage view for the debug tools.
            DebugTools.bindViewDebugData(dosageView, visit, "Visit");

            dosageView.setText(visit.getDosage(true));

            if(mData != null && mData.isNew()) {
                statusView.setText("Photos Needed");
                statusView.setTextColor(Colors.INPUT_ERROR_COLOR);

                if(visit.hasPhotoRejected()) {
                    statusView.setText("Photos Rejected");
                    statusInfo = "Your photos did not meet the requirements. Please check the doctor's message before re-uploading new ones.";
                    cancelButton.setVisibility(View.GONE);
                    incompleteButton.setText("Re-Upload Photos");
                } else if(!visit.isQuestionnaireQuestFinished()) {
                    statusView.setText("Order Incomplete");
                    statusInfo = "Your doctor needs you to complete the questionnaire to prescribe the medication.";
                    incompleteButton.setText("Complete Visit");
                }
            }
        }

        /**
         * Resets the three buttons, then sets status text, color, tooltip and buttons by request
         * state.
         */
        @Override
        public void setData(Prescription data) {
            super.setData(data);

            rejectButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            incompleteButton.setVisibility(View.GONE);

            long createdAt = data.getCreatedAt();

            if(data != null) {
                TaImageLoader.load2(getContext(), data.getProductImgUrl(), requestedImageView);

                // NEW requests show the upload button, then let the visit, if known, switch it to
                // re-upload or questionnaire text.
                if(data.isNew()) {
                    statusView.setText("Photos Needed");
                    statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
                    statusInfo = "Photos are legally necessary for the doctor to assess your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.";
                    incompleteButton.setText("Upload Photos");
                    incompleteButton.setVisibility(View.VISIBLE);

                    // Uses the visit cached in TeaDocVisitListViewModel under this request's
                    // external id when setVisitData has not run yet.
                    if(visit == null) {
                        visit = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).getLiveData(data.getExternalId()).getValue();
                    }
                    if(visit != null) {
                        updateVisit();
                    }

                } else if(data.isPending()) {
                    statusView.setText("Prescription Pending");
                    statusView.setTextColor(Colors.BLACK_22);
                    statusInfo = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";
                } else if(data.isRejected()) {
                    statusView.setText("Prescription Rejected");
                    statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
                    // Rejected requests show the rejection button, which routes to the doctor
                    // chat.
                    statusInfo = "You will be refunded the full medication cost. The doctor visit fee is not refundable by law, but you can still contact your doctor during your 60-Day Consultation Period.";
                    rejectButton.setVisibility(View.VISIBLE);
                } else {
                    statusView.setText(data.getStatus());
                }

                TrusperUtils.fixBasicTextViewDrawableSize(statusView);
                // The info icon is drawn only when statusInfo is non-empty.
                int drawableId = !TextUtils.isEmpty(statusInfo) ? R.drawable.question_info : 0;
                statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);

                // The creation date is shown only for a positive timestamp.
                if(createdAt > 0) {
                    requestedDateView.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(createdAt)));
                }

                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pinned section for a requested prescription: a dismissible rejection banner, or an
     * expandable pending panel with dosage, start date and cancel or complete links.
     */
    public static class RequestedPrescriptionSectionViewHolder extends BasicViewHolder<Prescription> {

        public View rejectedLayout;
        public View rejectedCloseButton;
        public View rejectedReasonButton;
        public View pendingLayout;
        public ImageView pendingQuestionView;
        public TextView pendingTitleView;
        public ImageView pendingArrow;
        public View pendingExtendLayout;
        public TextView pendingDosageView;
        public View pendingDateLayout;
        public TextView pendingDateView;
        public TextView pendingDateEditView;
        public TextView incompleteButton;
        public TextView cancelButton;

        protected TeaDocVisitData requestVisit;
        /**
         * Tooltip text for the question icon; the icon is hidden when it is empty.
         */
        protected String statusInfo;

        public RequestedPrescriptionSectionViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            rejectedLayout = findViewById(R.id.request_rejected_layout);
            rejectedCloseButton = findViewById(R.id.rejected_layout_close);
            rejectedReasonButton = findViewById(R.id.rejected_layout_reason);
            pendingLayout = findViewById(R.id.request_pending_layout);
            pendingTitleView = findViewById(R.id.request_pending_title);
            pendingQuestionView = findViewById(R.id.request_pending_question);
            pendingArrow = findViewById(R.id.request_pending_arrow);
            pendingExtendLayout = findViewById(R.id.request_pending_extend);
            pendingDosageView = findViewById(R.id.request_pending_dosage);
            pendingDateLayout = findViewById(R.id.request_pending_date_layout);
            pendingDateView = findViewById(R.id.request_pending_date);
            pendingDateEditView = findViewById(R.id.request_pending_date_edit);
            pendingDateEditView.getPaint().setUnderlineText(true);
            cancelButton = findViewById(R.id.request_pending_cancel);
            cancelButton.getPaint().setUnderlineText(true);
            incompleteButton = findViewById(R.id.request_pending_incomplete);
            incompleteButton.getPaint().setUnderlineText(true);

            // Each tap on the arrow flips the extra rows between shown and hidden.
            pendingArrow.setOnClickListener(view1 -> {
                boolean extend = pendingExtendLayout.getVisibility() != View.VISIBLE;
                expand(extend);
            });

            // Starts visit completion for the request's visit; it does nothing until that visit is
            // known.
            incompleteButton.setOnClickListener(view1 -> {

                if(requestVisit == null) {
                    return;
                }

                Map<String, String> data = new HashMap<>();
                data.put("From", "Requested Prescription");
                data.put("Type", requestVisit.getRxTypeStr());
                GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", data);

                MuselyHelper.completeTeaDoctorVisit(getContext(), requestVisit, "Requested Prescription", null);
            });

            pendingQuestionView.setOnClickListener(view1 -> {
                if(!TextUtils.isEmpty(statusInfo)) {
                    SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
                    popupWindow.setAboveMode(false);
                    popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
                    popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80));
                    popupWindow.fitFullWidth();
                    popupWindow.getContentTextView().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    popupWindow.setContentText(statusInfo);
                    popupWindow.showPopupAtLocation(view1, 0, -5);
                }
            });

            // Records the rejection as seen for this external id and hides the section; afterwards
            // getUpcomingRequestedPrescriptionList returns early for that request.
            rejectedCloseButton.setOnClickListener(view1 -> {
                if(mData != null) {
                    TaUserPreference.getInstance(ChajiApplication.getInstance()).setShowedPrescriptionRejectedPopup(mData.getExternalId());
                    setVisibility(View.GONE);
                }
            });
        }

        /**
         * Sets the arrow image and the extra rows' visibility together so they stay in step.
         */
        public void expand(boolean flag) {
            if(flag) {
                pendingArrow.setImageResource(R.drawable.up_grey_arrow);
                pendingExtendLayout.setVisibility(View.VISIBLE);
            } else {
                pendingArrow.setImageResource(R.drawable.down_grey_arrow);
                pendingExtendLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the request's visit and re-applies dosage and photo or questionnaire state.
         */
        public void setVisitData(TeaDocVisitData teaVisit) {
            requestVisit = teaVisit;
            updateVisit();
        }

        /**
         * Writes the visit's dosage, then adjusts texts for a NEW request.
         */
        public void updateVisit() {
            if(requestVisit == null) {
                return;
            }

            DebugTools.bindViewDebugData(pendingDosageView, requestVisit, "Visit");
            pendingDosageView.setText(requestVisit.getDosage(true));

            // Debug builds put the visit's getI() value on a line above the dosage.
            if(DebugTools.shouldShowDebugTool()) {
                pendingDosageView.setText(requestVisit.getI() + "\n" + pendingDosageView.getText().toString());
            }

            // show photo needed alert
            if(mData != null && mData.isNew()) {

                // These are two separate checks, so when photos are rejected and the questionnaire
                // is unfinished, the questionnaire text and "Complete online doctor visit" win
                // while the cancel link stays hidden.
                if(requestVisit.hasPhotoRejected()) {
                    statusInfo = "Your photos did not meet the requirements. Please check the doctor's message before re-uploading new ones.";
                    cancelButton.setVisibility(View.GONE);
                    incompleteButton.setText("Re-Upload Photos");
                }

                if(!requestVisit.isQuestionnaireQuestFinished()) {
                    statusInfo = "Your doctor needs you to complete the questionnaire to prescribe the medication.";
                    incompleteButton.setText("Complete online doctor visit");
                }
            }
        }

        /**
         * Hides the section when none of its direct children is visible; nested children are not
         * inspected.
         */
        public void hideIfHasNoVisibleChildren() {

            if(!(itemView instanceof ViewGroup)) {
                return;
            }
            ViewGroup view = (ViewGroup) itemView;
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if(child.getVisibility() == View.VISIBLE) {
                    return;
                }
            }

            setVisibility(View.GONE);
        }

        /**
         * Rejected requests show only the banner, pending or NEW requests the panel, and any other
         * state hides the whole section; null data changes nothing.
         */
        @Override
        public void setData(Prescription data) {
            super.setData(data);

            if(data == null) {
                return;
            }

            rejectedLayout.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.GONE);

            setVisibility(View.VISIBLE);
            if(data.isRejected()) {
                rejectedLayout.setVisibility(View.VISIBLE);
            } else if(data.isPending() || data.isNew()) {
                pendingLayout.setVisibility(View.VISIBLE);

                pendingDateLayout.setVisibility(View.GONE);

                cancelButton.setVisibility(View.GONE);
                incompleteButton.setVisibility(View.GONE);

                // The cancel link's final visibility follows isCancelable(), after the reset
                // above.
                cancelButton.setVisibility(data.isCancelable() ? View.VISIBLE : View.GONE);
                if(data.isNew()) {
                    incompleteButton.setText("Upload Photos");
                    incompleteButton.setVisibility(View.VISIBLE);
                    statusInfo = "Photos are legally necessary for the doctor to assess your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.";
                    // Falls back to the cached visit for this request, so the texts can be set
                    // before setVisitData runs.
                    if(requestVisit == null) {
                        requestVisit = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).getLiveData(data.getExternalId()).getValue();
                    }
                    updateVisit();
                } else if(data.isPending()) {
                    statusInfo = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";
                    pendingDateLayout.setVisibility(View.VISIBLE);
                    // A pending request shows its start date, or "---" when the date is 0 or less.
                    long date = data.getPreferStartDate();
                    if(date > 0) {
                        String dateStr = new SimpleDateFormat("MM/dd/yyyy").format(new Date(date));
                        pendingDateView.setText(dateStr);
                    } else {
                        pendingDateView.setText("---");
                    }
                }

                // Evaluated after the branches above so the icon matches the final statusInfo.
                pendingQuestionView.setVisibility(!TextUtils.isEmpty(statusInfo) ? View.VISIBLE : View.GONE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Top section for the current prescription: status with tooltip, expiry, auto-refill state and
     * a group of action buttons whose visibility depends on status, payment and renewal flags.
     */
    public static class PrescriptionSectionViewHolder extends BasicViewHolder<Prescription> {

        public View prescriptionContainer;
        public ImageView productImageView;
        public View statusLayout;
        public TextView statusLabel;
        public TextView statusView;
        protected String statusInfo;
        public View expiresLayout;
        public TextView expiresLabel;
        public TextView expiresValueView;
        @Deprecated public View oldAutoRefillLayout;
        @Deprecated public Switch autoRefillSwitch;
        @Deprecated public TextView autoRefillValueView;
        public TextView autoRefillValue2View;
        public LinearLayout buttonLayout;
        public TextView updatePaymentButton;
        public TextView uploadPhotoButton;
        public TextView rejectionReasonButton;
        public TextView renewButton;
        public TextView manageButton;
        public TextView treatmentHistoryView;
        public TextView turnOnButton;
        public TextView startNewButton;
        public TextView exploreOtherButton;
        public TextView cancelButton;
        public TextView debugButton;
        public TextView paymentFailedTipView;

        @Deprecated protected SimpleMessagePopup canReactivatePopup;
        @Deprecated protected SimpleMessagePopup switchAutoRefillPopup;
        /**
         * Visit used to refine the NEW state; set through setTeaVisit once both prescription and
         * visit are loaded.
         */
        protected TeaDocVisitData teaVisit;

        public PrescriptionSectionViewHolder(View view) {
            super(view);
        }

        @Deprecated public View switchTipView;

        @Override
        public void initView(View view) {

            treatmentHistoryView = findViewById(R.id.treatment_history);
            treatmentHistoryView.getPaint().setUnderlineText(true);

            prescriptionContainer = findViewById(R.id.prescription_container);

            productImageView = findViewById(R.id.product_image);

            statusLayout = findViewById(R.id.status_layout);
            statusLabel = findViewById(R.id.status_label);
            statusView = findViewById(R.id.status);

            expiresLayout = findViewById(R.id.expires_layout);
            expiresLabel = findViewById(R.id.expires_label);
            expiresValueView = findViewById(R.id.expires_value);

            oldAutoRefillLayout = findViewById(R.id.auto_refill_old);
            autoRefillSwitch = findViewById(R.id.auto_refill_switch);
            switchTipView = findViewById(R.id.switch_tip);
            // The tip explains why the deprecated auto-refill switch is disabled.
            switchTipView.setOnClickListener(view1 -> {
                TrusperUtils.showAlertDialog("Your doctor visit is still pending, and Auto-Refill option is disabled", getContext());
            });
            autoRefillValueView = findViewById(R.id.auto_refill_value);
            autoRefillValue2View = findViewById(R.id.auto_refill_value_2);

            buttonLayout = findViewById(R.id.button_layout);
            rejectionReasonButton = findViewById(R.id.rejection_reason);
            renewButton = findViewById(R.id.renew);
            renewButton.getPaint().setUnderlineText(true);
            turnOnButton = findViewById(R.id.turn_on);
            turnOnButton.getPaint().setUnderlineText(true);
            updatePaymentButton = findViewById(R.id.update_payment);
            updatePaymentButton.getPaint().setUnderlineText(true);
            uploadPhotoButton = findViewById(R.id.upload_photo);
            cancelButton = findViewById(R.id.cancel);
            startNewButton = findViewById(R.id.start_new);
            exploreOtherButton = findViewById(R.id.explore_other);
            manageButton = findViewById(R.id.manage);
            debugButton = findViewById(R.id.debug);
            paymentFailedTipView = findViewById(R.id.payment_failed_hints);

            // Opens treatment history filtered by the prescription's rx type and service family.
            treatmentHistoryView.setOnClickListener(view1 -> {
                if(mData == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString(Constants.INTENT_TITLE_TEXT, "Treatment History");
                bundle.putString("rxType", mData.getRxType());
                bundle.putString("rxFamily", mData.getRxServiceFamily());
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), TreatmentHistoryFragment.class, bundle, null);
            });

            // Shows statusInfo below the status view with the pointer on the right.
            statusView.setOnClickListener(view1 -> {
                if(!TextUtils.isEmpty(statusInfo)) {
                    SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
                    popupWindow.setAboveMode(false);
                    popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
                    popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80));
                    popupWindow.fitFullWidth();
                    popupWindow.getContentTextView().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    popupWindow.setContentText(statusInfo);
                    popupWindow.setTriangleGravity(Gravity.RIGHT);
                    popupWindow.showPopupAtLocation(view1, 0, -5);
                }
            });

            // Both popups are built once per holder; setData only changes the switch popup's
            // title.
            switchAutoRefillPopup = new SimpleMessagePopup(getContext());
            switchAutoRefillPopup.setDescription("");
            switchAutoRefillPopup.setButtonText("Confirm");
            switchAutoRefillPopup.setButton2Text("Go back");
            // Confirm switches the plan through the fragment, while "Go back" turns the switch off
            // without triggering the listener.
            switchAutoRefillPopup.button.setOnClickListener(view1 -> {
                if(obj instanceof PrescriptionV3Fragment) {
                    ((PrescriptionV3Fragment) obj).switchToAutoRefill();
                }

                switchAutoRefillPopup.dismiss();
            });
            switchAutoRefillPopup.button2.setOnClickListener(view1 -> {
                setAutoRefillSwitchState(false);
                switchAutoRefillPopup.dismiss();
            });

            canReactivatePopup = new SimpleMessagePopup(getContext());
            canReactivatePopup.setTitle("Good News!");
            canReactivatePopup.setButtonText("Yes, reactivate");
            canReactivatePopup.setButton2Text("No, don't reactivate");
            canReactivatePopup.button.setOnClickListener(view1 -> {
                if(obj instanceof PrescriptionV3Fragment) {
                    ((PrescriptionV3Fragment) obj).reactivePrescription();
                }

                canReactivatePopup.dismiss();
            });
            canReactivatePopup.button2.setOnClickListener(view1 -> {
                setAutoRefillSwitchState(false);
                canReactivatePopup.dismiss();
            });

            // Ignores changes made through setAutoRefillSwitchState, so only user toggles reach
            // turnAutoRefill.
            autoRefillSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (mData == null) {
                    return;
                }
                if (!manualSwitch) {
                    return;
                }

                turnAutoRefill(isChecked);

            });

            // The "Order Refills" link always asks to turn auto-refill on.
            turnOnButton.setOnClickListener(view1 -> {
                turnAutoRefill(true);
            });

            exploreOtherButton.setOnClickListener(view1 -> {
                MuselyHelper.buyRxProduct(getContext(), null, null, false, false);
            });
        }

        /**
         * False only while setAutoRefillSwitchState is changing the switch.
         */
        @Deprecated public boolean manualSwitch = true;

        /**
         * Turning on shows the order-refills popup, whose confirm action switches a one-time
         * prescription to auto-refill or reactivates any other; turning off clicks the cancel
         * button and leaves the switch checked.
         */
        protected void turnAutoRefill(boolean flag) {
            if(mData == null) {
                return;
            }
            if(flag) {
                PrescriptionLogicV2Helper.orderRefillsPopup(getContext(), mData, () -> {
                    if(obj instanceof PrescriptionV3Fragment) {
                        if(mData.isOneTimeType()) {
                            ((PrescriptionV3Fragment) obj).switchToAutoRefill();
                        } else {
                            ((PrescriptionV3Fragment) obj).reactivePrescription();
                        }
                    }
                }, itemView);
            } else {
                cancelButton.performClick();
                setAutoRefillSwitchState(true);
            }
        }

        /**
         * Changes the switch with the listener muted by manualSwitch, then unmutes it.
         */
        public void setAutoRefillSwitchState(boolean flag) {
            manualSwitch = false;
            autoRefillSwitch.setChecked(flag);
            manualSwitch = true;
        }

        /**
         * Every button is reset first so a status change cannot leave a previous button visible;
         * the status chain, the payment override and the final styling pass then run in this
         * order.
         */
        @Override
        public void setData(Prescription data) {
            super.setData(data);

            if(data == null) {
                return;
            }

            DebugTools.bindViewDebugData(productImageView, data, "Prescription");

            TaImageLoader.load2(getContext(), data.getProductImgUrl(), productImageView);

            rejectionReasonButton.setVisibility(View.GONE);
            renewButton.setVisibility(View.GONE);
            uploadPhotoButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            updatePaymentButton.setVisibility(View.GONE);
            startNewButton.setVisibility(View.GONE);
            turnOnButton.setVisibility(View.GONE);
            exploreOtherButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);
            autoRefillSwitch.setEnabled(false);
            switchTipView.setVisibility(View.GONE);
            paymentFailedTipView.setVisibility(View.GONE);

            cancelButton.setVisibility(data.isCancelable() ? View.VISIBLE : View.GONE);

            // Default status color; only the pending and active recurring branches change it, and
            // it is applied after the chain.
            int statusColor = Colors.INPUT_ERROR_COLOR;

            if(data.isNew()) {
                // NEW status text and upload button come from updateIncompleteVisitState, which
                // also uses the visit when known.
                updateIncompleteVisitState();
            } else if(data.isPending()) {
                statusView.setText("Prescription Pending");
                statusInfo = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";
                statusColor = 0xFF5E5E5E;
            } else if(data.isActive() || data.isInactive()) {

                // A renewable prescription shows "Expiring Soon" before the active or inactive
                // checks are reached.
                if(data.isRenewable()) {
                    statusView.setText("Expiring Soon");
                    statusInfo = "Your prescription is expiring soon. Renew or change your prescription to continue your treatment.";
                } else if(data.isActive()) {

                    // One-time prescriptions get an enabled switch that is off and the "Order
                    // Refills" link.
                    if(data.isOneTimeType()) {
                        setAutoRefillSwitchState(false);
                        autoRefillSwitch.setEnabled(true);
                        turnOnButton.setVisibility(View.VISIBLE);

                        statusView.setText("One-Time Treatment");
                        statusInfo = "You have only ordered one fill of this treatment. To order more refills, click the \"Order Refills\" button below to activate Auto-Refill.";
                    } else {
                        statusInfo = "";

                        setAutoRefillSwitchState(true);
                        // The switch can be used only when the prescription can be cancelled.
                        autoRefillSwitch.setEnabled(data.isCancelable());
                        statusView.setText("Active");

                        statusColor = Colors.INPUT_GREEN_COLOR;
                    }
                } else if(data.isInactive()) {

                    setAutoRefillSwitchState(false);

                    // Switch and link are enabled only when the prescription can be reactivated,
                    // and the tooltip text follows the same flag.
                    autoRefillSwitch.setEnabled(data.isReactivatable());
                    turnOnButton.setVisibility(data.isReactivatable() ? View.VISIBLE : View.GONE);

                    if(data.isReactivatable()) {
                        statusInfo = "You have cancelled your future refills. To order more refills, click \"Order Refills\" below to reactivate Auto-Refill.";
                    } else {
                        statusInfo = "";
                    }
                    statusView.setText("Inactive");
                }

                // Active and inactive prescriptions always show manage and hide cancel, after
                // isCancelable() set it above.
                manageButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

            } else if(data.isRejected()) {
                statusView.setText("Prescription Rejected");
                statusView.setTextColor(Colors.INPUT_ERROR_COLOR);

                statusInfo = "You will be refunded the full medication cost. The doctor visit fee is not refundable by law, but you can still contact your doctor during your 60-Day Consultation Period.";
                rejectionReasonButton.setVisibility(View.VISIBLE);
            } else if(data.isClosed()) {
                statusView.setText("Order Cancelled");
                statusInfo = "You cancelled your prescription request. You can order again to begin your treatment.";
                startNewButton.setVisibility(View.VISIBLE);
            } else if(data.isExpired()) {

                statusView.setText("Expired Prescription");
                statusInfo = "Your prescription has expired. Renew or change your prescription to continue your treatment.";

                manageButton.setVisibility(View.VISIBLE);

            }

            // A NEW or PENDING renewal or dosage change shows manage instead of cancel.
            if((data.isNew() || data.isPending()) && (data.isRenewServiceType() || data.isDosageChangeServiceType())) {
                manageButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }

            if(data.isRenewable()) {
                renewButton.setVisibility(View.VISIBLE);
            } else {
                renewButton.setVisibility(View.GONE);
            }

            // Applied after the chain so each branch only had to set statusColor.
            statusView.setTextColor(statusColor);

            // A failed payment on an active, inactive or expired prescription overrides status
            // text, color and tooltip, shows update and manage, and hides renew.
            if(data.isDidPaymentFail() && (data.isActive() || data.isInactive() || data.isExpired())) {
                statusView.setText("Payment Failed");
                statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
                statusInfo = "Refills will not be received until the payment method is updated.";
                if(data.isExpired()) {
                    statusInfo = "Please update the payment method before renew prescription.";
                }

                updatePaymentButton.setVisibility(View.VISIBLE);
                manageButton.setVisibility(View.VISIBLE);

                // The tip shows while the retry count is 30 or less; a count of 31 hides it.
                if(data.getOrderRetryCount() <= 30) {
                    paymentFailedTipView.setVisibility(View.VISIBLE);
                }

                renewButton.setVisibility(View.GONE);
            } else {
                updatePaymentButton.setVisibility(View.GONE);
            }

            TrusperUtils.fixBasicTextViewDrawableSize(statusView);
            // Uses the final statusInfo, including the payment override.
            int drawableId = !TextUtils.isEmpty(statusInfo) ? R.drawable.question_info : 0;
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);

            long expiresTime = data.getExpireDate();

            if(expiresTime > 0) {
                String expire = new SimpleDateFormat("MM/dd/yyyy").format(new Date(expiresTime));
                expiresValueView.setText(expire);
            } else {
                expiresValueView.setText("---");
            }
            // The label reads "Expired on" when the status is expired or the expiry time is
            // positive and not later than now.
            if(data.isExpired() || (expiresTime > 0 && expiresTime <= System.currentTimeMillis())) {
                expiresLabel.setText("Expired on");
            } else {
                expiresLabel.setText("Expires on");
            }

            // The deprecated value shows ON for an active, NEW or pending recurring prescription
            // and OFF otherwise.
            if((data.isActive() || data.isNew() || data.isPending()) && data.isRecurrenceType()) {
                autoRefillValueView.setText("ON");
                autoRefillValueView.setTextColor(Colors.INPUT_GREEN_COLOR);
            } else {
                autoRefillValueView.setText("OFF");
                autoRefillValueView.setTextColor(Colors.INPUT_ERROR_COLOR);
            }

            if(data.isActive() && data.isRecurrenceType()) {
                String html = String.format("Auto-Refill %s", TrusperUtils.getHighlightHtmlStr(true, "#0b8900", "ON"));
                TrusperUtils.setTextViewHtml(autoRefillValue2View, html);
                autoRefillValue2View.setVisibility(View.VISIBLE);
            } else {
                // Every state except active recurring shows "Auto-Refill OFF"; closed and rejected
                // then hide the line.
                TrusperUtils.setTextViewHtml(autoRefillValue2View, "Auto-Refill <b>OFF</b>");
                autoRefillValue2View.setVisibility(View.VISIBLE);
            }

            if(data.isClosed() || data.isRejected()) {
                autoRefillValue2View.setVisibility(View.GONE);
            }

            // The interval in months comes from app config for the rx type.
            switchAutoRefillPopup.setTitle(String.format("You are switching to Auto-Refill, your refills will be shipped to you every %d months.", AppConfigHelper.getAutoRefillInterval(data.getRxType())));

            StringBuffer sb = new StringBuffer();
            String refId = data.getRefPrescriptionId();
            // Debug text starts with "<ref> -> " when there is a reference id, then the id and
            // external id in brackets, followed by renewable flag, status and type, and creation
            // date.
            sb.append(String.format("%s%s(%s)\n",
                    !TextUtils.isEmpty(refId) ? refId + " -> " : "",
                    data.getId(), data.getExternalId()));
            sb.append("Renewable: " + data.isRenewable());
            sb.append("\n");
            sb.append(data.getStatus() + " " + data.getType());
            sb.append("\n");
            if(data.getCreatedAt() > 0) {
                String createdAt = "Created on: " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(data.getCreatedAt()));
                sb.append(createdAt); sb.append("\n");
            }
            debugButton.setText(sb.toString());

            // Counts visible BasicTextView children up to manageButton; every second one gets the
            // outline style, so with renew, update payment and cancel visible in that order,
            // update payment is outlined.
            int count = 0;
            for (int i = 0; i < buttonLayout.getChildCount(); i++) {
                View child = buttonLayout.getChildAt(i);

                if(child == manageButton) {
                    break;
                }

                if((child instanceof BasicTextView) && child.getVisibility() == View.VISIBLE) {
                    count++;

                    if (count % 2 == 0) {
                        setButtonStyle((TextView) child, false);
                    }
                }
            }

            // no start-new button for rosacea pill prescriptions
            if(MuselyHelper.isRosaceaPillType(data.getRxType())) {
                // Rosacea pill prescriptions never show the start-new button.
                startNewButton.setVisibility(View.GONE);
            }

            // Runs last, so isAutoRefillable() alone decides the "Order Refills" link, overriding
            // the branches above.
            turnOnButton.setVisibility(data.isAutoRefillable() ? View.VISIBLE : View.GONE);
        }

        /**
         * Large uses the filled background with white text, otherwise the outlined background with
         * dark pink text; null views are ignored.
         */
        protected void setButtonStyle(TextView view, boolean isLarge) {
            if(view != null) {
                if(isLarge) {
                    view.setBackgroundResource(R.drawable.round_3_face_pink_bg);
                    view.setTextColor(Color.WHITE);
                } else {
                    view.setBackgroundResource(R.drawable.round_3_transparent_bg_face_pink_stroke);
                    view.setTextColor(Colors.DARK_PINK);
                }
            }
        }

        /**
         * Stores the visit and re-applies the NEW state using it.
         */
        public void setTeaVisit(TeaDocVisitData teaVisit) {
            this.teaVisit = teaVisit;
            updateIncompleteVisitState();
        }

        /**
         * Only a NEW prescription is changed; a photo rejection takes precedence over an
         * unfinished questionnaire because they are an if/else-if pair.
         */
        protected void updateIncompleteVisitState() {
            if(mData == null) {
                return;
            }

            if(mData.isNew()) {
                statusView.setText("Photos Needed");
                statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
                statusInfo = "Photos are legally necessary for the doctor to assess your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.";
                uploadPhotoButton.setText("Upload Photos");

                if(teaVisit != null) {

                    if(teaVisit.hasPhotoRejected()) {
                        statusView.setText("Photos Rejected");
                        statusInfo = "Your photos did not meet the requirements. Please check the doctor's message before re-uploading new ones.";
                        cancelButton.setVisibility(View.GONE);
                        uploadPhotoButton.setText("Re-Upload Photos");
                    } else if(!teaVisit.isQuestionnaireQuestFinished()) {
                        statusInfo = "Your doctor needs you to complete the questionnaire to prescribe the medication.";
                        statusView.setText("Order Incomplete");
                        uploadPhotoButton.setText("Complete Visit");
                    }
                }

                // The upload button is shown for every NEW prescription, with whichever text was
                // chosen above.
                uploadPhotoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists the visit's valid prescriptions as formula cards, either stacked or, for rosacea
     * visits with several, nested inside the first card.
     */
    public static class FormulasSectionViewHolder extends BasicViewHolder<List<TeaDocPrescriptionData>> {

        public TextView formulaLabel;
        public TextView refillHistoryView;
        public LinearLayout formulaBoxLayout;
        /**
         * Holds the formula card holders added to formulaBoxLayout and clears them before each
         * rebuild.
         */
        public ViewHolderContainerWrapper<FormulaViewHolder> boxes;

        public FormulasSectionViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            formulaLabel = findViewById(R.id.formula_label);
            refillHistoryView = findViewById(R.id.refill_history);
            refillHistoryView.getPaint().setUnderlineText(true);
            formulaBoxLayout = findViewById(R.id.formula_box);
            boxes = new ViewHolderContainerWrapper<>(formulaBoxLayout);

            // The refill history uses the visit id of the first formula.
            refillHistoryView.setOnClickListener(view1 -> {
                if(mData == null || mData.isEmpty()) {
                    return;
                }

                String visitId = String.valueOf(mData.get(0).getVisitId());
                Bundle bundle = new Bundle();
                bundle.putString("visitId", visitId);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionRefillOrdersListFragment.class, bundle, 0);
            });

            // In debug builds, tapping the label shows all formulas in a popup.
            DebugTools.setViewDebug(formulaLabel, view1 -> {
                if(mData != null) {
                    PrescriptionFormulasPopup.showPopup(view1, mData);
                }
            }, "Formulas");
        }

        /**
         * Rebuilds the cards from scratch; null or empty data returns before the clear, so
         * previous cards and visibility are kept.
         */
        @Override
        public void setData(List<TeaDocPrescriptionData> data) {
            super.setData(data);

            if(data == null || data.size() <= 0) {
                return;
            }

            boxes.clear();

            TeaDocVisitData visit = null;
            // Reads the fragment's visit through obj to decide the layout.
            if(obj instanceof PrescriptionV3Fragment) {
                visit = ((PrescriptionV3Fragment) obj).teaVisit;
            }

            // For a rosacea visit with two or more formulas, the first card holds all others in
            // its extendLayout, with its next-fill row moved into the container at index 1 and a
            // 20 dp bottom margin.
            if(visit != null && visit.isRosaceaType() && data.size() > 1) {

                FormulaViewHolder formulaViewHolder0 = new FormulaViewHolder(getContext());
                formulaViewHolder0.obj = obj;
                formulaViewHolder0.setData(data.get(0), 0);
                formulaViewHolder0.setIndicatorVisible(false);
                formulaViewHolder0.nameView.setVisibility(View.VISIBLE);
                // 1. change nextFill to the container
                // 2. change item width
                ((ViewGroup) formulaViewHolder0.nextFillLayout.getParent()).removeView(formulaViewHolder0.nextFillLayout);
                // Moving the row requires removing it from its old parent first, since a view can
                // have only one parent.
                formulaViewHolder0.container.addView(formulaViewHolder0.nextFillLayout, 1);
                // 3. set margin
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) formulaViewHolder0.nextFillLayout.getLayoutParams();
                param.bottomMargin = TrusperUtils.dip2px(getContext(), 20);


                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param1.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                formulaViewHolder0.itemView.setLayoutParams(param1);

                boxes.add(formulaViewHolder0);

                // Later formulas are added as plain rows without indicator, next-fill row,
                // background or padding, each 20 dp below the previous.
                for (int i = 1; i < data.size(); i++) {

                    FormulaViewHolder formulaViewHolder1 = new FormulaViewHolder(getContext());
                    formulaViewHolder1.obj = obj;
                    formulaViewHolder1.setData(data.get(i), i);
                    formulaViewHolder1.setIndicatorVisible(false);
                    formulaViewHolder1.nextFillLayout.setVisibility(View.GONE);
                    formulaViewHolder1.container.setBackground(null);
                    formulaViewHolder1.container.setPadding(0, 0, 0 ,0);

                    // 3. set margin
                    LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param2.topMargin = TrusperUtils.dip2px(getContext(), 20);
                    formulaViewHolder1.itemView.setLayoutParams(param2);

                    formulaViewHolder0.extendLayout.addView(formulaViewHolder1.itemView);
                }
            } else {
                // Each formula gets its own card; indicators show only when there are several, and
                // every card except the last has a 20 dp bottom margin, so three cards give
                // margins on the first two.
                for (int i = 0; i < data.size(); i++) {
                    FormulaViewHolder formulaViewHolder = new FormulaViewHolder(getContext());
                    formulaViewHolder.obj = obj;
                    formulaViewHolder.setData(data.get(i), i);
                    formulaViewHolder.setIndicatorVisible(data.size() > 1);

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if(i < (data.size() - 1)) {
                        param.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                    }

                    formulaViewHolder.itemView.setLayoutParams(param);

                    boxes.add(formulaViewHolder);
                }
            }

            setVisibility(View.VISIBLE);
        }

        /**
         * One formula card: name, dosage, fill counts, last and next fill, and an indicator and
         * background that reflect the formula's state.
         */
        public static class FormulaViewHolder extends BasicViewHolder<TeaDocPrescriptionData> {

            public ImageView indicator;
            public LinearLayout container;
            public TextView nameView;
            public TextView formulaView;
            public TextView fillView;
            public TextView lastFillView;
            public View nextFillLayout;
            public TextView nextFillView;
            public TextView nextFillEditView;
            public View nextFillQuestionView;
            protected String nextFillPopupInfo;
            protected TextView detailsView;

            protected LinearLayout extendLayout;

            /**
             * Each holder has its own MM/dd/yyyy formatter.
             */
            protected SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

            public FormulaViewHolder(Context context) {
                super(context, R.layout.layout_prescription_formula_item);
            }

            @Override
            public void initView(View view) {

                indicator = findViewById(R.id.indicator);
                container = findViewById(R.id.container);
                nameView = findViewById(R.id.name);
                formulaView = findViewById(R.id.formula);
                fillView = findViewById(R.id.fill);
                lastFillView = findViewById(R.id.last_fill);
                nextFillLayout = findViewById(R.id.next_fill_layout);
                nextFillView = findViewById(R.id.next_fill);
                nextFillEditView = findViewById(R.id.next_fill_edit);
                nextFillEditView.getPaint().setUnderlineText(true);
                nextFillQuestionView = findViewById(R.id.next_fill_question);
                detailsView = findViewById(R.id.details);
                detailsView.getPaint().setUnderlineText(true);

                // The next-fill edit link opens the refill schedule screen through the fragment.
                nextFillEditView.setOnClickListener(view1 -> {
                    if(obj instanceof PrescriptionV3Fragment) {
                        ((PrescriptionV3Fragment) obj).changeRefillSchedule();
                    }
                });

                // Shows this single formula in the formulas popup.
                detailsView.setOnClickListener(view1 -> {
                    if(mData != null) {
                        PrescriptionFormulasPopup.showPopup(view1, Arrays.asList(mData));
                    }
                });

                // Shows nextFillPopupInfo below the icon, as wide as the card container.
                nextFillQuestionView.setOnClickListener(view1 -> {
                    if(!TextUtils.isEmpty(nextFillPopupInfo)) {
                        SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
                        popupWindow.setAboveMode(false);
                        popupWindow.setPopupWidth(container.getWidth());
                        popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));
                        popupWindow.fitFullWidth();
                        popupWindow.setContentText(nextFillPopupInfo);
                        popupWindow.showPopupAtLocation(view1, 0, -5);
                    }
                });

                extendLayout = findViewById(R.id.extend_layout);
            }

            /**
             * Fills the card from the formula plus the fragment's prescription and visit read
             * through obj; without the fragment those parts are skipped.
             */
            @Override
            public void setData(TeaDocPrescriptionData data) {
                super.setData(data);

                // Tags the root view with its holder so code holding only the view can find the
                // holder.
                itemView.setTag(this);

                if(data != null) {

                    Prescription prescription = null;
                    TeaDocVisitData visit = null;
                    if(obj instanceof PrescriptionV3Fragment) {
                        prescription = ((PrescriptionV3Fragment) obj).prescription;
                        visit = ((PrescriptionV3Fragment) obj).teaVisit;
                        nameView.setText(((PrescriptionV3Fragment) obj).getTitle());
                    }

                    // Name and formula lines hide when their text is empty.
                    nameView.setVisibility(TextUtils.isEmpty(nameView.getText()) ? View.GONE : View.VISIBLE);

                    String category = data.getDosageCategory();
                    // Rosacea visits show product and category instead of category only.
                    if(visit != null && visit.isRosaceaType()) {
                        category = data.getDosageProductAndCategory();
                    }
                    formulaView.setText(category);
                    formulaView.setVisibility(TextUtils.isEmpty(formulaView.getText()) ? View.GONE : View.VISIBLE);


                    // Shows filled and total counts, for example "2 out of 6 filled".
                    String fillText = String.format("%d out of %d filled", data.getFilledOrderCount(), data.getTotalFillsCount());
                    fillView.setText(fillText);

                    long date = data.getLastFilledTime();
                    if(date > 0) {
                        lastFillView.setText(String.format("Last filled: %s", dateFormat.format(new Date(date))));
                        lastFillView.setVisibility(View.VISIBLE);
                    } else {
                        lastFillView.setVisibility(View.GONE);
                    }

                    nextFillLayout.setVisibility(View.GONE);
                    nextFillEditView.setVisibility(View.GONE);
                    nextFillQuestionView.setVisibility(View.GONE);
                    // The next-fill row is reset and then shown only for the upcoming formula when
                    // the prescription is loaded.
                    if(data.isUpComing() && prescription != null) {
                        long nextDate = prescription.getNextPlannedDate();
                        // An active recurring prescription with a positive next planned date shows
                        // that date in bold.
                        if(prescription.isActive() && prescription.isRecurrenceType() && nextDate > 0) {
                            String nextText = String.format("Next fill: <b>%s</b>", dateFormat.format(new Date(nextDate)));
                            nextFillView.setText(Html.fromHtml(nextText));

                            // The edit link needs a successful payment and a prescription whose
                            // next refill date can be changed.
                            if(!prescription.isDidPaymentFail() && prescription.isChangeableNextRefillDate()) {
                                nextFillEditView.setVisibility(View.VISIBLE);
                            }

                            nextFillLayout.setVisibility(View.VISIBLE);
                        } else if(prescription.isInactive() || prescription.isOneTimeType()) {
                            String nextText = "Next fill: <b>Auto-Refill Off</b>";
                            nextFillView.setText(Html.fromHtml(nextText));
                            nextFillLayout.setVisibility(View.VISIBLE);

                            if(prescription.isOneTimeType() || prescription.isReactivatable()) {
                                nextFillPopupInfo = "To receive the next refill, select \"Order Refills\" above to activate Auto-Refill.";
                                nextFillQuestionView.setVisibility(View.VISIBLE);
                            } else {
                                nextFillPopupInfo = "";
                            }
                        }
                    }

                    // right container and indicator state
                    if(isDoneState()) {
                        // Old and current formulas count as done, upcoming ones get the upcoming
                        // look, and all others the empty look.
                        indicator.setImageResource(R.drawable.formula_indicator_done);
                        container.setBackgroundResource(R.drawable.round_10_gray_f2_bg_with_stroke);
                    } else if(data.isUpComing()) {
                        indicator.setImageResource(R.drawable.formula_indicator_upcoming);
                        container.setBackgroundResource(R.drawable.round_10_trans_bg_black_stroke);
                    } else {
                        indicator.setImageResource(R.drawable.formula_indicator_empty);
                        container.setBackgroundResource(R.drawable.round_10_trans_bg_gray_stroke);
                    }

                    // Any prescription that is not active recurring gets the gray background,
                    // overriding the state background above.
                    if(prescription != null && !(prescription.isActive() && prescription.isRecurrenceType())) {
                        container.setBackgroundResource(R.drawable.round_10_gray_f2_bg_with_stroke);
                    }
                }
            }

            /**
             * Hidden indicators also make getIndicatorPosition return null.
             */
            public void setIndicatorVisible(boolean flag) {
                indicator.setVisibility(flag ? View.VISIBLE : View.GONE);
            }

            /**
             * Returns the indicator bounds relative to its parent, or null when it is not visible.
             */
            public Rect getIndicatorPosition() {
                if(indicator.getVisibility() == View.VISIBLE) {
                    return new Rect(indicator.getLeft(), indicator.getTop(), indicator.getRight(), indicator.getBottom());
                }
                return null;
            }

            /**
             * Done means old or current; false before data is set.
             */
            public boolean isDoneState() {
                if(mData != null) {
                    return mData.isOld() || mData.isCurrent();
                }
                return false;
            }

            /**
             * True only for an upcoming formula; false before data is set.
             */
            public boolean isUpcomingState() {
                if(mData != null) {
                    return mData.isUpComing();
                }
                return false;
            }

            /**
             * Future or deprecated formulas count as future; false before data is set.
             */
            public boolean isFutureState() {
                if(mData != null) {
                    return mData.isFuture() || mData.isDeprecated();
                }
                return false;
            }
        }
    }

    /**
     * Doctor card for a visit: name, avatar, profile link, score, rating link, chat button and
     * consultation period with an extend link.
     */
    public static class DoctorInfoSectionViewHolder extends BasicViewHolder<TeaDocVisitData> {

        public View doctorContainer;
        public View doctorInfoBox;
        public ImageView doctorAvatar;
        public TextView doctorNameView;
        public TextView doctorDomainView;
        public View doctorScoreLayout;
        public TextView doctorScoreView;
        public RatingBar doctorRatingBar;
        public TextView doctorRatingButton;
        public View messageDoctorButton;
        public View doctorExtensionLayout;
        public ImageView consultationPeriodIcon;
        public TextView consultationPeriodView;
        public TextView doctorExtendView;

        public DoctorInfoSectionViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            doctorContainer = findViewById(R.id.doctor_container);

            doctorInfoBox = findViewById(R.id.doctor_info_box);
            doctorAvatar = findViewById(R.id.doctor_avatar);
            doctorNameView = findViewById(R.id.doctor_name);
            doctorDomainView = findViewById(R.id.doctor_domain);
            doctorScoreLayout = findViewById(R.id.doctor_score_layout);
            doctorScoreView = findViewById(R.id.doctor_score);

            doctorRatingBar = findViewById(R.id.doctor_rating_star);

            doctorRatingButton = findViewById(R.id.doctor_rating);
            doctorRatingButton.getPaint().setUnderlineText(true);
            messageDoctorButton = findViewById(R.id.doctor_chat);

            doctorExtensionLayout = findViewById(R.id.doctor_extension);
            consultationPeriodView = findViewById(R.id.consultation_period);
            consultationPeriodIcon = findViewById(R.id.consultation_period_icon);
            doctorExtendView = findViewById(R.id.doctor_extend);
            doctorExtendView.getPaint().setUnderlineText(true);


            // The icon shows a fixed explanation below it, screen width minus 80 dp.
            consultationPeriodIcon.setOnClickListener(view1 -> {
                SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
                popupWindow.setAboveMode(false);
                popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
                popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels-TrusperUtils.dip2px(getContext(), 80));
                popupWindow.getContentTextView().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                popupWindow.setContentText("Once the consultation period expires, you will need to extend it in order to consult with your prescribing doctor again.");
                popupWindow.showPopupAtLocation(view1, 0, -5);
            });
        }

        /**
         * Hides the card when the visit has no getAdud() user; null data changes nothing.
         */
        @Override
        public void setData(TeaDocVisitData data) {
            super.setData(data);

            if(data != null) {

                DebugTools.bindViewDebugData(doctorAvatar, data, "TeaDocVisit");

                TeaDocUserData user = data.getAdud();
                if(user != null) {
                    TeaDocDoctorInfoData docInfo = user.getDid();

                    // The name is trimmed before display.
                    doctorNameView.setText(user.getFullName().trim());

                    // The avatar and profile link are set only when getDid() returns data.
                    if(docInfo != null) {
                        TaImageLoader.load2(getContext(), docInfo.getPiu(), doctorAvatar);

                        doctorAvatar.setVisibility(View.VISIBLE);

                        String profileUrl = docInfo.getPu();

                        // The name opens the profile URL in an external browser only when the URL
                        // is not empty.
                        if(!TextUtils.isEmpty(profileUrl)) {
                            doctorNameView.setOnClickListener(view1 -> {
                                GlobalAnalytics.getInstance().log("CLICK_PROVIDER_DETAIL_BUTTON");
                                IntentManager.openExternalWebBrowser(getContext(), profileUrl);
                            });
                        }
                    }

                    double score = user.getFs();
                    // The score shows only when positive and rating is enabled in config, with one
                    // decimal, so 4.46 is shown as "4.5".
                    if(score > 0 && AppConfigHelper.isDoctorRatingEnabled()) {
                        doctorScoreView.setText(String.format("%.1f", score));
                        doctorRatingBar.setRating((float) score);
                        doctorScoreLayout.setVisibility(View.VISIBLE);
                    } else {
                        doctorScoreLayout.setVisibility(View.GONE);
                    }

                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }

                // A getCet() value in the future adds "Expires in" with the day count and date, a
                // past value adds an expired notice, and 0 or less keeps only the title and hides
                // the icon.
                long expiredTime = data.getCet();
                CharSequence text = "60-Day Consultation Period";
                if(expiredTime > 0) {
                    if(expiredTime > System.currentTimeMillis()) {
                        String time1 = String.format("Expires in %s", TrusperUtils.getDaysStrFromNow(expiredTime));
                        time1 = TrusperUtils.getHighlightHtmlStr(true, "#222222", time1);
                        String time2 = String.format(" (%s)", new SimpleDateFormat("MM/dd/yyyy").format(new Date(expiredTime)));
                        text = "60-Day Consultation Period<br/>" + time1 + time2;
                    } else {
                        text = "60-Day Consultation Period<br/>" + TrusperUtils.getHighlightHtmlStr(false, "#ec0e1d", "Consultation Period Expired");
                    }
                }
                // Parsed as HTML because the text may contain a line break and highlight markup.
                consultationPeriodView.setText(Html.fromHtml(text.toString()));
                consultationPeriodIcon.setVisibility(expiredTime>0 ? View.VISIBLE : View.GONE);
            }
        }


    }
}
