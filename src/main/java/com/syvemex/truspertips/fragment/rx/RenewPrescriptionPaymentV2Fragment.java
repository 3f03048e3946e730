/*
 * Drives the payment-confirmation step of renewing one or more prescriptions: it loads the visit
 * and the prescription being renewed, asks the server to price two carts (a renewal-service cart
 * and a refill cart), and finally submits the renewal and routes to the next screen. Refill dates
 * are chosen on a separate screen whose result comes back through an activity-result callback on
 * request code 100, after which both carts are re-priced. The argument data (skuWrappers,
 * oldPrescriptions and the two code-to-visit maps) is shared by the cart requests and the submit
 * request, so pruning it after date selection changes all three. Loading runs as a chain:
 * getTeaDocVisitDetail, then updateVisit, getPrescription, updatePrescription, getRxServiceCart
 * and getRefillRxCart.
 */
package com.syvemex.truspertips.fragment.rx;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.syvemex.truspertips.fragment.rx.dosage.SelectRefillDateFragment;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionPaymentV3Fragment;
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
import com.syvemex.truspertips.widget.RewardStaySaveInOrderViewHolder;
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

@DebugClassPage(new_version = RenewPrescriptionPaymentV3Fragment.class, old_version = RenewPrescriptionPaymentFragment.class)
public class RenewPrescriptionPaymentV2Fragment extends BasicFragment {
    /**
     * Visit id for this renewal, read from the arguments or else taken from teaVisit; if it is
     * still empty, initData finishes the screen. It keys the live data this screen publishes and
     * is the fallback externalId on submit.
     */
    private String extId;
    /**
     * Visit id of the prescription being renewed; updateVisit replaces it with teaVisit.getRvi()
     * when that is positive, and renewPrescription does nothing while it is empty.
     */
    private String oldId;
    @Deprecated
    private String rxType;
    /**
     * Fetched once by getPrescription; the address and payment edit links and the open-order check
     * all do nothing while it is null.
     */
    private Prescription oldPrescription;
    /**
     * Each non-null entry becomes one item of the service cart; after multi-date selection the
     * list is cut down to entries whose external id is still among the wrappers.
     */
    private List<Prescription> oldPrescriptions;

    /**
     * Source of the shipping address; refetched after the address is edited, and a loaded visit
     * with no address blocks submission.
     */
    private TeaDocVisitData teaVisit;
    /**
     * One wrapper per refill, carrying the old visit id, SKU id and chosen date; with more than
     * one, date selection uses the multi-refill screen instead of the single date picker.
     */
    private ArrayList<TeaDocSkuWrapper> skuWrappers;

    private PrescriptionListViewModel prescriptionViewModel;
    /**
     * Passed to the response handlers built in this class.
     */
    private Handler handler = new Handler();

    /**
     * Fallback SKU for service-cart items whose prescription gives none, picked in
     * updatePrescription by skipDoctorConsult.
     */
    @Deprecated
    private String rxServiceSkuId;
    /**
     * Latest priced service cart; its total feeds the payment helper, and its items feed the order
     * analytics and revenue logs.
     */
    private CartObject rxServiceCart;
    /**
     * Latest priced refill cart; only the debug menu reads it after it is shown.
     */
    private CartObject refillCart;
    private RxServiceRefillCartViewHolder.RxServiceCartViewHolder rxServiceCartVH;
    /**
     * Holds one view holder per refill cart entry inside upcomingLayout; it is cleared before each
     * rebuild.
     */
    private ViewHolderContainerWrapper<RxServiceRefillCartViewHolder> refillCartsVH;
    private RewardStaySaveInOrderViewHolder rewardVH;

    private PromoCodeInputViewHolder promoCodeVH;
    private View promoCodeSection;
    private View promoCodeAppliedView;
    private TextView addressView;
    private TextView editAddressView;

    private TextView bankCardView;
    private View addressLayout;
    private View paymentLayout;
    private View paypalOption;
    private View androidPayOption;
    private TextView editPaymentView;

    private TextView confirmButton;

    private TextView currentLabel;
    private TextView upcomingLabel;
    private LinearLayout upcomingLayout;

    private PrescriptionPaymentHelper paymentHelper;

    /**
     * Reused by checkDateOnlyOne, which rewrites the title and text for either an open or a
     * recently shipped last order.
     */
    protected SimpleMessagePopup2 checkLastOrderStatusPopup;

    /**
     * Set by the promo input listener and read again from the input at submit time; both cart
     * requests send it when non-empty.
     */
    private String promoCode;

    /**
     * Only replaced when the token listener gets a non-empty token, so an empty callback keeps the
     * earlier choice; while empty, the submit body carries no payment fields.
     */
    private String paymentToken;
    private String paymentType;
    /**
     * Last card reported by the token listener; handed back to changePaymentMethod so the editor
     * can start from it.
     */
    private Card creditCard;

    /**
     * Both maps share keys (codes); the old map gives the visit id being renewed and the new map
     * gives the new visit id, and the refill cart and multi-item submit are only built when both
     * are non-null.
     */
    private HashMap<String, String> codeVisitIdMapOld;
    private HashMap<String, String> codeVisitIdMap;

    /**
     * Chooses which SKU getter a prescription uses, hides the consultation fee when true, and is
     * sent in every request.
     */
    private boolean skipDoctorConsult;

    /**
     * Refill date in epoch milliseconds from the single date picker; 0 means none chosen yet, and
     * the open-order check is skipped until it is set.
     */
    private long date;

