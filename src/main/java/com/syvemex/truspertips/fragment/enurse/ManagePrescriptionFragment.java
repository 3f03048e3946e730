/*
 * Builds the screen where a patient manages one prescription: its dosage, refill schedule,
 * cancellation, expiry, shipping address, payment method and rewards. The visit id comes from the
 * arguments, or else from the serialized visit. Each resume fires separate network requests for
 * the prescription, the rewards balance with the opt-in state, and the doctor visit. Their success
 * handlers store the result in the prescription or teaVisit fields and call updatePrescription()
 * or updateVisit(), which recompute section text and button visibility from both objects. Click
 * handlers either open follow-up fragments with a bundle from getExtras, or call the API and
 * re-render from the returned Prescription.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.PrescriptionRefillOrdersListFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesReviewsFragment;
import com.syvemex.truspertips.fragment.rx.TreatmentHistoryFragment;
import com.syvemex.truspertips.fragment.rx.dosage.DosageChangeSelectionFragment;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionSelectionV2Fragment;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.GiftCardBalance;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionData;
import com.syvemex.truspertips.model.teadoc.TeaDocShippingAddressData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.TeaShopApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicV2Helper;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.vh.StaySaveRewardsViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionFormulasPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagePrescriptionFragment extends BasicFragment {
    /**
     * The latest prescription from the server or the arguments. Every render and click handler
     * reads it, and each handler returns early while it is null.
     */
    private Prescription prescription;
    private PrescriptionListViewModel prescriptionViewModel;
    /**
     * Visit id that keys every API call and every shared LiveData entry on this screen. initData
     * closes the page when it is empty.
     */
    private String extId;
    @Deprecated
    private boolean expired;

    private TextView editShippingView;
    private TextView editPaymentView;
    private ScrollView scrollView;
    private View dosageLayout;
    private TextView dosageView;
    private TextView changeRefillOptionButton;
    private TextView changeDosageButton;
    private View refillLayout;
    private TextView scheduleView;
    private TextView expDateView;
    private TextView changeRefillDateButton;
    private TextView cancelAutoRefillButton;
    private TextView cancelCurrentOrderButton;
    private TextView renewButton;
    private View orderRefillsLayout;
    private TextView orderRefillsStatusView;
    private TextView orderRefillsButton;
    private TextView orderRefillsDescView;
    private View paymentFailedLayout;
    private TextView updatePaymentButton;
    private View addressLayout;
    private TextView addressView;
    private TextView changeAddressButton;
    private View paymentLayout;
    private TextView bankCardView;
    private View paypalOption;
    private View androidPayOption;
    private TextView changePaymentButton;
    private TextView prescriptionHistoryView;
    private TextView refillHistoryView;
    private View rewardsLayout;
    private TextView rewardsView;
    @Deprecated
    private StaySaveRewardsViewHolder rewardsViewHolder;
    private Switch optSwitch;
    /**
     * Runs the change-payment flow. It is built in initView from the hosting activity, so the
     * activity must be a BasicActivity.
     */
    private PrescriptionPaymentHelper paymentHelper;
    private View questionnaireLayout;
    private TextView questionnaireEditView;
    private TextView questionnaireDateView;
    private TextView questionnaireReviewView;

    @Deprecated
    private TextView turnOnButton;
    @Deprecated
    private View turnOnSuggestionLayout;
    @Deprecated
    private View turnOnQuestionView;
    @Deprecated
    private View turnOnLayout;
    private View uploadPhotosLayout;
    private TextView uploadPhotoStatusView;
    private TextView uploadPhotoButton;
    private TextView uploadPhotoDescView;

    private View expiredLayout;
    private TextView expiredStatusView;
    private TextView expiredDescView;

    @Deprecated
    private boolean canChangeDosage = true;

    private View rewardsMask;

    private String dosageDetail;

    private Prescription firstDosageChangePrescription;
    @Deprecated
    protected SimpleMessagePopup switchAutoRefillPopup;
    @Deprecated
    protected SimpleMessagePopup canReactivatePopup;
    protected SimpleMessagePopup2 cancelFirstShipmentPopup;
    /**
     * Doctor-visit data used for the address, dosage, questionnaire and photo sections. It stays
     * null until getTeaDocVisitDetail succeeds, unless the arguments carried it.
     */
    private TeaDocVisitData teaVisit;

    private Handler mHandler = new Handler();
    private String refillName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, so extId and prescription are available to the later init
        // steps.
        rootView = inflater.inflate(R.layout.fragment_manage_prescription, null);
        Bundle arguments = getArguments();
        if (arguments != null) {
            extId = MuselyUtils.getVisitIdStr(arguments);
            prescription = (Prescription) arguments.getSerializable("prescription");
            teaVisit = (TeaDocVisitData) arguments.getSerializable("teaVisit");
            expired = arguments.getBoolean("expired");
        }
        // When the arguments have no visit id but do carry a visit, the visit's own id is used.
        // This lets the page open from either entry point.
        if (TextUtils.isEmpty(extId) && teaVisit != null) {
            extId = String.valueOf(teaVisit.getI());
        }
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        dosageLayout = findViewById(R.id.dosage_layout);
        dosageView = (TextView) findViewById(R.id.dosage);
        changeRefillOptionButton = (TextView) findViewById(R.id.change_refill_option);
        changeDosageButton = (TextView) findViewById(R.id.change_dosage);
        refillLayout = findViewById(R.id.refill_layout);
        scheduleView = (TextView) findViewById(R.id.schedule);
        changeRefillDateButton = (TextView) findViewById(R.id.change_refill_date);
        cancelAutoRefillButton = (TextView) findViewById(R.id.cancel_auto_refill);
        cancelCurrentOrderButton = (TextView) findViewById(R.id.cancel_current_order);
        turnOnLayout = findViewById(R.id.turn_on_layout);
        turnOnButton = (TextView) findViewById(R.id.turn_on);
        turnOnSuggestionLayout = findViewById(R.id.turn_on_suggestion_layout);
        turnOnQuestionView = findViewById(R.id.turn_on_suggestion_question);
        expiredLayout = findViewById(R.id.expired_layout);
        expiredStatusView = (TextView) findViewById(R.id.expired_status);
        expiredDescView = (TextView) findViewById(R.id.expired_desc);
        renewButton = (TextView) findViewById(R.id.renew);
        orderRefillsLayout = findViewById(R.id.order_refills_layout);
        orderRefillsStatusView = (TextView) findViewById(R.id.order_refills_status);
        orderRefillsButton = (TextView) findViewById(R.id.order_refills);
        orderRefillsDescView = (TextView) findViewById(R.id.order_refills_desc);
        paymentFailedLayout = findViewById(R.id.payment_failed_layout);
        updatePaymentButton = (TextView) findViewById(R.id.update_payment);
        uploadPhotosLayout = findViewById(R.id.upload_photo_layout);
        uploadPhotoStatusView = (TextView) findViewById(R.id.photo_status);
        uploadPhotoButton = (TextView) findViewById(R.id.upload_photo);
        uploadPhotoDescView = (TextView) findViewById(R.id.upload_photo_desc);
        addressLayout = findViewById(R.id.address_layout);
        addressView = (TextView) findViewById(R.id.address);
        changeAddressButton = (TextView) findViewById(R.id.change_address);
        paymentLayout = findViewById(R.id.payment_method_layout);
        bankCardView = (TextView) findViewById(R.id.bank_card);
        paypalOption = findViewById(R.id.paypal_option);
        androidPayOption = findViewById(R.id.android_pay_option);
        changePaymentButton = (TextView) findViewById(R.id.change_payment);
        expDateView = (TextView) findViewById(R.id.exp);
        prescriptionHistoryView = (TextView) findViewById(R.id.prescription_history);
        prescriptionHistoryView.getPaint().setUnderlineText(true);
        refillHistoryView = (TextView) findViewById(R.id.refill_history);
        refillHistoryView.getPaint().setUnderlineText(true);
        editShippingView = (TextView) findViewById(R.id.edit_shipping);
        editShippingView.getPaint().setUnderlineText(true);
        // The original change-address and change-payment buttons are hidden, and their fields are
        // rebound to the underlined edit links. Every listener and visibility change made later
        // through these fields therefore applies to the links, not the hidden buttons.
        changeAddressButton.setVisibility(View.GONE);
        changeAddressButton = editShippingView;
        editPaymentView = (TextView) findViewById(R.id.edit_payment);
        editPaymentView.getPaint().setUnderlineText(true);
        changePaymentButton.setVisibility(View.GONE);
        changePaymentButton = editPaymentView;
        prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);
        paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity());
        paymentHelper.setUpdateAll(false);

        rewardsLayout = findViewById(R.id.rewards_layout);
        rewardsView = (TextView) findViewById(R.id.rewards_view);
        rewardsMask = findViewById(R.id.rewards_mask);
        optSwitch = (Switch) findViewById(R.id.opt_switch);
        questionnaireLayout = findViewById(R.id.questionnaire_layout);
        questionnaireEditView = (TextView) findViewById(R.id.edit_questionnaire);
        questionnaireDateView = (TextView) findViewById(R.id.questionnaire_date);
        questionnaireReviewView = (TextView) findViewById(R.id.review_questionnaire);
        rewardsViewHolder = new StaySaveRewardsViewHolder(findViewById(R.id.rewards_balance));
        rewardsViewHolder.fitForInManagePrescriptionPage();

        // The title set here is a placeholder. updatePrescription replaces it with the refill
        // interval for the prescription's rx type.
        switchAutoRefillPopup = new SimpleMessagePopup(getContext());
        switchAutoRefillPopup.setTitle(String.format("You are switching to Auto-Refill"));
        switchAutoRefillPopup.setDescription("");
        switchAutoRefillPopup.setButtonText("Confirm");
        switchAutoRefillPopup.setButton2Text("Go back");
        switchAutoRefillPopup.button.setOnClickListener((v) -> {
            switchToAutoRefill();
            switchAutoRefillPopup.dismiss();
        });
        switchAutoRefillPopup.button2.setOnClickListener((v) -> {
            switchAutoRefillPopup.dismiss();
        });

        canReactivatePopup = new SimpleMessagePopup(getContext());
        canReactivatePopup.setTitle("Good News!");
        canReactivatePopup.setButtonText("Yes, reactivate");
        canReactivatePopup.setButton2Text("No, don't reactivate");
        canReactivatePopup.button.setOnClickListener(v -> {
            reactivePrescription();
            canReactivatePopup.dismiss();
        });
        canReactivatePopup.button2.setOnClickListener(v -> {
            canReactivatePopup.dismiss();
        });
        // The confirm listener of this popup is attached each time the cancel handler shows it,
        // because the action it runs depends on the current prescription.
        cancelFirstShipmentPopup = new SimpleMessagePopup2(getContext());
        cancelFirstShipmentPopup.setTitle("Cancel First Shipment");
        cancelFirstShipmentPopup.setButtonText("Yes, Cancel");
        cancelFirstShipmentPopup.setButton2Text("No, Do Not Cancel");
        cancelFirstShipmentPopup.button2.getPaint().setUnderlineText(false);

        cancelFirstShipmentPopup.button2.setBackgroundResource(R.drawable.round_3_white_bg_face_pink_stroke);
    }

    @Override
    protected void initData() {
        setTitle("Manage My Prescription");
        PrescriptionPaymentHelper.clearTempCreditCardInfo();
        // Without a visit id none of the requests can be built, so the page closes before showing
        // progress.
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        // Only in debug-tool mode does the page follow the shared detail LiveData.
        // updatePrescription(Prescription) also writes to that LiveData, so in this mode each
        // server result renders twice.
        if (DebugTools.shouldShowDebugTool()) {
            prescriptionViewModel.getDetailLiveData(extId).observe(this, new Observer<Prescription>() {
                @Override
                public void onChanged(Prescription prescription) {
                    ManagePrescriptionFragment.this.prescription = prescription;
                    updatePrescription();
                }
            });
        }
        // One blocking progress indicator covers the first load. The onFinish of each request
        // started in onResume calls dismissProgress.
        TrusperUtils.showEmptyProgress(getContext());
        MutableLiveData<Boolean> mutable = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorCancelPrescriptionLiveData(extId);
        // The flag is reset to false before observing. LiveData hands its current value to a new
        // observer at once, so a true left over from an earlier cancellation would otherwise close
        // this page as soon as it opens.
        mutable.setValue(false);
        mutable.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    finishInstantly();
                }
            }
        });
        Bundle arguments = getArguments();
        // When opened with the "bottom" flag, the page scrolls to its end after two seconds. The
        // delay gives the asynchronous responses time to fill the sections, so the scroll reaches
        // their full height.
        if (arguments != null && arguments.getBoolean("bottom")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 2000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three loads repeat on every resume, so the page picks up changes made on the
        // fragments it launches.
        getPrescription();
        getCoins();
        getTeaDocVisitDetail();
    }

    @Override
    public boolean finish() {
        // Temporary card data is cleared on exit as well as at start, so a half-entered card does
        // not carry over to the next visit of this page.
        PrescriptionPaymentHelper.clearTempCreditCardInfo();
        return super.finish();
    }

    /**
     * Writes the fresh prescription into both the list and the detail LiveData for this visit id,
     * so other observers of the shared view model see it, and then re-renders. A null argument or
     * a missing view model leaves everything unchanged.
     */
    protected void updatePrescription(Prescription prescription) {
        if (prescriptionViewModel != null && prescription != null) {
            MutableLiveData<Prescription> mutable = prescriptionViewModel.getLiveData(extId);
            mutable.setValue(prescription);

            mutable = prescriptionViewModel.getDetailLiveData(extId);
            mutable.setValue(prescription);

            this.prescription = prescription;
            updatePrescription();
        }
    }

    @Override
    protected void setEvent() {
        if (getTitleBar() != null && DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(getTitleBar().title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debug aid: a click on the title forces every action button and section
                    // visible, whatever the prescription state.
                    for (View view : Arrays.asList(changeRefillOptionButton, changeDosageButton, changeRefillDateButton, cancelAutoRefillButton, cancelCurrentOrderButton, turnOnLayout, turnOnSuggestionLayout, orderRefillsLayout, expiredLayout, changeAddressButton, changePaymentButton)) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }, "Show all buttons");
        }

        changeRefillOptionButton.setOnClickListener(v -> {
            if (prescription == null) return;
            Bundle bundle = getExtras(null);

            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ChangeRefillOptionFragment.class, bundle, 0);
        });
        dosageView.setOnClickListener(v -> {
            // The formulas popup needs the visit's valid prescriptions, so the tap does nothing
            // until the visit has loaded.
            if (teaVisit == null || teaVisit.getValidPrescriptions() == null) return;
            PrescriptionFormulasPopup.showPopup(v, teaVisit.getValidPrescriptions());
        });
        changeDosageButton.setOnClickListener(view -> {
            if (prescription == null) return;
            Bundle bundle = getExtras(null);
            // The target page receives the prescription's changeable flag separately, and the page
            // bundle from getExtras.
            bundle.putBoolean("canChangeDosage", prescription.isChangeable());

            IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangeSelectionFragment.class, bundle, 0);
        });

        changeRefillDateButton.setOnClickListener(v -> {
            if (prescription == null) return;
            Bundle bundle = getExtras(null);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ChangeRefillScheduleFragment.class, bundle, 0);
        });
        cancelAutoRefillButton.setOnClickListener(view -> {
            if (prescription == null || teaVisit == null) return;
            // Refundable prescriptions are cancelled directly through the helper, and the page
            // re-renders if the helper passes back a Prescription. Other prescriptions go to the
            // cancel page, possibly behind the first-shipment warning.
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
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = getExtras(null);
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), CancelPrescriptionFragment.class, bundle, 0);
                    }
                };
                // The warning applies only to an active auto-refill prescription. It is shown when
                // the first visit prescription that is neither deprecated nor flagged by isP has
                // zero filled orders. In every other case the cancel page opens at once.
                if (teaVisit != null && cancelFirstShipmentPopup != null && prescription.isRecurrenceType() && prescription.isActive()) {
                    long nextPlannedDate = prescription.getNextPlannedDate();
                    String str = "";
                    // The date clause is added only when the next refill is still in the future.
                    // For example, a next date that falls on 03/15/2030 gives " on
                    // <b>03/15/2030</b>", and a past date leaves the sentence without a date.
                    if (nextPlannedDate > System.currentTimeMillis()) {
                        str = String.format(" on <b>%s</b>", new SimpleDateFormat("MM/dd/yyyy").format(new Date(nextPlannedDate)));
                    }
                    List<TeaDocPrescriptionData> prdl = new ArrayList<>();
                    List<TeaDocPrescriptionData> prdls = teaVisit.getPrdl();
                    if (prdls != null && !prdls.isEmpty()) {
                        for (TeaDocPrescriptionData prdlObj : prdls) {
                            if (!prdlObj.isDeprecated() && !prdlObj.isP()) {
                                prdl.add(prdlObj);
                            }
                        }
                    }
                    if (!prdl.isEmpty()) {
                        TeaDocPrescriptionData prd = prdl.get(0);
                        if (prd.getFilledOrderCount() == 0) {
                            cancelFirstShipmentPopup.setDescription(Html.fromHtml(String.format("By turning off your Auto-Refill, your first fill of %s%s will be canceled.", RxHelper.getRxTypeName(prescription.getRxServiceCategory()), str)));
                            cancelFirstShipmentPopup.setDescriptionLeftGravity();
                            cancelFirstShipmentPopup.button.setOnClickListener((v) -> {
                                runnable.run();
                                cancelFirstShipmentPopup.dismiss();
                            });
                            cancelFirstShipmentPopup.show(view);
                            // Returning here leaves the cancel page to the popup's confirm button,
                            // which runs the same runnable and then dismisses.
                            return;
                        }
                    }
                }
                runnable.run();
            }
        });

        orderRefillsButton.setOnClickListener((v) -> {
            if (prescription == null) return;
            // After the user confirms in the helper's popup, a one-time prescription is switched
            // to auto-refill and any other prescription is reactivated. Both calls end on the
            // refill-schedule page.
            PrescriptionLogicV2Helper.orderRefillsPopup(getContext(), prescription, new Runnable() {
                @Override
                public void run() {
                    if (prescription.isOneTimeType()) {
                        switchToAutoRefill();
                    } else {
                        reactivePrescription();
                    }
                }
            }, v);
        });
        // The turnOn button is handed to the order-refills button through delegateClick.
        TrusperUtils.delegateClick(turnOnButton, orderRefillsButton);
        cancelCurrentOrderButton.setOnClickListener(view -> {
            // The button only acts while the last order is refundable. Without a next refill the
            // dedicated cancel-order page handles it, and otherwise a yes/no popup calls
            // cancelCurrentOrder.
            if (prescription == null || !prescription.isLastOrderRefundable()) return;
            if (!prescription.isHasNextRefill()) {
                Bundle bundle = getExtras(null);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), CancelCurrentPrescriptionOrderFragment.class, bundle, 0);
                return;
            }
            OrderVO order = prescription.getLastOrder();
            String waringText = "";
            if (order != null) {
                double doctorVisitFee = order.getDoctorVisitFee();
                // The refund warning is shown only when a doctor visit fee was charged. With a fee
                // of 0 or no last order, the popup description stays empty.
                if (doctorVisitFee > 0) {
                    waringText = "You will be refunded the full medication cost but not the doctor visit fee.";
                }
            }
            SimpleMessagePopup popup = new SimpleMessagePopup(getContext());
            popup.setTitle("Are you sure you want to cancel this order? ");
            popup.setDescription(waringText);
            popup.setButton(1, "Yes", (vv) -> {
                cancelCurrentOrder();
            }, true);
            popup.setButton(2, "No", null, true);
            popup.setButtonsHorizontal();
            popup.show(view);
        });
        // Debug aid that opens the cancel-last-order page without the refundable and next-refill
        // checks.
        DebugTools.setViewDebug(cancelCurrentOrderButton, view -> {
            Bundle bundle = getExtras(null);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), CancelCurrentPrescriptionOrderFragment.class, bundle, 0);
        }, "Enter cancel last order page");
        changeAddressButton.setOnClickListener((view -> {
            if (prescription == null || teaVisit == null) return;
            if (cannotMakeChanges()) {
                showRequestPendingPopup();
                return;
            }
            // After the address is changed, the visit is re-fetched, because the address shown
            // comes from teaVisit and not from the prescription.
            PrescriptionLogicHelper.changeAllAddress((BasicActivity) getActivity(), teaVisit, new LoginRunnable() {
                @Override
                public void run() {
                    getTeaDocVisitDetail();
                }
            }, true, prescription.getProductName());
        }));
        changePaymentButton.setOnClickListener(view -> {
            if (prescription == null) return;
            if (cannotMakeChanges()) {
                showRequestPendingPopup();
                return;
            }
            // The payment change reloads the prescription, which holds the payment method rendered
            // by updatePrescription.
            paymentHelper.changePaymentMethod(prescription, teaVisit, () -> getPrescription(), true);
        });
        // The update-payment button in the payment-failed section runs the same flow as the
        // edit-payment link.
        TrusperUtils.delegateClick(updatePaymentButton, changePaymentButton);
        rewardsMask.setOnClickListener(vv -> {
            SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
            popupWindow.setAboveMode(false);
            popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));
            // The tooltip width follows the rewards row's parent, so the tooltip spans the row.
            popupWindow.setPopupWidth(((ViewGroup) rewardsMask.getParent()).getWidth());
            popupWindow.fitFullWidth();
            popupWindow.getContentTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            popupWindow.setContentText("Apply your available Rewards balance towards your next refill of this treatment.");
            popupWindow.showPopupAtLocation(vv, 0, -5);
        });
        optSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            // only react to changes made by the user, not programmatic setChecked calls
            if (!compoundButton.isPressed()) return;
            optInOut(b);
        });
        // Debug aid that toggles the older rewards view holder for comparison.
        DebugTools.setViewDebug(rewardsView, view -> rewardsViewHolder.toggleVisibility(), "Show old");
        prescriptionHistoryView.setOnClickListener(v -> {
            if (prescription == null) return;
            Bundle bundle = new Bundle();
            bundle.putString(Constants.INTENT_TITLE_TEXT, "Treatment History");
            bundle.putString("rxType", prescription.getRxType());
            bundle.putString("rxFamily", prescription.getRxServiceFamily());

            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TreatmentHistoryFragment.class, bundle, null);
        });
        refillHistoryView.setOnClickListener(view -> {
            // The refill history is keyed by the visit id, so the tap does nothing without one.
            if (!TextUtils.isEmpty(extId)) {
                Bundle bundle = new Bundle();
                bundle.putString("visitId", extId);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionRefillOrdersListFragment.class, bundle, 0);
            }
        });
        questionnaireReviewView.setOnClickListener(view -> {
            if (teaVisit == null) return;
            Bundle bundle = new Bundle();
            bundle.putString("visitId", String.valueOf(teaVisit.getI()));
            bundle.putString("visitIdsStr", teaVisit.getMergedVisitIdsStr());
            // The questionnaire review opens in read-only mode, for the visit and any merged
            // visits.
            bundle.putBoolean("edit", false);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, bundle, 0);
        });
        turnOnQuestionView.setOnClickListener(v -> {
            SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
            popupWindow.setAboveMode(false);
            popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));
            popupWindow.fitFullWidth();
            popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 50));
            popupWindow.getContentTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            popupWindow.setContentText("Auto-Refill must be on to request a prescription change, change your refill date, change refill option, or apply Rewards towards your next refill.");
            popupWindow.showPopupAtLocation(v, 0, -5);
        });

        renewButton.setOnClickListener(view -> {
            if (prescription == null) return;
            GlobalAnalytics.getInstance().log("CLICK_RENEW_PRESCRIPTION_BUTTON");
            Bundle bundle = new Bundle();
            // Renewal is keyed by the prescription's own external id and not by extId.
            bundle.putString("visitId", prescription.getExternalId());
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionSelectionV2Fragment.class, bundle, 0);
        });
        uploadPhotoButton.setOnClickListener(view -> {
            if (teaVisit == null) return;
            // The analytics event records this page as the source and the visit's rx type, before
            // handing off to the shared visit-completion flow.
            Map<String, String> params = new HashMap<>();
            params.put("From", "Manage Prescription");
            params.put("Type", teaVisit.getRxTypeStr());
            GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", params);
            MuselyHelper.completeTeaDoctorVisit(getContext(), teaVisit, "Manage Prescription", null);
        });
    }

    /**
     * Builds a new popup on every call and anchors it to the root view, so it does not depend on
     * which button was tapped.
     */
    protected void showRequestPendingPopup() {
        SimpleMessagePopup2 popup2 = new SimpleMessagePopup2(getContext());
        popup2.setTitle("Request Pending");
        popup2.setDescription("You will be able to make changes once your pending request is finalized.");
        popup2.descView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        popup2.setButtonText("OK");
        popup2.show(rootView);
    }


    /**
     * Sends the auto-load choice for this visit and re-renders from the Prescription the server
     * returns. A failure falls back to the base callback's handling.
     */
    protected void useCoins(boolean autoload) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("autoLoad", autoload);
        ApiFactory.getTeashopApi(FaceRXApiService.class).autoLoadCoin(extId, params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Prescription) {
                    prescription = (Prescription) data;
                    updatePrescription(prescription);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
            }
        });
    }

    /**
     * Merges the fragment's own arguments into the given or new bundle, then overwrites
     * "prescription" and "visitId" with the current values. The order matters: putAll comes first,
     * so stale argument values never win over fresh ones.
     */
    protected Bundle getExtras(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        if (prescription != null) {
            bundle.putSerializable("prescription", prescription);
        }
        bundle.putString("visitId", extId);
        return bundle;
    }

    /**
     * Fetches the prescription for extId and renders it on success. A failure shows an alert and
     * exits the page, because the screen has nothing to show without a prescription.
     */
    protected void getPrescription() {
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Prescription) {
                    prescription = (Prescription) data;
                    updatePrescription(prescription);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                TrusperUtils.showExitAlertDialog(ManagePrescriptionFragment.this.getActivity(), "", "You have no prescription.", "OK", null);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    protected void getTeaDocVisitDetail() {
        // The runnable passed to the callback re-issues this same request, so the callback can
        // retry the call.
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), new Runnable() {
            @Override
            public void run() {
                getTeaDocVisitDetail();
            }
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof TeaDocVisitData) {
                    // The visit is stored before the context check, so the data is kept even when
                    // the view can no longer be updated.
                    teaVisit = (TeaDocVisitData) data;
                    if (!isContextValid()) {
                        return;
                    }
                    updateVisit();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                // A 401 response opens the login popup. Logging in repeats the request, and
                // dismissing the popup closes the page. Other failures are not reported here.
                if (result != null && result.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) ManagePrescriptionFragment.this.getActivity(), 100, () -> getTeaDocVisitDetail(), () -> finishInstantly());
                    return;
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Recomputes every prescription-driven section. Several buttons are set more than once, and
     * the later assignment wins. Refill option ends on canChangeRefill(), refill date on
     * isChangeableNextRefillDate(), and dosage on the payment-failed and changeable/switchable
     * rule near the end.
     */
    protected void updatePrescription() {
        if (prescription != null) {
            if (prescription.isNew()) {
                updateIncompleteVisitState();
                uploadPhotosLayout.setVisibility(View.VISIBLE);
            } else {
                uploadPhotosLayout.setVisibility(View.GONE);
            }
            // The auto-refill popup title is rebuilt with the configured interval for this rx
            // type. For example, an interval of 3 reads "every 3 months".
            if (switchAutoRefillPopup != null) {
                switchAutoRefillPopup.setTitle(String.format("You are switching to Auto-Refill, your refills will be shipped to you every %d months.", AppConfigHelper.getAutoRefillInterval(prescription.getRxType())));
            }
            rewardsViewHolder.setPrescription(prescription);
            changeRefillOptionButton.setVisibility(View.GONE);
            if (prescription.isRecurrenceType() && prescription.hasAnotherSku()) {
                changeRefillOptionButton.setVisibility(View.VISIBLE);
            }
            long nextPlannedDate = prescription.getNextPlannedDate();
            long expireDate = prescription.getExpireDate();
            // The next-refill line appears only for an active auto-refill with a known next date.
            // It is cleared again when the expiry date has passed. Dates are epoch milliseconds
            // formatted as MM/dd/yyyy in the device's default time zone.
            if (nextPlannedDate > 0 && prescription.isRecurrenceType() && prescription.isActive()) {
                String expString = "";
                if (expireDate > 0) {
                    expString = String.format("<br/><small>(Prescription expire%s on %s)</small>", (expireDate > System.currentTimeMillis()) ? "s" : "d", new SimpleDateFormat("MM/dd/yyyy").format(new Date(expireDate)));
                }
                scheduleView.setText(Html.fromHtml(String.format("Next refill placed on <b>%s</b>", new SimpleDateFormat("MM/dd/yyyy").format(new Date(nextPlannedDate)))));
                if (expireDate > 0 && expireDate < System.currentTimeMillis()) {
                    scheduleView.setText("");
                }
            } else {
                scheduleView.setText("");
            }
            // The schedule line's visibility follows whether text was set above, so every branch
            // that clears the text also hides it.
            scheduleView.setVisibility(TextUtils.isEmpty(scheduleView.getText().toString()) ? View.GONE : View.VISIBLE);
            if (expireDate > 0) {
                expDateView.setText(String.format("Expires on %s", new SimpleDateFormat("MM/dd/yyyy").format(expireDate)));
                expDateView.setVisibility(View.VISIBLE);
            } else {
                expDateView.setText("");
                expDateView.setVisibility(View.GONE);
            }
            cancelAutoRefillButton.setVisibility(prescription.isCancelable() ? View.VISIBLE : View.GONE);
            // One button serves two purposes: it cancels the whole prescription while the
            // prescription is new or pending, and otherwise it stops future refills.
            if (prescription.isNew() || prescription.isPending()) {
                cancelAutoRefillButton.setText("Cancel my prescription");
            } else {
                cancelAutoRefillButton.setText("Cancel all future refills");
            }
            cancelCurrentOrderButton.setVisibility(prescription.isLastOrderRefundable() ? View.VISIBLE : View.GONE);
            orderRefillsLayout.setVisibility(prescription.isAutoRefillable() ? View.VISIBLE : View.GONE);
            // The status and description are set only for inactive or one-time prescriptions. In
            // other states the layout keeps its previous or default text.
            if (prescription.isInactive()) {
                orderRefillsStatusView.setText("Inactive");
                orderRefillsDescView.setText(R.string.order_refills_desc_inactive);
            } else if (prescription.isOneTimeType()) {
                orderRefillsStatusView.setText("One-Time Treatment");
                orderRefillsDescView.setText(R.string.order_refills_desc_one_time);
            }
            // For a renewable prescription the expiry section shows either "Expired" or "Expiring
            // Soon", depending on isExpired().
            if (prescription.isRenewable()) {
                expiredLayout.setVisibility(View.VISIBLE);
                if (prescription.isExpired()) {
                    expiredStatusView.setText("Expired");
                    expiredDescView.setText("Your prescription has expired. Renew or change your prescription to continue your treatment.");
                } else {
                    expiredStatusView.setText("Expiring Soon");
                    expiredDescView.setText("Your prescription is expiring soon. Renew or change your prescription to continue your treatment.");
                }
            } else {
                expiredLayout.setVisibility(View.GONE);
            }
            String status = prescription.getStatus();

            if (prescription.isRecurrenceType() && prescription.isActive()) {
                changeRefillDateButton.setVisibility(View.VISIBLE);
            } else {
                changeRefillDateButton.setVisibility(View.GONE);
            }
            changeDosageButton.setVisibility(View.VISIBLE);
            // All three payment views are hidden first, then at most one is shown for the gateway.
            // An unrecognised gateway leaves all three hidden, and a null payment method leaves
            // them as they were.
            PaymentMethod paymentMethod = prescription.getPaymentMethod();
            if (paymentMethod != null) {
                String gateway = paymentMethod.getGateway();
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);
                if ("STRIPE".equals(gateway) || "BRAINTREE".equals(gateway)) {
                    // On the card gateways, a wallet token shows the wallet option. Any other card
                    // shows brand and last four digits with the brand's card icon; for example
                    // brand "X" and last4 "1234" give "X ending in 1234".
                    if (Card.TokenizationMethod.ANDROID_PAY.equals(paymentMethod.getTokenizationMethod())) {
                        androidPayOption.setVisibility(View.VISIBLE);
                    } else {
                        bankCardView.setText(String.format("%s ending in %s", paymentMethod.getBrand(), paymentMethod.getLast4()));
                        bankCardView.setTextColor(getResources().getColor(R.color.black));
                        bankCardView.setCompoundDrawablesWithIntrinsicBounds(CardType.getCardTypeByName(paymentMethod.getBrand()).frontResource, 0, 0, 0);
                        bankCardView.setVisibility(View.VISIBLE);
                    }
                } else if ("PAYPAL".equals(gateway)) {
                    paypalOption.setVisibility(View.VISIBLE);
                } else if ("HEALNOW".equals(gateway)) {
                    bankCardView.setText("Add a New Card");
                    bankCardView.setVisibility(View.VISIBLE);
                } else if ("AMAZON".equals(gateway)) {
                    bankCardView.setText("Amazon Pay");
                    bankCardView.setVisibility(View.VISIBLE);
                }
            }
            changePaymentButton.setVisibility(View.VISIBLE);
            changeAddressButton.setVisibility(View.VISIBLE);

            // These overrides remove refill controls that make no sense when the prescription is
            // not alive, is one-time, or has a failed payment. A failed payment also hides dosage,
            // order-refills and expiry, and shows the payment-failed section instead.
            if (!prescription.isAlive()) {
                changeRefillOptionButton.setVisibility(View.GONE);
                changeRefillDateButton.setVisibility(View.GONE);
            }
            if (prescription.isOneTimeType()) {
                changeRefillOptionButton.setVisibility(View.GONE);
                cancelAutoRefillButton.setVisibility(View.GONE);
                changeRefillDateButton.setVisibility(View.GONE);
            }
            if (prescription.isDidPaymentFail()) {
                changeRefillOptionButton.setVisibility(View.GONE);
                changeDosageButton.setVisibility(View.GONE);
                changeRefillDateButton.setVisibility(View.GONE);
                orderRefillsLayout.setVisibility(View.GONE);
                expiredLayout.setVisibility(View.GONE);
                paymentFailedLayout.setVisibility(View.VISIBLE);
            } else {
                paymentFailedLayout.setVisibility(View.GONE);
            }
            // View.setForeground on plain layouts requires API 23, so older devices get no
            // overlay. A ColorDrawable covers the address and payment sections when changes are
            // blocked, and the overlay is cleared otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cannotMakeChanges()) {
                    ColorDrawable drawable = new ColorDrawable(0x50f5f3f3);
                    addressLayout.setForeground(drawable);
                    paymentLayout.setForeground(drawable);
                } else {
                    addressLayout.setForeground(null);
                    paymentLayout.setForeground(null);
                }
            }
            // The rewards opt switch can be toggled only while the prescription is active.
            optSwitch.setEnabled(prescription.isActive());

            // The dosage button stays hidden after a failed payment, or when the prescription can
            // be neither changed nor switched.
            if (prescription.isDidPaymentFail() || (!prescription.isChangeable() && !prescription.isSwitchable())) {
                changeDosageButton.setVisibility(View.GONE);
            } else {
                changeDosageButton.setVisibility(View.VISIBLE);
            }
            if (prescription.isHairLossType()) {
                changeRefillOptionButton.setVisibility(View.GONE);
            }
            changeRefillOptionButton.setVisibility(canChangeRefill() ? View.VISIBLE : View.GONE);
            if (DebugTools.shouldShowDebugTool()) {
                String debug = "" + prescription.isChangeableNextRefillDate() + ", visibility = " + changeRefillDateButton.getVisibility();
            }
            changeRefillDateButton.setVisibility(prescription.isChangeableNextRefillDate() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the photo/visit section for a new prescription. A rejected photo takes priority over
     * an unfinished questionnaire, and both override the renewal text. Rejected photos also hide
     * the cancel button. updatePrescription and updateVisit both call it, because either response
     * may arrive first.
     */
    protected void updateIncompleteVisitState() {
        if (prescription != null && prescription.isNew()) {
            uploadPhotoStatusView.setText("Photos Needed");
            uploadPhotoButton.setText("Upload Photos");
            uploadPhotoDescView.setText("Photos are legally necessary for the doctor to assess your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.");
            if (teaVisit != null) {
                if (teaVisit.isRenewServiceType()) {
                    uploadPhotoDescView.setText("Your Prescription Renewal is incomplete. Upload photos now to complete your visit.");
                }
                if (teaVisit.hasPhotoRejected()) {
                    uploadPhotoStatusView.setText("Photos Rejected");
                    uploadPhotoButton.setText("Re-Upload Photos");
                    uploadPhotoDescView.setText("Your photos did not meet the requirements. Please check the doctor's message before re-uploading new ones.");
                    cancelAutoRefillButton.setVisibility(View.GONE);
                } else if (!teaVisit.isQuestionnaireQuestFinished()) {
                    uploadPhotoStatusView.setText("Order Incomplete");
                    uploadPhotoButton.setText("Complete Visit");
                    uploadPhotoDescView.setText("Your doctor needs you to complete the questionnaire to prescribe the medication.");
                }
            }
            uploadPhotoButton.setVisibility(View.VISIBLE);
        }
    }

    protected void updateVisit() {
        if (teaVisit != null) {
            // The visit is published under this visit id so other screens that share the view
            // model see the same data.
            MutableLiveData<TeaDocVisitData> liveData = SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId);
            liveData.setValue(teaVisit);

            updateIncompleteVisitState();
            TeaDocShippingAddressData sad = teaVisit.getSad();
            if (sad != null) {
                // Builds the address as HTML. A non-blank name comes first in bold with a line
                // break, then street 1, then ", street 2" only if present, then city, state and
                // zip. For example, name "N", st1 "S1", empty st2, city "C", state "ST", zip "Z"
                // give "<b>N<br/></b>S1<br/>C, ST Z".
                addressView.setText(Html.fromHtml(String.format("<b>%s</b>%s%s<br/>%s, %s %s", !TextUtils.isEmpty(sad.getFullName().trim()) ? sad.getFullName() + "<br/>" : "", sad.getSt1(), !TextUtils.isEmpty(sad.getSt2()) ? ", " + sad.getSt2() : "", sad.getC(), sad.getS(), sad.getZ())));
            } else {
                addressView.setText("");
            }
            dosageDetail = teaVisit.getAllDosageCategoryWithDot();
            // Rosacea visits replace the default dotted dosage summary with their own format. An
            // empty result hides the dosage line.
            if (teaVisit.isRosaceaType()) {
                dosageDetail = teaVisit.getAllDosageCategoryForRosacea2();
            }
            if (!TextUtils.isEmpty(dosageDetail)) {
                dosageView.setText(dosageDetail);
                dosageView.setVisibility(View.VISIBLE);
            } else {
                dosageView.setText("");
                dosageView.setVisibility(View.GONE);
            }
            long lastEditedTime = teaVisit.getLastEditedTime();
            if (lastEditedTime > 0) {
                questionnaireDateView.setText(String.format("Last edited: %s", new SimpleDateFormat("MM/dd/yyyy").format(new Date(lastEditedTime))));
            } else {
                questionnaireDateView.setText("");
            }
            questionnaireLayout.setVisibility(View.VISIBLE);
        } else {
            questionnaireLayout.setVisibility(View.GONE);
        }

        // The refill-option button is re-evaluated here because canChangeRefill depends on
        // teaVisit, which may arrive after the prescription render.
        changeRefillOptionButton.setVisibility(canChangeRefill() ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the combined gift-card balance into both rewards views. When it finishes, it shows
     * only one of them according to the cashback config flag.
     */
    private void getCoins() {
        ApiFactory.getTeashopApi(TeaShopApiService.class).getGiftCardBalanceDetail().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                if (data instanceof GiftCardBalance) {
                    final GiftCardBalance balance = (GiftCardBalance) data;
                    double rewardsAmount = balance.getCombinedBalance();
                    rewardsViewHolder.setRewards(rewardsAmount);
                    rewardsView.setText(TrusperUtils.formatPrice4(rewardsAmount));
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                TrusperUtils.dismissProgress();
                if (!AppConfigHelper.useCashback()) {
                    rewardsViewHolder.setVisibility(View.VISIBLE);
                    rewardsLayout.setVisibility(View.GONE);
                } else {
                    rewardsLayout.setVisibility(View.VISIBLE);
                    rewardsViewHolder.setVisibility(View.GONE);
                }
            }
        });
        // The opt-in request starts right away instead of waiting for the balance response, so the
        // two run concurrently.
        getOptInOutStatus();
    }

    /**
     * Reads the auto-load opt-in state for the signed-in doctor-service user. Without a positive
     * user id no request is made, and the switch keeps its layout default.
     */
    protected void getOptInOutStatus() {
        long teaDoctorUserId = TaUserPreference.getInstance(getContext()).getTeaDoctorUserId();
        if (teaDoctorUserId <= 0) return;
        HashMap<String, Object> params = new HashMap<>();
        ApiFactory.getTeashopApi(FaceRXApiService.class).getAutoLoadCoin(String.valueOf(teaDoctorUserId), params).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Boolean) {
                    boolean b = (boolean) data;
                    // This programmatic setChecked also fires the switch listener. That listener
                    // skips calls where the switch is not pressed, so loading the state does not
                    // send it back to the server.
                    optSwitch.setChecked(b);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    protected void optInOut(boolean b) {
        PrescriptionLogicHelper.setOptInOut(getActivity(), b, optSwitch);
    }

    /**
     * Checks, in order: the prescription must be alive, recurring, without a failed payment, and
     * not hair-loss type, and the visit must be loaded. A rosacea set visit then depends only on
     * the config flag. Otherwise another SKU is required. For example, an alive recurring rosacea
     * set visit with the flag disabled returns false even if another SKU exists.
     */
    protected boolean canChangeRefill() {
        if (prescription == null || !prescription.isAlive() || !prescription.isRecurrenceType() || prescription.isDidPaymentFail()) {
            return false;
        }
        if (prescription.isHairLossType()) {
            return false;
        }
        if (teaVisit == null) {
            return false;
        }
        if (teaVisit.isRosaceaType() && teaVisit.isRosaceaSetType()) {
            return !AppConfigHelper.isRosaceaChangeRefillOptionDisabled();
        }
        if (prescription.hasAnotherSku()) {
            return true;
        }
        return false;
    }

    @Deprecated
    protected boolean cannotMakeChanges() {
        return false;
    }

    /**
     * Refunds the last order of this visit and re-renders from the Prescription returned. On
     * failure it shows an error dialog, and the progress indicator is dismissed either way.
     */
    protected void cancelCurrentOrder() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(FaceRXApiService.class).refundLastOrder(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Prescription) {
                    prescription = (Prescription) data;
                    updatePrescription(prescription);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                TrusperUtils.showApiFailedDialog(ManagePrescriptionFragment.this.getContext(), "cancel failed", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Posts a plan switch to RECURRENCE. On success it re-renders, logs a PLACED_ORDER event and
     * opens the refill-schedule page so the user can pick the date.
     */
    protected void switchToAutoRefill() {
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "RECURRENCE");
        ApiFactory.getTeashopApi(FaceRXApiService.class).switchPlan(extId, params).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Prescription) {
                    prescription = (Prescription) data;
                    updatePrescription(prescription);

                    Map<String, Object> values = new HashMap<>();
                    values.put("Type", "Auto Refill");

                    String productId = null;
                    List<Map<String, Object>> itemList = new ArrayList<>();
                    // The event's value is the first positive item price. For example, items
                    // priced 0, 25 and 30 give 25, and no items or all-zero prices give 0.
                    double itemPrice = 0;
                    List<Prescription.PrescriptionItem> orderItems = prescription.getItems();
                    if (orderItems != null && !orderItems.isEmpty()) {
                        for (Prescription.PrescriptionItem orderItem : orderItems) {
                            Map<String, Object> item = new HashMap<>();
                            Product product = orderItem.getProduct();
                            if (product != null) {
                                item.put("ProductID", product.getId());
                                if (TextUtils.isEmpty(productId)) {
                                    productId = product.getId();
                                }
                            }
                            item.put("SKU", orderItem.getSkuId());
                            item.put("Quantity", orderItem.getQuantity());
                            item.put("ItemPrice", orderItem.getPrice());
                            itemList.add(item);

                            if (itemPrice <= 0) {
                                itemPrice = orderItem.getPrice();
                            }
                        }
                    }
                    values.put("$value", itemPrice);
                    values.put("Items", itemList);
                    values.put("PrescriptionType", "Recurrence");
                    KlaviyoAnalytics.getInstance().log("PLACED_ORDER", values);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prescription", prescription);
                    bundle.putString("visitId", extId);
                    IntentManager.CommonFragment.launchFragmentIntent(ManagePrescriptionFragment.this.getContext(), ChangeRefillScheduleFragment.class, bundle, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.showApiFailedDialog(ManagePrescriptionFragment.this.getContext(), "", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Reactivates this visit's prescription and re-renders. It then posts true to the shared
     * "eNurseChange" LiveData so list screens refresh, and opens the schedule page. postValue lets
     * the update be delivered through the main thread.
     */
    protected void reactivePrescription() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(FaceRXApiService.class).reactivePrescription(extId).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Prescription) {
                    prescription = (Prescription) data;
                    updatePrescription(prescription);
                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                    GlobalAnalytics.getInstance().log("REACTIVATE_PRESCRIPTION");
                    changeRefillSchedule();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                String info = "";
                // Marketplace results carry extra detail text, which is shown as the dialog
                // message. Other result types show an empty message.
                if (result instanceof MarketPlaceHttpResponseResult) {
                    info = ((MarketPlaceHttpResponseResult) result).getMoreInfo();
                }
                TrusperUtils.showApiFailedDialog(ManagePrescriptionFragment.this.getContext(), info, result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Opens the refill-schedule page for the current prescription. The "date" extra is added only
     * when a next refill date is known, so the target page must handle its absence.
     */
    protected void changeRefillSchedule() {
        if (prescription == null) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("prescription", prescription);
        bundle.putString("visitId", extId);
        if (prescription.getNextPlannedDate() > 0) {
            bundle.putLong("date", prescription.getNextPlannedDate());
        }
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), ChangeRefillScheduleFragment.class, bundle, 0);
    }
}
