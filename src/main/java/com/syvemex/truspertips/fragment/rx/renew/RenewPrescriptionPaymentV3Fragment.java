/*
 * Runs the confirmation step for renewing one or more prescriptions. It loads the new visit, the
 * old prescription and two priced carts, lets the user change the address, payment, questionnaire,
 * photos, promo code and refill dates, and then places the renewal order. Control starts in
 * initData, which reads the fragment arguments, ties each sku wrapper to its old prescription and
 * calls getTeaDocVisitDetail. That call's success runs updateVisit, then getPrescription, then
 * updatePrescription, which calls getRxServiceCart, and getRxServiceCart in turn starts
 * getRefillRxCart. Both cart requests and the final order read the same promo code, flags,
 * code-to-visit maps and per-visit start dates, so every promo or date edit reloads both carts.
 */
package com.syvemex.truspertips.fragment.rx.renew;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxUploadPhotosV3Fragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxYouAreAllSetFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesReviewsFragment;
import com.syvemex.truspertips.fragment.rx.ConfirmMultiRefillsFragment;
import com.syvemex.truspertips.fragment.rx.RenewPrescriptionPaymentV2Fragment;
import com.syvemex.truspertips.fragment.rx.dosage.SelectRefillDateFragment;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.teadoc.TeaDocShippingAddressData;
import com.syvemex.truspertips.model.teadoc.TeaDocSkuWrapper;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.vh.PromoCodeInputViewHolder;
import com.syvemex.truspertips.vh.RxServiceRefillCartViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionRefillCartPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields that the asynchronous callbacks below overwrite. Later steps
 * therefore read whatever the most recently finished request stored, not a snapshot taken when
 * they were started.
 */
@DebugClassPage(old_version = RenewPrescriptionPaymentV2Fragment.class)
public class RenewPrescriptionPaymentV3Fragment extends BasicFragment {

    private View addressLayout;
    private TextView addressView;
    private TextView editAddressView;

    private View paymentLayout;
    private TextView bankCardView;
    private View paypalOption;
    private View androidPayOption;
    private TextView editPaymentView;

    private View visitLayout;
    private View questionnaireLayout;
    private TextView editQuestionnaireView;
    private View photosLayout;
    private TextView editPhotosView;

    private TextView confirmButton;

    private TextView bottomConfirmButton;
    private View promoCodeSection;
    private View promoCodeAppliedView;
    private PromoCodeInputViewHolder promoCodeVH;
    private TextView currentLabel;
    private TextView upcomingLabel;
    private TextView upcomingDetailsLabel;
    private LinearLayout upcomingLayout;

    /**
     * Id of the new visit being paid for. It comes from the arguments, or from teaVisit.getI()
     * when the arguments lack it, and initData finishes the fragment at once if it is still empty.
     */
    private String extId;
    /**
     * Id of the visit being renewed. It starts from the "oldVisitId" argument, but updateVisit
     * replaces it with teaVisit.getRvi() whenever that value is positive. renewPrescription does
     * nothing while it is empty.
     */
    private String oldId;
    /**
     * Set from the old prescription in updatePrescription and passed on only in the success bundle
     * as "rxType".
     */
    @Deprecated
    private String rxType;
    @Deprecated
    private String rxServiceSkuId;

    /**
     * Last promo code entered. renewPrescription overwrites it with
     * promoCodeVH.getValidPromoCode() just before the order is built.
     */
    private String promoCode;
    /**
     * Gateway and token from the payment helper's listener. Both stay null until the user picks a
     * new method, and in that case the order request carries no payment fields.
     */
    private String paymentType;
    private String paymentToken;

    /**
     * Visit loaded from the server, or passed in the arguments. Its address object (getSad()) is
     * required before an order can be placed.
     */
    private TeaDocVisitData teaVisit;
    private Prescription oldPrescription;
    /**
     * Prescriptions being renewed, one service-cart sku each. selectAllDates may prune this list.
     */
    private List<Prescription> oldPrescriptions;
    /**
     * Cart priced from oldPrescriptions. It supplies the total for the payment helper, the gift
     * card fee and every analytics figure.
     */
    private CartObject rxServiceCart;
    private RxServiceRefillCartViewHolder.RxServiceCartViewHolder rxServiceCartVH;
    /**
     * Cart priced from codeVisitIdMapOld as recurring refills. Its rows and the details popup show
     * one line per item with that group's start date.
     */
    private CartObject refillCart;
    private RxServiceRefillCartViewHolder.RxServiceRefillCartV2Popup refillCartPopup;
    private ViewHolderContainerWrapper<RxServiceRefillCartViewHolder.RxRefillCartSimpleViewHolder> refillCartsVH;

    @Deprecated
    private long date;
    @Deprecated
    private boolean skipDoctorConsult = true;
    /**
     * Bound to the looper of the thread that builds the fragment, and handed to the UI response
     * handlers so their callbacks run there.
     */
    private Handler handler = new Handler();
    /**
     * Last card returned by the payment helper. It is passed back to changePaymentMethod so that
     * screen can show the current choice.
     */
    private Card creditCard;
    /**
     * Shared confirmation popup for refill dates. checkDate rewrites its title, description and
     * Cancel action on every use.
     */
    protected SimpleMessagePopup2 checkLastOrderStatusPopup;

    private PrescriptionListViewModel prescriptionViewModel;
    /**
     * Per-visit refill choices, each matched by old visit id or by code. They carry the sku id,
     * the chosen start date and the earliest allowed date.
     */
    private ArrayList<TeaDocSkuWrapper> skuWrappers;