    /**
     * Binds views and builds the payment helper, its token listener and the pending-order popup;
     * none of these start network requests.
     */
    @Override
    protected void initView() {
        currentLabel = findViewById(R.id.current_label);
        upcomingLabel = findViewById(R.id.upcoming_label);
        upcomingLayout = findViewById(R.id.upcoming_layout);

        rewardVH = new RewardStaySaveInOrderViewHolder(findViewById(R.id.reward_stay_save));

        promoCodeSection = findViewById(R.id.promo_code_section);
        promoCodeAppliedView = findViewById(R.id.promo_code_applied_2);
        promoCodeVH = new PromoCodeInputViewHolder(findViewById(R.id.promo_code_layout));
        promoCodeVH.setPromoCodeLabel("Promo Code");
        promoCodeVH.showPromoCodeUnFoldLayout(false);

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

        confirmButton = findViewById(R.id.confirm);

        rxServiceCartVH = new RxServiceRefillCartViewHolder.RxServiceCartViewHolder(findViewById(R.id.rx_service_cart));
        // Wraps upcomingLayout so the refill-cart view holders added later are laid out inside it.
        refillCartsVH = new ViewHolderContainerWrapper<>(upcomingLayout);

        // Used by updatePrescription to publish the loaded prescription under extId.
        prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);

