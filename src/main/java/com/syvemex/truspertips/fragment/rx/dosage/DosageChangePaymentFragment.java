/*
 * Runs the payment-confirmation step of a prescription dosage change. It loads the new visit, then
 * the prescription that visit refers to, and prices both the change and the refill that follows as
 * two server-side carts. It then submits the change with the chosen start date, payment and promo
 * code. initData opens a date picker and fetches the visit; updateVisit fetches the referenced
 * prescription and its visit; updatePrescription picks the SKUs and builds the carts; changeDosage
 * posts the request once the user confirms in the popup. The network callbacks fill shared fields
 * (teaVisit, oldPrescription, oldId, cart, cart2, date, paymentToken) that later steps read, so
 * the confirm path depends on those loads having completed.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.syvemex.truspertips.fragment.enurse.ManagePrescriptionFragment;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.teadoc.TeaDocShippingAddressData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.PromoCodeInputViewHolder;
import com.syvemex.truspertips.vh.RxServiceProductItemViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.RewardStaySaveInOrderViewHolder;
import com.syvemex.truspertips.widget.TeaDocDoctorInfoViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;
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
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DebugClassPage(new_version = DosageChangePaymentV2Fragment.class)
@Deprecated
public class DosageChangePaymentFragment extends BasicFragment {

    private CustomLabelTextView oneTimeVisitLabel;
    @Deprecated
    private CustomLabelTextView doctorConsultationLabel;
    private CustomLabelTextView twoMonthLabel;

    private TextView preferStartDateView;
    private TextView seePromoCodeDetailsView;

    @Deprecated
    private CustomLabelTextView rxSubTotalLabel;
    private CustomLabelTextView rxDiscountLabel;
    private CustomLabelTextView rxGiftLabel;
    @Deprecated private CustomLabelTextView rxStaySaveLabel;
    @Deprecated private CustomLabelTextView rxShippingLabel;
    @Deprecated private CustomLabelTextView rxTaxLabel;

    private View addressLayout;
    private TextView addressView;
    private TextView changeAddressButton;
    private Address address;

    private TextView bankCardView;
    private View paypalOption;
    private View androidPayOption;
    private TextView editPaymentView;
    private TextView changePaymentButton;

    private TextView confirmButton;

    private RewardStaySaveInOrderViewHolder rewardVH;
    private PromoCodeInputViewHolder promoCodeVH;

    protected PrescriptionRefillCartPopup refillCartPopup;
    protected PrescriptionChangeConfirmPopup confirmPopup;
    @Deprecated protected PrescriptionLogicHelper.DosageChangeCheckLastOrderDatePopup checkLastOrderDatePopup;
    protected SimpleMessagePopup2 checkLastOrderStatusPopup;
    /**
     * Set once the recent-shipment and last-order-date checks have run for the current date, so
     * the two callers of checkLastRefillDate do not show the popups twice. It is cleared when a
     * new date is picked.
     */
    protected boolean checkedLastRefillDate;

    /**
     * Cart priced for the dosage-change SKU (skuId). It drives the order summary, the payment
     * helper's total and the analytics sent with the change.
     */
    private CartObject cart;
    /**
     * Cart priced for the recurring refill SKU (skuId2) with the doctor fee skipped. It feeds the
     * reward view, the promo code view and the promo details popup.
     */
    private CartObject cart2;
    /**
     * SKU of the dosage change itself, chosen in updatePrescription according to
     * skipDoctorConsult; skuId2 is the prescription's own SKU and prices the refill cart.
     */
    private String skuId;
    private String skuId2;

    /**
     * Token and gateway type from the last non-empty token the payment helper returned. While
     * paymentToken is empty, the change request carries no payment fields.
     */
    private String paymentToken;
    private String paymentType;
    /**
     * Card from the latest Stripe or Braintree token, passed back into changePaymentMethod when
     * the user changes payment again.
     */
    private Card creditCard;
    @Deprecated private Address braintreeBillingAddress;

    private LinearLayout faceRxProductsLayout;

    private PrescriptionListViewModel prescriptionViewModel;

    private TextView orderExpiredView;
    private TextView editOrderView;
    private TextView orderNameView;
    private TextView orderPriceView;

    /**
     * Promo code applied through the promo code view; changeDosage replaces it with the view's
     * validated code before submitting.
     */
    private String promoCode;

    private PrescriptionPaymentHelper paymentHelper;

    private TeaDocDoctorInfoViewHolder teaDocDoctorInfoVH;

    /**
     * Dosage text of the new visit (newDosage) and of the visit behind the prescription being
     * changed (oldDosage). Both are shown in the confirm popup.
     */
    protected String newDosage;
    protected String oldDosage;

    /**
     * Visit and prescription identified by oldId. Until oldPrescription has loaded, the address,
     * payment and last-refill actions do nothing.
     */
    private TeaDocVisitData oldVisit;
    private Prescription oldPrescription;

    private View orderLayout;
    private View faceRxSummaryLayout;
    private View paymentLayout;

    private TeaDocVisitData teaVisit;

    /**
     * Preferred refill date in epoch milliseconds. A value of 0 means none is set; then no
     * preferStartDate is sent and the date line is hidden.
     */
    protected long date;

    /**
     * Image URL of the last product row built in updateCartData, reused as the picture in the
     * confirm popup.
     */
    protected String imgUrl;

    protected String rxType;

    /**
     * Read from the arguments with a default of true. It selects the change SKU and is sent as
     * skipDoctorConsult in the change request.
     */
    protected boolean skipDoctorConsult;

    /**
     * Id of the prescription being changed, taken from the new visit's getRvi value. It is used in
     * the cart requests, the change call and the navigation after finishing.
     */
    private String oldId;

    /**
     * Id of the new visit, taken from the arguments or the serialized visit. Without it, initData
     * finishes the fragment at once.
     */
    private String extId;

    /**
     * Handler bound to the looper of the thread that constructs the fragment. It is passed to the
     * UI response handlers of the PayPal and cart requests.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dosage_change_payment, null);

        // Clears any temporary credit card data held by the payment helper class before this
        // screen starts collecting payment.
        PrescriptionPaymentHelper.clearTempCreditCardInfo();

        Bundle bundle = getArguments();
        if(bundle != null) {
            // The visit id comes from the argument bundle through the helper. The serialized visit
            // is optional and supplies the id only when the helper yields an empty one.
            extId = MuselyUtils.getVisitIdStr(bundle);
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            // Defaults to true when the caller passes no flag, so the SKU without a doctor consult
            // is chosen unless told otherwise.
            skipDoctorConsult = bundle.getBoolean("skipDoctorConsult", true);
        }

        // Fallback: when the bundle gives no id but carries a visit, the visit's getI value
        // becomes the id, converted to text.
        if(TextUtils.isEmpty(extId) && teaVisit != null) {
            extId = String.valueOf(teaVisit.getI());
        }

        // Records that the user reached the payment step of the change flow; the completion step
        // is logged from the finish popup.
        HashMap<String, String> presLogMap = new HashMap<>();
        presLogMap.put("Step", "Confirm Payment Method");
        GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", presLogMap);
        return rootView;
    }

    @Override
    protected void initView() {

        orderLayout = findViewById(R.id.order_layout);
        orderNameView = (TextView) findViewById(R.id.order_name);
        orderPriceView = (TextView) findViewById(R.id.order_price);
        orderExpiredView = (TextView) findViewById(R.id.order_expired_time);
        editOrderView = (TextView) findViewById(R.id.edit_order);

        faceRxSummaryLayout = findViewById(R.id.face_rx_summary);

        faceRxProductsLayout = (LinearLayout) findViewById(R.id.rx_products);

        oneTimeVisitLabel = (CustomLabelTextView) findViewById(R.id.one_time_visit);
        doctorConsultationLabel = (CustomLabelTextView) findViewById(R.id.doctor_consultation);
        twoMonthLabel = (CustomLabelTextView) findViewById(R.id.two_month_total);

        rxSubTotalLabel = (CustomLabelTextView) findViewById(R.id.rx_sub_total);
        rxDiscountLabel = (CustomLabelTextView) findViewById(R.id.rx_discount);
        rxGiftLabel = (CustomLabelTextView) findViewById(R.id.rx_gift);
        rxShippingLabel = (CustomLabelTextView) findViewById(R.id.rx_shipping);
        rxStaySaveLabel = (CustomLabelTextView) findViewById(R.id.rx_stay_save);
        rxTaxLabel = (CustomLabelTextView) findViewById(R.id.rx_tax);

        // One regular content typeface is set on both the label and the value of the visit,
        // discount, gift, shipping, subtotal and tax rows. The two-month total instead gets
        // 20-unit text on both halves.
        Typeface typeface = TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR);
        oneTimeVisitLabel.getLabelView().setTypeface(typeface);
        oneTimeVisitLabel.getValueView().setTypeface(typeface);

        rxDiscountLabel.getLabelView().setTypeface(typeface);
        rxDiscountLabel.getValueView().setTypeface(typeface);

        rxGiftLabel.getLabelView().setTypeface(typeface);
        rxGiftLabel.getValueView().setTypeface(typeface);

        rxShippingLabel.getLabelView().setTypeface(typeface);
        rxShippingLabel.getValueView().setTypeface(typeface);

        rxSubTotalLabel.getLabelView().setTypeface(typeface);
        rxSubTotalLabel.getValueView().setTypeface(typeface);

        rxTaxLabel.getLabelView().setTypeface(typeface);
        rxTaxLabel.getValueView().setTypeface(typeface);

        twoMonthLabel.getLabelView().setTextSize(20f);
        twoMonthLabel.getValueView().setTextSize(20f);

        preferStartDateView = (TextView) findViewById(R.id.prefer_start_date);
        seePromoCodeDetailsView = (TextView) findViewById(R.id.see_promo_detail);
        seePromoCodeDetailsView.getPaint().setUnderlineText(true);

        rewardVH = new RewardStaySaveInOrderViewHolder(findViewById(R.id.reward_stay_save));

        promoCodeVH = new PromoCodeInputViewHolder(findViewById(R.id.promo_code_layout));
        promoCodeVH.setPromoCodeLabel("Promo Code");
        promoCodeVH.showPromoCodeUnFoldLayout(false);
        int promoPadding = TrusperUtils.dip2px(getContext(), 5);
        promoCodeVH.promoCodeLayout.setPadding(promoPadding, promoPadding, promoPadding, promoPadding);

        // The doctor card shows its address area and the LegitScript image here, and is filled
        // later with the doctor data of the visit behind the prescription.
        teaDocDoctorInfoVH = new TeaDocDoctorInfoViewHolder(findViewById(R.id.dr_info_layout));
        teaDocDoctorInfoVH.drAddressLayout.setVisibility(View.VISIBLE);
        teaDocDoctorInfoVH.showLegitScriptImage();

        addressLayout = findViewById(R.id.address_layout);
        addressView = (TextView) findViewById(R.id.address);
        changeAddressButton = (TextView) findViewById(R.id.change_address);

        paymentLayout = findViewById(R.id.payment_method_layout);
        bankCardView = (TextView) findViewById(R.id.bank_card);
        paypalOption = findViewById(R.id.paypal_option);
        androidPayOption = findViewById(R.id.android_pay_option);

        editPaymentView = (TextView) findViewById(R.id.edit_payment);
        changePaymentButton = (TextView) findViewById(R.id.change_payment);

        confirmButton = (TextView) findViewById(R.id.confirm);

        // updatePrescription pushes the loaded prescription into this view model under extId.
        prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);

        // The helper is subclassed so that choosing PayPal requests a redirect link for this
        // dosage change. The body names the change SKU, the prescription being changed and the
        // CHANGE_DOSAGE service type, matching the cart request.
        paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity()) {
            @Override
            protected void requestPaypalAuthorization() {
                TrusperUtils.showEmptyProgress(getContext());
                JSONObject jsonObject = new JSONObject();
                try {
                    // The promo code is included only when present, as in the cart requests, so
                    // the PayPal quote uses the same promo.
                    if (!TextUtils.isEmpty(DosageChangePaymentFragment.this.promoCode)) {
                        jsonObject.put("promoCode", DosageChangePaymentFragment.this.promoCode);
                    }
                    jsonObject.put("payType", "PAYPAL");
                    JSONArray buyNowSkusJA = new JSONArray();
                    JSONObject buyNowSkusJO = new JSONObject();
                    buyNowSkusJO.put("skuId", DosageChangePaymentFragment.this.skuId);
                    buyNowSkusJO.put("amount", 1);
                    buyNowSkusJA.put(buyNowSkusJO);
                    jsonObject.put("buyNowSkus", buyNowSkusJA);
                    jsonObject.put("refPrescriptionExtId", DosageChangePaymentFragment.this.oldId);
                    jsonObject.put("prescriptionServiceType", "CHANGE_DOSAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                OrderService.getInstance().requestPaypalExpressCheckoutRedirectLink(jsonObject.toString(), new BasicUIHttpResponseHandler(getActivity(), DosageChangePaymentFragment.this.handler) {
                    @Override
                    public void onSucceed(HttpResponseResult httpResponseResult, Object dataItem) {
                        // The response is used only when its payload is a list of links, which the
                        // helper opens. Progress is dismissed in onFinish whatever the outcome.
                        if (dataItem instanceof List) {
                            List links = (List) dataItem;
                            openPaypalAuthorizationLinks(links);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResponseResult, Object dataItem) {
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        };
        // Runs each time the helper returns from a payment choice. It stores the token only when
        // non-empty, then redraws the payment row from paymentType.
        paymentHelper.setTokenListener(new PrescriptionPaymentHelper.PaymentTokenListener() {
            @Override
            public void onTokenBack(String type, String token, Card card, Object extra) {
                // An empty token leaves paymentToken and paymentType unchanged, so the display
                // below redraws the previously stored type.
                if (!TextUtils.isEmpty(token)) {
                    paymentToken = token;
                    paymentType = type;
                    // A billing address is kept only for Braintree tokens whose extra is an
                    // Address.
                    if("BRAINTREE".equals(type) && extra instanceof Address){
                        braintreeBillingAddress = (Address) extra;
                    }
                }
                // All three payment views are hidden first, so at most one ends visible; an
                // unknown type leaves all of them hidden.
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);
                // A card gateway with a returned card shows brand and last four digits with the
                // brand's card icon: brand Visa and last4 4242 give "Visa ending in 4242". A card
                // gateway without a card shows the Android Pay option instead.
                if ("STRIPE".equals(paymentType) || "BRAINTREE".equals(paymentType)) {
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

        confirmPopup = new PrescriptionChangeConfirmPopup(getContext());
        confirmPopup.useNewLayout();

        refillCartPopup = new PrescriptionRefillCartPopup(getContext());
        refillCartPopup.useNewLayout();

        // Compares the chosen refill date with the prescription's last order date; it is
        // configured and shown in checkLastRefillDate.
        checkLastOrderDatePopup = new PrescriptionLogicHelper.DosageChangeCheckLastOrderDatePopup(getContext());

        // Shown when the last order shipped recently. "Continue" passes no action of its own,
        // while "Cancel" reopens the date picker so another date can be chosen.
        checkLastOrderStatusPopup = new SimpleMessagePopup2(getContext());
        checkLastOrderStatusPopup.setTitle("Pending Prescription");
        checkLastOrderStatusPopup.setButton(1, "Continue Prescription Change", null, true);
        checkLastOrderStatusPopup.setButton(2, "Cancel", view -> go2SelectDatePage(), true);
        checkLastOrderStatusPopup.setDescriptionLeftGravity();
        checkLastOrderStatusPopup.setButton2Style();
    }

    @Override
    protected void initData() {

        setTitle("Confirm Payment");

        // Without a visit id nothing can be loaded, so the fragment finishes before any request is
        // made.
        if(TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        // Until the carts load, the order row shows the configured doctor consultation fee,
        // formatted by formatPrice3.
        long doctorConsultationFee = AppConfigHelper.getDoctorConsultationFee();
        orderPriceView.setText("$" + TrusperUtils.formatPrice3(doctorConsultationFee));
        // The date picker opens straight away while the visit loads behind it. The progress shown
        // next is dismissed in getTeaDocVisitDetail's onFinish.
        go2SelectDatePage();

        TrusperUtils.showEmptyProgress(getContext());
        getTeaDocVisitDetail();
    }

    protected void go2SelectDatePage() {
        // Works only inside a BasicActivity, which routes results for request code 100 to the
        // registered callback. The callback is registered before the picker is launched.
        if(getActivity() instanceof BasicActivity) {
            ((BasicActivity)getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                    // A result counts only when it is OK, carries an intent and has a positive
                    // date. The date label is then refreshed, and the last-refill check is
                    // re-armed and run for the new date.
                    if(resultCode == Activity.RESULT_OK) {
                        if(intent != null) {
                            long newDate = intent.getLongExtra("date", 0);
                            if(newDate > 0) {
                                date = newDate;
                                updateDateStr();
                                checkedLastRefillDate = false;
                                checkLastRefillDate();
                            }
                        }
                    }
                }
            });

            Bundle bundle = new Bundle();
            // An existing date is passed in so the picker opens on the current choice.
            if(date > 0) {
                bundle.putLong("date", date);
            }

            // The earliest selectable date is two days from now: opening the picker at noon on day
            // D gives a minDate of noon on day D+2.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            bundle.putLong("minDate", calendar.getTimeInMillis());
            bundle.putBoolean("dosageChange", true);

            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SelectRefillDateFragment.class, bundle, 100);
        }
    }

    protected void updateDateStr() {
        if(date > 0) {
            // The date is formatted with the full month name, a two-digit day and a four-digit
            // year.
            preferStartDateView.setText(Html.fromHtml(String.format("You new refill will be ordered on <br/><b>%s.*</b>", new SimpleDateFormat("MMMM dd, yyyy").format(date))));
            preferStartDateView.setVisibility(View.VISIBLE);
        }
        else {
            preferStartDateView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {

        // A long press on the title bar clears the date, which hides the date line so changeDosage
        // sends no preferStartDate, and shows an alert.
        setDebugTitleBarLongClick(view -> {
            date = 0;
            updateDateStr();
            TrusperUtils.showAlertDialog("Hack the order to be placed as soon as possible", getContext());
            return true;
        });

        // Applying a code rebuilds both carts, since getFaceRxCart also calls getRefillRxCart; an
        // empty code clears the promo. The keyboard is hidden only for a non-empty code.
        promoCodeVH.setPromoCodeListener(new PromoCodeInputViewHolder.PromoCodeListener() {
            @Override
            public void applyPromoCode(String code) {
                promoCode = code;
                if(!TextUtils.isEmpty(promoCode)) {
                    hideSoftKeyboard();
                }
                getFaceRxCart();
            }
        });

        editOrderView.setOnClickListener(view -> {
            TrusperUtils.showToast("tbd");
        });

        // Changing the address needs both the prescription and the visit. Afterwards the visit is
        // reloaded to refresh the address text; updateVisit does not refetch the prescription
        // because oldPrescription is already set.
        changeAddressButton.setOnClickListener(view -> {
            if (oldPrescription != null && teaVisit != null) {
                PrescriptionLogicHelper.changeAllAddress((BasicActivity) getActivity(), teaVisit, new LoginRunnable() {
                    @Override
                    public void run() {
                        getTeaDocVisitDetail();
                    }
                }, true, oldPrescription.getProductName());
            }
        });

        // The current creditCard is passed to the helper. The new choice comes back through the
        // token listener set in initView.
        changePaymentButton.setOnClickListener(view -> {
            if (oldPrescription != null) {
                paymentHelper.changePaymentMethod(oldPrescription, teaVisit, creditCard, null);
            }
        });

        confirmButton.setOnClickListener(view -> changeDosageConfirm());

        confirmPopup.button.setOnClickListener(view -> {
            if (confirmPopup != null) {
                confirmPopup.dismiss();
            }
            changeDosage();
        });

        seePromoCodeDetailsView.setOnClickListener(v -> showPromoCodePopup());
    }

    /**
     * When cart2 has not loaded, it is requested instead. That request opens this popup only if
     * the returned cart reports a valid promo, so the first tap may show nothing.
     */
    protected void showPromoCodePopup() {
        if(refillCartPopup != null) {
            if(cart2 != null) {
                refillCartPopup.setData(cart2);
                refillCartPopup.setDosage(newDosage);
                refillCartPopup.setDate(date);
                refillCartPopup.show(seePromoCodeDetailsView);
            }
            else {
                getRefillRxCart();
            }
        }
    }

    /**
     * Loads any visit by id and hands it to the callback through setObj before run; only
     * TeaDocVisitData payloads reach the callback. The lambda re-issues the same request, and the
     * callback class decides when to call it.
     */
    protected void getVisitDetails(final String visitId, final LoginRunnable callback) {
        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getVisitDetails(visitId, callback);
        }){
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if(data instanceof TeaDocVisitData){
                    TeaDocVisitData visit = (TeaDocVisitData) data;
                    if(callback != null){
                        callback.setObj(visit);
                        callback.run();
                    }
                }
            }
        });
    }

    /**
     * Loads the visit named by extId into teaVisit. updateVisit runs only while the fragment's
     * context is still valid, since the response can arrive after the screen has gone.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getTeaDocVisitDetail();
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof TeaDocVisitData) {
                    teaVisit = (TeaDocVisitData) data;
                    if(DosageChangePaymentFragment.this.isContextValid()) {
                        updateVisit();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                // A 401 brings up a login popup: signing in retries this request, and the second
                // action finishes the fragment. This override handles no other failure.
                if(result != null && result.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) DosageChangePaymentFragment.this.getActivity(), 100, () -> {
                        getTeaDocVisitDetail();
                    }, () -> {
                        DosageChangePaymentFragment.this.finishInstantly();
                    });
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object dataItem) {
                // Dismisses the progress shown in initData, whatever the outcome.
                TrusperUtils.dismissProgress();
            }
        });
    }

    protected void updateVisit() {
        if (teaVisit != null) {

            // The visit is published to the visit view model both keyed by extId and through
            // setValueByRef.
            SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);
            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(teaVisit);

            long createTime = teaVisit.getCet();
            // Expiry counts from the later of now and the creation time, so a visit created 10
            // days ago still shows a date 60 days from today.
            createTime = Math.max(System.currentTimeMillis(), createTime);
            // the request expires 60 days after creation
            long expireTime = createTime + 1000L * 60 * 24 * 3600;
            orderExpiredView.setText("Expired on " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(expireTime)));

            rxType = teaVisit.getRxServiceCategory();
            newDosage = teaVisit.getDosage();

            TeaDocShippingAddressData sad = teaVisit.getSad();
            if(sad != null) {
                // Address HTML: the bold full name and a line break when the name is non-blank,
                // then street 1, then ", street 2" when present, then a second line with city,
                // state and ZIP.
                addressView.setText(Html.fromHtml(String.format("<b>%s</b>%s%s<br/>%s, %s %s", TextUtils.isEmpty(sad.getFullName().trim()) ? "" : (sad.getFullName() + "<br/>"), sad.getSt1(), TextUtils.isEmpty(sad.getSt2()) ? "" : (", " + sad.getSt2()), sad.getC(), sad.getS(), sad.getZ())));
            }
            else {
                addressView.setText("");
            }

            // A positive getRvi value names the prescription being changed. The null check keeps a
            // visit reload, such as after an address change, from fetching the prescription again.
            int prescriptionId = teaVisit.getRvi();
            if(prescriptionId > 0 && oldPrescription == null) {
                oldId = String.valueOf(prescriptionId);
                getPrescription(oldId);

                // The visit behind the prescription supplies the doctor card and oldDosage. This
                // request and getPrescription run in parallel and can finish in either order.
                getVisitDetails(oldId, new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        if (obj instanceof TeaDocVisitData) {
                            oldVisit = (TeaDocVisitData) obj;
                            TeaDocUserData adud = oldVisit.getAdud();
                            if (adud != null) {
                                teaDocDoctorInfoVH.setData(adud);
                            }
                            oldDosage = oldVisit.getDosage();
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs only with both a loaded prescription and a chosen date, so whichever of the two arrives
     * second triggers the check. The flag limits it to once per picked date.
     */
    protected void checkLastRefillDate() {
        if(oldPrescription != null && date > 0) {
            if(checkedLastRefillDate) return;
            checkedLastRefillDate = true;

            OrderVO lastOrder = oldPrescription.getLastOrder();
            // The recent-shipment warning applies only when the last order's status is SHIPPED
            // (case-insensitive) and the activity is still valid.
            if(lastOrder != null && TrusperUtils.isValid(getActivity()) && "SHIPPED".equalsIgnoreCase(lastOrder.getStatus())) {
                long shippedTime = lastOrder.getShippedAt();
                if(shippedTime > 0) {
                    // Counts whole days since shipping, truncated: shipped 15.9 days ago gives 15
                    // and shows the warning, while 16.1 days gives 16 and falls through to the
                    // last-order-date check.
                    int daysLow = (int) (Math.abs(Calendar.getInstance().getTimeInMillis() - shippedTime) / AlarmManager.INTERVAL_DAY);
                    if(daysLow >=0 && daysLow <= 15) {
                        checkLastOrderStatusPopup.setTitle("Refill Recently Shipped");
                        checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Your last order was shipped <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?", daysLow, new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)))));
                        // Returning here skips the last-order-date popup, so at most one of the
                        // two popups appears.
                        checkLastOrderStatusPopup.show(rootView);
                        return;
                    }
                }
            }

            // The "no" button reopens the date picker and closes this popup. The popup appears
            // only when shouldShow agrees, and it is posted to the root view's message queue
            // rather than shown inline.
            checkLastOrderDatePopup.setRefillDate(oldPrescription.getLastOrderDate(), date);
            checkLastOrderDatePopup.noButton.setOnClickListener(v -> {
                go2SelectDatePage();
                checkLastOrderDatePopup.dismiss();
            });
            if(checkLastOrderDatePopup.shouldShow()) {
                rootView.post(() -> {
                    checkLastOrderDatePopup.show(rootView);
                });
            }
        }
    }

    /**
     * Loads the prescription being changed. On success it drives the payment row, SKUs and carts,
     * then runs the last-refill check in case the date was picked first.
     */
    protected void getPrescription(String prescriptionId) {
        if (TextUtils.isEmpty(prescriptionId)) {
            return;
        }
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getPrescription(prescriptionId)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof Prescription) {
                            oldPrescription = (Prescription) data;
                            updatePrescription();
                            checkLastRefillDate();

                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        // After the base handling, a 404 shows a "Not available" alert, and
                        // progress is dismissed here. The empty onFinish leaves progress on the
                        // success path to the cart requests that follow.
                        super.onFailed(result, data);
                        if (result != null && result.resultCode == 404) {//get Prescription failed
                            TrusperUtils.showAlertDialog("Not available", DosageChangePaymentFragment.this.getContext());
                        }
                        TrusperUtils.dismissProgress();
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResponseResult, Object dataItem) {
                    }
                });
    }

    /**
     * The prescription is published under extId, the new visit's id, not under the prescription's
     * own id.
     */
    protected void updatePrescription(Prescription prescription) {
        if (prescriptionViewModel != null && prescription != null) {
            prescriptionViewModel.getLiveData(extId).setValue(prescription);
        }
    }

    /**
     * Shows the prescription's stored payment method using the same rules the token listener
     * applies to a new one. It then chooses the SKUs and builds both carts.
     */
    protected void updatePrescription() {
        if (oldPrescription != null) {
            updatePrescription(oldPrescription);
            PaymentMethod paymentMethod = oldPrescription.getPaymentMethod();
            if (paymentMethod != null) {
                String gateway = paymentMethod.getGateway();
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);
                // Card gateways show the Android Pay option when the card was tokenized that way;
                // otherwise they show the brand, last four digits and card icon.
                if ("STRIPE".equals(gateway) || "BRAINTREE".equals(gateway)) {
                    Card.TokenizationMethod tokenizationMethod = paymentMethod.getTokenizationMethod();
                    if (Card.TokenizationMethod.ANDROID_PAY.equals(tokenizationMethod)) {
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
            // skuId prices the change itself, with or without the doctor consult. skuId2, the
            // prescription's regular SKU, prices the refill that follows.
            if (skipDoctorConsult) {
                skuId = oldPrescription.getChangeDosageWithoutDoctorConsultSkuId();
            } else {
                skuId = oldPrescription.getChangeDosageSkuId();
            }
            skuId2 = oldPrescription.getSkuId();
            getFaceRxCart();
        }
    }

    /**
     * Prices the change as one unit of skuId linked to oldId, adding the promo code and address
     * when set. It then starts the refill cart request, so both carts are requested together and
     * may return in either order.
     */
    protected void getFaceRxCart() {
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject jsonObject = new JSONObject();
        try {
            if (address != null) {
                jsonObject.put("addressId", address.getId());
            }
            if (!TextUtils.isEmpty(promoCode)) {
                jsonObject.put("promoCode", promoCode);
            }
            JSONArray buyNowSkusJA = new JSONArray();
            JSONObject buyNowSkusJO = new JSONObject();
            buyNowSkusJO.put("skuId", skuId);
            buyNowSkusJO.put("amount", 1);
            buyNowSkusJO.put("refPrescriptionExtId", oldId);
            buyNowSkusJA.put(buyNowSkusJO);
            jsonObject.put("buyNowSkus", buyNowSkusJA);
            jsonObject.put("prescriptionServiceType", "CHANGE_DOSAGE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = ApiServiceHelper.createJsonBody(jsonObject.toString());
        ApiFactory.getTeashopApi(CartApiService.class)
                .addMultipleCart(requestBody)
                .enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Only a CartObject payload replaces cart and redraws the summary;
                        // progress is dismissed in onFinish after either outcome.
                        if (data instanceof CartObject) {
                            cart = (CartObject) data;
                            updateCartData();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        super.onFinish(result, data);
                        TrusperUtils.dismissProgress();
                    }
                }));
        getRefillRxCart();
    }

    /**
     * Prices the next recurring refill: one unit of skuId2 marked RECURRENCE, linked to oldId,
     * with skipDoctorFee true. Its result drives the reward and promo views, not the summary rows.
     */
    protected void getRefillRxCart() {
        TrusperUtils.showEmptyProgress(getContext(), true);
        JSONObject jsonObject = new JSONObject();
        try {
            if (address != null) {
                jsonObject.put("addressId", address.getId());
            }
            if (!TextUtils.isEmpty(promoCode)) {
                jsonObject.put("promoCode", promoCode);
            }
            jsonObject.put("prescriptionType", "RECURRENCE");
            JSONArray buyNowSkusJA = new JSONArray();
            JSONObject buyNowSkusJO = new JSONObject();
            buyNowSkusJO.put("skuId", skuId2);
            buyNowSkusJO.put("amount", 1);
            buyNowSkusJO.put("prescriptionType", "RECURRENCE");
            buyNowSkusJO.put("refPrescriptionExtId", oldId);
            buyNowSkusJA.put(buyNowSkusJO);
            jsonObject.put("buyNowSkus", buyNowSkusJA);
            jsonObject.put("skipDoctorFee", true);
            jsonObject.put("prescriptionServiceType", "CHANGE_DOSAGE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = ApiServiceHelper.createJsonBody(jsonObject.toString());

        ApiFactory.getTeashopApi(CartApiService.class)
                .addMultipleCart(requestBody)
                .enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof CartObject) {
                            cart2 = (CartObject) data;
                            if(cart2 != null) {
                                // The reward view gets the cart's stay-and-save discount and, when
                                // known, rxType; the promo view receives the whole cart.
                                rewardVH.setWillRewardFee(cart2.getRxStaySaveDiscount());
                                if (!TextUtils.isEmpty(rxType)) {
                                    rewardVH.setRxType(rxType);
                                }
                                promoCodeVH.setCartData(cart2);
                            }
                            // A cart that reports a valid promo opens the refill popup
                            // automatically. This also completes a tap on the promo details link
                            // made before cart2 had loaded.
                            if(cart2 != null && cart2.isPromoApplyValid()) {
                                showPromoCodePopup();
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        super.onFinish(result, data);
                        TrusperUtils.dismissProgress();
                    }
                }));
    }

    /**
     * Redraws the summary from cart and does nothing until the change cart has loaded. An empty
     * cart list leaves the price labels as they were.
     */
    protected void updateCartData() {
        if (cart == null) {
            return;
        }

        updateDateStr();

        List<CartData> cartDatas = cart.getList();
        if (cartDatas != null && cartDatas.size() > 0) {
            // Only the first CartData's items become product rows; the visit and two-month totals
            // come from the cart as a whole.
            CartData cartData = cartDatas.get(0);

            paymentHelper.setTotalPrice(cart.getTotalPrice());

            oneTimeVisitLabel.setValue(String.format("$%s", TrusperUtils.formatPrice3(cart.getOrderPrice())));
            twoMonthLabel.setValue(String.format("$%s", TrusperUtils.formatPrice3(cart.getTotalPrice())));

            if (cartData != null) {

                ArrayList<CartItem> cartItems = cartData.getCartItems();
                if (cartItems != null && cartItems.size() > 0) {
                    // Rows are rebuilt from scratch on every redraw, and each row shows newDosage
                    // when it is known. imgUrl ends as the image of the last row.
                    faceRxProductsLayout.removeAllViews();
                    for (CartItem item : cartItems) {
                        RxServiceProductItemViewHolder rxServiceProductItemVH = new RxServiceProductItemViewHolder(getContext());
                        rxServiceProductItemVH.setData(item);
                        imgUrl = rxServiceProductItemVH.imgUrl;
                        faceRxProductsLayout.addView(rxServiceProductItemVH.rootView);
                        if(!TextUtils.isEmpty(newDosage)) {
                            rxServiceProductItemVH.rxDosageView.setText(newDosage);
                            rxServiceProductItemVH.rxDosageView.setVisibility(View.VISIBLE);
                        }

                    }
                    faceRxSummaryLayout.setVisibility(View.VISIBLE);
                }

            }

            double discountFee = cart.getDiscountFee();
            // Discount and gift rows appear only for positive amounts and are shown as negatives
            // with a "-$" prefix; zero or less hides the row.
            if (discountFee > 0) {
                rxDiscountLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(discountFee)));
                rxDiscountLabel.setLabel("Promo Code");
                rxDiscountLabel.setVisibility(View.VISIBLE);
            } else {
                rxDiscountLabel.setVisibility(View.GONE);
            }

            double discountTrusperGiftCard = cart.getAppliedTrusperGiftCardFee();
            if (discountTrusperGiftCard > 0) {
                rxGiftLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(discountTrusperGiftCard)));
                rxGiftLabel.setVisibility(View.VISIBLE);
            } else {
                rxGiftLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the confirm popup with the product image and the old and new dosage. The date appears
     * only when it is later than now, so a cleared date of 0 shows none.
     */
    protected void changeDosageConfirm() {
        if (confirmPopup != null) {
            TaImageLoader.load3(getContext(), imgUrl, confirmPopup.imageView);
            confirmPopup.setDosageChange(oldDosage, newDosage);
            if(date > System.currentTimeMillis()) {
                confirmPopup.setDate(new SimpleDateFormat("MMMM dd, yyyy").format(date));
            }
            confirmPopup.show(confirmButton);
        }
    }


    protected void changeDosage() {
        // Needs both the visit id and the prescription id. The analytics map is filled from cart
        // before the request and logged in onFinish, after the success or failure path has added
        // Succeed and any error fields.
        if (TextUtils.isEmpty(extId) || TextUtils.isEmpty(oldId))
            return;

        // Takes the view's validated code, replacing whatever applyPromoCode stored.
        promoCode = promoCodeVH.getValidPromoCode();
        final HashMap<String, String> presLogMap = new HashMap<>();

        if (cart != null) {
            presLogMap.put("Subtotal", String.valueOf(cart.getOrderPrice()));
            presLogMap.put("Tax", String.valueOf(cart.getTaxFee()));
            presLogMap.put("Order Total", String.valueOf(cart.getTotalPrice()));
            presLogMap.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
            if(!TextUtils.isEmpty(paymentToken) && !TextUtils.isEmpty(paymentToken)) {
                presLogMap.put("Payment Method", paymentType);
            }
            presLogMap.put("Promo Code", promoCode);
            presLogMap.put("FaceRx Total", twoMonthLabel.getValueView().getText().toString());

            // Collects SKU ids, product ids, shop ids and shop names across every CartData.
            // Arrays.toString logs them as bracketed lists such as "[a, b]".
            List<String> skuIds = new ArrayList<>();
            List<String> productIds = new ArrayList<>();
            List<String> shopIds = new ArrayList<>();
            List<String> shopNames = new ArrayList<>();
            List<CartData> cartDatas = cart.getList();
            if (cartDatas != null) {
                for (CartData cartData : cartDatas) {
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    {
                        Shop shop = cartData.getShop();
                        if(shop != null) {
                            shopIds.add(shop.getId());
                            shopNames.add(shop.getName());
                        }
                    }
                    if (cartItems != null) {
                        for (CartItem cartItem : cartItems) {
                            skuIds.add(cartItem.getSkuId());
                            productIds.add(cartItem.getProductId());
                        }
                    }
                }
            }

            presLogMap.put("Num of Items", String.valueOf(cart.getCartItemsAmount()));
            presLogMap.put("SKU ID", Arrays.toString(skuIds.toArray(new String[0])));
            presLogMap.put("Products", Arrays.toString(productIds.toArray(new String[0])));
            presLogMap.put("Store IDs", Arrays.toString(shopIds.toArray(new String[0])));
            presLogMap.put("Store Names", Arrays.toString(shopNames.toArray(new String[0])));
        }

        TrusperUtils.showEmptyProgress(getContext());
        JSONObject jsonObject = new JSONObject();
        try {
            // Payment fields are sent only when a new token was chosen on this screen.
            if (!TextUtils.isEmpty(paymentToken)) {
                jsonObject.put("paymentSource", paymentToken);
                jsonObject.put("paymentType", paymentType);
            }

            jsonObject.put("skipDoctorConsult", skipDoctorConsult);

            if(date > 0) {
                // The date is sent, and recorded for analytics, as four-digit year, two-digit
                // month and two-digit day joined by hyphens.
                jsonObject.put("preferStartDate", new SimpleDateFormat("yyyy-MM-dd").format(date));
                presLogMap.put("Prefer Start Date", new SimpleDateFormat("yyyy-MM-dd").format(date));
            }

            jsonObject.put("externalId", extId);
            if(!TextUtils.isEmpty(promoCode)) {
                jsonObject.put("promoCode", promoCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = ApiServiceHelper.createJsonBody(jsonObject.toString());
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .changeDosage(oldId, requestBody)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // On success, revenue is logged, true is posted to the "eNurseChange"
                        // update flag, and the confirmation popup is shown.
                        presLogMap.put("Succeed", "YES");
                        DosageChangePaymentFragment.this.logRevenue();
                        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                        DosageChangePaymentFragment.this.showFinishPopup();
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        HashMap<String, String> errorAttr = new HashMap<>();
                        String message = "";
                        // Message lookup: error code 1007 becomes resource name "_1007". If no
                        // such string exists, getIdentifier returns 0 and getString throws
                        // NotFoundException, which is caught and leaves the message empty.
                        if(result instanceof MarketPlaceHttpResponseResult) {
                            MarketPlaceHttpResponseResult networkResult = (MarketPlaceHttpResponseResult) result;
                            int errorCode = networkResult.getErrorCode();
                            try {
                                String idString = "_" + errorCode;
                                int resId = DosageChangePaymentFragment.this.getResources().getIdentifier(idString, "string", DosageChangePaymentFragment.this.getContext().getPackageName());
                                message = DosageChangePaymentFragment.this.getResources().getString(resId);
                            } catch (Resources.NotFoundException e) {
                            }
                            if(TextUtils.isEmpty(message)) {
                                String moreInfo = networkResult.getMoreInfo();
                                if(!TextUtils.isEmpty(moreInfo)) {
                                }
                            }
                            LogUtils.w(DosageChangePaymentFragment.this.TAG, "Place Order failed, server return: " + networkResult);
                            presLogMap.put("Error Code", String.valueOf(errorCode));

                            errorAttr.put("Error", networkResult.getError());
                            errorAttr.put("Error Code", String.valueOf(networkResult.getErrorCode()));
                            errorAttr.put("More Info", networkResult.getMoreInfo());
                        }

                        // Falls back to a generic message. PLACE_ORDER_FAILED carries error
                        // details only for MarketPlace results; for any other result the map is
                        // empty.
                        if(TextUtils.isEmpty(message)) {
                            message = "Confirm payment failed. Please try again at a later time.";
                        }
                        presLogMap.put("Error Msg", message);
                        presLogMap.put("Succeed", "NO");
                        GlobalAnalytics.getInstance().log("PLACE_ORDER_FAILED", errorAttr);
                        TrusperUtils.showApiFailedDialog(DosageChangePaymentFragment.this.getContext(), message, result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        // Runs after either outcome, so PLACE_ORDER is logged once per attempt
                        // with Succeed already set.
                        TrusperUtils.dismissProgress();
                        GlobalAnalytics.getInstance().log("PLACE_ORDER", presLogMap);
                    }
                });

    }


    /**
     * The popup names the rx type and logs the Complete step when it is built. Dismissing it
     * starts the main page, the prescription page for oldId and the manage-prescription screen, in
     * that order, then finishes this fragment.
     */
    protected void showFinishPopup() {
        new SimpleMessagePopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                iconView.setImageResource(R.drawable.feed_selected);
                iconView.setVisibility(View.VISIBLE);
                titleView.setTextColor(Colors.BLACK_22);
                titleView.setTextSize(22);
                titleView.setText("Prescription Change Confirmation");
                descView.setGravity(Gravity.LEFT);
                descView.setTextSize(18);
                descView.setTypeface(TypefaceFactory.getNormalRegularType(DosageChangePaymentFragment.this.getContext()));
                setDescription(Html.fromHtml(String.format("Your prescription change request for <b>%s</b> has been submitted.<br/><br/>Expect a reply in 2-3 business days.", RxHelper.getRxTypeName(rxType))));
                button.setText("Finish");
                button.setVisibility(View.VISIBLE);

                HashMap<String, String> presLogMap = new HashMap<>();
                presLogMap.put("Step", "Complete");
                GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", presLogMap);
            }

            @Override
            public void dismiss() {
                super.dismiss();
                DosageChangePaymentFragment fragment = DosageChangePaymentFragment.this;
                fragment.startActivity(IntentManager.MainPage.generateMainIntent(fragment.getContext()));
                Bundle bundle = new Bundle();
                bundle.putString("visitId", oldId);
                IntentManager.FaceRx.viewPrescriptionPage(fragment.getContext(), "", bundle, fragment.getTitle());
                IntentManager.CommonFragment.launchFragmentIntent(fragment.getContext(), ManagePrescriptionFragment.class, bundle, 0);
                fragment.finishInstantly();
            }
        }.show(confirmButton);
    }

    /**
     * Logs one revenue entry per cart item with its SKU, quantity and discounted price. It then
     * logs one order revenue per CartData with its product ids and goods fee, and finally tax,
     * shipping and handling once each with quantity 1.
     */
    private void logRevenue() {
        if (cart != null) {
            List<CartData> listOfCartData = cart.getList();

            if (listOfCartData != null && !listOfCartData.isEmpty()) {
                for (CartData cartData : listOfCartData) {
                    ArrayList<String> productIds = new ArrayList<String>();
                    ArrayList<CartItem> listOfItem = cartData.getCartItems();
                    for (CartItem item : listOfItem) {
                        productIds.add(item.getProductId());

                        GlobalAnalytics.getInstance().logRevenue(item.getSkuId(), "product", item.getAmount(), item.getDiscountedPrice());
                    }
                    GlobalAnalytics.getInstance().logOrderRevenue(productIds, "product", cartData.getGoodsFee());
                }
            }
            GlobalAnalytics.getInstance().logRevenue(null, "tax", 1, cart.getTaxFee());
            GlobalAnalytics.getInstance().logRevenue(null, "shipping", 1, cart.getShippingFee());
            GlobalAnalytics.getInstance().logRevenue(null, "handling", 1, cart.getHandlingFee());
        }
    }

}