    private PrescriptionPaymentHelper paymentHelper;
    /**
     * Maps a prescription code to its new visit id. codeVisitIdMapOld maps the same codes to the
     * old visit ids, and entries are paired by key.
     */
    private HashMap<String, String> codeVisitIdMap;
    private HashMap<String, String> codeVisitIdMapOld;
    /**
     * Never changed here, so every cart request asks the server to apply gift card credit
     * automatically.
     */
    private boolean autoApplyGC = true;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_renew_prescription_payment_v3;
    }

    @Override
    protected void initView() {
        // Looks up every view once. The listeners attached in setEvent and the update methods all
        // rely on these fields being non-null.
        currentLabel = findViewById(R.id.current_label);
        upcomingLabel = findViewById(R.id.upcoming_label);
        upcomingDetailsLabel = findViewById(R.id.upcoming_label_view_details);
        upcomingDetailsLabel.getPaint().setUnderlineText(true);
        upcomingLayout = findViewById(R.id.upcoming_layout);
        promoCodeSection = findViewById(R.id.promo_code_section);
        promoCodeAppliedView = findViewById(R.id.promo_code_applied_2);
        // The promo input starts folded. Its listener, set in setEvent, reloads both carts.
        promoCodeVH = new PromoCodeInputViewHolder(findViewById(R.id.promo_code_layout));
        promoCodeVH.setPromoCodeLabel("Promo or Referral Code");
        promoCodeVH.showPromoCodeUnFoldLayout(false);
        refillCartPopup = new RxServiceRefillCartViewHolder.RxServiceRefillCartV2Popup(getContext());

        addressLayout = findViewById(R.id.address_layout);
        addressView = findViewById(R.id.address);
        editAddressView = findViewById(R.id.edit_shipping);
        editAddressView.getPaint().setUnderlineText(true);

        paymentLayout = findViewById(R.id.payment_method_layout);
        bankCardView = findViewById(R.id.bank_card);
        paypalOption = findViewById(R.id.paypal_option);
        androidPayOption = findViewById(R.id.android_pay_option);
        editPaymentView = findViewById(R.id.edit_payment);
        editPaymentView.getPaint().setUnderlineText(true);

        visitLayout = findViewById(R.id.visit_layout);
        questionnaireLayout = findViewById(R.id.questionnaire);
        editQuestionnaireView = findViewById(R.id.edit_questionnaire);
        photosLayout = findViewById(R.id.photos);
        editPhotosView = findViewById(R.id.edit_photos);
        editQuestionnaireView.getPaint().setUnderlineText(true);
        editPhotosView.getPaint().setUnderlineText(true);

        confirmButton = findViewById(R.id.confirm);
        bottomConfirmButton = findViewById(R.id.bottom_confirm);

        rxServiceCartVH = new RxServiceRefillCartViewHolder.RxServiceCartViewHolder(findViewById(R.id.rx_service_cart));
        rxServiceCartVH.rxVisitLabel.setLabel("Doctor Visit");
        refillCartsVH = new ViewHolderContainerWrapper<>(upcomingLayout);
        // Shared view model. updatePrescription publishes the old prescription into it under
        // extId.
        prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);

        // The helper is subclassed so a PayPal choice is priced from this screen's service cart
        // rather than a generic cart.
        paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity()) {
            @Override
            protected void requestPaypalAuthorization() {
                TrusperUtils.showEmptyProgress(getContext());
                // Builds the same body as a service cart request, then adds the gift card amount
                // already applied and the pay type.
                JSONObject obj = getRxServiceCartJSON();
                try {
                    if (rxServiceCart != null) {
                        double appliedGC = rxServiceCart.getAppliedTrusperGiftCardFee();
                        if (appliedGC > 0) {
                            obj.put("trusperGiftCardFee", appliedGC);
                        }
                    }
                    obj.put("payType", "PAYPAL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OrderService.getInstance().requestPaypalExpressCheckoutRedirectLink(obj.toString(), new BasicUIHttpResponseHandler(getActivity(), RenewPrescriptionPaymentV3Fragment.this.handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object object) {
                        // Only a list result is treated as authorization links; any other result
                        // leaves the screen unchanged apart from dismissing progress.
                        if (object instanceof List) {
                            List arr = (List) object;
                            openPaypalAuthorizationLinks(arr);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object object) {
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        };
        paymentHelper
                .setTokenListener(new PrescriptionPaymentHelper.PaymentTokenListener() {
                    @Override
                    public void onTokenBack(String gateway, String token, Card card, Object obj) {
                        // An empty token keeps the previous gateway and token. The views below are
                        // still redrawn from paymentType, so the last valid choice stays on
                        // screen.
                        if (!TextUtils.isEmpty(token)) {
                            paymentToken = token;
                            paymentType = gateway;
                        }
                        bankCardView.setVisibility(View.GONE);
                        paypalOption.setVisibility(View.GONE);
                        androidPayOption.setVisibility(View.GONE);
                        if ("STRIPE".equals(paymentType) || "BRAINTREE".equals(paymentType)) {
                            // For the two card gateways, a null card means a wallet payment, so
                            // the wallet option is shown instead of card text. The card text shows
                            // the brand and the last four digits.
                            if (card != null) {
                                creditCard = card;
                                bankCardView.setText(String.format("%s ending in %s", card.getBrand(), card.getLast4()));
                                bankCardView.setTextColor(getResources().getColor(R.color.black));
                                bankCardView.setCompoundDrawablesWithIntrinsicBounds(CardType.getCardTypeByName(card.getBrand()).frontResource, 0, 0, 0);
                                bankCardView.setVisibility(View.VISIBLE);
                            } else {
                                androidPayOption.setVisibility(View.VISIBLE);
                            }
                        } else if ("PAYPAL".equals(paymentType)) {
                            paypalOption.setVisibility(View.VISIBLE);
                        } else if ("HEALNOW".equals(paymentType)) {
                            bankCardView.setText("Credit Card");
                            bankCardView.setVisibility(View.VISIBLE);
                        } else if ("AMAZON".equals(paymentType)) {
                            bankCardView.setText("Amazon Pay");
                            bankCardView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        paymentHelper.setUpdateAll(false);

        // Built once here and reused by checkDate. Button 2 keeps the Cancel label but gets its
        // click action later.
        checkLastOrderStatusPopup = new SimpleMessagePopup2(getContext());
        checkLastOrderStatusPopup.setTitle("Pending Prescription");
        checkLastOrderStatusPopup.setButton(1, "Continue", null, true);
        checkLastOrderStatusPopup.setButton(2, "Cancel", null, true);
        checkLastOrderStatusPopup.setDescriptionLeftGravity();
        checkLastOrderStatusPopup.setButton2Style();
    }

    /**
     * Returns the sku id of the wrapper whose old visit id matches, or an empty string when none
     * matches. The callers then fall back to RxHelper.getRxProductSkuId(code).
     */
    protected String findRefillSkuId(String oldVisitId) {
        TeaDocSkuWrapper wrapper = TeaDocSkuWrapper.findByOldVisitId(skuWrappers, oldVisitId);
        if (wrapper != null) {
            return wrapper.skuId;
        }
        return "";
    }

    /**
     * Returns the wrapper's chosen start date in epoch milliseconds, or 0 when no wrapper matches.
     * Callers omit preferStartDate on 0.
     */
    protected long findPreferStartDate(String oldVisitId) {
        TeaDocSkuWrapper wrapper = TeaDocSkuWrapper.findByOldVisitId(skuWrappers, oldVisitId);
        if (wrapper != null) {
            return wrapper.date;
        }
        return 0;
    }

    @Override
    protected void initData() {
        setTitle("Confirmation");

        // Clears card details held from an earlier payment flow before this screen reads its own
        // state.
        PrescriptionPaymentHelper.clearTempCreditCardInfo();

        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = MuselyUtils.getVisitIdStr(bundle);
            oldId = bundle.getString("oldVisitId");
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            // Both maps, the prescriptions and the wrappers arrive as Serializable values. Any of
            // them may be null, and every later use checks for that.
            codeVisitIdMapOld = (HashMap<String, String>) bundle.getSerializable("codesVisitIdsOld");
            codeVisitIdMap = (HashMap<String, String>) bundle.getSerializable("codesVisitIds");
            oldPrescriptions = (List<Prescription>) bundle.getSerializable("prescriptions");
            skuWrappers = (ArrayList<TeaDocSkuWrapper>) bundle.getSerializable("skuWrappers");
        }
        if (TextUtils.isEmpty(extId) && teaVisit != null) {
            extId = String.valueOf(teaVisit.getI());
        }

        HashMap<String, String> values = new HashMap<>();
        values.put("Step", "Confirm Payment Method");
        GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", values);

        // The analytics step is logged before this check, so it is recorded even when the fragment
        // closes at once.
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        // Links each wrapper to the first prescription whose external id equals the wrapper's old
        // visit id, and sets its earliest allowed date. For example, an earliest refill date
        // already in the past gives minDate = now. A wrapper date of 0 or less is then replaced by
        // that minDate, while a positive date is kept.
        if (skuWrappers != null && oldPrescriptions != null) {
            for (TeaDocSkuWrapper wrapper : skuWrappers) {
                for (Prescription prescription : oldPrescriptions) {
                    if (String.valueOf(wrapper.oldVisitId).equals(prescription.getExternalId())) {
                        wrapper.oldPrescription = prescription;
                        long minDate = Math.max(wrapper.oldPrescription.getEarliestRefillDate(), System.currentTimeMillis());
                        wrapper.minDate = minDate;
                        if (wrapper.date <= 0) {
                            wrapper.date = wrapper.minDate;
                        }
                        break;
                    }
                }
            }
        }
        rxServiceCartVH.setHasConsultationFee(!skipDoctorConsult);

        // This progress indicator is dismissed by getTeaDocVisitDetail's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        getTeaDocVisitDetail();

        // New visits are fetched in one batch only when the map has entries. This runs in parallel
        // with the visit detail request.
        if (codeVisitIdMap != null && codeVisitIdMap.size() > 0) {
            List<String> visitIds = new ArrayList<>(codeVisitIdMap.values());
            checkVisits(visitIds);
        }
    }

    /**
     * Reachable from the debug menu on the upcoming label. It opens a page that sets dates for all
     * wrappers together.
     */
    @Deprecated
    protected void selectAllDates() {
        if (skuWrappers != null && skuWrappers.size() >= 1 && getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        ArrayList<TeaDocSkuWrapper> wrappers = (ArrayList<TeaDocSkuWrapper>) data.getSerializableExtra("data");
                        if (wrappers != null) {
                            // The returned wrappers replace the current list. Prescriptions and
                            // old-visit map entries whose old visit id is not among the wrappers
                            // are then removed, so both carts and the order drop them. If no
                            // wrapper carries an old visit id, nothing is pruned.
                            skuWrappers = wrappers;
                            List<String> oldVisitIds = new ArrayList<>();
                            for (TeaDocSkuWrapper wrapper : skuWrappers) {
                                if (!TextUtils.isEmpty(wrapper.oldVisitId)) {
                                    oldVisitIds.add(wrapper.oldVisitId);
                                }
                            }

                            if (!oldVisitIds.isEmpty()) {
                                if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                                    Iterator<Prescription> it = oldPrescriptions.iterator();
                                    while (it.hasNext()) {
                                        Prescription prescription = it.next();
                                        if (!oldVisitIds.contains(prescription.getExternalId())) {
                                            it.remove();
                                        }
                                    }
                                }

                                if (codeVisitIdMapOld != null) {
                                    Iterator<String> it = codeVisitIdMapOld.values().iterator();
                                    while (it.hasNext()) {
                                        String oldVisitId = it.next();
                                        if (!oldVisitIds.contains(oldVisitId)) {
                                            it.remove();
                                        }
                                    }
                                }
                            }

                            // Reloads the service cart, which also reloads the refill cart.
                            getRxServiceCart();
                        }
                    }
                }
            });
            //goes to calendar page to select date
            Bundle bundle = new Bundle();
            bundle.putBoolean("renew", true);
            bundle.putSerializable("data", skuWrappers);
            bundle.putString("visitId", extId);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ConfirmMultiRefillsFragment.class, bundle, 100);
        }
    }

    /**
     * Exact match on the wrapper's code; returns null for an empty code or when nothing matches.
     */
    protected TeaDocSkuWrapper searchSkuWrapper(String code) {
        if (TextUtils.isEmpty(code)) return null;
        if (skuWrappers != null && skuWrappers.size() > 0) {
            for (TeaDocSkuWrapper skuWrapper : skuWrappers) {
                if (code.equals(skuWrapper.code)) {
                    return skuWrapper;
                }
            }
        }
        return null;
    }

    /**
     * Matches by rx type through MuselyHelper.isSameRxType, not by visit id, and returns the first
     * prescription that passes.
     */
    protected Prescription searchPrescriptionByCode(String code) {
        if (TextUtils.isEmpty(code)) return null;
        if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
            for (Prescription prescription : oldPrescriptions) {
                String rxType = prescription.getRxType();
                if (MuselyHelper.isSameRxType(code, rxType)) {
                    return prescription;
                }
            }
        }
        return null;
    }

    /**
     * Opens the single date picker for one refill. It does nothing unless the code matches both a
     * prescription and a wrapper and the host is a BasicActivity.
     */
    protected void editDate(final String code) {
        if (TextUtils.isEmpty(code)) return;
        final Prescription prescription = searchPrescriptionByCode(code);
        final TeaDocSkuWrapper skuWrapper = searchSkuWrapper(code);
        if (prescription != null && skuWrapper != null && getActivity() instanceof BasicActivity) {
            //goes to calendar page to select date
            ((BasicActivity) getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // A missing or zero date is ignored. A positive date is stored in the
                        // wrapper, checked against the last order, and both carts are reloaded
                        // right away, without waiting for the popup's answer.
                        long newDate = data.getLongExtra("date", 0);
                        if (newDate > 0) {
                            date = newDate;
                            skuWrapper.date = date;
                            checkDate(code, date);
                            getRxServiceCart();
                        }
                    }
                }
            });

            Bundle bundle = new Bundle();
            bundle.putLong("date", skuWrapper.date);
            // Clamps the lower bound to now before opening the picker. The wrapper is changed in
            // place, so the clamp also holds for later requests.
            if (skuWrapper.minDate <= System.currentTimeMillis()) {
                skuWrapper.minDate = System.currentTimeMillis();
            }
            bundle.putLong("minDate", skuWrapper.minDate);
            bundle.putBoolean("renew", true);
            IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), SelectRefillDateFragment.class, bundle, 100);
        }
    }

    /**
     * Warns when the chosen date may come too soon after the prescription's last order. It does
     * nothing for an unknown code, a date of 0 or less, a missing last order or an invalid
     * activity.
     */
    protected void checkDate(final String code, final long date) {
        final Prescription prescription = searchPrescriptionByCode(code);
        if (prescription != null && date > 0) {
            OrderVO lastOrderObject = prescription.getLastOrder();
            if (lastOrderObject != null && TrusperUtils.isValid(getActivity())) {
                // Cancel reopens the date picker for the same code and closes the popup.
                checkLastOrderStatusPopup.getButton(2).setOnClickListener(view -> {
                    editDate(code);
                    if (checkLastOrderStatusPopup != null) {
                        checkLastOrderStatusPopup.dismiss();
                    }
                });

                String orderStatus = lastOrderObject.getStatus();
                // For an open order the popup is shown for any day count. The count is whole days
                // between now and the creation time: 3.5 days in milliseconds divides down to 3.
                if ("OPEN".equalsIgnoreCase(orderStatus)) {
                    long createAt = lastOrderObject.getCreatedAt();
                    if (createAt > 0) {
                        long countDownDay = Math.abs(Calendar.getInstance().getTimeInMillis() - createAt) / (1000 * 60 * 60 * 24);
                        if (countDownDay >= 0) {
                            checkLastOrderStatusPopup.setTitle("Pending Prescription");

                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                            String date1 = sdf.format(new Date(date));
                            CharSequence desc = Html.fromHtml(String.format("Your last order was placed <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?", countDownDay, date1));
                            checkLastOrderStatusPopup.setDescription(desc);
                            // Only this branch relabels button 1. The shipped branch keeps
                            // whatever label button 1 last had.
                            checkLastOrderStatusPopup.setButton(1, "Yes, Continue", null, true);
                            checkLastOrderStatusPopup.show(rootView);
                            return;
                        }
                    }
                } else if ("SHIPPED".equalsIgnoreCase(orderStatus)) {
                    long shipAt = lastOrderObject.getShippedAt();
                    if (shipAt > 0) {
                        long countDownDay = Math.abs(Calendar.getInstance().getTimeInMillis() - shipAt) / (1000 * 60 * 60 * 24);
                        // For a shipped order the popup appears only when the ship time is at most
                        // 15 whole days away from now; older shipments show nothing.
                        if (countDownDay >= 0 && countDownDay <= 15) {
                            checkLastOrderStatusPopup.setTitle("Refill Recently Shipped");

                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                            String date1 = sdf.format(new Date(date));
                            CharSequence desc = Html.fromHtml(String.format("Your last order was shipped <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?", countDownDay, date1));
                            checkLastOrderStatusPopup.setDescription(desc);
                            checkLastOrderStatusPopup.show(rootView);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        // The debug hooks are installed only when the debug tool is enabled. They let a tester
        // reselect all dates or inspect either cart.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(upcomingLabel, view -> selectAllDates(), "Re-select dates");
            PrescriptionRefillCartPopup cartPopup = new PrescriptionRefillCartPopup(getContext());
            DebugTools.setDebugMenusPopup(getTitleBar().title, new LinkedHashMap<String, View.OnClickListener>() {
                {
                    put("Service Cart ", view -> {
                        cartPopup.setData(rxServiceCart);
                        cartPopup.show(rootView);
                    });
                    put("Refill Cart ", view -> {
                        cartPopup.setData(refillCart);
                        cartPopup.show(rootView);
                    });
                }
            });
        }

        promoCodeVH.setPromoCodeListener(new PromoCodeInputViewHolder.PromoCodeListener() {
            @Override
            public void applyPromoCode(String promoCode) {
                RenewPrescriptionPaymentV3Fragment.this.promoCode = promoCode;
                if (!TextUtils.isEmpty(RenewPrescriptionPaymentV3Fragment.this.promoCode)) {
                    hideSoftKeyboard();
                }
                getRxServiceCart();
            }
        });

        upcomingDetailsLabel.setOnClickListener(view -> {
            // Does nothing until the refill cart has loaded.
            if (refillCart != null) {
                if (refillCartPopup != null) {
                    refillCartPopup.show(view);
                }
            }
        });

        // The address change needs both the old prescription and the visit. With prescriptions
        // named A and B, the service name becomes "A|B" and the amount becomes 2. With no
        // prescription list, the old prescription's name and an amount of 1 are used.
        editAddressView.setOnClickListener(view -> {
            if (oldPrescription != null && teaVisit != null) {
                String serviceName = oldPrescription.getProductName();
                int amount = 1;
                if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                    List<String> refillNames = new ArrayList<>();
                    for (Prescription pres : oldPrescriptions) {
                        refillNames.add(pres.getProductName());
                    }
                    if (!refillNames.isEmpty()) {
                        serviceName = TextUtils.join("|", refillNames);
                    }
                    amount = oldPrescriptions.size();
                }
                // After the address is changed, the visit is reloaded so updateVisit redraws the
                // address text.
                PrescriptionLogicHelper.changeAllAddress((BasicActivity) getActivity(), teaVisit, new LoginRunnable() {
                    @Override
                    public void run() {
                        getTeaDocVisitDetail();
                    }
                }, true, serviceName, amount);
            }
        });

        editPaymentView.setOnClickListener(view -> {
            // The payment change is ignored until the old prescription has loaded. The result
            // arrives through the token listener set in initView.
            if (oldPrescription != null) {
                paymentHelper.changePaymentMethod(oldPrescription, teaVisit, creditCard, null);
            }
        });

        editQuestionnaireView.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(extId)) {
                Bundle bundle = new Bundle();
                bundle.putString("visitId", extId);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, bundle, 0);
            }
        });

        editPhotosView.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(extId)) {
                Bundle bundle = new Bundle();
                bundle.putString("visitId", extId);
                bundle.putBoolean("edit", true);
                bundle.putBoolean("save", false);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxUploadPhotosV3Fragment.class, bundle, 0);
            }
        });

        confirmButton.setOnClickListener(view -> renewPrescription());
        // The bottom button forwards its clicks to the main confirm button, so both place the
        // order.
        TrusperUtils.delegateClick(bottomConfirmButton, confirmButton);
    }

    /**
     * Fetches a visit and hands it to the callback through setObj before run. The retry action
     * passed to the response callback repeats the same request with the same arguments.
     */
    protected void getVisitDetails(final String visitId, final LoginRunnable callback) {
        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getVisitDetails(visitId, callback)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof TeaDocVisitData) {
                    TeaDocVisitData data = (TeaDocVisitData) obj;
                    if (callback != null) {
                        callback.setObj(data);
                        callback.run();
                    }
                }
            }
        });
    }

    /**
     * The retry action calls this method again. A successful result always replaces teaVisit, but
     * the views are redrawn only while the fragment's context is still valid.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDocVisitDetail()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof TeaDocVisitData) {
                    teaVisit = (TeaDocVisitData) object;
                    if (RenewPrescriptionPaymentV3Fragment.this.isContextValid()) {
                        updateVisit();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                TrusperUtils.dismissProgress();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object object) {
                if (result != null) {
                    // On 401 a login popup opens: logging in retries this request, and cancelling
                    // closes the fragment.
                    if (result.resultCode == 401) {
                        MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) RenewPrescriptionPaymentV3Fragment.this.getActivity(), 100,
                                () -> getTeaDocVisitDetail(),
                                () -> finishInstantly());
                    }
                }
            }
        });
    }

    /**
     * Ids are sent comma-joined, so ["12","34"] becomes "12,34". Each returned visit is published
     * to the shared visit view model by its own id and by reference, and the whole list is passed
     * to the refill cart popup.
     */
    protected void checkVisits(final List<String> visitIds) {
        Map<String, String> params = new HashMap<>();
        params.put("i", TextUtils.join(",", visitIds));
        params.put("idt", "1");

        ApiFactory.getTeaDoctorApi().getMyVisitList(params).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> checkVisits(visitIds)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof TeaDocVisitDataList) {
                    TeaDocVisitDataList list = (TeaDocVisitDataList) object;
                    List<TeaDocVisitData> visits = list.getList();
                    if (visits != null && !visits.isEmpty()) {
                        for (TeaDocVisitData visit : visits) {
                            SingleViewModelProviders.of(RenewPrescriptionPaymentV3Fragment.this.getFragment()).get(TeaDocVisitListViewModel.class).getLiveData(String.valueOf(visit.getI())).setValue(visit);
                            SingleViewModelProviders.of(RenewPrescriptionPaymentV3Fragment.this.getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(visit);
                        }
                        if (refillCartPopup != null) {
                            refillCartPopup.setVisits(visits);
                        }
                    }
                }
            }

        });
    }

    /**
     * Publishes the visit, redraws the address and, only the first time, starts loading the old
     * prescription. Later visit reloads (after an address edit) stop here because oldPrescription
     * is already set.
     */
    protected void updateVisit() {
        if (teaVisit != null) {
            SingleViewModelProviders.of(RenewPrescriptionPaymentV3Fragment.this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);
            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(teaVisit);

            TeaDocShippingAddressData address = teaVisit.getSad();
            if (address != null) {
                // The name line is bold and is left out when the trimmed name is empty. The second
                // street line is added after a comma only when present. City, state and zip follow
                // on the next line.
                addressView.setText(Html.fromHtml(String.format("<b>%s</b>%s%s<br/>%s, %s %s",
                        !TextUtils.isEmpty(address.getFullName().trim()) ? address.getFullName() + "<br/>" : "",
                        address.getSt1(),
                        !TextUtils.isEmpty(address.getSt2()) ? ", " + address.getSt2() : "",
                        address.getC(), address.getS(), address.getZ()
                )));
            } else {
                addressView.setText("Add a new Address");
            }

            // A positive reference id from the visit takes priority over the old visit id passed
            // in the arguments.
            int refVisitId = teaVisit.getRvi();
            if (refVisitId > 0) {
                oldId = String.valueOf(refVisitId);
            }

            if (!TextUtils.isEmpty(oldId)) {
                if (oldPrescription == null) {
                    getPrescription(oldId);
                    return;
                }
            }
        }
    }

    protected void getPrescription(String oldVisitId) {
        if (TextUtils.isEmpty(oldVisitId)) return;
        // Empty ids are ignored. Success stores the prescription and continues to
        // updatePrescription, which starts the cart requests; those show and dismiss their own
        // progress.
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(oldVisitId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof Prescription) {
                    oldPrescription = (Prescription) object;
                    updatePrescription();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object object) {
                // Progress is dismissed only here on failure, because onFinish below does nothing.
                // A 404 also shows a "Not available" alert.
                super.onFailed(result, object);
                if (result != null) {
                    if (result.resultCode == 404) {
                        TrusperUtils.showAlertDialog("Not available", RenewPrescriptionPaymentV3Fragment.this.getContext());
                    }
                }
                TrusperUtils.dismissProgress();
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {

            }

        });
    }

    /**
     * Publishes under the new visit's id (extId), not the old one, so observers of this visit see
     * the prescription being renewed.
     */
    protected void updatePrescription(Prescription prescription) {
        if (prescriptionViewModel != null && prescription != null) {
            prescriptionViewModel.getLiveData(extId).setValue(prescription);
        }
    }

    protected void updatePrescription() {
        if (oldPrescription != null) {
            updatePrescription(oldPrescription);

            rxType = oldPrescription.getRxType();

            // Shows the payment method saved on the old prescription, using the same view rules as
            // the token listener. For the two card gateways, the wallet view is chosen by the
            // tokenization method rather than by a missing card.
            PaymentMethod paymentMethod = oldPrescription.getPaymentMethod();
            if (paymentMethod != null) {
                String gateway = paymentMethod.getGateway();
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);
                if ("STRIPE".equals(gateway) || "BRAINTREE".equals(gateway)) {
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
                    bankCardView.setText("Credit Card");
                    bankCardView.setVisibility(View.VISIBLE);
                } else if ("AMAZON".equals(gateway)) {
                    bankCardView.setText("Amazon Pay");
                    bankCardView.setVisibility(View.VISIBLE);
                }
            }

            // Picks which renew sku id serves as the fallback for prescriptions lacking their own,
            // then loads both carts.
            if (skipDoctorConsult) {
                rxServiceSkuId = oldPrescription.getRenewWithoutDoctorConsultSkuId();
            } else {
                rxServiceSkuId = oldPrescription.getRenewSkuId();
            }
            getRxServiceCart();
        }
    }

    /**
     * Builds the service cart body: one entry per non-null old prescription with amount 1 and its
     * renew sku id, or rxServiceSkuId when that is empty. The start date is sent as epoch
     * milliseconds. A JSONException is only printed, so a partly built object is returned.
     */
    protected JSONObject getRxServiceCartJSON() {
        JSONObject cartJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                cartJson.put("promoCode", promoCode);
            }
            cartJson.put("prescriptionServiceType", "RENEW");
            cartJson.put("skipDoctorConsult", skipDoctorConsult);
            if (autoApplyGC) {
                cartJson.put("autoApplyGC", true);
            }

            JSONArray skuArr = new JSONArray();

            if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                for (Prescription prescription : oldPrescriptions) {
                    if (prescription == null) {
                        continue;
                    }
                    String refClinicalVisitId = prescription.getExternalId();
                    JSONObject skuObj = new JSONObject();
                    String tmpSkuId = skipDoctorConsult ? prescription.getRenewWithoutDoctorConsultSkuId() : prescription.getRenewSkuId();
                    if (TextUtils.isEmpty(tmpSkuId)) {
                        tmpSkuId = rxServiceSkuId;
                    }
                    skuObj.put("skuId", tmpSkuId);
                    skuObj.put("amount", 1);
                    skuObj.put("refPrescriptionExtId", refClinicalVisitId);
                    // The wrapper is found through the prescription's external id, which is the
                    // old visit id.
                    long preferStartDate = findPreferStartDate(refClinicalVisitId);
                    if (preferStartDate > 0) {
                        skuObj.put("preferStartDate", preferStartDate);
                    }
                    skuArr.put(skuObj);
                }
            }

            cartJson.put("buyNowSkus", skuArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cartJson;
    }

    /**
     * Prices the service cart and immediately starts the refill cart request as well, without
     * waiting for this one. Each request dismisses progress when it finishes.
     */
    protected void getRxServiceCart() {
        TrusperUtils.showEmptyProgress(getContext());

        JSONObject cartJson = getRxServiceCartJSON();
        RequestBody body = ApiServiceHelper.createJsonBody(cartJson.toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(body).enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof CartObject) {
                    rxServiceCart = (CartObject) object;
                    // The payment helper charges against this total, so it must be refreshed
                    // whenever the promo code or dates change.
                    paymentHelper.setTotalPrice(rxServiceCart.getTotalPrice());

                    rxServiceCartVH.setData(rxServiceCart);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                super.onFinish(result, object);
                TrusperUtils.dismissProgress();
            }
        }));

        getRefillRxCart();
    }

    /**
     * Prices the recurring refills that will follow the renewal. Unlike the service cart, it marks
     * the doctor fee as skipped and each sku as "RECURRENCE".
     */
    protected void getRefillRxCart() {
        TrusperUtils.showEmptyProgress(getContext(), true);

        JSONObject cartJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                cartJson.put("promoCode", promoCode);
            }
            cartJson.put("skipDoctorFee", true);
            cartJson.put("skipDoctorConsult", skipDoctorConsult);
            if (autoApplyGC) {
                cartJson.put("autoApplyGC", true);
            }
            cartJson.put("prescriptionServiceType", "RENEW");
            JSONArray skuArr = new JSONArray();

            List<JSONObject> buyNowSkus = new ArrayList<>();
            // Entries are built only when both maps exist. A code with an empty old visit id is
            // skipped, and so is one for which neither the wrapper nor RxHelper yields a sku id.
            if (codeVisitIdMapOld != null) {
                if (codeVisitIdMap != null) {
                    for (String code : codeVisitIdMapOld.keySet()) {
                        String oldVisitId = codeVisitIdMapOld.get(code);
                        if (TextUtils.isEmpty(oldVisitId)) {
                            continue;
                        }
                        JSONObject skuObj = new JSONObject();
                        String skuId = findRefillSkuId(oldVisitId);
                        if (TextUtils.isEmpty(skuId)) {
                            skuId = RxHelper.getRxProductSkuId(code);
                        }
                        if (TextUtils.isEmpty(skuId)) {
                            continue;
                        }
                        skuObj.put("skuId", skuId);
                        skuObj.put("amount", 1);
                        skuObj.put("prescriptionType", "RECURRENCE");
                        skuObj.put("refPrescriptionExtId", oldVisitId);
                        long preferStartDate = findPreferStartDate(oldVisitId);
                        if (preferStartDate > 0) {
                            skuObj.put("preferStartDate", preferStartDate);
                        }

                        buyNowSkus.add(skuObj);
                    }
                }
            }

            // Orders the skus by start date, earliest first, with a missing date counted as 0.
            // Dates 300, none and 100 are therefore sent as none, 100, 300.
            Collections.sort(buyNowSkus, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    long lhsDate = lhs.optLong("preferStartDate", 0);
                    long rhsDate = rhs.optLong("preferStartDate", 0);
                    return Long.compare(lhsDate, rhsDate);
                }
            });

            for (JSONObject obj : buyNowSkus) {

                skuArr.put(obj);
            }

            cartJson.put("buyNowSkus", skuArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = ApiServiceHelper.createJsonBody(cartJson.toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(body).enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof CartObject) {
                    // Redraws the refill section from scratch: popup data, promo state, the
                    // applied-code badge, and one row per cart item. Each row shows the start date
                    // of its cart group.
                    refillCart = (CartObject) object;
                    refillCartPopup.setData(refillCart);
                    promoCodeVH.setCartData(refillCart);
                    promoCodeAppliedView.setVisibility(refillCart.isPromoApplyValid() ? View.VISIBLE : View.GONE);

                    refillCartsVH.clear();
                    List<CartData> list = refillCart.getList();
                    if (list != null && list.size() > 0) {
                        for (CartData item : list) {
                            long date = item.getPreferStartDate();
                            ArrayList<CartItem> cartItems = item.getCartItems();
                            if (cartItems != null && cartItems.size() > 0) {
                                for (final CartItem cartItem : cartItems) {
                                    RxServiceRefillCartViewHolder.RxRefillCartSimpleViewHolder simpleViewHolder = new RxServiceRefillCartViewHolder.RxRefillCartSimpleViewHolder(RenewPrescriptionPaymentV3Fragment.this.getContext());
                                    simpleViewHolder.setNameAndDate(cartItem.getProductName(), date);
                                    // A row's edit action opens the date picker using the item's
                                    // rx service category as the code that is looked up.
                                    simpleViewHolder.editView.setOnClickListener(view -> editDate(cartItem.getRxServiceCategory()));
                                    refillCartsVH.add(simpleViewHolder);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                super.onFinish(result, object);
                TrusperUtils.dismissProgress();
            }
        }));
    }

    /**
     * Places the order. It needs both visit ids, and when the visit is loaded it also needs an
     * address; otherwise it stops, the second case with an alert.
     */
    protected void renewPrescription() {
        if (TextUtils.isEmpty(extId) || TextUtils.isEmpty(oldId)) {
            return;
        }
        if (teaVisit != null) {
            if (teaVisit.getSad() == null) {
                TrusperUtils.showAlertDialog("Please choose a valid address.", getContext());
                return;
            }
        }

        // Reads the code again from the input, so only a code the input holder considers valid is
        // sent.
        promoCode = promoCodeVH.getValidPromoCode();

        final HashMap<String, String> logMap = new HashMap<>();
        // Analytics values come from the service cart only. If that cart has not loaded, the log
        // map carries just the outcome fields added later.
        if (rxServiceCart != null) {
            logMap.put("Subtotal", String.valueOf(rxServiceCart.getOrderPrice()));
            logMap.put("Tax", String.valueOf(rxServiceCart.getTaxFee()));
            logMap.put("Order Total", String.valueOf(rxServiceCart.getTotalPrice()));

            if (!TextUtils.isEmpty(paymentToken)) {
                if (!TextUtils.isEmpty(paymentToken)) {
                    logMap.put("Payment Method", paymentType);
                }
            }
            logMap.put("Promo Code", promoCode);
            logMap.put("Is Renew", "1");
            logMap.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");

            List<String> skuIds = new ArrayList<>();
            List<String> productIds = new ArrayList<>();
            List<String> shopIds = new ArrayList<>();
            List<String> shopNames = new ArrayList<>();

            List<CartData> list = rxServiceCart.getList();
            if (list != null) {
                for (CartData item : list) {
                    ArrayList<CartItem> itemList = item.getCartItems();
                    Shop shop = item.getShop();
                    if (shop != null) {
                        shopIds.add(shop.getId());
                        shopNames.add(shop.getName());
                    }
                    if (itemList != null) {

                        for (CartItem bean : itemList) {
                            skuIds.add(bean.getSkuId());
                            productIds.add(bean.getProductId());
                        }
                    }
                }
            }
            logMap.put("Num of Items", String.valueOf(rxServiceCart.getCartItemsAmount()));
            logMap.put("SKU ID", Arrays.toString(skuIds.toArray(new String[0])));
            logMap.put("Products", Arrays.toString(productIds.toArray(new String[0])));
            logMap.put("Store IDs", Arrays.toString(shopIds.toArray(new String[0])));
            logMap.put("Store Names", Arrays.toString(shopNames.toArray(new String[0])));

        }
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject reqJson = new JSONObject();
        try {
            // Payment fields are sent only when the user picked a new method here. Without them,
            // the order carries no payment source of its own.
            if (!TextUtils.isEmpty(paymentToken)) {
                reqJson.put("paymentSource", paymentToken);
                reqJson.put("paymentType", paymentType);
            }
            reqJson.put("skipDoctorConsult", skipDoctorConsult);

            if (rxServiceCart != null) {
                double appliedGC = rxServiceCart.getAppliedTrusperGiftCardFee();
                if (appliedGC > 0) {
                    reqJson.put("trusperPointFee", appliedGC);
                }
            }

            if (!TextUtils.isEmpty(promoCode)) {
                reqJson.put("promoCode", promoCode);
            }
            // Builds one item per code present in both maps with non-empty ids and a resolvable
            // sku id. Here the start date is formatted as yyyy-MM-dd, not sent as milliseconds as
            // in the cart bodies.
            if (codeVisitIdMapOld != null) {
                if (codeVisitIdMap != null) {
                    JSONArray items = new JSONArray();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    for (String code : codeVisitIdMapOld.keySet()) {
                        String oldVisitId = codeVisitIdMapOld.get(code);
                        String visitId = codeVisitIdMap.get(code);
                        if (TextUtils.isEmpty(oldVisitId) || TextUtils.isEmpty(visitId)) {
                            continue;
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("refExternalId", oldVisitId);
                        obj.put("externalId", visitId);
                        String skuId = findRefillSkuId(oldVisitId);
                        if (TextUtils.isEmpty(skuId)) {
                            skuId = RxHelper.getRxProductSkuId(code);
                        }
                        if (TextUtils.isEmpty(skuId)) {
                            continue;
                        }
                        obj.put("skuId", skuId);
                        long date = findPreferStartDate(oldVisitId);
                        if (date > 0) {
                            obj.put("preferStartDate", sdf.format(new Date(date)));
                        }
                        items.put(obj);
                    }
                    if (items.length() > 0) {
                        reqJson.put("items", items);
                        logMap.put("Items", items.toString());
                    }
                }
            }
            // When no item was built, the request falls back to renewing just the new visit by its
            // id.
            if (!reqJson.has("items")) {
                reqJson.put("externalId", extId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = ApiServiceHelper.createJsonBody(reqJson.toString());
        ApiFactory.getTeashopApi(FaceRXApiService.class).renewMultiplePrescription(body).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                logMap.put("Succeed", "YES");
                GlobalAnalytics.getInstance().log("PLACE_ORDER", logMap);
                // The placed-order event is logged with an empty order id.
                logPlacedOrder("");
                logRevenue();

                // Opens the main page first, then the completion screen on top of it, and finally
                // closes this fragment.
                startActivity(IntentManager.MainPage.generateMainIntent(RenewPrescriptionPaymentV3Fragment.this.getContext()));

                Bundle bundle = new Bundle();
                bundle.putString("from", "renew");
                bundle.putString("visitId", extId);
                bundle.putString("oldVisitId", oldId);
                bundle.putString("rxType", rxType);
                // Marks the completion screen as incomplete when the visit's questionnaire is not
                // finished.
                if (teaVisit != null && !teaVisit.isAssetQuestFinished()) {
                    //prescription questionnaire incomplete
                    bundle.putBoolean("incomplete", true);
                }
                if (oldPrescription != null) {
                    bundle.putBoolean("expired", oldPrescription.isExpired());
                }
                if (codeVisitIdMap != null && !codeVisitIdMap.isEmpty()) {
                    bundle.putSerializable("codesVisitIds", codeVisitIdMap);
                }
                IntentManager.CommonFragment.launchFragmentIntent(RenewPrescriptionPaymentV3Fragment.this.getContext(), FaceRxYouAreAllSetFragment.class, bundle, 0);
                PrescriptionPaymentHelper.clearTempCreditCardInfo();
                finishInstantly();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object object) {
                String message = "";

                final HashMap<String, String> errorLogMap = new HashMap<>();
                if (result instanceof MarketPlaceHttpResponseResult) {
                    MarketPlaceHttpResponseResult error = (MarketPlaceHttpResponseResult) result;
                    int errorCode = error.getErrorCode();
                    // Looks for a string resource named after the error code, so code 1234 looks
                    // up "_1234". When no such resource exists, getIdentifier returns 0, getString
                    // throws NotFoundException, that is caught, and the message stays empty.
                    String resourceName = "_" + errorCode;
                    try {
                        Resources resources = RenewPrescriptionPaymentV3Fragment.this.getResources();
                        int resId = resources.getIdentifier(resourceName, "string", RenewPrescriptionPaymentV3Fragment.this.getContext().getPackageName());
                        message = resources.getString(resId);
                    } catch (Resources.NotFoundException exp) {
                    }
                    if (TextUtils.isEmpty(message)) {
                        TextUtils.isEmpty(error.getMoreInfo());
                    }
                    LogUtils.w(RenewPrescriptionPaymentV3Fragment.this.TAG, "Place Order failed, server return: " + error);

                    logMap.put("Error Code", String.valueOf(errorCode));

                    errorLogMap.put("Error", error.getError());
                    errorLogMap.put("Error Code", String.valueOf(error.getErrorCode()));
                    errorLogMap.put("More Info", error.getMoreInfo());
                }
                // Any failure without a resolved message, including one that is not a marketplace
                // result, gets this generic text.
                if (TextUtils.isEmpty(message)) {
                    message = "Place order failed. Please try again at a later time.";
                }

                logMap.put("Error Msg", message);
                logMap.put("Succeed", "NO");
                GlobalAnalytics.getInstance().log("PLACE_ORDER_FAILED", errorLogMap);
                GlobalAnalytics.getInstance().log("PLACE_ORDER", logMap);

                TrusperUtils.showApiFailedDialog(RenewPrescriptionPaymentV3Fragment.this.getContext(), message, result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * For each cart group, logs revenue per item at its discounted price, then the group's goods
     * fee with its product ids. Tax, shipping and handling from the service cart are then logged
     * once each with an amount of 1. Nothing is logged when the cart is null.
     */
    private void logRevenue() {
        if (rxServiceCart != null) {
            List<CartData> cartDataList = rxServiceCart.getList();
            if (cartDataList != null && !cartDataList.isEmpty()) {
                for (CartData cartData : cartDataList) {
                    if (cartData.getCartItems() == null) {
                        continue;
                    }
                    CartItem item;
                    ArrayList<String> productIds = new ArrayList<>();
                    for (CartItem cartItem : cartData.getCartItems()) {
                        item = cartItem;
                        productIds.add(item.getProductId());
                        GlobalAnalytics.getInstance().logRevenue(item.getSkuId(), "product", item.getAmount(), item.getDiscountedPrice());
                    }
                    GlobalAnalytics.getInstance().logOrderRevenue(productIds, "product", cartData.getGoodsFee());
                }
            }
            GlobalAnalytics.getInstance().logRevenue(null, "tax", 1, rxServiceCart.getTaxFee());
            GlobalAnalytics.getInstance().logRevenue(null, "shipping", 1, rxServiceCart.getShippingFee());
            GlobalAnalytics.getInstance().logRevenue(null, "handling", 1, rxServiceCart.getHandlingFee());
        }
    }

    /**
     * Logs the service cart total and, per item, its product id, sku, quantity and undiscounted
     * price. The prescription type is added only when the old prescription is loaded.
     */
    private void logPlacedOrder(String orderID) {
        if (rxServiceCart != null) {
            Map<String, Object> firAppsFlyerData = new HashMap<>();
            firAppsFlyerData.put("$event_id", orderID);
            firAppsFlyerData.put("$value", rxServiceCart.getTotalPrice());
            List<Object> items = new ArrayList<>();
            List<String> productIds = new ArrayList<>();
            List<CartData> cartDataList = rxServiceCart.getList();
            if (cartDataList != null) {
                for (CartData cartData : cartDataList) {
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    if (cartItems != null) {
                        for (CartItem cartItem : cartItems) {
                            productIds.add(cartItem.getProductId());

                            Map<String, Object> innerAppsFlyerData = new HashMap<>();
                            innerAppsFlyerData.put("ProductID", cartItem.getProductId());
                            innerAppsFlyerData.put("SKU", cartItem.getSkuId());
                            innerAppsFlyerData.put("Quantity", cartItem.getAmount());
                            innerAppsFlyerData.put("ItemPrice", cartItem.getPrice());
                            items.add(innerAppsFlyerData);
                        }
                    }
                }
            }
            firAppsFlyerData.put("ProductId", productIds);
            firAppsFlyerData.put("Items", items);
            if (oldPrescription != null) {
                firAppsFlyerData.put("PrescriptionType", oldPrescription.isOneTimeType() ? "One Time" : "Recurrence");
            }

            firAppsFlyerData.put("Is Renew", "1");
            firAppsFlyerData.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
            GlobalAnalytics.getInstance().log("PLACED_ORDER", firAppsFlyerData);
        }
    }

    /**
     * Does no work of its own when back is pressed and returns false.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
