/*
 * Runs the payment-confirmation step of a prescription dosage change. It reads the following from
 * its arguments: visit ids, code-to-visit maps, prior prescriptions and per-refill SKU wrappers.
 * It then loads the new visit and the prior prescription and asks the server for two carts. The
 * service cart prices the change itself and the refill cart prices the upcoming recurring refills.
 * Both carts are rebuilt each time the refill date, the SKU wrappers or the promo code change. The
 * payment display is first filled from the prior prescription's stored method and then replaced by
 * whatever the payment helper's token listener reports. Confirming opens a popup whose button
 * posts the change, and success leads either to photo upload or to a finish popup. Fields such as
 * teaVisit, oldPrescription, skuWrappers, date and paymentToken are shared by many asynchronous
 * callbacks, so each request reads whatever values were stored last.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.syvemex.truspertips.fragment.enurse.ManagePrescriptionFragment;
import com.syvemex.truspertips.fragment.rx.ConfirmMultiRefillsFragment;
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
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.PromoCodeInputViewHolder;
import com.syvemex.truspertips.vh.RxServiceRefillCartViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.RewardStaySaveInOrderViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionChangeConfirmPopup;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionRefillCartPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData and setEvent use the views, view holders, popups and payment helper that initView
 * creates, so initView has to run before either of them.
 */
@DebugClassPage(old_version = DosageChangePaymentFragment.class)
public class DosageChangePaymentV2Fragment extends BasicFragment {

    /**
     * Put under prescriptionServiceType in both cart request bodies. It is not sent in the final
     * change request.
     */
    private static final String prescriptionServiceType = "CHANGE_DOSAGE";

    /**
     * Filled from the new visit in updateVisit. It stays null until that request returns, and the
     * confirm popup shows whatever value it holds at that moment.
     */
    protected String newDosage;
    /**
     * Filled from the prior visit's summary dosage once getVisitDetails returns for oldId. It is
     * null before that.
     */
    protected String oldDosage;

    private TextView bankCardView;
    private TextView currentLabel;
    private RewardStaySaveInOrderViewHolder rewardVH;
    private LinearLayout upcomingLayout;
    private View addressLayout;
    private TextView addressView;

    protected PrescriptionChangeConfirmPopup confirmPopup;
    /**
     * Id of the visit this change belongs to. It comes from the arguments, or from teaVisit.getI()
     * when the arguments give none. initData closes the screen when it is still empty.
     */
    private String extId;
    /**
     * Id of the prior visit. It is the path id of the change request and the id used to load the
     * prior prescription. updateVisit replaces it with the visit's rvi whenever that value is
     * positive.
     */
    private String oldId;
    private TeaDocVisitData teaVisit;
    /**
     * Decides which change-dosage SKU getter is used and whether the service cart shows a
     * consultation fee. It is also sent in every request body.
     */
    private boolean skipDoctorConsult;
    /**
     * Maps a code to its prior visit id. getRefillRxCart and changeDosage iterate over its keys.
     */
    private HashMap<String, String> codeVisitIdMapOld;
    /**
     * Maps the same codes to the new visit ids. changeDosage pairs each entry with
     * codeVisitIdMapOld by key. If it has more than one entry, initData loads all of those visits.
     */
    private HashMap<String, String> codeVisitIdMap;
    /**
     * One wrapper per refill, looked up by oldVisitId. Each wrapper carries the refill SKU and the
     * preferred start date. It is replaced wholesale when the multi-refill picker returns.
     */
    private ArrayList<TeaDocSkuWrapper> skuWrappers;
    private CartObject rxServiceCart, refillCart;
    private PrescriptionListViewModel prescriptionViewModel;
    private Prescription oldPrescription;
    private TeaDocVisitData oldVisit;
    /**
     * Last card reported by the token listener. It is handed back to changePaymentMethod so the
     * editor can start from it.
     */
    private Card creditCard;
    private PrescriptionPaymentHelper paymentHelper;
    private PromoCodeInputViewHolder promoCodeVH;
    /**
     * Promo code applied from the input view holder. It is added to both cart bodies only when it
     * is non-empty.
     */
    private String promoCode;
    private String paymentToken, paymentType, rxType, rxServiceSkuId;
    /**
     * Refill date chosen in the single-date picker, as epoch milliseconds. A value of 0 means no
     * date has been picked, which disables the shipped-order check and the date line in the
     * confirm popup.
     */
    private long date;
    private RxServiceRefillCartViewHolder.RxServiceCartViewHolder rxServiceCartVH;
    /**
     * Container for the refill cart rows. getRefillRxCart clears it and refills it on each
     * response.
     */
    private ViewHolderContainerWrapper<RxServiceRefillCartViewHolder> refillCartsVH;

    /**
     * Prior prescriptions from the arguments. They drive the service cart entries and the product
     * names used when editing the address.
     */
    private List<Prescription> oldPrescriptions;

    private View paymentLayout;
    private TextView editAddressView;
    private TextView upcomingLabel;
    private TextView editPaymentView;
    private TextView confirmButton;
    private View paypalOption;
    private View androidPayOption;
    protected SimpleMessagePopup2 checkLastOrderStatusPopup;
    private View promoCodeSection, promoCodeAppliedView;
    private Handler handler = new Handler();

