/*
 * Renders the detail screen for one prescription, identified by a visit id string taken from the
 * fragment arguments, or from a serialized visit object when that id is absent. initData starts
 * three independent requests: the prescription, the visit and the answered questionnaire. Each
 * response writes a shared field (prescription, teaVisit or questions) and redraws its part of the
 * screen. updatePrescription decides the status text, the status tooltip and which action buttons
 * show, while updateVisit fills the doctor card, consultation period, dosage and questionnaire
 * sections. Click handlers mostly pack extId, teaVisit and prescription into a Bundle and open
 * another fragment, or call an endpoint whose returned Prescription is fed back through
 * updatePrescription. initView must run before initData and setEvent, because it creates the view
 * model, payment helper and popups those methods use.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.PrescriptionRefillOrdersListFragment;
import com.syvemex.truspertips.fragment.TeaDoctorFeedbackFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesReviewsFragment;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData;
import com.syvemex.truspertips.model.teadoc.TeaDocDoctorInfoData;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.TeaDocPhotosReviewHolder;
import com.syvemex.truspertips.vh.TeaDocQuestionListViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every Bundle built here puts extId under the key "visitId". Most handlers return early while
 * prescription or teaVisit is still null, because the request that fills it has not answered yet.
 */
public class PrescriptionFragment extends BasicFragment {
    /**
     * Null until the first prescription response or live-data value arrives. It is replaced whole
     * by getPrescription, reactivePrescription, switchToAutoRefill and the cancel callback.
     */
    private Prescription prescription;
    /**
     * Starts as the serialized "teaVisit" argument, which may be absent, and is replaced by the
     * server copy when getTeaDocVisitDetail succeeds.
     */
    private TeaDocVisitData teaVisit;
    /**
     * Stays null until getFeedback first succeeds; getFeedback also uses that null state to
     * register its refresh observer only once.
     */
    protected TeaDocChannelFeedbackData feedbackData;
    private PrescriptionListViewModel prescriptionViewModel;
    /**
     * Visit id used as the key for every request and live-data lookup in this screen; initData
     * closes the screen when it is empty.
     */
    private String extId;
    /**
     * Read from the "both" argument and handed to the payment helper through setUpdateAll.
     */
    private boolean both;
    private PrescriptionPaymentHelper paymentHelper;

    private ScrollView scrollView;
    private View productLayout;
    private ImageView productImageView;
    private TextView productNameView;
    private TextView dosageButton;
    private TextView seeRefillHistoryView;
    @Deprecated
    private View statusLayout;
    private TextView statusView;
    @Deprecated
    private View orderStatusLayout;
    private TextView currentOrderView;
    private TextView nextRefillView;
    private TextView renewButton;
    private TextView uploadPhotoButton;
    private TextView exploreOtherButton;
    private TextView startNewButton;
    private TextView rejectionReasonButton;
    private TextView reactivateButton;
    private TextView cancelButton;
    private TextView updatePaymentButton;
    private TextView seeStaySaveView;
    private TextView turnOnAutoRefillTipsView;
    private View renewDateLayout;
    private TextView loseSavingView;
    private TextView renewDateView;
    @Deprecated
    private View doctorLayout;
    private TextView messageSupportButton;
    @Deprecated
    private TextView doctorMessageTipsView;
    @Deprecated
    private ImageView ordersArrow;
    protected View questionnaireLayout;
    protected TextView questionnaireTimeView;
    protected ImageView questionnaireArrow;
    private View doctorExtensionLayout;
    private View doctorInfoBox;
    private TextView doctorExtendView;
    @Deprecated
    private View doctorLayout2;
    @Deprecated
    private TextView manageButton2;
    @Deprecated
    private TextView supportMessageTipsView;

    private TextView seeDoctorButton;
    private TextView doctorRatingView;
    private View doctorContainer;
    private View messageDoctorLayout;
    private TextView viewMessageButton;
    private View doctorScoreLayout;
    private TextView doctorScoreView;
    private RatingBar doctorRatingBar;
    private ImageView doctorAvatar;
    private ImageView doctorArrow;
    private TextView doctorNameView;
    private TextView doctorDomainView;
    private TextView consultationPeriodView;
    private TextView manageButton;
    protected View questionnaireContainer;
    protected View questionnaireTitleLayout;
    protected TeaDocQuestionListViewHolder questionsVH;
    protected TeaDocPhotosReviewHolder photosVH;
    protected List<TeaDocQuestionData> questions;
    /**
     * Lets the expiry-notation check in updatePrescription run on the first render only, whether
     * or not a notation is found.
     */
    protected boolean firstTime = true;
    private TextView debugExpireButton;
    /**
     * Holds the last dosage text taken from the visit; updateVisit assigns it inside its if
     * condition.
     */
    private String ingredients;