        // Subclass overrides the redirect authorization step: it reuses the service-cart JSON,
        // adds the gift card fee and the "PAYPAL" pay type, and requests redirect links that are
        // then passed to openPaypalAuthorizationLinks.
        paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity()) {
            @Override
            protected void requestPaypalAuthorization() {
                TrusperUtils.showEmptyProgress(getContext());
                JSONObject json = getRxServiceCartJSON();
                try {
                    // The gift card fee is only sent when a service cart is already priced and the
                    // fee is positive; a fee of 0 leaves the key out.
                    if (rxServiceCart != null) {
                        double giftCardFee = rxServiceCart.getAppliedTrusperGiftCardFee();
                        if (giftCardFee > 0) {
                            json.put("trusperGiftCardFee", giftCardFee);
                        }
                    }
                    json.put("payType", "PAYPAL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OrderService.getInstance().requestPaypalExpressCheckoutRedirectLink(json.toString(), new BasicUIHttpResponseHandler(getActivity(), RenewPrescriptionPaymentV2Fragment.this.handler) {
                    @Override
                    public void onSucceed(HttpResponseResult httpResult, Object extra) {
                        // Only a List payload is acted on; any other payload is ignored, and the
                        // progress shown at the start is still dismissed in onFinish.
                        if (extra instanceof List) {
                            List results = (List) extra;
                            openPaypalAuthorizationLinks(results);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResult, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        };
        // Stores the new token and type only when the token is non-empty, then hides all three
        // payment rows and shows the one matching the stored paymentType rather than the
        // callback's type, so an empty token redraws the previous choice.
        paymentHelper.setTokenListener(new PrescriptionPaymentHelper.PaymentTokenListener() {
            @Override
            public void onTokenBack(String type, String token, Card card, Object obj) {
                if (!TextUtils.isEmpty(token)) {
                    paymentToken = token;
                    paymentType = type;
                }
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);
                // For the two card gateways, a card is shown as "<brand> ending in <last4>" with
                // its card-type icon (for example last4 "1234" gives "... ending in 1234"); a null
                // card shows the phone-wallet row instead.
                if ("STRIPE".equals(paymentType) || "BRAINTREE".equals(paymentType)) {
                    if (card != null) {
                        creditCard = card;
                        bankCardView.setText(String.format("%s ending in %s", card.getBrand(), card.getLast4()));
                        bankCardView.setTextColor(getResources().getColor(R.color.black));
                        CardType type2 = CardType.getCardTypeByName(card.getBrand());
                        bankCardView.setCompoundDrawablesWithIntrinsicBounds(type2.frontResource, 0, 0, 0);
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

        // Button 1 has no listener of its own; button 2 ("Cancel") reopens the single date picker
        // so another date can be chosen.
        checkLastOrderStatusPopup = new SimpleMessagePopup2(getContext());
        checkLastOrderStatusPopup.setTitle("Pending Prescription");
        checkLastOrderStatusPopup.setButton(1, "Continue", null, true);
        checkLastOrderStatusPopup.setButton(2, "Cancel", v -> selectDateOnlyOne(), true);
        checkLastOrderStatusPopup.setDescriptionLeftGravity();
        checkLastOrderStatusPopup.setButton2Style();
    }

    /**
     * Returns the SKU id of the wrapper whose old visit id matches, or "" when none matches;
     * callers treat "" as missing and fall back to RxHelper by code.
     */
    protected String findRefillSkuId(String oldVisitId) {
        TeaDocSkuWrapper refill = TeaDocSkuWrapper.findByOldVisitId(skuWrappers, oldVisitId);
        if (refill != null) {
            return refill.skuId;
        }
        return "";
    }

    /**
     * Returns the matching wrapper's chosen date in epoch milliseconds, or 0 when none matches;
     * callers leave preferStartDate out unless the value is positive.
     */
    protected long findPreferStartDate(String oldVisitId) {
        TeaDocSkuWrapper refill = TeaDocSkuWrapper.findByOldVisitId(skuWrappers, oldVisitId);
        if (refill != null) {
            return refill.date;
        }
        return 0;
    }

    /**
     * Reads the arguments, prepares the wrappers, starts date selection and the visit fetch, and
     * refreshes cached visits when several prescriptions are renewed.
     */
    @Override
    protected void initData() {
        setTitle("Confirm Payment");

        // Cleared first so a temporary card from an earlier payment flow is not shown here; it is
        // cleared again after a successful submit.
        PrescriptionPaymentHelper.clearTempCreditCardInfo();

        Bundle data = getArguments();
        if (data != null) {
            extId = MuselyUtils.getVisitIdStr(data);
            oldId = data.getString("oldVisitId");
            teaVisit = (TeaDocVisitData) data.getSerializable("teaVisit");
            skipDoctorConsult = data.getBoolean("skipDoctorConsult", false);
            // Unchecked casts of serialized arguments; each stays null when its key is absent.
            codeVisitIdMapOld = (HashMap<String, String>) data.getSerializable("codesVisitIdsOld");
            codeVisitIdMap = (HashMap<String, String>) data.getSerializable("codesVisitIds");
            oldPrescriptions = (List<Prescription>) data.getSerializable("prescriptions");
            skuWrappers = (ArrayList<TeaDocSkuWrapper>) data.getSerializable("skuWrappers");
        }

        // Falls back to the visit passed in the arguments when no visit id string was given.
        if (TextUtils.isEmpty(extId) && teaVisit != null) {
            extId = String.valueOf(teaVisit.getI());
        }

        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("Step", "Confirm Payment Method");
        GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", attributes);

        // The analytics step above is logged even when the screen then closes for lack of a visit
        // id; no request is sent in that case.
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        // Links each wrapper to the prescription whose external id equals its old visit id;
        // minDate is the later of that prescription's earliest refill date and now, so an earliest
        // refill date in the past gives now. A date that is not positive is set to minDate;
        // wrappers with no matching prescription keep their fields.
        if (skuWrappers != null && oldPrescriptions != null) {
            for (TeaDocSkuWrapper skuWrapper : skuWrappers) {
                for (Prescription prescription : oldPrescriptions) {
                    if (String.valueOf(skuWrapper.oldVisitId).equals(prescription.getExternalId())) {
                        skuWrapper.oldPrescription = prescription;
                        skuWrapper.minDate = Math.max(prescription.getEarliestRefillDate(), System.currentTimeMillis());
                        if (skuWrapper.date <= 0) {
                            skuWrapper.date = skuWrapper.minDate;
                        }
                        break;
                    }
                }
            }
        }

        rxServiceCartVH.setHasConsultationFee(!skipDoctorConsult);
        // Date selection opens before the visit fetch finishes; its result re-prices the carts
        // independently of the prescription load.
        selectDate();

        // Dismissed in the onFinish of the visit request.
        TrusperUtils.showEmptyProgress(getContext());
        getTeaDocVisitDetail();

        if (codeVisitIdMap != null && codeVisitIdMap.size() > 1) {
            //For multiple prescriptions, update the local visit list cache.
            List<String> visitIds = new ArrayList<>(codeVisitIdMap.values());
            checkVisits(visitIds);
        }
    }

    /**
     * With more than one wrapper, registers the request-code-100 callback before launching the
     * multi-refill screen so its result is routed back here; otherwise it uses the single-date
     * path. When the activity is not a BasicActivity, the multi path does nothing.
     */
    protected void selectDate() {
        if (skuWrappers != null && skuWrappers.size() > 1) {
            if (getActivity() instanceof BasicActivity) {
                ((BasicActivity) getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                // The returned list replaces skuWrappers as a whole, so any dates
                                // and SKUs set on that screen take effect.
                                ArrayList<TeaDocSkuWrapper> result = (ArrayList<TeaDocSkuWrapper>) data.getSerializableExtra("data");
                                if (result != null) {
                                    skuWrappers = result;

                                    // Collects the old visit ids still present, then drops
                                    // prescriptions and old-map entries not among them. Example:
                                    // wrappers for "11" and "12" with prescriptions "11", "12" and
                                    // "13" remove "13", so it leaves both carts and the submit
                                    // body.
                                    List<String> visitIds = new ArrayList<>();
                                    for (TeaDocSkuWrapper refill : skuWrappers) {
                                        if (!TextUtils.isEmpty(refill.oldVisitId)) {
                                            visitIds.add(refill.oldVisitId);
                                        }
                                    }

                                    // If no returned wrapper has an old visit id, nothing is
                                    // pruned.
                                    if (!visitIds.isEmpty()) {
                                        if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                                            Iterator<Prescription> it = oldPrescriptions.iterator();
                                            while (it.hasNext()) {
                                                String visitId = it.next().getExternalId();
                                                if (!visitIds.contains(visitId)) {
                                                    it.remove();
                                                }
                                            }
                                        }
                                        if (codeVisitIdMapOld != null) {
                                            // Removing through the values iterator also removes
                                            // the whole key from the map, which keeps that code
                                            // out of getRefillRxCart and renewPrescription.
                                            Iterator<String> it = codeVisitIdMapOld.values().iterator();
                                            while (it.hasNext()) {
                                                String visitId = it.next();
                                                if (!visitIds.contains(visitId)) {
                                                    it.remove();
                                                }
                                            }
                                        }
                                    }
                                    // Re-prices after every accepted result; getRxServiceCart also
                                    // triggers the refill cart request.
                                    getRxServiceCart();
                                }
                            }
                        }
                    }
                });

                Bundle data = new Bundle();
                data.putBoolean("renew", true);
                data.putSerializable("data", skuWrappers);
                data.putString("visitId", extId);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ConfirmMultiRefillsFragment.class, data, 100);
            }
        } else {
            selectDateOnlyOne();
        }
    }

    /**
     * Registers the request-code-100 callback, then opens the date picker with the previous date
     * and a computed minimum date.
     */
    protected void selectDateOnlyOne() {
        if (getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // A missing or zero date is ignored, so backing out of the picker changes
                        // nothing.
                        long newDate = data.getLongExtra("date", 0);
                        if (newDate > 0) {
                            date = newDate;
                            // Only the first wrapper takes the date; this path is used when there
                            // is at most one wrapper.
                            if (skuWrappers != null && skuWrappers.size() > 0) {
                                skuWrappers.get(0).date = newDate;
                            }
                            // Warns about a recent last order before re-pricing with the new date.
                            checkDateOnlyOne();
                            getRxServiceCart();
                        }
                    }
                }
            });

            Bundle data = new Bundle();
            if (date > 0) {
                data.putLong("date", date);
            }
            // The default minimum is two calendar days from now at the same clock time.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            long minRefill = calendar.getTimeInMillis();
            long earliestRefillDate = 0;
            // Takes the latest earliest-refill date among the prescriptions; it becomes the
            // minimum only if it is in the future, so a date of yesterday falls back to the
            // two-day default.
            if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                for (Prescription prescription : oldPrescriptions) {
                    if (prescription.getEarliestRefillDate() > earliestRefillDate) {
                        earliestRefillDate = prescription.getEarliestRefillDate();
                    }
                }
            }
            data.putLong("minDate", earliestRefillDate > System.currentTimeMillis() ? earliestRefillDate : minRefill);
            data.putBoolean("renew", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SelectRefillDateFragment.class, data, 100);
        }
    }

    /**
     * Needs the loaded prescription and a chosen date. If the last order is OPEN, the popup is
     * shown with the days since it was created. If it is SHIPPED, the popup is shown only when it
     * shipped 15 or fewer days ago.
     */
    protected void checkDateOnlyOne() {
        if (oldPrescription != null && date > 0) {
            OrderVO currentProcessedOrder = oldPrescription.getLastOrder();
            if (currentProcessedOrder != null && TrusperUtils.isValid(getActivity())) {
                String orderStatus = currentProcessedOrder.getStatus();
                if ("OPEN".equalsIgnoreCase(orderStatus)) {
                    long created = currentProcessedOrder.getCreatedAt();
                    if (created > 0) {
                        // Whole days, truncated: an order created 36 hours ago gives 129600000 /
                        // 86400000 = 1. Because of Math.abs the count is never negative, so an
                        // open order with a creation time always shows the popup.
                        int days = (int) Math.abs((Calendar.getInstance().getTimeInMillis() - created) / (1000 * 60 * 60 * 24L));
                        if (days >= 0) {
                            checkLastOrderStatusPopup.setTitle("Pending Prescription");
                            checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Your last order was placed <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?",
                                    days, new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)))));
                            // Only this branch relabels button 1, so the shipped popup keeps
                            // whichever label was last set: "Continue" at first, or "Yes,
                            // Continue" after an open-order popup.
                            checkLastOrderStatusPopup.setButton(1, "Yes, Continue", null, true);
                            checkLastOrderStatusPopup.show(rootView);
                        }
                    }
                } else if ("SHIPPED".equalsIgnoreCase(orderStatus)) {
                    // Measured from the ship time: shipped 16 days ago gives 16 and no popup,
                    // while 15 days still shows it.
                    long shipped = currentProcessedOrder.getShippedAt();
                    if (shipped > 0) {
                        int days = (int) Math.abs((Calendar.getInstance().getTimeInMillis() - shipped) / (1000 * 60 * 60 * 24L));
                        if (days >= 0 && days <= 15) {
                            checkLastOrderStatusPopup.setTitle("Refill Recently Shipped");
                            checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Your last order was shipped <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?",
                                    days, new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)))));
                            checkLastOrderStatusPopup.show(rootView);
                        }
                    }
                }
            }
        }
    }

    /**
     * When debug tools are enabled, tapping the upcoming label re-runs date selection and the
     * title menu shows the raw carts or toggles item lists. It also wires the promo, address,
     * payment and confirm actions.
     */
    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(upcomingLabel, v -> selectDate(), "Re-select refill date");

            PrescriptionRefillCartPopup cartPopup = new PrescriptionRefillCartPopup(getContext());
            DebugTools.setDebugMenusPopup(getTitleBar().title, new LinkedHashMap<String, View.OnClickListener>() {{
                put("Service Cart ", v -> {
                    cartPopup.setData(rxServiceCart);
                    cartPopup.show(rootView);
                });
                put("Refill Cart ", v -> {
                    cartPopup.setData(refillCart);
                    cartPopup.show(rootView);
                });
                put("Toggle showing items", v -> {
                    if (refillCartsVH != null) {
                        for (RxServiceRefillCartViewHolder vh : refillCartsVH) {
                            vh.productsLayout.setVisibility(vh.productsLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }});
        }

        // Stores the applied code and re-prices both carts; a non-empty code also hides the
        // keyboard, and an empty one re-prices without a promo.
        promoCodeVH.setPromoCodeListener(new PromoCodeInputViewHolder.PromoCodeListener() {
            @Override
            public void applyPromoCode(String promoCode) {
                RenewPrescriptionPaymentV2Fragment.this.promoCode = promoCode;
                if (!TextUtils.isEmpty(RenewPrescriptionPaymentV2Fragment.this.promoCode)) {
                    hideSoftKeyboard();
                }
                getRxServiceCart();
            }
        });

        // Needs both the prescription and the visit. With a list of prescriptions the name is
        // their product names joined by "|" and the count is the list size, so two named A and B
        // give "A|B" and 2; otherwise it uses the single name and 1. When the change completes,
        // the visit is refetched to redraw the address.
        editAddressView.setOnClickListener(v -> {
            if (oldPrescription != null && teaVisit != null) {
                String prescriptionName = oldPrescription.getProductName();
                int count = 1;
                if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                    List<String> names = new ArrayList<>();
                    for (Prescription prescription : oldPrescriptions) {
                        names.add(prescription.getProductName());
                    }
                    if (!names.isEmpty()) {
                        prescriptionName = TextUtils.join("|", names);
                    }
                    count = oldPrescriptions.size();
                }
                PrescriptionLogicHelper.changeAllAddress((BasicActivity) getActivity(), teaVisit, new LoginRunnable() {
                    @Override
                    public void run() {
                        getTeaDocVisitDetail();
                    }
                }, true, prescriptionName, count);
            }
        });

        // The chosen method comes back through the token listener set in initView, which redraws
        // the payment rows.
        editPaymentView.setOnClickListener(v -> {
            if (oldPrescription != null) {
                paymentHelper.changePaymentMethod(oldPrescription, teaVisit, creditCard, null);
            }
        });

        confirmButton.setOnClickListener(v -> renewPrescription());
    }

    /**
     * Fetches one visit and hands it to the callback through setObj before run; the lambda given
     * to the response callback re-issues the same request.
     */
    protected void getVisitDetails(String visitId, LoginRunnable callback) {
        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getVisitDetails(visitId, callback)) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object extra) {
                if (extra instanceof TeaDocVisitData) {
                    TeaDocVisitData visitData = (TeaDocVisitData) extra;
                    if (callback != null) {
                        callback.setObj(visitData);
                        callback.run();
                    }
                }
            }
        });
    }

    /**
     * Stores the fetched visit and redraws only while the context is valid. A 401 opens the login
     * popup, which either retries this fetch or closes the screen. Progress is dismissed however
     * the call ends.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDocVisitDetail()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object extra) {
                if (extra instanceof TeaDocVisitData) {
                    teaVisit = (TeaDocVisitData) extra;
                    if (RenewPrescriptionPaymentV2Fragment.this.isContextValid()) {
                        updateVisit();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResult, Object extra) {
                if (httpResult != null && httpResult.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) RenewPrescriptionPaymentV2Fragment.this.getActivity(), 100, () -> getTeaDocVisitDetail(), () -> RenewPrescriptionPaymentV2Fragment.this.finishInstantly());
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Sends the ids joined by commas as "i" together with "idt" set to "1". Each returned visit is
     * pushed into TeaDocVisitListViewModel both under the live data for its id and through
     * setValueByRef.
     */
    protected void checkVisits(List<String> visitIds) {
        Map<String, String> options = new HashMap<>();
        options.put("i", TextUtils.join(",", visitIds));
        options.put("idt", "1");
        ApiFactory.getTeaDoctorApi().getMyVisitList(options).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> checkVisits(visitIds)) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object extra) {
                if (extra instanceof TeaDocVisitDataList) {
                    TeaDocVisitDataList result = (TeaDocVisitDataList) extra;
                    List<TeaDocVisitData> visits = result.getList();
                    if (visits != null && !visits.isEmpty()) {
                        for (TeaDocVisitData visit : visits) {
                            SingleViewModelProviders.of(RenewPrescriptionPaymentV2Fragment.this.getFragment()).get(TeaDocVisitListViewModel.class).getLiveData(String.valueOf(visit.getI())).setValue(visit);
                            SingleViewModelProviders.of(RenewPrescriptionPaymentV2Fragment.this.getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(visit);
                        }
                    }
                }
            }
        });
    }

    /**
     * Publishes the visit, renders the address, adopts the visit's getRvi() as oldId when positive
     * and starts the prescription load.
     */
    protected void updateVisit() {
        if (teaVisit != null) {
            SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);
            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(teaVisit);

            TeaDocShippingAddressData address = teaVisit.getSad();
            if (address != null) {
                // Example: name "N", st1 "S1", st2 "S2", c "C", s "S", z "Z" gives
                // "<b>N<br/></b>S1, S2<br/>C, S Z"; a blank name drops the bold line and an empty
                // st2 drops ", S2".
                addressView.setText(Html.fromHtml(String.format("<b>%s</b>%s%s<br/>%s, %s %s", TextUtils.isEmpty(address.getFullName().trim()) ? "" : address.getFullName() + "<br/>", address.getSt1(), TextUtils.isEmpty(address.getSt2()) ? "" : ", " + address.getSt2(), address.getC(), address.getS(), address.getZ())));
            } else {
                addressView.setText("Add a new Address");
            }

            int previousVisitId = teaVisit.getRvi();
            if (previousVisitId > 0) {
                oldId = String.valueOf(previousVisitId);
            }
            // The prescription is loaded only while none is held, so refetching the visit after an
            // address edit does not reload it or re-price the carts.
            if (!TextUtils.isEmpty(oldId) && oldPrescription == null) {
                getPrescription(oldId);
            }
        }
    }

    /**
     * An empty id is ignored. Success stores the prescription and continues the chain; a 404 shows
     * "Not available". onFinish is overridden with an empty body, so this call dismisses progress
     * only on failure, and on success the cart requests dismiss it.
     */
    protected void getPrescription(String prescriptionId) {
        if (TextUtils.isEmpty(prescriptionId)) {
            return;
        }
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(prescriptionId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object extra) {
                if (extra instanceof Prescription) {
                    oldPrescription = (Prescription) extra;
                    updatePrescription();
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResult, Object data) {
                super.onFailed(httpResult, data);
                if (httpResult != null && httpResult.resultCode == 404) {
                    TrusperUtils.showAlertDialog("Not available", RenewPrescriptionPaymentV2Fragment.this.getContext());
                }
                TrusperUtils.dismissProgress();
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object data) {
            }
        });
    }

    /**
     * Publishes the prescription under extId for observers of PrescriptionListViewModel; a null
     * prescription or view model is skipped.
     */
    protected void updatePrescription(Prescription prescription) {
        if (prescriptionViewModel != null && prescription != null) {
            prescriptionViewModel.getLiveData(extId).setValue(prescription);
        }
    }

    /**
     * Mirrors the token listener's row logic, but keyed on the stored payment method's gateway and
     * tokenization method. A later token callback overwrites what is drawn here. It then picks the
     * fallback service SKU and prices the carts.
     */
    protected void updatePrescription() {
        if (oldPrescription != null) {
            updatePrescription(oldPrescription);
            rxType = oldPrescription.getRxType();

            PaymentMethod pm = oldPrescription.getPaymentMethod();
            if (pm != null) {
                String gateway = pm.getGateway();
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);
                if ("STRIPE".equals(gateway) || "BRAINTREE".equals(gateway)) {
                    Card.TokenizationMethod method = pm.getTokenizationMethod();
                    if (Card.TokenizationMethod.ANDROID_PAY.equals(method)) {
                        androidPayOption.setVisibility(View.VISIBLE);
                    } else {
                        bankCardView.setText(String.format("%s ending in %s", pm.getBrand(), pm.getLast4()));
                        bankCardView.setTextColor(getResources().getColor(R.color.black));
                        CardType type = CardType.getCardTypeByName(pm.getBrand());
                        bankCardView.setCompoundDrawablesWithIntrinsicBounds(type.frontResource, 0, 0, 0);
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

            // Only used when a prescription in the list gives no SKU for the chosen mode.
            if (skipDoctorConsult) {
                rxServiceSkuId = oldPrescription.getRenewWithoutDoctorConsultSkuId();
            } else {
                rxServiceSkuId = oldPrescription.getRenewSkuId();
            }

            getRxServiceCart();
        }
    }

    /**
     * Builds the service-cart body: one item of amount 1 per non-null prescription, with
     * preferStartDate in epoch milliseconds when its wrapper has a positive date. A null or empty
     * list sends an empty buyNowSkus array. The payment helper's redirect request reuses this
     * body.
     */
    protected JSONObject getRxServiceCartJSON() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                json.put("promoCode", promoCode);
            }

            json.put("prescriptionServiceType", "RENEW");
            json.put("skipDoctorConsult", skipDoctorConsult);

            JSONArray items = new JSONArray();
            if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                for (Prescription prescription : oldPrescriptions) {
                    if (prescription == null) {
                        continue;
                    }
                    // This local shadows the oldId field; it holds the prescription's external id
                    // and is matched against the wrappers' old visit ids.
                    String oldId = prescription.getExternalId();
                    JSONObject item = new JSONObject();
                    String skuId;
                    if (skipDoctorConsult) {
                        skuId = prescription.getRenewWithoutDoctorConsultSkuId();
                    } else {
                        skuId = prescription.getRenewSkuId();
                    }
                    // Example: skipDoctorConsult true with an empty no-consult SKU on the
                    // prescription uses rxServiceSkuId.
                    if (TextUtils.isEmpty(skuId)) {
                        skuId = rxServiceSkuId;
                    }
                    item.put("skuId", skuId);
                    item.put("amount", 1);
                    item.put("refPrescriptionExtId", oldId);
                    long startDate = findPreferStartDate(oldId);
                    if (startDate > 0) {
                        item.put("preferStartDate", startDate);
                    }
                    items.put(item);
                }
            }
            json.put("buyNowSkus", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Prices the service cart and, without waiting for its reply, starts the refill cart request,
     * so both run at once and each dismisses progress when it finishes. A successful reply updates
     * the payment helper's total and the service cart view.
     */
    protected void getRxServiceCart() {
        TrusperUtils.showEmptyProgress(getContext());
        RequestBody body = ApiServiceHelper.createJsonBody(getRxServiceCartJSON().toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(body).enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object data) {
                if (data instanceof CartObject) {
                    rxServiceCart = (CartObject) data;

                    paymentHelper.setTotalPrice(rxServiceCart.getTotalPrice());

                    rxServiceCartVH.setData(rxServiceCart);
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object data) {
                super.onFinish(httpResult, data);
                TrusperUtils.dismissProgress();
            }
        }));

        getRefillRxCart();
    }

    /**
     * Prices the refill cart with skipDoctorFee set. Items come from the old code map only when
     * both maps are present; an entry is skipped when its old id is empty or no SKU is found
     * through the wrapper or RxHelper.
     */
    protected void getRefillRxCart() {
        TrusperUtils.showEmptyProgress(getContext(), true);
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                json.put("promoCode", promoCode);
            }
            json.put("skipDoctorFee", true);
            json.put("skipDoctorConsult", skipDoctorConsult);
            json.put("prescriptionServiceType", "RENEW");

            JSONArray array = new JSONArray();
            List<JSONObject> jsons = new ArrayList<>();

            if (codeVisitIdMapOld != null && codeVisitIdMap != null) {
                for (String code : codeVisitIdMapOld.keySet()) {
                    String refExternalId = codeVisitIdMapOld.get(code);
                    if (TextUtils.isEmpty(refExternalId)) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    String skuId = findRefillSkuId(refExternalId);
                    if (TextUtils.isEmpty(skuId)) {
                        skuId = RxHelper.getRxProductSkuId(code);
                    }
                    if (TextUtils.isEmpty(skuId)) {
                        continue;
                    }
                    item.put("skuId", skuId);
                    item.put("amount", 1);
                    item.put("prescriptionType", "RECURRENCE");
                    item.put("refPrescriptionExtId", refExternalId);
                    long startDate = findPreferStartDate(refExternalId);
                    if (startDate > 0) {
                        item.put("preferStartDate", startDate);
                    }
                    jsons.add(item);
                }

                // HashMap key order is unspecified, so items are sorted by preferStartDate
                // ascending, with a missing date counted as 0. Dates 200, none and 100 are sent as
                // none, 100, 200.
                Collections.sort(jsons, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        return Long.compare(o1.optLong("preferStartDate", 0), o2.optLong("preferStartDate", 0));
                    }
                });

                for (JSONObject json2 : jsons) {
                    array.put(json2);
                }
            }
            json.put("buyNowSkus", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = ApiServiceHelper.createJsonBody(json.toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(body).enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object data) {
                // Updates the reward amount, the promo input's cart data and the applied-promo
                // marker, then rebuilds one view holder per cart entry.
                if (data instanceof CartObject) {
                    refillCart = (CartObject) data;

                    rewardVH.setWillRewardFee(refillCart.getRxStaySaveDiscount());

                    promoCodeVH.setCartData(refillCart);
                    promoCodeAppliedView.setVisibility(refillCart.isPromoApplyValid() ? View.VISIBLE : View.GONE);

                    // Cleared first so repeated fetches do not stack old entries.
                    refillCartsVH.clear();
                    List<CartData> list = refillCart.getList();
                    if (list != null && list.size() > 0) {
                        int size = list.size();
                        for (int i = 0; i < list.size(); i++) {
                            RxServiceRefillCartViewHolder vh = new RxServiceRefillCartViewHolder(RenewPrescriptionPaymentV2Fragment.this.getContext());
                            vh.setPosition(i, size);
                            vh.setData(list.get(i), i);
                            // Every entry but the first gets a 15dp top margin, so three entries
                            // get 0, 15 and 15dp.
                            if (i > 0) {
                                ViewGroup.LayoutParams params = vh.itemView.getLayoutParams();
                                if (params instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) params).topMargin = TrusperUtils.dip2px(RenewPrescriptionPaymentV2Fragment.this.getContext(), 15);
                                }
                            }
                            refillCartsVH.add(vh);
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResult, Object data) {
                super.onFinish(httpResult, data);
                TrusperUtils.dismissProgress();
            }
        }));
    }

    /**
     * Does nothing until both visit ids are known. A loaded visit without an address stops with an
     * alert. The promo code is re-read from the input's valid code before the body is built.
     */
    protected void renewPrescription() {
        if (!TextUtils.isEmpty(extId) && !TextUtils.isEmpty(oldId)) {
            if (teaVisit != null && teaVisit.getSad() == null) {
                TrusperUtils.showAlertDialog("Please choose a valid address.", getContext());
                return;
            }

            promoCode = promoCodeVH.getValidPromoCode();

            // Final so the response callbacks can add the outcome fields before logging.
            final Map<String, Object> renewAttributes = new HashMap<>();
            // Analytics fields about the order are only filled once the service cart has been
            // priced.
            if (rxServiceCart != null) {
                renewAttributes.put("Subtotal", String.valueOf(rxServiceCart.getOrderPrice()));
                renewAttributes.put("Tax", String.valueOf(rxServiceCart.getTaxFee()));
                renewAttributes.put("Order Total", String.valueOf(rxServiceCart.getTotalPrice()));
                if (!TextUtils.isEmpty(paymentToken) && !TextUtils.isEmpty(paymentToken)) {
                    renewAttributes.put("Payment Method", paymentType);
                }
                renewAttributes.put("Promo Code", promoCode);
                renewAttributes.put("Is Renew", "1");
                renewAttributes.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");

                // Flattens all shops and items of the service cart into id lists, logged in
                // Arrays.toString form such as "[a, b]".
                ArrayList<String> skuIds = new ArrayList<>();
                ArrayList<String> productIds = new ArrayList<>();
                ArrayList<String> storeIds = new ArrayList<>();
                ArrayList<String> storeNames = new ArrayList<>();
                List<CartData> list = rxServiceCart.getList();
                if (list != null) {
                    for (CartData cartData : list) {
                        ArrayList<CartItem> items = cartData.getCartItems();
                        Shop shop = cartData.getShop();
                        if (shop != null) {
                            storeIds.add(shop.getId());
                            storeNames.add(shop.getName());
                        }
                        if (items != null) {
                            for (CartItem item : items) {
                                skuIds.add(item.getSkuId());
                                productIds.add(item.getProductId());
                            }
                        }
                    }
                }
                renewAttributes.put("Num of Items", String.valueOf(rxServiceCart.getCartItemsAmount()));
                renewAttributes.put("SKU ID", Arrays.toString(skuIds.toArray(new String[0])));
                renewAttributes.put("Products", Arrays.toString(productIds.toArray(new String[0])));
                renewAttributes.put("Store IDs", Arrays.toString(storeIds.toArray(new String[0])));
                renewAttributes.put("Store Names", Arrays.toString(storeNames.toArray(new String[0])));
            }

            TrusperUtils.showEmptyProgress(getContext());
            JSONObject json = new JSONObject();
            try {
                if (!TextUtils.isEmpty(paymentToken)) {
                    json.put("paymentSource", paymentToken);
                    json.put("paymentType", paymentType);
                }
                json.put("skipDoctorConsult", skipDoctorConsult);
                if (!TextUtils.isEmpty(promoCode)) {
                    json.put("promoCode", promoCode);
                }
                // Each item needs both the old and the new visit id and a SKU found the same way
                // as in the refill cart. Here the date is sent as a yyyy-MM-dd string, while the
                // cart requests send epoch milliseconds.
                if (codeVisitIdMapOld != null && codeVisitIdMap != null) {
                    JSONArray array = new JSONArray();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    for (String code : codeVisitIdMapOld.keySet()) {
                        String refExternalId = codeVisitIdMapOld.get(code);
                        String externalId = codeVisitIdMap.get(code);
                        if (TextUtils.isEmpty(refExternalId) || TextUtils.isEmpty(externalId)) {
                            continue;
                        }
                        JSONObject item = new JSONObject();
                        item.put("refExternalId", refExternalId);
                        item.put("externalId", externalId);
                        String skuId = findRefillSkuId(refExternalId);
                        if (TextUtils.isEmpty(skuId)) {
                            skuId = RxHelper.getRxProductSkuId(code);
                        }
                        if (TextUtils.isEmpty(skuId)) {
                            continue;
                        }
                        item.put("skuId", skuId);
                        long startDate = findPreferStartDate(refExternalId);
                        if (startDate > 0) {
                            item.put("preferStartDate", sdf.format(new Date(startDate)));
                        }
                        array.put(item);
                    }
                    if (array.length() > 0) {
                        json.put("items", array);
                        renewAttributes.put("Items", array.toString());
                    }
                }
                // When no item qualifies, for example when either map is null, the body names this
                // visit through externalId instead.
                if (!json.has("items")) {
                    json.put("externalId", extId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = ApiServiceHelper.createJsonBody(json.toString());
            ApiFactory.getTeashopApi(FaceRXApiService.class).renewMultiplePrescription(body).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                @Override
                public void onSucceed(HttpResponseResult httpResult, Object data) {
                    renewAttributes.put("Succeed", "YES");
                    GlobalAnalytics.getInstance().log("PLACE_ORDER", renewAttributes);

                    logPlacedOrder("");
                    logRevenue();
                    startActivity(IntentManager.MainPage.generateMainIntent(RenewPrescriptionPaymentV2Fragment.this.getContext()));

                    if (teaVisit == null || teaVisit.isAssetQuestFinished()) {
                        Bundle data2 = new Bundle();
                        data2.putString("visitId", extId);
                        data2.putString("oldVisitId", oldId);
                        data2.putString("rxType", rxType);
                        if (oldPrescription != null) {
                            data2.putBoolean("expired", oldPrescription.isExpired());
                        }
                        if (codeVisitIdMap != null && !codeVisitIdMap.isEmpty()) {
                            data2.putSerializable("codesVisitIds", codeVisitIdMap);
                        }
                        IntentManager.CommonFragment.launchFragmentIntent(RenewPrescriptionPaymentV2Fragment.this.getContext(), RenewPrescriptionFinishFragment.class, data2, 0);
                    } else {
                        Bundle data2 = new Bundle();
                        data2.putString("visitId", String.valueOf(teaVisit.getI()));
                        data2.putString("title", "Renew Prescription");
                        data2.putBoolean("showTitle", true);
                        data2.putBoolean("noProgress", true);
                        IntentManager.FaceRx.uploadFaceRxPhotos(RenewPrescriptionPaymentV2Fragment.this.getContext(), data2, 0, true);
                    }
                    PrescriptionPaymentHelper.clearTempCreditCardInfo();
                    finishInstantly();
                }

                @Override
                public void onFailed(HttpResponseResult httpResult, Object data) {
                    Map<String, Object> attributes = new HashMap<>();
                    String error = "";
                    // The message comes from a string resource named "_" plus the error code, so
                    // code 1002 looks up "_1002". A missing resource throws NotFoundException,
                    // which is caught and leaves the message empty.
                    if (httpResult instanceof MarketPlaceHttpResponseResult) {
                        MarketPlaceHttpResponseResult result = (MarketPlaceHttpResponseResult) httpResult;
                        int code = result.getErrorCode();
                        try {
                            error = RenewPrescriptionPaymentV2Fragment.this.getResources().getString(RenewPrescriptionPaymentV2Fragment.this.getResources().getIdentifier("_" + code, "string", RenewPrescriptionPaymentV2Fragment.this.getContext().getPackageName()));
                        } catch (Resources.NotFoundException e) {
                        }
                        if (TextUtils.isEmpty(error)) {
                            TextUtils.isEmpty(result.getMoreInfo());
                        }
                        LogUtils.w(RenewPrescriptionPaymentV2Fragment.this.TAG, "Place Order failed, server return: " + result);
                        renewAttributes.put("Error Code", String.valueOf(code));
                        attributes.put("Error", result.getError());
                        attributes.put("Error Code", String.valueOf(result.getErrorCode()));
                        attributes.put("More Info", result.getMoreInfo());
                    }

                    // Falls back to a generic message so the dialog and the analytics never get an
                    // empty one.
                    if (TextUtils.isEmpty(error)) {
                        error = "Place order failed. Please try again at a later time.";
                    }
                    renewAttributes.put("Error Msg", error);
                    renewAttributes.put("Succeed", "NO");
                    GlobalAnalytics.getInstance().log("PLACE_ORDER_FAILED", attributes);
                    GlobalAnalytics.getInstance().log("PLACE_ORDER", renewAttributes);

                    TrusperUtils.showApiFailedDialog(RenewPrescriptionPaymentV2Fragment.this.getContext(), error, httpResult);
                }

                @Override
                public void onFinish(HttpResponseResult httpResult, Object data) {
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    /**
     * Logs revenue from the service cart only: each item at its discounted price, one order entry
     * per shop with its goods fee, then tax, shipping and handling as single-amount entries.
     */
    private void logRevenue() {
        if (rxServiceCart != null) {
            List<CartData> list = rxServiceCart.getList();
            if (list != null && !list.isEmpty()) {
                for (CartData cartData : list) {
                    if (cartData.getCartItems() == null) {
                        continue;
                    }
                    ArrayList<String> productIds = new ArrayList<>();
                    for (CartItem item : cartData.getCartItems()) {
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
     * Logs the placed-order event with the service cart total, product ids and per-item maps at
     * list price; the prescription type is added only once the prescription is loaded.
     */
    private void logPlacedOrder(String orderId) {
        if (rxServiceCart != null) {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("$event_id", orderId);
            attributes.put("$value", rxServiceCart.getTotalPrice());
            List<Map<String, Object>> maps = new ArrayList<>();
            List<String> productIds = new ArrayList<>();
            List<CartData> list = rxServiceCart.getList();
            if (list != null) {
                for (CartData cartData : list) {
                    ArrayList<CartItem> items = cartData.getCartItems();
                    if (items != null) {
                        for (CartItem item : items) {
                            productIds.add(item.getProductId());

                            Map<String, Object> map = new HashMap<>();
                            map.put("ProductID", item.getProductId());
                            map.put("SKU", item.getSkuId());
                            map.put("Quantity", item.getAmount());
                            map.put("ItemPrice", item.getPrice());
                            maps.add(map);
                        }
                    }
                }
            }
            attributes.put("ProductId", productIds);
            attributes.put("Items", maps);
            if (oldPrescription != null) {
                attributes.put("PrescriptionType", oldPrescription.isOneTimeType() ? "One Time" : "Recurrence");
            }
            attributes.put("Is Renew", "1");
            attributes.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
            GlobalAnalytics.getInstance().log("PLACED_ORDER", attributes);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_renew_prescription_payment_v2;
    }
}