    /**
     * Binds the views and builds the helpers and popups that the rest of the screen uses. No
     * network work happens here.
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
        // The promo input starts folded, with a fixed label.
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
        // Rows are not created here. getRefillRxCart adds one row for each refill cart group into
        // upcomingLayout.
        refillCartsVH = new ViewHolderContainerWrapper<RxServiceRefillCartViewHolder>(upcomingLayout);

        // Scoped to this fragment. updatePrescription publishes the loaded prescription through
        // it.
        prescriptionViewModel = SingleViewModelProviders.of(DosageChangePaymentV2Fragment.this).get(PrescriptionListViewModel.class);

        // PayPal authorization is overridden so that the redirect-link request carries the same
        // items and promo code as the service cart shown on screen.
        paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity()) {
            @Override
            protected void requestPaypalAuthorization() {
                TrusperUtils.showEmptyProgress(getContext());
                // Reuses the service cart body, so the PayPal request lists the same buyNowSkus,
                // promo code and skipDoctorConsult flag.
                JSONObject rxServiceCartJSON = getRxServiceCartJSON();
                try {
                    // rxServiceCart is null until the first service cart response arrives. In that
                    // case no gift card fee is added.
                    if (rxServiceCart != null) {
                        double appliedTrusperGiftCardFee = rxServiceCart.getAppliedTrusperGiftCardFee();
                        // The gift card fee is added only when it is positive. For example, 0.0
                        // leaves the key out and 5.0 sends trusperGiftCardFee 5.0.
                        if (appliedTrusperGiftCardFee > 0d) {
                            rxServiceCartJSON.put("trusperGiftCardFee", appliedTrusperGiftCardFee);
                        }
                    }

                    rxServiceCartJSON.put("payType", "PAYPAL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a List result is treated as authorization links. Any other result is
                // ignored, and the progress indicator is dismissed in onFinish in either case.
                OrderService.getInstance().requestPaypalExpressCheckoutRedirectLink(rxServiceCartJSON.toString(),
                        new BasicUIHttpResponseHandler(getActivity(), handler) {
                            @Override
                            public void onSucceed(HttpResponseResult responseResult, Object result) {
                                if (result instanceof List) {
                                    List paypalAuthorizationLinks = (List) result;
                                    openPaypalAuthorizationLinks(paypalAuthorizationLinks);
                                }
                            }

                            @Override
                            public void onFinish(HttpResponseResult responseResult, Object result) {
                                TrusperUtils.dismissProgress();
                            }
                        });
            }
        };

        // Receives the method the user picked in the payment helper and updates the shown method
        // to match.
        paymentHelper.setTokenListener(new PrescriptionPaymentHelper.PaymentTokenListener() {
            @Override
            public void onTokenBack(final String paymentType, String token, Card card, Object extra) {
                // An empty token leaves the stored token and type unchanged, so the branches below
                // then follow the earlier paymentType. For example, if the stored type is PAYPAL
                // and an empty token arrives, the PayPal option is shown again.
                if (!TextUtils.isEmpty(token)) {
                    paymentToken = token;
                    DosageChangePaymentV2Fragment.this.paymentType = paymentType;
                }

                // All three displays are hidden first, so at most one of them is visible after the
                // branches below run.
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);

                // A card gateway with no card object is shown as the Android Pay option rather
                // than as a card line.
                if ("STRIPE".equals(DosageChangePaymentV2Fragment.this.paymentType) || "BRAINTREE".equals(DosageChangePaymentV2Fragment.this.paymentType)) {
                    if (card != null) {
                        creditCard = card;
                        bankCardView.setText(String.format("%s ending in %s", card.getBrand(), card.getLast4()));
                        bankCardView.setTextColor(getResources().getColor(R.color.black));
                        // The left-hand icon is chosen from the card brand name through CardType.
                        bankCardView.setCompoundDrawablesWithIntrinsicBounds(CardType.getCardTypeByName(card.getBrand()).frontResource,
                                0, 0, 0);
                        bankCardView.setVisibility(View.VISIBLE);
                    } else {
                        androidPayOption.setVisibility(View.VISIBLE);
                    }

                } else if ("PAYPAL".equals(DosageChangePaymentV2Fragment.this.paymentType)) {
                    paypalOption.setVisibility(View.VISIBLE);
                } else if ("HEALNOW".equals(DosageChangePaymentV2Fragment.this.paymentType)) {
                    bankCardView.setText("Credit Card");
                    bankCardView.setVisibility(View.VISIBLE);
                } else if ("AMAZON".equals(DosageChangePaymentV2Fragment.this.paymentType)) {
                    bankCardView.setText("Amazon Pay");
                    bankCardView.setVisibility(View.VISIBLE);
                }
            }
        });
        paymentHelper.setUpdateAll(false);
        confirmPopup = new PrescriptionChangeConfirmPopup(getContext());
        confirmPopup.useNewLayout();

        // Warning popup shown by checkDateOnlyOne. Continue has no listener, so the chosen date
        // stays. Cancel reopens the single date picker.
        checkLastOrderStatusPopup = new SimpleMessagePopup2(getContext());
        checkLastOrderStatusPopup.setTitle("Pending Prescription");
        checkLastOrderStatusPopup.setButton(1, "Continue", null, true);
        checkLastOrderStatusPopup.setButton(2,
                "Cancel", v -> selectDateOnlyOne(), true);
        checkLastOrderStatusPopup.setDescriptionLeftGravity();
        checkLastOrderStatusPopup.setButton2Style();
    }

    /**
     * Returns the refill SKU from the wrapper whose oldVisitId matches visitId, or "" when no
     * wrapper matches. Callers treat "" as missing and fall back to RxHelper.getRxProductSkuId.
     */
    protected String findRefillSkuId(String visitId) {
        TeaDocSkuWrapper teaDocSkuWrapper = TeaDocSkuWrapper.findByOldVisitId(skuWrappers, visitId);
        if (teaDocSkuWrapper != null) {
            return teaDocSkuWrapper.skuId;
        }
        return "";
    }

    /**
     * Returns the wrapper's preferred start date in milliseconds, or 0 when no wrapper matches.
     * Callers send a date only when the value is above 0.
     */
    protected long findPreferStartDate(String visitId) {
        TeaDocSkuWrapper teaDocSkuWrapper = TeaDocSkuWrapper.findByOldVisitId(skuWrappers, visitId);
        if (teaDocSkuWrapper != null) {
            return teaDocSkuWrapper.date;
        }
        return 0;
    }