    /**
     * Tooltip text for the status label, cleared on every render by updatePrescription. An empty
     * value both hides the info icon and makes a tap on the status do nothing.
     */
    private String statusInfo;
    /**
     * Created once in initView. Its title is rewritten on every render because the text depends on
     * the prescription's rx type.
     */
    private SimpleMessagePopup switchAutoRefillPopup;
    private SimpleMessagePopup canReactivatePopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments may be missing; in that case extId stays null and initData closes the
        // screen.
        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = MuselyUtils.getVisitIdStr(bundle);
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            both = bundle.getBoolean("both");
        }
        // A visit passed without an explicit id still yields one: the number from teaVisit.getI is
        // turned into the id string.
        if (TextUtils.isEmpty(extId)) {
            if (teaVisit != null) {
                extId = String.valueOf(teaVisit.getI());
            }
        }
        rootView = inflater.inflate(R.layout.fragment_prescription, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        // The title-bar button gets a history popup listener but is hidden at the end of this
        // block. Only the debug long-click on the title in setEvent makes it visible again.
        if (getTitleBar() != null) {
            ImageButton rightButton = getTitleBar().right;
            rightButton.setImageResource(R.drawable.more_icon_gray);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(view -> {
                SimplePopupWindow popup = new SimplePopupWindow(getContext());
                popup.setAboveMode(false);
                popup.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                popup.getContentTextView().setOnClickListener(contentView -> {
                    if (popup != null) {
                        popup.dismiss();
                    }
                    // The popup can be opened before the first response arrives, so history is
                    // skipped until the prescription and its rx type are loaded.
                    if (prescription == null) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.INTENT_TITLE_TEXT, "Prescription History");
                    IntentManager.FaceRx.viewPrescriptionHistory(getContext(), prescription.getRxType(), "Prescription", bundle);
                });
                popup.setContentText("Prescription history");
                popup.setTriangleGravity(Gravity.RIGHT);
                popup.showPopupAtLocation(view, Gravity.NO_GRAVITY, -15);
            });
            rightButton.setVisibility(View.GONE);
        }

        scrollView = (ScrollView) findViewById(R.id.scroll);
        productLayout = findViewById(R.id.product_layout);
        productImageView = (ImageView) findViewById(R.id.product_image);
        productNameView = (TextView) findViewById(R.id.product_name);
        dosageButton = (TextView) findViewById(R.id.dosage_pref);
        seeRefillHistoryView = (TextView) findViewById(R.id.refill_history);
        // The refill-history link starts hidden and is shown only by the debug title long-click in
        // setEvent.
        seeRefillHistoryView.getPaint().setUnderlineText(true);
        seeRefillHistoryView.setVisibility(View.GONE);
        statusLayout = findViewById(R.id.status_layout);
        statusView = (TextView) findViewById(R.id.status);
        orderStatusLayout = findViewById(R.id.order_status_layout);
        currentOrderView = (TextView) findViewById(R.id.current_order);
        nextRefillView = (TextView) findViewById(R.id.next_refill);
        renewButton = (TextView) findViewById(R.id.renew);
        startNewButton = (TextView) findViewById(R.id.start_new);
        exploreOtherButton = (TextView) findViewById(R.id.explore_other);
        rejectionReasonButton = (TextView) findViewById(R.id.rejection_reason);
        uploadPhotoButton = (TextView) findViewById(R.id.upload_photo);
        reactivateButton = (TextView) findViewById(R.id.reactivate);
        manageButton = (TextView) findViewById(R.id.manage);
        manageButton2 = (TextView) findViewById(R.id.manage_prescription_expired);
        cancelButton = (TextView) findViewById(R.id.cancel);
        updatePaymentButton = (TextView) findViewById(R.id.update_payment);
        debugExpireButton = (TextView) findViewById(R.id.debug_expire);
        renewDateLayout = findViewById(R.id.renew_date_layout);
        seeStaySaveView = (TextView) findViewById(R.id.see_stay_save);
        loseSavingView = (TextView) findViewById(R.id.lose_saving);
        renewDateView = (TextView) findViewById(R.id.renew_date);
        turnOnAutoRefillTipsView = (TextView) findViewById(R.id.turn_on_auto_refill_tips);

        doctorContainer = findViewById(R.id.doctor_container);
        doctorInfoBox = findViewById(R.id.doctor_info_box);
        doctorExtensionLayout = findViewById(R.id.doctor_extension);
        messageDoctorLayout = findViewById(R.id.message_doctor_layout);
        viewMessageButton = (TextView) findViewById(R.id.view_message);
        supportMessageTipsView = (TextView) findViewById(R.id.support_message_tips);
        seeDoctorButton = (TextView) findViewById(R.id.see_doctor);

        doctorRatingView = (TextView) findViewById(R.id.doctor_rating);
        doctorRatingView.getPaint().setUnderlineText(true);
        doctorScoreLayout = findViewById(R.id.doctor_score_layout);
        doctorScoreView = (TextView) findViewById(R.id.doctor_score);
        doctorRatingBar = (RatingBar) findViewById(R.id.doctor_rating_star);
        doctorAvatar = (ImageView) findViewById(R.id.doctor_avatar);
        doctorArrow = (ImageView) findViewById(R.id.doctor_arrow);
        doctorNameView = (TextView) findViewById(R.id.doctor_name);
        doctorDomainView = (TextView) findViewById(R.id.doctor_domain);
        consultationPeriodView = (TextView) findViewById(R.id.consultation_period);

        messageSupportButton = (TextView) findViewById(R.id.message_support);
        doctorMessageTipsView = (TextView) findViewById(R.id.doctor_message_tips);
        doctorExtendView = (TextView) findViewById(R.id.doctor_extend);

        // View model that carries prescription objects keyed by extId; initData observes it and
        // updatePrescription(Prescription) writes to it.
        prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);

        // The cast requires the host activity to be a BasicActivity; any other host throws
        // ClassCastException here.
        paymentHelper = new PrescriptionPaymentHelper(((BasicActivity) getActivity()));
        paymentHelper.setUpdateAll(both);

        switchAutoRefillPopup = new SimpleMessagePopup(getContext());
        // Left blank here; the title carrying the refill interval is set in updatePrescription
        // once the rx type is known.
        switchAutoRefillPopup.setDescription("");
        switchAutoRefillPopup.setButtonText("Confirm");
        switchAutoRefillPopup.setButton2Text("Go back");
        // Confirming converts the one-time plan to a recurring one through switchToAutoRefill,
        // then dismisses the popup.
        switchAutoRefillPopup.button.setOnClickListener(view -> {
            switchToAutoRefill();
            switchAutoRefillPopup.dismiss();
        });

        // Its description is filled on each reactivate tap, because it includes the next planned
        // ship date when there is one.
        canReactivatePopup = new SimpleMessagePopup(getContext());
        canReactivatePopup.setTitle("Good News!");
        canReactivatePopup.setButtonText("Yes, reactivate");
        canReactivatePopup.setButton2Text("No, don't reactivate");
        // Confirming calls reactivePrescription, whose success path redraws the screen and opens
        // the refill schedule screen.
        canReactivatePopup.button.setOnClickListener(view -> {
            reactivePrescription();
            canReactivatePopup.dismiss();
        });

        questionnaireLayout = findViewById(R.id.questionnaire_layout);
        questionnaireTitleLayout = findViewById(R.id.questionnaire_title_layout);
        questionnaireContainer = findViewById(R.id.questionnaire_container);
        questionnaireTimeView = (TextView) findViewById(R.id.questionnaire_time);
        questionnaireArrow = (ImageView) findViewById(R.id.questionnaire_arrow);
        // Answers are shown read-only; the holder receives its data from getAllAnsweredQuestions.
        questionsVH = new TeaDocQuestionListViewHolder((LinearLayout) findViewById(R.id.question_layout));
        questionsVH.setCanEdit(false);

        // The photo holder gets the visit through setVisitData each time updateVisit runs.
        photosVH = new TeaDocPhotosReviewHolder(findViewById(R.id.photo_layout));
    }

    /**
     * Styles a button as filled pink with white text when active, or as pink-outlined with dark
     * pink text otherwise; a null button is ignored. updatePrescription uses it so the manage
     * button is filled only when no earlier visible button precedes it.
     */
    protected void setButtonStyle(TextView button, boolean active) {
        if (button != null) {
            if (active) {
                button.setBackgroundResource(R.drawable.round_3_face_pink_bg);
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackgroundResource(R.drawable.round_3_transparent_bg_face_pink_stroke);
                button.setTextColor(Colors.DARK_PINK);
            }
        }
    }

    @Override
    protected void initData() {
        // Without a visit id nothing can be requested, so the screen closes before any observer or
        // request is set up.
        setTitle("Prescription");
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }
        // Any value pushed to the detail live data for extId replaces the field and redraws the
        // prescription section without a refetch.
        prescriptionViewModel.getDetailLiveData(extId).observe(this, prescription -> {
            this.prescription = prescription;
            updatePrescription();
        });
        // One spinner covers three requests, but each of their callbacks calls dismissProgress in
        // onFinish, so the first request to finish triggers the dismissal.
        TrusperUtils.showEmptyProgress(getContext());
        getPrescription();
        getTeaDocVisitDetail();
        getAllAnsweredQuestions();
        // The extend link starts visible; updateVisit hides it once it knows the consultation
        // value or sees a failed payment.
        doctorExtendView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setEvent() {
        // Everything inside this block runs only when DebugTools.shouldShowDebugTool() is true;
        // the handlers after it are set up in every case.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebugExplain(getTitleBar().back, "Questionnaire reviews");
            setDebugTitleBarBackLongClick(view -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, getArguments(), 0);
                return true;
            });

            DebugTools.setViewDebugExplain(getTitleBar().title, "Show hidden views");
            setDebugTitleBarLongClick(v -> {
                seeRefillHistoryView.setVisibility(View.VISIBLE);
                getTitleBar().right.setVisibility(View.VISIBLE);
                return true;
            });
            DebugTools.setViewDebug(getTitleBar().right, view ->
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionV2Fragment.class, getArguments(), 0), "New version");
            DebugTools.setViewDebug(statusView, view -> manageButton.performClick(), "Manage prescription");
            // Debug shortcut that opens the renew flow whenever the prescription is renewable. It
            // skips the out-of-stock check that the normal renew handler performs.
            DebugTools.setViewDebug(renewButton, view -> {
                if (TextUtils.isEmpty(extId) || prescription == null) {
                    return;
                }
                if (!prescription.isRenewable()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("visitId", extId);
                bundle.putSerializable("teaVisit", teaVisit);
                if (prescription != null) {
                    bundle.putString(Constants.INTENT_SKU_ID, prescription.getSkuId());
                    bundle.putSerializable("prescription", prescription);
                }
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionPrevFragment.class, bundle, 0);
            }, "Renew without checking");
            if (debugExpireButton != null) {
                // Debug chooser: the first option asks the server to make the prescription
                // renewable, the second to expire it. Both refetch the prescription afterwards so
                // the screen shows the new state.
                DebugTools.setViewDebug(debugExpireButton, v -> {
                    TrusperUtils.getChooseDialog(getContext(), "Confirm",
                            "Are you sure to make this being renewable or expired?",
                            "Renewable", "Expired", () -> {
                                TrusperUtils.showEmptyProgress(getContext());
                                FaceRXApiService faceRXApiService = ApiFactory.getTeashopApi(FaceRXApiService.class);
                                faceRXApiService.testRenew(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                                    @Override
                                    public void onSucceed(HttpResponseResult result, Object resultObject) {
                                        // Only a Boolean true counts as success here; any other
                                        // result still falls through to the refetch.
                                        if (resultObject instanceof Boolean && (Boolean) resultObject) {
                                            TrusperUtils.showDebugToast("succeed.");
                                            // Posting true on the "eNurseChange" live data tells
                                            // observers of that key that the prescription state
                                            // changed.
                                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                                        }
                                        // The refetch's own onFinish dismisses the spinner shown
                                        // above.
                                        getPrescription();
                                    }

                                    @Override
                                    public void onFailed(HttpResponseResult result, Object resultObject) {
                                        super.onFailed(result, resultObject);
                                        TrusperUtils.showDebugToast("failed?");
                                        TrusperUtils.dismissProgress();
                                    }
                                });
                            }, () -> {
                                TrusperUtils.showEmptyProgress(getContext());
                                FaceRXApiService faceRXApiService = ApiFactory.getTeashopApi(FaceRXApiService.class);
                                faceRXApiService.testExpire(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                                    @Override
                                    public void onSucceed(HttpResponseResult result, Object resultObject) {
                                        if ((Boolean) resultObject) {
                                            TrusperUtils.showDebugToast("succeed.");
                                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                                        }
                                        getPrescription();
                                    }

                                    @Override
                                    public void onFailed(HttpResponseResult result, Object resultObject) {
                                        super.onFailed(result, resultObject);
                                        TrusperUtils.showDebugToast("failed?");
                                        TrusperUtils.dismissProgress();
                                    }

                                    // Overriding onFinish with an empty body means the base
                                    // callback's onFinish does not run for this request. The
                                    // spinner is cleared by onFailed or by the follow-up
                                    // getPrescription.
                                    @Override
                                    public void onFinish(HttpResponseResult result, Object resultObject) {

                                    }
                                });
                            }
                    ).show();
                }, "Hack renewable");
            }
        }
        // When the update monitor for this visit emits true, all three sections are reloaded, the
        // same three requests initData starts.
        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorTeaDocLiveData(extId).observe(this, update -> {
            if (update != null && update) {
                getPrescription();
                getTeaDocVisitDetail();
                getAllAnsweredQuestions();
            }
        });

        // Opens the manage screen with the visit id, the current visit (which may be null) and the
        // prescription when it is loaded. updatePrescription can also trigger this handler once
        // through the "manage" argument.
        manageButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(extId)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("visitId", extId);
            bundle.putSerializable("teaVisit", teaVisit);
            if (prescription != null) {
                bundle.putSerializable("prescription", prescription);
            }
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ManagePrescriptionFragment.class, bundle, 0);
            GlobalAnalytics.getInstance().log("CLICK_PRESCRIPTION_DETAIL_BUTTON");
        });
        manageButton2.setOnClickListener(view -> {
            if (TextUtils.isEmpty(extId)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("visitId", extId);
            bundle.putSerializable("teaVisit", teaVisit);
            if (prescription != null) {
                bundle.putSerializable("prescription", prescription);
            }
            // Same as the manage handler above, plus an "expired" flag for the manage screen.
            bundle.putBoolean("expired", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ManagePrescriptionFragment.class, bundle, 0);
            GlobalAnalytics.getInstance().log("CLICK_PRESCRIPTION_DETAIL_BUTTON");
        });

        uploadPhotoButton.setOnClickListener(view -> {
            // Completing the visit needs the visit object, so taps made before the visit response
            // arrives are ignored.
            if (teaVisit == null) {
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("From", "Prescription");
            map.put("Type", teaVisit.getRxTypeStr());
            GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", map);
            MuselyHelper.completeTeaDoctorVisit(getContext(), teaVisit, "Prescription", null);
        });
        exploreOtherButton.setOnClickListener(view -> {
            MuselyHelper.buyRxProduct(getContext(), null, null, false, false);
        });
        startNewButton.setOnClickListener(view -> {
            if (prescription == null) {
                return;
            }
            // The spinner is shown before the helper call and is not dismissed inside this
            // handler.
            TrusperUtils.showEmptyProgress(getContext());
            MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), prescription.getRxType(), null, null);
        });
        // Renew requires both an id and a loaded prescription. The work is wrapped in a
        // LoginRunnable that is run at once.
        renewButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(extId) || prescription == null) {
                return;
            }
            GlobalAnalytics.getInstance().log("CLICK_RENEW_PRESCRIPTION_BUTTON");
            LoginRunnable runnable = new LoginRunnable(() -> {
                if (prescription != null) {
                    Sku sku = prescription.getSelectedSku();
                    // A selected SKU whose amount is zero or below counts as out of stock. For
                    // example, amount 0 shows the contact-support dialog and stops, while a null
                    // SKU skips the check and goes on to the renew screen.
                    if (sku != null && sku.getAmount() <= 0) {
                        TrusperUtils.dismissProgress();
                        TrusperUtils.getChooseDialog(getContext(), "",
                                "The treatment you are trying to renew is out of stock, "
                                        + "please contact support to renew.",
                                "Cancel", "Contact support", null, () -> {
                                    TrusperUtils.contactMusely(getContext());
                                }
                        ).show();
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("visitId", extId);
                bundle.putSerializable("teaVisit", teaVisit);
                if (prescription != null) {
                    bundle.putString(Constants.INTENT_SKU_ID, prescription.getSkuId());
                    bundle.putSerializable("prescription", prescription);
                }
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionPrevFragment.class, bundle, 0);
            });
            runnable.run();
        });
        reactivateButton.setOnClickListener(view -> {
            if (prescription == null) {
                return;
            }
            GlobalAnalytics.getInstance().log("CLICK_REACTIVATE_PRESCRIPTION_BUTTON");
            // A one-time plan is offered the switch to Auto-Refill instead of plain reactivation;
            // every other plan gets the reactivation confirmation.
            if (prescription.isOneTimeType()) {
                if (switchAutoRefillPopup != null) {
                    switchAutoRefillPopup.show(view);
                }
            } else {
                if (canReactivatePopup != null) {
                    // A positive next planned date is formatted with the full month name and put
                    // into the message; zero or below uses the text without a date.
                    if (prescription.getNextPlannedDate() > 0) {
                        String dateValue = new SimpleDateFormat("MMMM dd, yyyy").format(new Date(prescription.getNextPlannedDate()));
                        canReactivatePopup.setDescription(String.format("You're still eligible for a new refill, Which will be shipped " +
                                "on %s. Do you want to reactivate your prescription?", dateValue));
                    } else {
                        canReactivatePopup.setDescription("You're still eligible for a new refill. Do you want to reactivate your prescription?");
                    }
                    canReactivatePopup.show(view);
                }
            }
        });
        cancelButton.setOnClickListener(view -> {
            // Taps do nothing unless a loaded prescription reports isCancelable, the same test
            // updatePrescription uses for the button's visibility.
            if (prescription == null || !prescription.isCancelable()) {
                return;
            }

            // Refundable prescriptions are cancelled in place through the helper, whose callback
            // passes the updated Prescription in obj for a redraw. Non-refundable ones open the
            // cancel screen instead.
            if (prescription.isRefundable()) {
                PrescriptionLogicHelper.cancelPrescriptionOrder(getActivity(), view, prescription, new LoginRunnable() {
                    @Override
                    public void run() {
                        if (obj instanceof Prescription) {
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
        updatePaymentButton.setOnClickListener(view -> {
            if (prescription == null) {
                return;
            }

            // After the payment method changes, the prescription is refetched, so a cleared
            // payment failure hides the update-payment button on the next render.
            paymentHelper.changePaymentMethod(prescription, teaVisit, () -> getPrescription());
        });
        seeStaySaveView.setOnClickListener(view -> {
            if (prescription == null) {
                return;
            }
            String rxType = prescription.getRxType();
            IntentManager.FaceRx.viewStaySavePage(getActivity(), rxType, null, getTitle());
        });
        TrusperUtils.delegateClick(loseSavingView, seeStaySaveView);

        seeRefillHistoryView.setOnClickListener(view -> {
            if (TextUtils.isEmpty(extId)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("visitId", extId);
            IntentManager.CommonFragment.launchFragmentIntent(
                    getContext(), PrescriptionRefillOrdersListFragment.class, bundle, 0);
        });

        statusView.setOnClickListener(view -> {
            // Matches the info-icon rule in updatePrescription: no tooltip text means no icon and
            // no popup.
            if (TextUtils.isEmpty(statusInfo)) {
                return;
            }

            SimplePopupWindow popup = new SimplePopupWindow(getContext());
            popup.setAboveMode(false);
            popup.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));
            // The popup width is the screen width minus dip2px(40). For example, if dip2px(40) is
            // 120 on a 1080-pixel-wide screen, the popup is 960 pixels wide.
            popup.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 40));
            popup.fitFullWidth();
            popup.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            popup.setContentText(statusInfo);
            popup.setTriangleGravity(Gravity.RIGHT);
            popup.showPopupAtLocation(view, Gravity.NO_GRAVITY, -5);
        });

        consultationPeriodView.setOnClickListener(view -> {
            // Index 2 of getCompoundDrawables is the right-hand drawable. updateVisit sets that
            // info icon only when the consultation value is zero or more; without it the tap is
            // ignored.
            if (consultationPeriodView.getCompoundDrawables()[2] == null) {
                return;
            }

            SimplePopupWindow popup = new SimplePopupWindow(getContext());
            popup.setAboveMode(false);
            popup.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));
            popup.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 40));
            popup.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            popup.setContentText("Once the consultation period expires, you will need to extend it in order to consult with your prescribing doctor again.");
            popup.showPopupAtLocation(view, Gravity.NO_GRAVITY, -5);
            popup.setTriangleGravity(Gravity.LEFT);
            // Moves the popup's pointer to 15dp left of the text view's right edge, where the info
            // icon sits.
            popup.setTriangleXOff(view.getWidth() - TrusperUtils.dip2px(getContext(), 15));
        });

        messageSupportButton.setOnClickListener(view -> {
            TrusperUtils.go2Support(getContext());
        });
        viewMessageButton.setOnClickListener(view -> {
            // The chat screen gets "chat" and "noChat" as opposites of teaVisit.canChat, so
            // exactly one of them is true. Nothing happens before the visit loads.
            if (teaVisit != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("chat", teaVisit.canChat());
                bundle.putBoolean("noChat", !teaVisit.canChat());
                bundle.putString("visitId", extId);
                IntentManager.Page.chatWithDoctorDetail(getContext(), bundle, 0, getContext(), "Prescription");
            }
        });
        TrusperUtils.delegateClick(rejectionReasonButton, viewMessageButton);
        doctorRatingView.setOnClickListener(view -> {
            // Rating needs the feedback loaded by getFeedback. The logged event tells a first
            // rating apart from an update of an already submitted one.
            if (feedbackData != null) {
                if (feedbackData.isSubmitted()) {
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
        doctorExtendView.setOnClickListener(view -> {
            if (TextUtils.isEmpty(extId)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("visitId", extId);
            bundle.putSerializable("teaVisit", teaVisit);
            if (prescription != null) {
                bundle.putSerializable("prescription", prescription);
            }
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ConsultationExtensionFragment.class, bundle, 0);
        });
        doctorArrow.setOnClickListener(view -> {
            // Toggle: opens the doctor details when they are currently hidden and collapses them
            // otherwise.
            this.expandDoctorLayout(doctorExtensionLayout.getVisibility() == View.GONE);
        });
        TrusperUtils.delegateClick(doctorInfoBox, doctorArrow);
        questionnaireArrow.setOnClickListener(view -> {
            // Same toggle for the questionnaire, keyed on the container's current visibility.
            this.expandQuestionnaire(questionnaireContainer.getVisibility() == View.GONE);
        });
        TrusperUtils.delegateClick(questionnaireTitleLayout, questionnaireArrow);
    }

    /**
     * Loads the prescription for extId and stores a Prescription result, then draws it through
     * updatePrescription. VIEW_TREATMENT_PAGE is logged on every success, refetches included; its
     * Type field is present only when the result was a Prescription.
     */
    protected void getPrescription() {
        FaceRXApiService faceRxApiService = ApiFactory.getTeashopApi(FaceRXApiService.class);
        faceRxApiService.getPrescription(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObject) {
                Map<String, Object> map = new HashMap<>();
                map.put("From", PrescriptionFragment.this.getFromText());
                if (resultObject instanceof Prescription) {
                    prescription = (Prescription) resultObject;
                    updatePrescription(prescription);
                    map.put("Type", prescription.getRxTypeStr());
                }
                GlobalAnalytics.getInstance().log("VIEW_TREATMENT_PAGE", map);

            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObject) {
                super.onFailed(result, resultObject);
                // A 404 means the visit has no prescription. Both failure cases show a dialog
                // through showExitAlertDialog, each with its own message.
                if (result != null && result.resultCode == 404) {
                    TrusperUtils.showExitAlertDialog(PrescriptionFragment.this.getActivity(), "", "You have no prescription.", "Close", null);
                } else {
                    TrusperUtils.showExitAlertDialog(PrescriptionFragment.this.getActivity(), "", "Connect failed. Please check your network.", "Close", null);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObject) {
                // Clears the spinner for both outcomes, including refetches started by other
                // handlers.
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Stores a fresh prescription in three steps: it is pushed to the view model, then drawn, then
     * any one-shot "editPayment" or "manage" argument is consumed.
     */
    private void updatePrescription(Prescription prescription) {
        // setValue is the LiveData main-thread setter, so this method must be called on the main
        // thread.
        prescriptionViewModel.getLiveData(extId).setValue(prescription);
        this.prescription = prescription;
        updatePrescription();
        if (getArguments() != null) {
            if (getArguments().getBoolean("editPayment")) {
                // Removing the flag from the arguments makes the automatic click happen only once,
                // even though this method runs after every refetch.
                getArguments().remove("editPayment");
                // The click fires 500 ms later and only if the button is enabled at that moment.
                updatePaymentButton.postDelayed(() -> {
                    if (updatePaymentButton.isEnabled()) {
                        updatePaymentButton.performClick();
                    }
                }, 500);
            }
            if (getArguments().getBoolean("manage")) {
                getArguments().remove("manage");
                manageButton.postDelayed(() -> {
                    if (manageButton.isEnabled()) {
                        manageButton.performClick();
                    }
                }, 500);
            }
        }
    }

    /**
     * Redraws the prescription section from the field, and the order of steps matters. Every
     * action view is hidden first, then the status branch shows its own buttons and tooltip text.
     * The renewable and payment-failed checks that follow can override what the branch set.
     */
    private void updatePrescription() {
        if (prescription == null) {
            return;
        }
        DebugTools.bindViewDebugData(dosageButton, prescription);

        setTitle(prescription.getProductName());
        if (DebugTools.shouldShowDebugTool()) {
            setTitle(prescription.getProductName() + "(" + prescription.getExternalId() + ")");
        }
        TaImageLoader.load2(getContext(), prescription.getProductImgUrl(), productImageView);
        boolean oneTime = prescription.isOneTimeType();
        // Hiding these first means buttons shown for an earlier status do not survive a redraw.
        rejectionReasonButton.setVisibility(View.GONE);
        uploadPhotoButton.setVisibility(View.GONE);
        renewButton.setVisibility(View.GONE);
        startNewButton.setVisibility(View.GONE);
        exploreOtherButton.setVisibility(View.GONE);
        orderStatusLayout.setVisibility(View.GONE);
        reactivateButton.setVisibility(View.GONE);
        manageButton.setVisibility(View.GONE);
        manageButton2.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        updatePaymentButton.setVisibility(View.GONE);
        turnOnAutoRefillTipsView.setVisibility(View.GONE);
        renewDateLayout.setVisibility(View.GONE);
        statusView.setTextColor(getResources().getColor(R.color.gray4D));
        statusInfo = "";
        String status = prescription.getStatus();
        // Cancel visibility comes from isCancelable, but later steps can still hide it, as they do
        // for recurring ACTIVE prescriptions and for NEW visits with rejected photos.
        cancelButton.setVisibility(prescription.isCancelable() ? View.VISIBLE : View.GONE);
        if ("NEW".equalsIgnoreCase(status)) {
            // NEW text also depends on the visit, so it is delegated to
            // updateIncompleteVisitState; updateVisit calls that method again when the visit
            // arrives.
            updateIncompleteVisitState();
        } else if ("SUBMITTED".equalsIgnoreCase(status) || "REVIEWED".equalsIgnoreCase(status)) {
            statusView.setText("Pending Review ");
            statusInfo = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";
        } else if ("ACTIVE".equalsIgnoreCase(status)) {
            // Refill count example: on a recurring plan, remain 2 shows "Active (2 refills left)"
            // and remain 1 shows "1 refill left". Remain 0, or a non-recurring plan, shows plain
            // "Active".
            int remain = prescription.getRemainRefillCount();
            if (remain > 0 && prescription.isRecurrenceType()) {
                statusView.setText(Html.fromHtml(String.format("<b>Active</b> (%d refill%s left)", remain, (remain > 1 ? "s" : ""))));
            } else {
                statusView.setText("Active");
            }
            manageButton.setVisibility(View.VISIBLE);
            // A one-time ACTIVE plan replaces the refill text with Auto-Refill OFF, clears the
            // tooltip and offers reactivation plus a savings hint.
            if (oneTime) {
                statusView.setText(Html.fromHtml("Auto-Refill is <b>OFF</b>"));
                statusInfo = "";
                reactivateButton.setVisibility(View.VISIBLE);
                // %1$d%% writes the configured number followed by a literal percent sign, so a
                // save number of 15 reads "save 15%".
                turnOnAutoRefillTipsView.setText(Html.fromHtml(String.format("Turn on Auto-Refill to <b>save %1$d%%</b> on your next refill", AppConfigHelper.getPrescriptionSaveNumber(prescription.getRxType()))));
                turnOnAutoRefillTipsView.setVisibility(View.VISIBLE);
            } else {
                statusInfo = "Your prescription will expire after 1 year from the date of the initial order.";
                // A recurring ACTIVE prescription keeps the manage button but is not offered
                // cancel.
                cancelButton.setVisibility(View.GONE);
            }
        } else if ("INACTIVE".equalsIgnoreCase(status)) {
            statusView.setText(Html.fromHtml("Auto-Refill is <b>OFF</b>"));
            statusInfo = "You will no longer be charged with refill orders in the future. Simply turn Auto-Refill back on to start receiving refills again.";
            // For INACTIVE, reactivation is offered only when the server marks the prescription
            // reactivatable.
            if (prescription.isReactivatable()) {
                reactivateButton.setVisibility(View.VISIBLE);
            }
            manageButton.setVisibility(View.VISIBLE);
        } else if ("REJECTED".equalsIgnoreCase(status)) {
            statusView.setText("Rejected");
            statusInfo = "You will be refunded the full medication cost. " +
                    "The doctor visit fee is not refundable by law, but you can still contact your doctor during your 60-Day Consultation Period.";
            rejectionReasonButton.setVisibility(View.VISIBLE);
            exploreOtherButton.setVisibility(View.VISIBLE);
        } else if ("CLOSED".equalsIgnoreCase(status)) {
            statusView.setText("Cancelled");
            statusInfo = "A new doctor visit is needed to extend/update prescription.";
            startNewButton.setVisibility(View.VISIBLE);
        } else if ("EXPIRED".equalsIgnoreCase(status)) {
            statusView.setText("Expired");
            statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
            statusInfo = "Your prescription has expired. Renew or change your prescription to continue your treatment.";
            renewButton.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.VISIBLE);
            // The renewal-deadline block shows only while the reward expiry time is still in the
            // future; a past or zero time hides it.
            if (prescription.getRewardExpiredDate() < System.currentTimeMillis()) {
                renewDateLayout.setVisibility(View.GONE);
            } else {
                renewDateLayout.setVisibility(View.VISIBLE);
            }
        }
        // Renewability overrides the branches above, so an EXPIRED prescription that is not
        // renewable loses the renew button the branch just showed.
        if (prescription.isRenewable()) {
            renewButton.setVisibility(View.VISIBLE);
        } else {
            renewButton.setVisibility(View.GONE);
        }
        // Example: an interval of 3 for this rx type gives "...your refills will be shipped to you
        // every 3 months."
        switchAutoRefillPopup.setTitle(String.format("You are switching to Auto-Refill, your refills will be shipped to you every %d months.", AppConfigHelper.getAutoRefillInterval(prescription.getRxType())));
        // A failed payment overrides the status text, colour and tooltip, but only for ACTIVE and
        // INACTIVE prescriptions, and it adds the manage button.
        if (prescription.isDidPaymentFail()
                && ("ACTIVE".equalsIgnoreCase(status) || "INACTIVE".equalsIgnoreCase(status))) {
            statusView.setText("Payment failed");
            statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
            statusInfo = "Refills will not be received until the payment method is updated.";
            updatePaymentButton.setVisibility(View.VISIBLE);

            manageButton.setVisibility(View.VISIBLE);
        } else {
            updatePaymentButton.setVisibility(View.GONE);
        }

        TrusperUtils.fixBasicTextViewDrawableSize(statusView);
        // The info icon appears exactly when there is tooltip text, the same test the status click
        // handler uses.
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(statusInfo) ? 0 :
                R.drawable.question_info, 0);
        // SimpleDateFormat uses the device's default locale and time zone, so the dates shown
        // follow the device settings.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

        long lastShippedDate = prescription.getLastOrderShippedDate();
        long eta = prescription.getEstimateToShipDate();
        // An estimated ship date takes priority over the last shipped date; when neither is
        // positive the text is "n/a".
        if (eta > 0) {
            currentOrderView.setText(String.format("Expect to ship on %s", format.format(new Date(eta))));
        } else if (lastShippedDate > 0) {
            currentOrderView.setText(String.format("Shipped on %s", format.format(new Date(lastShippedDate))));
        } else {
            currentOrderView.setText("n/a");
        }
        long nextRefillDate = prescription.getNextPlannedDate();
        if (nextRefillDate > 0) {
            nextRefillView.setText(String.format("Order will be placed %s", format.format(new Date(nextRefillDate))));
        } else {
            nextRefillView.setText("No refills scheduled.");
        }
        // A positive tier reward such as 12 shows "Renew now & keep your saving of $12/refill";
        // zero or below hides the line.
        int nextRewardFee = prescription.getCurrentTierRewardFeeInt();
        if (nextRewardFee > 0) {
            loseSavingView.setText(Html.fromHtml(String.format("Renew now & keep your saving of <big><b>$%d/refill</b></big>", nextRewardFee)));
            loseSavingView.setVisibility(View.VISIBLE);
        } else {
            loseSavingView.setVisibility(View.GONE);
        }
        long rewardExpiredDate = prescription.getRewardExpiredDate();
        if (rewardExpiredDate > 0) {
            renewDateView.setText(Html.fromHtml(String.format("Renewal deadline: <big><b>%s</b></big>", format.format(new Date(rewardExpiredDate)))));
            renewDateView.setVisibility(View.VISIBLE);
        } else {
            renewDateView.setVisibility(View.GONE);
        }

        // firstTime is cleared before the check, so the expiry notation is looked up only on the
        // first render of this fragment instance.
        if (firstTime) {
            firstTime = false;
            Map<String, Object> notationMap = TaUserPreference.getInstance(getContext()).getExpiredVisitsNotations();
            if (notationMap != null && !notationMap.isEmpty()) {
                // Notations are keyed by the prescription's external id through
                // TaUserPreference.getVisitExpireNotationKey.
                String key = TaUserPreference.getVisitExpireNotationKey(prescription.getExternalId());
                if (notationMap.containsKey(key)) {
                    // The greeting name falls back from first name to last name to full name, and
                    // stays empty when no user is stored.
                    UserModel user = TrusperUtils.getUserInfo(getContext());

                    String name = "";
                    if (user != null) {
                        name = user.getFirstName();
                        if (TextUtils.isEmpty(name)) {
                            name = user.getLastName();
                        }
                        if (TextUtils.isEmpty(name)) {
                            name = user.getFullName();
                        }
                    }
                    if (prescription.isRenewable()) {
                        String message = String.format(
                                "%s, you're out of refills! You are required by law to "
                                        + "extend or update your Face-Rx prescription from your dermatologist "
                                        + "if you want to keep using the medication. "
                                        + "Follow the button below to continue treatment without interruption.", name);

                        // Posting defers the popup until after this render returns. The popup is
                        // anchored to renewButton, and its action simply clicks that button.
                        renewButton.post(() -> {
                            SimpleMessagePopup messagePopup = new SimpleMessagePopup(getContext());
                            messagePopup.setTitle("");
                            messagePopup.setButtonText("Extend/Update prescription");
                            messagePopup.button.setOnClickListener(view1 -> {
                                renewButton.performClick();
                                messagePopup.dismiss();
                            });
                            messagePopup.show(renewButton, "", message);
                        });
                    }
                    // The notation is deleted both locally and on the server whether or not the
                    // popup was shown, so each notation is handled once.
                    TaUserPreference.getInstance(getContext()).deleteLocalUserNotation(key);
                    UserApiService userApiService = ApiFactory.getTeapotApi(UserApiService.class);
                    userApiService.deleteNotation(key).enqueue(new BasicHttpResultResponseCallback(getFragment()));
                }
            }
        }

        // The debug expire/renew button appears only for ACTIVE prescriptions and shows the
        // current renewable flag.
        if ("ACTIVE".equalsIgnoreCase(status) && DebugTools.shouldShowDebugTool()) {
            debugExpireButton.setVisibility(View.VISIBLE);
            debugExpireButton.setText("Renewable: " + prescription.isRenewable() + " -> Make Expired?");
        } else {
            debugExpireButton.setVisibility(View.GONE);
        }
        if (manageButton.getVisibility() == View.VISIBLE) {
            // Picks the manage button style from its siblings. If any visible BasicTextView comes
            // before it in the same parent, manage is drawn outlined; otherwise it is filled.
            ViewGroup parent = (ViewGroup) manageButton.getParent();
            boolean hasButtons = false;
            // Only the siblings placed before the manage button are checked.
            for (int i = 0; !(i >= parent.getChildCount()); ++i) {
                // Reaching the manage button ends the scan with hasButtons still false.
                if (parent.getChildAt(i) == manageButton) {
                    break;
                }
                if (parent.getChildAt(i) instanceof BasicTextView
                        && parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                    hasButtons = true;
                    break;
                }
            }
            setButtonStyle(manageButton, !hasButtons);
        }

        // Caps and typeface are reset first because the view is reused across redraws. Single-word
        // plain String statuses then get caps and a semi-bold face. Text from Html.fromHtml is a
        // Spanned rather than a String, and multi-word text contains a space, so both keep the
        // regular face.
        statusView.setAllCaps(false);
        statusView.setTypeface(TypefaceFactory.getNormalRegularType(getContext()));
        CharSequence statusText = statusView.getText();
        if (statusText instanceof String && !((String) statusText).contains(" ")) {
            statusView.setAllCaps(true);
            statusView.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));
        }
    }

    /**
     * Sets the status for a NEW prescription: photos needed by default, re-upload when the visit
     * has rejected photos, and questionnaire needed when the questionnaire is unfinished. The
     * questionnaire check runs last, so it wins when both apply. Without a visit, the
     * photos-needed text stays.
     */
    protected void updateIncompleteVisitState() {
        if (prescription == null) {
            return;
        }

        if ("NEW".equalsIgnoreCase(prescription.getStatus())) {
            statusView.setText("Photos needed");
            statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
            statusInfo = "Photos are legally necessary for the doctor to assess your skin condition "
                    + "and prescribe you the treatments. These photos will only be seen by the doctor.";
            uploadPhotoButton.setText("Go To Photo Upload Page");
            if (teaVisit != null) {
                if (teaVisit.hasPhotoRejected()) {
                    statusView.setText("Re-upload photos");
                    statusInfo = "Your photos did not meet the requirements. Please check the doctor's message "
                            + "before re-uploading new ones.";
                    // With rejected photos, the cancel button is hidden even when the prescription
                    // is cancelable.
                    cancelButton.setVisibility(View.GONE);
                }
                if (!teaVisit.isQuestionnaireQuestFinished()) {
                    statusView.setText("Questionnaire needed");
                    statusInfo = "Your doctor needs you to complete the questionnaire to prescribe the medication.";
                    uploadPhotoButton.setText("Complete online doctor visit");
                }
            }
            // The upload button is shown for every NEW status; its label comes from the checks
            // above.
            uploadPhotoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the doctor details and swaps the arrow image to match.
     */
    protected void expandDoctorLayout(boolean expand) {
        if (expand) {
            doctorArrow.setImageResource(R.drawable.up_arrow_gray);
            doctorExtensionLayout.setVisibility(View.VISIBLE);
        } else {
            doctorArrow.setImageResource(R.drawable.down_grey_arrow);
            doctorExtensionLayout.setVisibility(View.GONE);
        }
    }

    protected void expandQuestionnaire(boolean expand) {
        if (expand) {
            questionnaireArrow.setImageResource(R.drawable.up_arrow_gray);
            questionnaireContainer.setVisibility(View.VISIBLE);
            // After 300 ms the scroll view moves down by a quarter of the screen height so the
            // opened questionnaire comes into view; on a 2000-pixel-tall display that is 500
            // pixels.
            scrollView.postDelayed(() -> scrollView.smoothScrollBy(0, getResources().getDisplayMetrics().heightPixels / 4), 300);
        } else {
            questionnaireArrow.setImageResource(R.drawable.down_grey_arrow);
            questionnaireContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the visit, and the callback is given this method as its retry action. On success the
     * visit is stored even if the context is gone, but the screen is redrawn only while
     * isContextValid is true.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback(((BasicActivity) getActivity()), () -> getTeaDocVisitDetail()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObject) {
                if (resultObject instanceof TeaDocVisitData) {
                    teaVisit = (TeaDocVisitData) resultObject;
                    if (PrescriptionFragment.this.isContextValid()) {
                        updateVisit();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObject) {
                // A 401 opens the login popup, with one action retrying this request and the other
                // closing the screen. Other failures do nothing in this override, since
                // super.onFailed is not called.
                if (result != null && result.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup(((BasicActivity) PrescriptionFragment.this.getActivity()), 100, () -> getTeaDocVisitDetail(), () -> PrescriptionFragment.this.finishInstantly());
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObject) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Redraws everything that depends on the visit, then requests feedback for its doctor; a null
     * visit hides the doctor and questionnaire sections.
     */
    protected void updateVisit() {
        if (teaVisit != null) {
            updateIncompleteVisitState();
            DebugTools.bindViewDebugData(doctorDomainView, teaVisit);
            // Publishes the visit to the visit list view model under extId for its other
            // observers.
            SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            long cet = teaVisit.getCet();
            String peroidText;
            // The value from getCet is handled as epoch milliseconds. A positive future value
            // means the period is open and shows its end date. Zero or below shows "expired"
            // without a date, and a past value shows "expired on" with the date.
            if (cet > 0 && cet > System.currentTimeMillis()) {
                peroidText = "60-Day Consultation Period" + String.format("<br/>will expire on %s", format.format(new Date(cet)));
                messageDoctorLayout.setVisibility(View.VISIBLE);
                viewMessageButton.setText("Message Doctor");
            } else {
                if (cet <= 0) {
                    peroidText = "60-Day Consultation Period" + " <b>expired</b>";
                } else {
                    peroidText = "60-Day Consultation Period" + String.format("<br/><b>expired</b> on %s", format.format(new Date(cet)));
                }
                messageDoctorLayout.setVisibility(View.GONE);
                viewMessageButton.setText("See Past Messages");
            }
            // The extend link starts visible and is hidden when the value is zero or below, or
            // when the prescription's payment failed.
            doctorExtendView.setVisibility(View.VISIBLE);
            if (cet > 0) {
                if (prescription != null && prescription.isDidPaymentFail()) {
                    doctorExtendView.setVisibility(View.GONE);
                }
            } else {
                doctorExtendView.setVisibility(View.GONE);
            }
            messageDoctorLayout.setVisibility(View.VISIBLE);

            // A value of zero or more gets the info icon, which is what enables the consultation
            // tooltip click.
            consultationPeriodView.setCompoundDrawablesWithIntrinsicBounds(0, 0, cet >= 0 ? R.drawable.question_info : 0, 0);
            consultationPeriodView.setText(Html.fromHtml(peroidText));
            consultationPeriodView.setVisibility(View.VISIBLE);

            TeaDocUserData doctor = teaVisit.getAdud();
            if (doctor == null) {
                doctorContainer.setVisibility(View.GONE);
            } else {
                doctorContainer.setVisibility(View.VISIBLE);
                // The avatar and profile button start hidden here and are revealed only inside the
                // branch where getDid returns data.
                doctorAvatar.setVisibility(View.GONE);
                seeDoctorButton.setVisibility(View.GONE);
                // The name is trimmed and given a "Dr. " prefix unless it already starts with
                // exactly that text.
                String doctorName = doctor.getFullName().trim();
                if (!doctorName.startsWith("Dr. ")) {
                    doctorName = "Dr. " + doctorName;
                }
                doctorNameView.setText(doctorName);
                TeaDocDoctorInfoData doctorInfo = doctor.getDid();
                if (doctorInfo != null) {
                    String avatar = doctorInfo.getPiu();
                    TaImageLoader.load2(getContext(), avatar, doctorAvatar);
                    doctorAvatar.setVisibility(View.VISIBLE);
                    String profileRouteName = doctorInfo.getPr();
                    String profileRouteUrl = doctorInfo.getPu();
                    // A non-empty profile label becomes the button text, and a non-empty profile
                    // URL is opened in an external browser on tap.
                    if (!TextUtils.isEmpty(profileRouteName)) {
                        seeDoctorButton.setText(profileRouteName);
                        seeDoctorButton.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(profileRouteUrl)) {
                        seeDoctorButton.setOnClickListener(v -> {
                            GlobalAnalytics.getInstance().log("CLICK_PROVIDER_DETAIL_BUTTON");
                            IntentManager.openExternalWebBrowser(getContext(), profileRouteUrl);
                        });
                    }
                    seeDoctorButton.setVisibility(View.GONE);
                }

                // The rating needs a positive value and the doctor-rating config switch. For
                // example, 4.67 is shown as "4.7" while the stars get 4.67.
                double rating = doctor.getFs();
                if (rating > 0 && AppConfigHelper.isDoctorRatingEnabled()) {
                    doctorScoreView.setText(String.format("%.1f", rating));
                    doctorRatingBar.setRating((float) rating);
                    doctorScoreLayout.setVisibility(View.VISIBLE);
                } else {
                    doctorScoreLayout.setVisibility(View.GONE);
                }
            }

            // The dosage is stored in ingredients as part of the test; empty text hides the dosage
            // line.
            if (!TextUtils.isEmpty(ingredients = teaVisit.getDosage())) {
                dosageButton.setText(Html.fromHtml(String.format("Current Prescription:<br/> <b>%s</b>", ingredients)));
                dosageButton.setVisibility(View.VISIBLE);
            } else {
                dosageButton.setVisibility(View.GONE);
            }

            photosVH.setVisitData(teaVisit);

            // The questionnaire section is shown here, but getAllAnsweredQuestions hides it for an
            // empty list, so whichever of the two responses arrives last decides.
            questionnaireLayout.setVisibility(View.VISIBLE);
            long questionnaireSubmitTime = teaVisit.getRt();
            if (questionnaireSubmitTime > 0) {
                questionnaireTimeView.setText(String.format("Submitted on: %s", new SimpleDateFormat("MM/dd/yyyy").format(new Date(questionnaireSubmitTime))));
            } else {
                questionnaireTimeView.setText("");
            }

            // Feedback is requested again on every visit redraw, because it depends on the visit's
            // doctor.
            getFeedback();
        } else {
            doctorContainer.setVisibility(View.GONE);
            questionnaireLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reactivates the prescription on the server. A Prescription result is drawn, "eNurseChange"
     * is notified, the event is logged and the refill schedule screen is opened.
     */
    protected void reactivePrescription() {
        TrusperUtils.showEmptyProgress(getContext());
        FaceRXApiService faceRXApiService = ApiFactory.getTeashopApi(FaceRXApiService.class);
        faceRXApiService.reactivePrescription(extId).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObject) {
                if (resultObject instanceof Prescription) {
                    prescription = (Prescription) resultObject;
                    updatePrescription(prescription);
                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                    GlobalAnalytics.getInstance().log("REACTIVATE_PRESCRIPTION");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prescription", prescription);
                    bundle.putString("visitId", extId);
                    IntentManager.CommonFragment.launchFragmentIntent(PrescriptionFragment.this.getContext(), ChangeRefillScheduleFragment.class, bundle, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObject) {
                String message = "";
                // Only a MarketPlaceHttpResponseResult carries the extra failure text; for any
                // other result the dialog gets an empty message.
                if (result instanceof MarketPlaceHttpResponseResult) {
                    message = ((MarketPlaceHttpResponseResult) result).getMoreInfo();
                }
                TrusperUtils.showApiFailedDialog(PrescriptionFragment.this.getContext(), message, result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObject) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Switches the plan type to RECURRENCE on the server, then redraws, logs a placed-order event
     * with one map per item, and opens the refill schedule screen.
     */
    protected void switchToAutoRefill() {
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "RECURRENCE");
        FaceRXApiService faceRXApiService = ApiFactory.getTeashopApi(FaceRXApiService.class);
        faceRXApiService.switchPlan(extId, params).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObject) {
                if (resultObject instanceof Prescription) {
                    prescription = (Prescription) resultObject;
                    updatePrescription(prescription);
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("Type", "Auto Refill");
                    List<Map<String, Object>> itemMaps = new ArrayList<>();
                    double firstItemPrice = 0;
                    String productId = null;
                    List<Prescription.PrescriptionItem> items = prescription.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (Prescription.PrescriptionItem item : items) {
                            Map<String, Object> itemMap = new HashMap<>();
                            Product product = item.getProduct();
                            if (product != null) {
                                itemMap.put("ProductID", product.getId());
                                if (TextUtils.isEmpty(productId)) {
                                    productId = product.getId();
                                }
                            }
                            itemMap.put("SKU", item.getSkuId());
                            itemMap.put("Quantity", item.getQuantity());
                            itemMap.put("ItemPrice", item.getPrice());
                            itemMaps.add(itemMap);
                            // $value is the first positive item price: prices 0, 20 and 30 give
                            // 20. With no items, or no positive price, it stays 0.
                            if (firstItemPrice <= 0) {
                                firstItemPrice = item.getPrice();
                            }
                        }
                    }
                    payload.put("$value", firstItemPrice);
                    payload.put("Items", itemMaps);
                    payload.put("PrescriptionType", "Recurrence");
                    KlaviyoAnalytics.getInstance().log("PLACED_ORDER", payload);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prescription", prescription);
                    bundle.putString("visitId", extId);
                    IntentManager.CommonFragment.launchFragmentIntent(PrescriptionFragment.this.getContext(), ChangeRefillScheduleFragment.class, bundle, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObject) {
                TrusperUtils.showApiFailedDialog(PrescriptionFragment.this.getContext(), "", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObject) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Loads the product for the prescription. An existing review opens its details; otherwise the
     * add-review page opens with request code 1000, and a result callback shows a confirmation
     * when it returns RESULT_OK.
     */
    protected void review() {
        if (prescription == null) {
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        String productId = prescription.getProductId();
        ProductApiService productApiService = ApiFactory.getTeashopApi(ProductApiService.class);
        productApiService.getProductDetail(productId, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObject) {
                        if (resultObject instanceof Product) {
                            Product product = (Product) resultObject;
                            OrderItemComment oldReview = product.getMyReview();
                            if (oldReview != null) {
                                IntentManager.FaceRx.viewFaceRxProductReviewDetails(PrescriptionFragment.this.getContext(), oldReview, product, null, 0);
                            } else {
                                Bundle bundle = new Bundle();
                                FragmentActivity activity = PrescriptionFragment.this.getActivity();
                                Context context = PrescriptionFragment.this.getContext();
                                // The result callback can be registered only on a BasicActivity.
                                // In that case the activity is also used as the launch context, so
                                // the result for code 1000 reaches it.
                                if (activity instanceof BasicActivity) {
                                    context = activity;
                                    ((BasicActivity) activity).addOnActivityResultCallback(
                                            1000, (requestCode1, resultCode1, data1) -> {
                                                if (resultCode1 == Activity.RESULT_OK) {
                                                    String message = "";
                                                    // The page's returned "message" extra is shown when
                                                    // present; otherwise a default text is used.
                                                    if ((data1 != null && !TextUtils.isEmpty(message = data1.getStringExtra("message")))) {
                                                        // keep the message returned by the review page
                                                    } else {
                                                        message = "Review submitted.";
                                                    }
                                                    TrusperUtils.showAlertDialog(message, PrescriptionFragment.this.getContext());
                                                }
                                            });
                                }
                                IntentManager.FaceRx.addEditFaceRxProductReview(context, oldReview, product, bundle, 1000);
                            }
                        }

                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObject) {
                        super.onFailed(result, resultObject);
                        TrusperUtils.showApiFailedDialog(PrescriptionFragment.this.getContext(), "Please check your network.", result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object resultObject) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Loads the visit's answered questions. A List result is cast unchecked to questions and
     * handed to the read-only holder; an empty list hides the questionnaire section.
     */
    protected void getAllAnsweredQuestions() {
        ApiFactory.getTeaDoctorApi().getAllAnsweredQuestions(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback(((BasicActivity) getActivity()), () -> getAllAnsweredQuestions()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObject) {
                if (resultObject instanceof List) {
                    questions = (List) resultObject;
                    questionsVH.setData(questions);
                    questionnaireLayout.setVisibility(questions.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObject) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Loads feedback for the visit's doctor, using the number from getI as the id; when there is
     * no doctor, nothing is requested.
     */
    protected void getFeedback() {
        if (teaVisit != null) {
            TeaDocUserData doctor = teaVisit.getAdud();
            if (doctor == null) {
                return;
            }
            int doctorId = doctor.getI();
            TrusperUtils.showEmptyProgress(getContext());
            ApiFactory.getTeaDoctorApi().getFeedback(String.valueOf(doctorId)).enqueue(new BasicHeyDoctorHttpResultResponseCallback(((BasicActivity) getActivity()), () -> getFeedback()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object resultObject) {
                    super.onSucceed(result, resultObject);
                    if (resultObject instanceof TeaDocChannelFeedbackData) {
                        TeaDocChannelFeedbackData feedback = (TeaDocChannelFeedbackData) resultObject;
                        // The refresh observer on "feedback_" plus the feedback's getI value is
                        // registered only on the first successful load, while feedbackData is
                        // still null, so later reloads do not stack observers.
                        if (feedbackData == null) {
                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("feedback_" + feedback.getI()).observe(PrescriptionFragment.this.getFragment(), new Observer<Boolean>() {
                                @Override
                                public void onChanged(Boolean update) {
                                    if (update != null && update) {
                                        getFeedback();
                                    }
                                }
                            });
                        }
                        feedbackData = feedback;
                        doctorRatingView.setVisibility(View.VISIBLE);
                        if (feedbackData.isSubmitted()) {
                            doctorRatingView.setText("Update Rating");
                        } else {
                            doctorRatingView.setText("Rate your doctor");
                        }
                    } else if (resultObject instanceof String && TextUtils.isEmpty((String) resultObject)) {
                        // An empty string result hides the rating link; any other result type
                        // leaves it as it was.
                        doctorRatingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object resultObject) {
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

}