    /**
     * Reads the arguments, prepares the wrappers, opens the date picker and starts loading the
     * visit. The cart requests follow later, once the prescription or a date is available.
     */
    @Override
    protected void initData() {
        setTitle("Confirm Payment");

        // Temporary card data is cleared when the screen starts, and again after a successful
        // change.
        PrescriptionPaymentHelper.clearTempCreditCardInfo();

        Bundle b = getArguments();
        if (b != null) {
            extId = MuselyUtils.getVisitIdStr(b);
            oldId = b.getString("oldVisitId");
            teaVisit = (TeaDocVisitData) b.getSerializable("teaVisit");
            skipDoctorConsult = b.getBoolean("skipDoctorConsult", false);

            // These casts are unchecked. Any missing extra leaves its field null, and every later
            // use checks for that.
            codeVisitIdMapOld = (HashMap<String, String>) b.getSerializable("codesVisitIdsOld");
            codeVisitIdMap = (HashMap<String, String>) b.getSerializable("codesVisitIds");
            oldPrescriptions = (List<Prescription>) b.getSerializable("prescriptions");
            skuWrappers = (ArrayList<TeaDocSkuWrapper>) b.getSerializable("skuWrappers");
        }

        // Falls back to the id of a visit object that was passed in whole.
        if (TextUtils.isEmpty(extId) && teaVisit != null) {
            extId = String.valueOf(teaVisit.getI());
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("Step", "Confirm Payment Method");
        GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", map);

        // Every later request needs extId, so the screen closes at once without one.
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        // Links each wrapper to the prior prescription whose external id equals the wrapper's
        // oldVisitId. It stops at the first match. minDate is the later of the earliest refill
        // date and now. A date that is unset or not positive takes minDate. For example, an
        // earliest refill three days ago gives minDate equal to now, so a wrapper with date 0 gets
        // now.
        if (skuWrappers != null && oldPrescriptions != null) {
            for (TeaDocSkuWrapper wrapper : skuWrappers) {
                for (Prescription prescription : oldPrescriptions) {
                    if (String.valueOf(wrapper.oldVisitId).equals(prescription.getExternalId())) {
                        wrapper.oldPrescription = prescription;
                        wrapper.minDate = Math.max(prescription.getEarliestRefillDate(), System.currentTimeMillis());
                        if (wrapper.date <= 0) {
                            wrapper.date = wrapper.minDate;
                        }
                        break;
                    }
                }
            }
        }

        // The consultation fee line is hidden when the doctor consultation is skipped.
        rxServiceCartVH.setHasConsultationFee(!skipDoctorConsult);

        // The refill date picker opens as soon as the data is read, before the visit request
        // returns.
        selectDate();

        // The progress shown here is dismissed in getTeaDocVisitDetail's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        getTeaDocVisitDetail();

        // With a single code there is nothing extra to load. With more, every new visit is fetched
        // into the shared visit view model.
        if (codeVisitIdMap != null && codeVisitIdMap.size() > 1) {
            checkVisits(new ArrayList<>(codeVisitIdMap.values()));
        }
    }

    /**
     * With more than one wrapper, the multi-refill picker edits every wrapper's date, and its
     * result replaces skuWrappers before the carts are rebuilt. With zero or one wrapper, the
     * single date picker opens instead. Both pickers use request code 100.
     */
    @Deprecated
    protected void selectDate() {
        if (skuWrappers != null && skuWrappers.size() > 1) {
            if (getActivity() instanceof BasicActivity) {
                ((BasicActivity) getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            ArrayList<TeaDocSkuWrapper> response = (ArrayList<TeaDocSkuWrapper>) data.getSerializableExtra("data");
                            if (response != null) {
                                skuWrappers = response;
                                getRxServiceCart();
                            }
                        }
                    }
                });

                Bundle bundle = new Bundle();
                bundle.putBoolean("dosageChange", true);
                bundle.putSerializable("data", skuWrappers);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ConfirmMultiRefillsFragment.class, bundle, 100);
            }
        } else {
            selectDateOnlyOne();
        }
    }

    /**
     * Opens the single refill date picker. A positive result becomes date and the first wrapper's
     * date, then goes through the shipped-order check and a cart rebuild.
     */
    protected void selectDateOnlyOne() {
        if (getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // A missing date reads as 0 and is ignored, so a picker that returns
                        // nothing leaves the earlier date in place.
                        long response = data.getLongExtra("date", 0);
                        if (response > 0) {
                            date = response;
                            // Only the first wrapper takes the date. That wrapper's date is the
                            // one that findPreferStartDate feeds into the carts and the change
                            // request.
                            if (skuWrappers != null && skuWrappers.size() > 0) {
                                skuWrappers.get(0).date = response;
                            }

                            checkDateOnlyOne();

                            getRxServiceCart();
                        }
                    }
                }
            });

            Bundle bundle = new Bundle();
            // An earlier choice is passed back so the picker opens on it.
            if (date > 0) {
                bundle.putLong("date", date);
            }
            // The minimum is now plus two calendar days at the same time of day. For example, the
            // 10th at 14:00 gives the 12th at 14:00.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 2);
            bundle.putLong("minDate", calendar.getTimeInMillis());
            bundle.putBoolean("dosageChange", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SelectRefillDateFragment.class, bundle, 100);
        }
    }

    /**
     * Warns when the prior prescription's last order has SHIPPED status and shipped within 15
     * days. It does nothing until the prescription is loaded and a date has been picked.
     */
    protected void checkDateOnlyOne() {
        if (oldPrescription != null && date > 0) {
            OrderVO lastOrder = oldPrescription.getLastOrder();
            if (lastOrder != null && TrusperUtils.isValid(getActivity())) {
                if ("SHIPPED".equalsIgnoreCase(lastOrder.getStatus())) {
                    long shippedAt = lastOrder.getShippedAt();

                    if (shippedAt > 0) {
                        Calendar calendar = Calendar.getInstance();
                        // Whole days between now and shippedAt, truncated. For example, 36 hours
                        // is 129,600,000 ms, and 129,600,000 / 86,400,000 = 1.5, which becomes 1
                        // day.
                        int shippedDays = (int) (Math.abs(calendar.getTimeInMillis() - shippedAt) / (1000 * 60 * 60 * 24));

                        if (shippedDays >= 0 && shippedDays <= 15) {
                            checkLastOrderStatusPopup.setTitle("Refill Recently Shipped");
                            // The message shows the day count and the chosen refill date in
                            // MM/dd/yyyy form.
                            checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Your last order was shipped <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?",
                                    shippedDays, new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)))));

                            checkLastOrderStatusPopup.show(rootView);
                        }

                    }

                }
            }
        }
    }

    /**
     * Wires the promo code, address, payment and confirm actions. Debug menus are added only when
     * debug tools are enabled.
     */
    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            // Debug hook that reruns the date selection from the upcoming label.
            DebugTools.setViewDebug(upcomingLabel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDate();
                }
            }, "Re-select refill date");

            final PrescriptionRefillCartPopup debugCartPopup = new PrescriptionRefillCartPopup(getContext());
            // Debug menu on the title. It shows the raw service or refill cart, which is still
            // null if its request has not returned.
            DebugTools.setDebugMenusPopup(getTitleBar().title, new LinkedHashMap<String, View.OnClickListener>() {
                {
                    put("Service Cart ", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            debugCartPopup.setData(rxServiceCart);
                            debugCartPopup.show(rootView);
                        }
                    });
                    put("Refill Cart ", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            debugCartPopup.setData(refillCart);
                            debugCartPopup.show(rootView);
                        }
                    });
                }
            });
        }

        // Applying a code rebuilds both carts with it. An empty code rebuilds them without a
        // promoCode key, which drops any earlier promo, and the keyboard is hidden only for a
        // non-empty code.
        promoCodeVH.setPromoCodeListener(new PromoCodeInputViewHolder.PromoCodeListener() {
            @Override
            public void applyPromoCode(String code) {
                promoCode = code;
                if (!TextUtils.isEmpty(promoCode)) {
                    hideSoftKeyboard();
                }
                getRxServiceCart();
            }
        });

        // Needs both the prior prescription and the visit. The product label joins every prior
        // prescription's name with "|", for example "A|B", and after the edit the visit is
        // reloaded so updateVisit redraws the address.
        editAddressView.setOnClickListener(v -> {
            if (oldPrescription != null && teaVisit != null) {
                String productName = oldPrescription.getProductName();
                if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                    List<String> productNames = new ArrayList<>();
                    for (Prescription p : oldPrescriptions) {
                        productNames.add(p.getProductName());
                    }
                    if (!productNames.isEmpty()) {
                        productName = TextUtils.join("|", productNames);
                    }
                }
                PrescriptionLogicHelper.changeAllAddress((BasicActivity) getActivity(), teaVisit, new LoginRunnable() {
                    @Override
                    public void run() {
                        getTeaDocVisitDetail();
                    }
                }, true, productName);
            }
        });

        // Available only once the prior prescription has loaded. The chosen method comes back
        // through the token listener set in initView.
        editPaymentView.setOnClickListener(v -> {
            if (oldPrescription != null) {
                paymentHelper.changePaymentMethod(oldPrescription, teaVisit, creditCard, null);
            }
        });

        // The confirm button only opens the summary popup. The request is posted from the popup's
        // own button.
        confirmButton.setOnClickListener(view -> changeDosageConfirm());

        // The popup is dismissed before the request starts, so it cannot be tapped a second time
        // while the request runs.
        confirmPopup.button.setOnClickListener(view -> {
            if (confirmPopup != null) {
                confirmPopup.dismiss();
            }
            changeDosage();
        });
    }

    /**
     * Loads the visit with id i and hands it to the runnable through setObj before run. A null
     * runnable drops the result. The retry lambda repeats the same call with the same arguments.
     */
    protected void getVisitDetails(final String i, final LoginRunnable runnable) {
        ApiFactory.getTeaDoctorApi().getVisit(i).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getVisitDetails(i, runnable)) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object resultObj) {
                if (resultObj instanceof TeaDocVisitData) {
                    TeaDocVisitData result = (TeaDocVisitData) resultObj;
                    if (runnable != null) {
                        runnable.setObj(result);
                        runnable.run();
                    }
                }
            }
        });
    }

    /**
     * Loads the new visit. The result is stored even if the context is no longer valid, but the
     * views are updated only while it is valid. A 401 opens the login popup, which retries this
     * request or closes the screen.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDocVisitDetail()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object resultObj) {
                if (resultObj instanceof TeaDocVisitData) {
                    TeaDocVisitData result = (TeaDocVisitData) resultObj;
                    teaVisit = result;

                    if (!isContextValid()) {
                        return;
                    }

                    updateVisit();
                }
            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object resultObj) {
                if (responseResult != null && responseResult.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) getActivity(), 100, () -> getTeaDocVisitDetail(), () -> finishInstantly());
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object resultObj) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Loads the given visits in one request, with their ids joined by commas. Each returned visit
     * is stored in the shared visit view model both under its id string and by reference.
     */
    protected void checkVisits(final List<String> ids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("i", TextUtils.join(",", ids));
        params.put("idt", "1");

        ApiFactory.getTeaDoctorApi().getMyVisitList(params).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(),
                () -> checkVisits(ids)) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object resultObj) {
                if (resultObj instanceof TeaDocVisitDataList) {
                    TeaDocVisitDataList dataPage = (TeaDocVisitDataList) resultObj;
                    List<TeaDocVisitData> result = dataPage.getList();
                    if (result != null && !result.isEmpty()) {
                        for (TeaDocVisitData v : result) {
                            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).getLiveData(String.valueOf(v.getI())).setValue(v);
                            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(v);
                        }
                    }
                }
            }
        });
    }

    /**
     * Publishes the visit, reads the new dosage and shows the shipping address. It then resolves
     * oldId and loads the prior prescription and prior visit. It does nothing while teaVisit is
     * null.
     */
    protected void updateVisit() {
        if (teaVisit != null) {
            SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);
            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(teaVisit);

            newDosage = teaVisit.getDosage();

            TeaDocShippingAddressData sad = teaVisit.getSad();
            if (sad != null) {
                addressView.setText(Html.fromHtml(String.format("<b>%s</b>%s%s<br/>%s, %s %s", !TextUtils.isEmpty(sad.getFullName().trim()) ? sad.getFullName() + "<br/>" : "",
                        sad.getSt1(), !TextUtils.isEmpty(sad.getSt2()) ? ", " + sad.getSt2() : "", sad.getC(), sad.getS(), sad.getZ())));
            } else {
                addressView.setText("Add a new Address");
            }

            // A positive rvi on the visit replaces the oldId taken from the arguments.
            int rvi = teaVisit.getRvi();
            if (rvi > 0) {
                oldId = String.valueOf(rvi);
            }

            if (!TextUtils.isEmpty(oldId)) {
                // updateVisit runs again after every address edit, and these null checks stop the
                // prior prescription and prior visit from being fetched more than once.
                if (oldPrescription == null) {
                    getPrescription(oldId);
                }

                if (oldVisit == null) {
                    getVisitDetails(oldId, new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            if (obj instanceof TeaDocVisitData) {
                                oldVisit = (TeaDocVisitData) obj;
                                oldDosage = oldVisit.getSummaryDosage();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads the prior prescription and passes it to updatePrescription. An empty id does nothing.
     * A 404 shows a Not available alert, and failures dismiss the progress indicator.
     */
    protected void getPrescription(String prescriptionId) {
        if (TextUtils.isEmpty(prescriptionId)) {
            return;
        }

        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(prescriptionId).enqueue(
                new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object resultObj) {
                        if (resultObj instanceof Prescription) {
                            oldPrescription = (Prescription) resultObj;
                            updatePrescription();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult responseResult, Object resultObj) {
                        super.onFailed(responseResult, resultObj);
                        if (responseResult != null && responseResult.resultCode == 404) {
                            TrusperUtils.showAlertDialog("Not available", DosageChangePaymentV2Fragment.this.getContext());
                        }
                        TrusperUtils.dismissProgress();
                    }

                    @Override
                    public void onFinish(HttpResponseResult responseResult, Object resultObj) {
                    }
                });
    }

    /**
     * Publishes the prescription under extId, the new visit's id, rather than under the
     * prescription's own id.
     */
    protected void updatePrescription(Prescription result) {
        if (prescriptionViewModel != null && result != null) {
            prescriptionViewModel.getLiveData(extId).setValue(result);
        }
    }

    /**
     * Uses the loaded prior prescription to set rxType, the shown payment method and the
     * change-dosage SKU, then builds the carts.
     */
    protected void updatePrescription() {
        if (oldPrescription != null) {
            updatePrescription(oldPrescription);

            rxType = oldPrescription.getRxType();
            PaymentMethod pm = oldPrescription.getPaymentMethod();

            if (pm != null) {
                final String gateway = pm.getGateway();

                // The gateways map to displays in the same way as in the token listener. The
                // difference is that here Android Pay is detected from the tokenization method
                // instead of from a missing card.
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);

                if ("STRIPE".equals(gateway) || "BRAINTREE".equals(gateway)) {
                    if (Card.TokenizationMethod.ANDROID_PAY.equals(pm.getTokenizationMethod())) {
                        androidPayOption.setVisibility(View.VISIBLE);
                    } else {
                        bankCardView.setText(String.format("%s ending in %s", pm.getBrand(), pm.getLast4()));
                        bankCardView.setTextColor(getResources().getColor(R.color.black));
                        bankCardView.setCompoundDrawablesWithIntrinsicBounds(CardType.getCardTypeByName(pm.getBrand()).frontResource,
                                0, 0, 0);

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

            // This SKU is the fallback for any prior prescription in getRxServiceCartJSON that has
            // no change-dosage SKU of its own.
            if (skipDoctorConsult) {
                rxServiceSkuId = oldPrescription.getChangeDosageWithoutDoctorConsultSkuId();
            } else {
                rxServiceSkuId = oldPrescription.getChangeDosageSkuId();
            }
            getRxServiceCart();
        }
    }

    /**
     * Builds the service cart body. It holds one buyNowSkus entry with amount 1 for each non-null
     * prior prescription, linked by the prescription's external id. A null or empty list gives an
     * empty array. On JSONException the part built so far is returned.
     */
    protected JSONObject getRxServiceCartJSON() {
        JSONObject managePrescriptionPostBody = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                managePrescriptionPostBody.put("promoCode", promoCode);
            }
            managePrescriptionPostBody.put("prescriptionServiceType", prescriptionServiceType);
            managePrescriptionPostBody.put("skipDoctorConsult", skipDoctorConsult);

            JSONArray buyNowSkuSet = new JSONArray();
            if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {

                for (Prescription p : oldPrescriptions) {
                    if (p == null) continue;
                    final String refId = p.getExternalId();

                    JSONObject buyNowSku = new JSONObject();
                    String skuId;
                    // For example, two prescriptions where the first has SKU s1 and the second has
                    // none give entries with s1 and rxServiceSkuId.
                    if (skipDoctorConsult) {
                        skuId = p.getChangeDosageWithoutDoctorConsultSkuId();
                    } else {
                        skuId = p.getChangeDosageSkuId();
                    }
                    if (TextUtils.isEmpty(skuId)) {
                        skuId = rxServiceSkuId;
                    }
                    buyNowSku.put("skuId", skuId);
                    buyNowSku.put("amount", 1);
                    buyNowSku.put("refPrescriptionExtId", refId);
                    // The date is looked up with the prescription's external id as the wrapper's
                    // oldVisitId. It is sent here as epoch milliseconds.
                    long preferStartDate = findPreferStartDate(refId);
                    if (preferStartDate > 0) {
                        buyNowSku.put("preferStartDate", preferStartDate);
                    }
                    buyNowSkuSet.put(buyNowSku);

                }
            }
            managePrescriptionPostBody.put("buyNowSkus", buyNowSkuSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return managePrescriptionPostBody;
    }

    /**
     * Posts the service cart body, stores the returned cart, passes its total to the payment
     * helper and binds it to the service cart row. The refill cart request is fired right after
     * without waiting, so the two responses can arrive in either order.
     */
    protected void getRxServiceCart() {

        TrusperUtils.showEmptyProgress(getContext());
        JSONObject managePrescriptionPostBody = getRxServiceCartJSON();
        RequestBody postBody = ApiServiceHelper.createJsonBody(managePrescriptionPostBody.toString());

        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(postBody).enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object resultObj) {
                if (resultObj instanceof CartObject) {
                    rxServiceCart = (CartObject) resultObj;

                    paymentHelper.setTotalPrice(rxServiceCart.getTotalPrice());
                    rxServiceCartVH.setData(rxServiceCart);
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object resultObj) {
                super.onFinish(responseResult, resultObj);
                TrusperUtils.dismissProgress();
            }
        }));

        getRefillRxCart();
    }

    /**
     * Builds and posts the refill cart. It has one RECURRENCE entry for each code in
     * codeVisitIdMapOld, with skipDoctorFee set to true. The body is built only when both maps are
     * non-null, though only the old map is read.
     */
    protected void getRefillRxCart() {
        TrusperUtils.showEmptyProgress(getContext(), true);
        JSONObject managePrescriptionPostBody = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                managePrescriptionPostBody.put("promoCode", promoCode);
            }
            managePrescriptionPostBody.put("skipDoctorFee", true);
            managePrescriptionPostBody.put("skipDoctorConsult", skipDoctorConsult);
            managePrescriptionPostBody.put("prescriptionServiceType", prescriptionServiceType);

            JSONArray buyNowSkuSet = new JSONArray();
            if (codeVisitIdMapOld != null && codeVisitIdMap != null) {
                for (String key : codeVisitIdMapOld.keySet()) {
                    String visitId = codeVisitIdMapOld.get(key);
                    // Codes with no prior visit id are skipped.
                    if (TextUtils.isEmpty(visitId)) {
                        continue;
                    }

                    JSONObject buyNowSku = new JSONObject();
                    String skuId = findRefillSkuId(visitId);
                    if (TextUtils.isEmpty(skuId)) {
                        // Fall back to the product SKU of this code
                        skuId = RxHelper.getRxProductSkuId(key);
                    }
                    // A code with neither a wrapper SKU nor a product SKU is left out, so it adds
                    // no entry at all.
                    if (TextUtils.isEmpty(skuId)) {
                        continue;
                    }
                    buyNowSku.put("skuId", skuId);
                    buyNowSku.put("amount", 1);
                    buyNowSku.put("prescriptionType", "RECURRENCE");
                    buyNowSku.put("refPrescriptionExtId", visitId);
                    long preferStartDate = findPreferStartDate(visitId);
                    if (preferStartDate > 0) {
                        buyNowSku.put("preferStartDate", preferStartDate);
                    }
                    buyNowSkuSet.put(buyNowSku);
                }
            }
            managePrescriptionPostBody.put("buyNowSkus", buyNowSkuSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody postBody = ApiServiceHelper.createJsonBody(managePrescriptionPostBody.toString());

        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(postBody).enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object resultObj) {
                // The reward, the promo state and the applied-promo marker all come from the
                // refill cart, not from the service cart.
                if (resultObj instanceof CartObject) {
                    refillCart = (CartObject) resultObj;

                    rewardVH.setWillRewardFee(refillCart.getRxStaySaveDiscount());

                    promoCodeVH.setCartData(refillCart);
                    promoCodeAppliedView.setVisibility(refillCart.isPromoApplyValid() ? View.VISIBLE : View.GONE);

                    // Rows are cleared before being rebuilt, so repeated responses do not stack
                    // up. Every row after the first gets a 15dp top margin. For example, three
                    // groups give margins of 0, 15 and 15 dp.
                    refillCartsVH.clear();
                    List<CartData> refillCartList = refillCart.getList();
                    if (refillCartList != null && refillCartList.size() > 0) {
                        int size = refillCartList.size();
                        for (int i = 0; i < refillCartList.size(); i++) {
                            RxServiceRefillCartViewHolder vh = new RxServiceRefillCartViewHolder(DosageChangePaymentV2Fragment.this.getContext());
                            vh.setPosition(i, size);
                            vh.setData(refillCartList.get(i), i);
                            if (i > 0) {
                                ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
                                if (lp instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) lp).topMargin = TrusperUtils.dip2px(DosageChangePaymentV2Fragment.this.getContext(), 15);
                                }
                            }
                            refillCartsVH.add(vh);
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object resultObj) {
                super.onFinish(responseResult, resultObj);
                TrusperUtils.dismissProgress();
            }
        }));
    }

    /**
     * Fills the summary popup and shows it above the confirm button. The dosages may still be null
     * if their visits have not loaded. The product image is set only once the prior prescription
     * is available.
     */
    protected void changeDosageConfirm() {
        if (confirmPopup != null) {
            if (oldPrescription != null) {
                TaImageLoader.load3(getContext(), oldPrescription.getProductImgUrl(), confirmPopup.imageView);
            }
            confirmPopup.setDosageChange(oldDosage, newDosage);
            // Only a future date is written, with a full month name, a two-digit day and a
            // four-digit year. Otherwise setDate is not called and the popup keeps whatever date
            // it already had.
            if (date > System.currentTimeMillis()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                confirmPopup.setDate(dateFormat.format(date));
            }
            confirmPopup.show(confirmButton);
        }
    }

    /**
     * Posts the dosage change for oldId. It first checks the ids and the address, then builds an
     * analytics map from the service cart and a body from the payment, the promo code and the
     * code-to-visit pairs. Results are reported through analytics, dialogs and navigation.
     */
    protected void changeDosage() {

        // Both ids are needed, because extId goes into the body and oldId is the request path.
        if (TextUtils.isEmpty(extId) || TextUtils.isEmpty(oldId)) {
            return;
        }

        // A loaded visit without a shipping address blocks the request. If the visit is still
        // null, this check is skipped.
        if (teaVisit != null && teaVisit.getSad() == null) {
            TrusperUtils.showAlertDialog("Please choose a valid address.", getContext());
            return;
        }

        // The promo code is re-read from the input view holder's valid code just before
        // submitting, replacing the last applied value.
        promoCode = promoCodeVH.getValidPromoCode();

        final HashMap<String, String> presLogMap = new HashMap<>();
        // The analytics fields come only from the service cart. When that cart never loaded, the
        // map holds only what the response handlers add later.
        if (rxServiceCart != null) {
            presLogMap.put("Subtotal", String.valueOf(rxServiceCart.getOrderPrice()));
            presLogMap.put("Tax", String.valueOf(rxServiceCart.getTaxFee()));
            presLogMap.put("Order Total", String.valueOf(rxServiceCart.getTotalPrice()));
            if (!TextUtils.isEmpty(paymentToken) && !TextUtils.isEmpty(paymentToken)) {
                presLogMap.put("Payment Method", paymentType);
            }
            presLogMap.put("Promo Code", promoCode);
            presLogMap.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
            ArrayList<String> skuIds = new ArrayList<>();
            ArrayList<String> productIds = new ArrayList<>();
            ArrayList<String> shopIds = new ArrayList<>();
            ArrayList<String> shopNames = new ArrayList<>();
            // Shop and item ids are gathered across every cart group into flat lists, which are
            // logged as bracketed strings such as "[a, b]".
            List<CartData> list = rxServiceCart.getList();
            if (list != null) {
                for (CartData cartData : list) {
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    Shop shop = cartData.getShop();
                    if (shop != null) {
                        shopIds.add(shop.getId());
                        shopNames.add(shop.getName());
                    }

                    if (cartItems != null) {
                        for (CartItem cartItem : cartItems) {
                            skuIds.add(cartItem.getSkuId());
                            productIds.add(cartItem.getProductId());
                        }
                    }
                }
            }
            presLogMap.put("Num of Items", String.valueOf(rxServiceCart.getCartItemsAmount()));
            presLogMap.put("SKU ID", Arrays.toString(skuIds.toArray(new String[]{})));
            presLogMap.put("Products", Arrays.toString(productIds.toArray(new String[]{})));
            presLogMap.put("Store IDs", Arrays.toString(shopIds.toArray(new String[]{})));
            presLogMap.put("Store Names", Arrays.toString(shopNames.toArray(new String[]{})));
        }

        TrusperUtils.showEmptyProgress(getContext());

        JSONObject managePrescriptionPostBody = new JSONObject();
        try {
            // Payment fields are sent only when a token came back from the payment helper.
            // Otherwise the body carries no payment source.
            if (!TextUtils.isEmpty(paymentToken)) {
                managePrescriptionPostBody.put("paymentSource", paymentToken);
                managePrescriptionPostBody.put("paymentType", paymentType);
            }

            managePrescriptionPostBody.put("skipDoctorConsult", skipDoctorConsult);

            if (!TextUtils.isEmpty(promoCode)) {
                managePrescriptionPostBody.put("promoCode", promoCode);
            }

            // Pairs each code's prior visit id (refExternalId) with its new visit id (externalId).
            // Codes missing either id are skipped, and the SKU fallback works as in
            // getRefillRxCart.
            if (codeVisitIdMapOld != null && codeVisitIdMap != null) {

                JSONArray items = new JSONArray();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                for (String key : codeVisitIdMapOld.keySet()) {
                    String refId = codeVisitIdMapOld.get(key);
                    String transId = codeVisitIdMap.get(key);
                    if (TextUtils.isEmpty(refId) || TextUtils.isEmpty(transId)) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("refExternalId", refId);
                    item.put("externalId", transId);
                    String skuId = findRefillSkuId(refId);
                    if (TextUtils.isEmpty(skuId)) {
                        // Fall back to the product SKU of this code
                        skuId = RxHelper.getRxProductSkuId(key);
                    }
                    if (TextUtils.isEmpty(skuId)) {
                        continue;
                    }
                    item.put("skuId", skuId);
                    long preferStartDate = findPreferStartDate(refId);
                    // This body sends the date as yyyy-MM-dd text, unlike the epoch milliseconds
                    // used in the cart bodies.
                    if (preferStartDate > 0) {
                        item.put("preferStartDate", formatter.format(new Date(preferStartDate)));
                    }
                    items.put(item);
                }

                if (items.length() > 0) {
                    // Only the first item's fields are merged into the request body
                    JSONObject item = items.optJSONObject(0);
                    Iterator<String> keys = item.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = item.opt(key);
                        managePrescriptionPostBody.put(key, value);
                    }

                    // The full item list goes only to analytics.
                    presLogMap.put("Items", items.toString());
                }
            }


            if (!managePrescriptionPostBody.has("items")) {
                managePrescriptionPostBody.put("externalId", extId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody postBody = ApiServiceHelper.createJsonBody(managePrescriptionPostBody.toString());

        // The path uses the prior visit id. The body identifies the new visit through externalId.
        ApiFactory.getTeashopApi(FaceRXApiService.class).changeDosage(oldId, postBody).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object resultObj) {
                // On success it logs the order and its revenue and posts true to the eNurseChange
                // live data. It then sends the user to photo upload if the visit's asset quest is
                // unfinished, or shows the finish popup otherwise.
                presLogMap.put("Succeed", "YES");
                GlobalAnalytics.getInstance().log("PLACE_ORDER", presLogMap);

                logRevenue();

                // postValue is used, so observers of the eNurseChange key get the update on the
                // main thread.
                SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);

                if (teaVisit != null && !teaVisit.isAssetQuestFinished()) {

                    Bundle b = new Bundle();
                    b.putString("visitId", String.valueOf(teaVisit.getI()));
                    b.putString("title", "Renew Prescription");
                    b.putBoolean("showTitle", true);
                    b.putBoolean("noProgress", true);
                    IntentManager.FaceRx.uploadFaceRxPhotos(DosageChangePaymentV2Fragment.this.getContext(), b, 0, true);
                    finishInstantly();
                } else {
                    showFinishPopup();
                }

                PrescriptionPaymentHelper.clearTempCreditCardInfo();
            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object resultObj) {
                HashMap<String, String> errorMap = new HashMap<>();
                String errStr = "";
                // Only marketplace results carry an error code. The message comes from a string
                // resource named "_" plus the code, so code 1234 looks up "_1234", and a missing
                // resource is caught so errStr stays empty.
                if (responseResult instanceof MarketPlaceHttpResponseResult) {
                    MarketPlaceHttpResponseResult marketPlaceHttpResponseResult = (MarketPlaceHttpResponseResult) responseResult;
                    int errorCode = marketPlaceHttpResponseResult.getErrorCode();
                    try {
                        errStr = getResources().getString(getResources().getIdentifier("_" + errorCode,
                                "string", DosageChangePaymentV2Fragment.this.getContext().getPackageName()));
                    } catch (Resources.NotFoundException e) {
                    }

                    if (TextUtils.isEmpty(errStr)) {
                        TextUtils.isEmpty(marketPlaceHttpResponseResult.getMoreInfo());
                    }

                    LogUtils.w(DosageChangePaymentV2Fragment.this.TAG, "Place Order failed, server return: " + marketPlaceHttpResponseResult);

                    presLogMap.put("Error Code", String.valueOf(errorCode));
                    errorMap.put("Error", marketPlaceHttpResponseResult.getError());
                    errorMap.put("Error Code", String.valueOf(marketPlaceHttpResponseResult.getErrorCode()));
                    errorMap.put("More Info", marketPlaceHttpResponseResult.getMoreInfo());
                }

                // Any failure without a matching resource message falls back to the generic text.
                if (TextUtils.isEmpty(errStr)) {
                    errStr = "Place order failed. Please try again at a later time.";
                }

                presLogMap.put("Error Msg", errStr);
                presLogMap.put("Succeed", "NO");
                // Two events are logged: the error details on their own, and the full order map
                // marked as not succeeded.
                GlobalAnalytics.getInstance().log("PLACE_ORDER_FAILED", errorMap);
                GlobalAnalytics.getInstance().log("PLACE_ORDER", presLogMap);

                TrusperUtils.showApiFailedDialog(DosageChangePaymentV2Fragment.this.getContext(), errStr, responseResult);
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object resultObj) {
                TrusperUtils.dismissProgress();
            }

        });
    }

    /**
     * Shows the submission confirmation. When the popup is dismissed it opens the main page, the
     * prescription page and the manage screen in that order, then closes this fragment.
     */
    protected void showFinishPopup() {
        new SimpleMessagePopup(getContext()) {

            @Override
            protected void initWidget() {
                super.initWidget();

                iconView.setImageResource(R.drawable.feed_selected);
                iconView.setVisibility(View.VISIBLE);

                titleView.setTextColor(Colors.BLACK_22);
                titleView.setTextSize(22f);
                titleView.setText("Prescription Change Confirmation");

                descView.setGravity(Gravity.LEFT);
                descView.setTextSize(18f);
                descView.setTypeface(TypefaceFactory.getNormalRegularType(DosageChangePaymentV2Fragment.this.getContext()));
                // The rx type name comes from rxType, which updatePrescription set from the prior
                // prescription. It is null if that prescription never loaded.
                setDescription(Html.fromHtml(String.format("Your prescription change request for <b>%s</b> has been submitted.<br/><br/>Expect a reply in 2-3 business days.", RxHelper.getRxTypeName(rxType))));

                button.setText("Finish");
                button.setVisibility(View.VISIBLE);

                // Logs the final step of the REQUEST_PRESCRIPTION_CHANGE flow, matching the
                // Confirm Payment Method step logged in initData.
                HashMap<String, String> map = new HashMap<>();
                map.put("Step", "Complete");
                GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", map);
            }

            @Override
            public void dismiss() {
                super.dismiss();

                DosageChangePaymentV2Fragment.this.startActivity(IntentManager.MainPage.generateMainIntent(DosageChangePaymentV2Fragment.this.getContext()));

                Bundle bundle = new Bundle();
                // The follow-up screens are opened for the prior visit id, not for extId.
                bundle.putString("visitId", oldId);

                IntentManager.FaceRx.viewPrescriptionPage(DosageChangePaymentV2Fragment.this.getContext(), "", bundle, DosageChangePaymentV2Fragment.this.getTitle());

                IntentManager.CommonFragment.launchFragmentIntent(DosageChangePaymentV2Fragment.this.getContext(), ManagePrescriptionFragment.class, bundle, 0);

                DosageChangePaymentV2Fragment.this.finishInstantly();
            }

        }.show(confirmButton);
    }

    /**
     * Reports revenue from the service cart. Each item is logged with its amount and discounted
     * price, and each cart group is logged with its product ids and goods fee. Tax, shipping and
     * handling are then logged once for the whole cart, each with amount 1.
     */
    private void logRevenue() {
        if (rxServiceCart != null) {
            List<CartData> list = rxServiceCart.getList();
            if (list != null && !list.isEmpty()) {
                for (CartData cartData : list) {
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    // A new list is made for each cart group, so every group's order revenue lists
                    // only its own products.
                    ArrayList<String> productIds = new ArrayList<>();
                    if (cartItems != null) {
                        for (CartItem item : cartItems) {
                            productIds.add(item.getProductId());
                            GlobalAnalytics.getInstance().logRevenue(item.getSkuId(), "product", item.getAmount(), item.getDiscountedPrice());
                        }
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
     * The layout is shared by name with the renew-prescription payment screen.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_renew_prescription_payment_v2;
    }

}
