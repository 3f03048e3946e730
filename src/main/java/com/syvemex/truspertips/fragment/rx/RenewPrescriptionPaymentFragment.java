package com.syvemex.truspertips.fragment.rx;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.rx.dosage.SelectRefillDateFragment;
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
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.vh.PromoCodeInputViewHolder;
import com.syvemex.truspertips.vh.RxServiceProductItemViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.widget.RewardStaySaveInOrderViewHolder;
import com.syvemex.truspertips.widget.TeaDocDoctorInfoViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionChangeConfirmPopup;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionRefillCartPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is spread across fields because most network callbacks store their result for later steps
 * and click handlers; nothing is recomputed from scratch once a response has arrived.
 */
@Deprecated
@DebugClassPage(new_version = RenewPrescriptionPaymentV2Fragment.class)
public class RenewPrescriptionPaymentFragment extends BasicFragment {

    /**
     * Summary container that stays hidden until updateCartData has product rows to show.
     */
    private View faceRxSummaryLayout;
    /**
     * Holds one row per cart item; it is emptied before each redraw so repricing never stacks
     * duplicate rows.
     */
    private LinearLayout faceRxProductsLayout;
    private CustomLabelTextView oneTimeVisitLabel;
    private CustomLabelTextView doctorConsultationLabel;
    /**
     * Shows the cart's total price and is drawn larger than the other summary rows; its text is
     * also copied into the analytics map as the FaceRx total.
     */
    private CustomLabelTextView twoMonthLabel;
    private CustomLabelTextView rxSubTotalLabel, rxDiscountLabel, rxGiftLabel, rxShippingLabel, rxStaySaveLabel, rxTaxLabel;
    /**
     * Shows the chosen refill date in bold, or is hidden while date is 0; in debug builds it also
     * opens the multi-refill date screen.
     */
    private TextView preferStartDateView;
    private TextView seePromoCodeDetailsView;

    /**
     * Doctor card filled from the earlier visit once that visit has loaded, with the address row
     * and the LegitScript image turned on in initView.
     */
    private TeaDocDoctorInfoViewHolder teaDocDoctorInfoVH;
    /**
     * Receives the stay-and-save reward amount from the refill cart, not from the renewal cart.
     */
    private RewardStaySaveInOrderViewHolder rewardVH;
    /**
     * Promo input whose listener reprices both carts and whose current valid code is read again
     * when the order is placed.
     */
    private PromoCodeInputViewHolder promoCodeVH;


    private View addressLayout;
    private TextView addressView;
    private TextView changeAddressButton;

    private View paymentLayout;
    /**
     * Card row redrawn both from the prescription's saved payment method and from the payment
     * picker's token callback, whichever ran last.
     */
    private TextView bankCardView;
    private View paypalOption;
    private View androidPayOption;
    private TextView editPaymentView;
    private TextView changePaymentButton;

    /**
     * Starts renewPrescription directly; the confirm popup's own button reaches the same method
     * after dismissing itself.
     */
    private TextView confirmButton;


    /**
     * Chosen refill date in epoch milliseconds; 0 means no choice, which hides the date line and
     * leaves preferStartDate out of the order body.
     */
    protected long date;
    @Deprecated
    protected String oldDosage;
    @Deprecated
    protected String newDosage;

    /**
     * Id of the visit being paid for, taken from the arguments or else from teaVisit; initData
     * closes the screen at once if it is still empty.
     */
    private String extId;
    /**
     * Id of the earlier visit whose prescription is renewed; updateVisit replaces it with
     * teaVisit.getRvi() when that is positive, and renewPrescription does nothing while it is
     * empty.
     */
    private String oldId;
    /**
     * Current visit, replaced on each successful detail fetch, including the one after an address
     * change.
     */
    private TeaDocVisitData teaVisit;
    /**
     * Earlier visit loaded in updateVisit; its doctor data fills the doctor card and its dosage is
     * kept as oldDosage.
     */
    private TeaDocVisitData oldVisit;
    /**
     * cart is the renewal cart whose prices fill the summary, the analytics and the revenue logs;
     * cart2 is the recurring-refill cart priced with skuId2 and the doctor fee skipped, used for
     * the promo popup and the reward amount.
     */
    private CartObject cart, cart2;

    /**
     * key是病nameCode   value是visitId
     * 当前visit
     */
    protected HashMap<String, String> codeVisitIdMap;

    /**
     * key是病nameCode   value是visitId
     * 需要重新评估的visit
     */
    protected HashMap<String, String> codeVisitIdMapOld;

    /**
     * 需要重新评估的visit 对应的prescription 们
     */
    protected List<Prescription> oldPrescriptions;

    /**
     * 正在renew的treatment对应的prescription
     */
    private Prescription oldPrescription;

    /**
     * Single Handler passed to each BasicUIHttpResponseHandler created in this class.
     */
    private Handler handler = new Handler();
    /**
     * Promo code sent with both cart requests and the PayPal link request; the promo listener sets
     * it, and renewPrescription reads it again from promoCodeVH just before placing the order.
     */
    private String promoCode;
    /**
     * Shows the refill cart's promo details; it is filled from cart2 together with the chosen
     * date.
     */
    protected PrescriptionRefillCartPopup refillCartPopup;
    @Deprecated
    protected PrescriptionChangeConfirmPopup confirmPopup;

    private String rxType;
    /**
     * When true, each prescription's without-consult renewal SKU is used and the flag is also sent
     * with both carts and the final order.
     */
    private boolean skipDoctorConsult;


    /**
     * Prescriptions are published here under the current visit id so that other observers of that
     * key receive the renewed prescription.
     */
    private PrescriptionListViewModel prescriptionViewModel;
    private PrescriptionPaymentHelper paymentHelper;
    /**
     * Renewal SKU of the main prescription, set only in updatePrescription; both the renewal cart
     * and the PayPal request read it.
     */
    private String skuId;
    /**
     * The main prescription's own SKU, used only for the recurring-refill cart.
     */
    private String skuId2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.fragment_renew_prescription_payment, null);

        // 早期已经产生的一些数据 要清空
        PrescriptionPaymentHelper.clearTempCreditCardInfo();

        // The arguments carry the visit ids, the serialized current visit, the consult flag and
        // the code-to-visit maps; any of them may be missing, leaving the matching field null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = MuselyUtils.getVisitIdStr(bundle);
            oldId = bundle.getString("oldVisitId");
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            skipDoctorConsult = bundle.getBoolean("skipDoctorConsult", false);

            // Unchecked casts: the caller must store these as a HashMap and a List, or a
            // ClassCastException is thrown here.
            codeVisitIdMapOld = (HashMap<String, String>) bundle.getSerializable("codesVisitIdsOld");
            codeVisitIdMap = (HashMap<String, String>) bundle.getSerializable("codesVisitIds");
            oldPrescriptions = (List<Prescription>) bundle.getSerializable("prescriptions");
        }

        // Fallback when no visit id was passed: the passed visit's own id is used, so either
        // argument alone is enough to start.
        if (TextUtils.isEmpty(extId) && teaVisit != null) {
            extId = String.valueOf(teaVisit.getI());
        }

        // Logs that the renew flow reached the payment confirmation step, once per view creation.
        HashMap<String, Object> map = new HashMap<>();
        map.put("Step", "Confirm Payment Method");
        GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", map);
        return rootView;
    }


    @Override
    protected void initView() {
        faceRxSummaryLayout = findViewById(R.id.face_rx_summary);
        faceRxProductsLayout = findViewById(R.id.rx_products);
        oneTimeVisitLabel = findViewById(R.id.one_time_visit);
        doctorConsultationLabel = findViewById(R.id.doctor_consultation);
        twoMonthLabel = findViewById(R.id.two_month_total);//two month total
        rxSubTotalLabel = findViewById(R.id.rx_sub_total);
        rxDiscountLabel = findViewById(R.id.rx_discount);
        rxGiftLabel = findViewById(R.id.rx_gift);
        rxShippingLabel = findViewById(R.id.rx_shipping);
        rxStaySaveLabel = findViewById(R.id.rx_stay_save);
        rxTaxLabel = findViewById(R.id.rx_tax);

        // Every summary row but the two-month total gets the regular content typeface; that total
        // instead gets 20sp text so it stands out.
        Typeface tf = TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR);
        oneTimeVisitLabel.getLabelView().setTypeface(tf);
        oneTimeVisitLabel.getValueView().setTypeface(tf);
        rxDiscountLabel.getLabelView().setTypeface(tf);
        rxDiscountLabel.getValueView().setTypeface(tf);
        rxGiftLabel.getLabelView().setTypeface(tf);
        rxGiftLabel.getValueView().setTypeface(tf);
        rxShippingLabel.getLabelView().setTypeface(tf);
        rxShippingLabel.getValueView().setTypeface(tf);
        rxSubTotalLabel.getLabelView().setTypeface(tf);
        rxSubTotalLabel.getValueView().setTypeface(tf);
        rxTaxLabel.getLabelView().setTypeface(tf);
        rxTaxLabel.getValueView().setTypeface(tf);

        twoMonthLabel.getLabelView().setTextSize(20);
        twoMonthLabel.getValueView().setTextSize(20);

        preferStartDateView = findViewById(R.id.prefer_start_date);
        seePromoCodeDetailsView = findViewById(R.id.see_promo_detail);
        // Underlined so the promo details link reads as tappable.
        seePromoCodeDetailsView.getPaint().setUnderlineText(true);

        rewardVH = new RewardStaySaveInOrderViewHolder(findViewById(R.id.reward_stay_save));

        teaDocDoctorInfoVH = new TeaDocDoctorInfoViewHolder(findViewById(R.id.dr_info_layout));
        teaDocDoctorInfoVH.drAddressLayout.setVisibility(View.VISIBLE);
        teaDocDoctorInfoVH.showLegitScriptImage();

        promoCodeVH = new PromoCodeInputViewHolder(findViewById(R.id.promo_code_layout));
        promoCodeVH.setPromoCodeLabel("Promo Code");
        promoCodeVH.showPromoCodeUnFoldLayout(false);
        // Five dp converted to pixels for the screen density, e.g. 10 px on a 2x display, used as
        // equal padding on all sides of the promo box.
        int dp5 = TrusperUtils.dip2px(getContext(), 5);
        promoCodeVH.promoCodeLayout.setPadding(dp5, dp5, dp5, dp5);

        addressLayout = findViewById(R.id.address_layout);
        addressView = findViewById(R.id.address);
        changeAddressButton = findViewById(R.id.change_address);

        paymentLayout = findViewById(R.id.payment_method_layout);
        bankCardView = findViewById(R.id.bank_card);
        paypalOption = findViewById(R.id.paypal_option);
        androidPayOption = findViewById(R.id.android_pay_option);
        editPaymentView = findViewById(R.id.edit_payment);
        changePaymentButton = findViewById(R.id.change_payment);

        confirmButton = findViewById(R.id.confirm);

        // The view model is obtained here so updatePrescription can publish into it; until
        // initView has run, updatePrescription(Prescription) publishes nothing.
        prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);

        // Anonymous subclass so the PayPal request carries this screen's renewal data: the single
        // renewal SKU, the promo code and the earlier visit id.
        paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity()) {

            @Override
            protected void requestPaypalAuthorization() {
                // The progress opened here is closed in the response handler's onFinish, whether
                // the request succeeds or not.
                TrusperUtils.showEmptyProgress(getContext());
                JSONObject data = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(promoCode)) {
                        data.put("promoCode", promoCode);
                    }
                    data.put("payType", "PAYPAL");
                    JSONArray skuIds = new JSONArray();
                    JSONObject skuId = new JSONObject();
                    // This reads the skuId field, not the local JSONObject of the same name;
                    // before updatePrescription has set it, the value is null and org.json removes
                    // the key instead of storing it.
                    skuId.put("skuId", RenewPrescriptionPaymentFragment.this.skuId);
                    skuId.put("amount", 1);
                    skuIds.put(skuId);
                    data.put("buyNowSkus", skuIds);
                    data.put("refPrescriptionExtId", oldId);
                    data.put("prescriptionServiceType", "RENEW");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OrderService.getInstance().
                        requestPaypalExpressCheckoutRedirectLink(data.toString(),
                                new BasicUIHttpResponseHandler(getActivity(), handler) {
                                    @Override
                                    public void onSucceed(HttpResponseResult result, Object obj) {
                                        // Only a list result is treated as PayPal links; any other
                                        // result leaves the screen unchanged apart from closing
                                        // the progress.
                                        if (obj instanceof List<?>) {
                                            List paypalLinks = (List) obj;
                                            openPaypalAuthorizationLinks(paypalLinks);
                                        }
                                    }

                                    @Override
                                    public void onFinish(HttpResponseResult result, Object obj) {
                                        TrusperUtils.dismissProgress();
                                    }
                                });
            }
        };

        // Receives the payment picker's outcome; the token and type are kept for
        // renewPrescription, and the payment row is redrawn whether or not a token came back.
        paymentHelper.setTokenListener(new PrescriptionPaymentHelper.PaymentTokenListener() {
            @Override
            public void onTokenBack(String type, String token, Card card, Object obj) {
                // An empty token leaves the previous token and type in place, so the row below
                // reflects the last successful choice.
                if (!TextUtils.isEmpty(token)) {
                    paymentToken = token;
                    paymentType = type;
                    if ("BRAINTREE".equals(paymentType)) {
                        if (obj instanceof Address) {
                            braintreeBillingAddress = (Address) obj;
                        }
                    }
                }
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);
                // Card gateways with a card show brand and last four digits, e.g. VISA ending in
                // 1234 with the VISA icon; without a card object the Android Pay option is shown
                // instead.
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

        // Both popups are built once per view; the refill popup is reused each time the promo
        // details are shown.
        confirmPopup = new PrescriptionChangeConfirmPopup(getContext());
        confirmPopup.useNewLayout();
        refillCartPopup = new PrescriptionRefillCartPopup(getContext());
        refillCartPopup.useNewLayout();

        // Warning popup shown by updateDateStr after a date is chosen; Cancel reopens the date
        // picker so another date can be picked, while Continue carries no action of its own.
        checkLastOrderStatusPopup = new SimpleMessagePopup2(getContext());
        checkLastOrderStatusPopup.setTitle("Pending Prescription");
        checkLastOrderStatusPopup.setButton(1, "Continue", null, true);
        checkLastOrderStatusPopup.setButton(2, "Cancel", v -> {
            go2SelectDatePage();
        }, true);
        checkLastOrderStatusPopup.setDescriptionLeftGravity();
        checkLastOrderStatusPopup.setButton2Style();
    }

    @Override
    protected void initData() {
        setTitle("Confirm Payment");
        // Without a visit id nothing can be loaded, so the screen closes before any request is
        // made.
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        // The date picker opens before the visit loads; its result comes back later through the
        // callback registered in go2SelectDatePage.
        go2SelectDatePage();

        // This progress is closed in getTeaDocVisitDetail's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        getTeaDocVisitDetail();

        // With more than one condition, the other visits are fetched in one request so their live
        // data is filled; a single condition needs only the main visit.
        if (null != codeVisitIdMap && codeVisitIdMap.size() > 1) {
            checkVisits(new ArrayList<>(codeVisitIdMap.values()));
        }
    }

    /**
     * Registers a result callback for request code 100 and then launches the date picker with the
     * current choice and a lower bound; nothing happens if the host is not a BasicActivity.
     */
    protected void go2SelectDatePage() {
        if (getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // A cancelled picker, missing data or a zero date leaves the earlier choice
                    // untouched.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        long selectDate = data.getLongExtra("date", 0);
                        if (selectDate > 0) {
                            date = selectDate;
                            updateDateStr();
                        }
                    }
                }
            });
            Bundle bundle = new Bundle();
            // The current choice is passed only when one exists, so the picker opens without a
            // preset the first time.
            if (date > 0) {
                bundle.putLong("date", date);
            }

            // minDate is the latest earliest-refill date among the renewed prescriptions, floored
            // at two days from now; e.g. if the latest is five days away that date is used, but if
            // it is tomorrow the floor of now plus two days wins.
            long minDate = 0;
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_MONTH, 2);
            long bottomLine = now.getTimeInMillis();

            if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                for (Prescription pixx : oldPrescriptions) {
                    if (pixx.getEarliestRefillDate() > minDate) {
                        minDate = pixx.getEarliestRefillDate();
                    }
                }
            }

            if (minDate <= bottomLine) {
                minDate = bottomLine;
            }
            bundle.putLong("minDate", minDate);
            bundle.putBoolean("renew", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SelectRefillDateFragment.class, bundle, 100);
        }
    }

    /**
     * 当选择了时间之后，需要展示 last order是什么
     */
    protected SimpleMessagePopup2 checkLastOrderStatusPopup;

    /**
     * Shows the chosen date and then, once the renewed prescription is known, warns when its last
     * order is still open or was shipped recently; at most one warning is shown per call.
     */
    protected void updateDateStr() {

        if (date > 0) {
            // The month is spelled out by the MMMM dd, yyyy pattern, and the date is rendered in
            // bold with a trailing asterisk.
            preferStartDateView.setText(Html.fromHtml(String.format("You new refill will be ordered on <br/><b>%s.*</b>", new SimpleDateFormat("MMMM dd, yyyy").format(date))));
            preferStartDateView.setVisibility(View.VISIBLE);
        } else {
            preferStartDateView.setVisibility(View.GONE);
        }

        // Both checks need the prescription, so calls made before getPrescription returns only
        // update the text; updateCartData calls this method again once the renewal cart has
        // loaded.
        if (null != oldPrescription && date > 0) {
            OrderVO lastOrder = oldPrescription.getLastOrder();
            if (lastOrder != null && TrusperUtils.isValid(getActivity())) {
                String orderStatus = lastOrder.getStatus();
                if ("OPEN".equalsIgnoreCase(orderStatus)) {
                    long createTime = lastOrder.getCreatedAt();
                    if (createTime > 0) {
                        Calendar now = Calendar.getInstance();
                        // Whole days since the order was created, truncated toward zero, e.g. 3.5
                        // days gives 3; Math.abs makes a creation time in the future count as
                        // elapsed days as well.
                        int diff = (int) (Math.abs(now.getTimeInMillis() - createTime) / (1000 * 60 * 60 * 24));
                        if (diff >= 0) {
                            checkLastOrderStatusPopup.setTitle("Pending Prescription");
                            checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Your last order was placed <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?", diff, new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)))));
                            checkLastOrderStatusPopup.setButton(1, "Yes, Continue", null, true);
                            // The early return stops further work after the open-order warning;
                            // the shipped check sits in the else branch and would not run either
                            // way.
                            checkLastOrderStatusPopup.show(rootView);
                            return;
                        }
                    }
                } else if ("SHIPPED".equalsIgnoreCase(orderStatus)) {
                    // A shipped order warns only within 15 days of shipping, e.g. shipped 16 days
                    // ago shows no popup at all.
                    long shippedTime = lastOrder.getShippedAt();
                    if (shippedTime > 0) {
                        Calendar now = Calendar.getInstance();
                        int diff = (int) (Math.abs(now.getTimeInMillis() - shippedTime) / (1000 * 60 * 60 * 24));
                        // Button 1 text is not reset in this branch, so it keeps the label set
                        // last, either Continue from initView or Yes, Continue from an earlier
                        // open-order warning.
                        if (diff >= 0 && diff <= 15) {
                            checkLastOrderStatusPopup.setTitle("Refill Recently Shipped");
                            checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Your last order was shipped <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?", diff, new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)))));
                            checkLastOrderStatusPopup.show(rootView);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        // Debug long-press on the title clears the date, so the order is sent without
        // preferStartDate and the date line is hidden.
        setDebugTitleBarLongClick(v -> {
            date = 0;
            updateDateStr();
            TrusperUtils.showAlertDialog("Hack the order to be placed as soon as possible", getContext());
            return true;
        });
        // Debug action that forwards the skuWrappers argument, if any, to the multi-refill date
        // screen under the key data.
        DebugTools.setViewDebug(preferStartDateView, v -> {
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                Serializable ser = getArguments().getSerializable("skuWrappers");
                bundle.putSerializable("data", ser);
            }
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ConfirmMultiRefillsFragment.class, bundle, 0);
        }, "change dates");
        // Applying or clearing a code reprices both carts, because getFaceRxCart also starts
        // getRefillRxCart.
        promoCodeVH.setPromoCodeListener(new PromoCodeInputViewHolder.PromoCodeListener() {
            @Override
            public void applyPromoCode(String code) {
                promoCode = code;
                if (!TextUtils.isEmpty(promoCode)) {
                    hideSoftKeyboard();
                }
                getFaceRxCart();
            }
        });
        // The address change covers every renewed product: product names are joined with |, e.g.
        // prescriptions named A and B give A|B, and when it completes the visit is reloaded to
        // show the new address.
        changeAddressButton.setOnClickListener(v -> {
            // Tapping does nothing until both the prescription and the current visit have loaded.
            if (oldPrescription != null && teaVisit != null) {
                String code = oldPrescription.getProductName();
                if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                    List<String> productNames = new ArrayList<>();
                    for (Prescription pixx : oldPrescriptions) {
                        productNames.add(pixx.getProductName());
                    }
                    if (!productNames.isEmpty()) {
                        code = TextUtils.join("|", productNames);
                    }
                }
                PrescriptionLogicHelper.changeAllAddress((BasicActivity) getActivity(), teaVisit, new LoginRunnable() {
                    @Override
                    public void run() {
                        getTeaDocVisitDetail();
                    }
                }, true, code);
            }
        });
        changePaymentButton.setOnClickListener(v -> {
            // The payment picker is tied to the renewed prescription, so it is inert until
            // getPrescription has returned.
            if (oldPrescription != null) {
                //会选择到你正在renew的visit所对应的一些payment
                paymentHelper.changePaymentMethod(oldPrescription, teaVisit, creditCard, null);
            }
        });
        confirmButton.setOnClickListener(v -> renewPrescription());
        // The popup is dismissed first so it is gone before the order request and its progress
        // start.
        confirmPopup.button.setOnClickListener(v -> {
            if (confirmPopup != null) {
                confirmPopup.dismiss();
            }
            renewPrescription();
        });
        seePromoCodeDetailsView.setOnClickListener(v -> showPromoCodePopup());
    }

    /**
     * Uses the refill cart when it is already loaded; otherwise it loads it, and that load opens
     * this popup by itself only when the promo is valid.
     */
    protected void showPromoCodePopup() {
        if (refillCartPopup != null) {
            if (cart2 != null) {
                refillCartPopup.setData(cart2);
                refillCartPopup.setDate(date);
                refillCartPopup.show(seePromoCodeDetailsView);
            } else {
                getRefillRxCart();
            }
        }
    }

    /**
     * Fetches a visit by id and passes it to the runnable through setObj before calling run; a
     * lambda that repeats the same call with the same runnable is handed to the callback.
     */
    protected void getVisitDetails(String code, LoginRunnable loginRunnable) {
        ApiFactory.getTeaDoctorApi().getVisit(code).enqueue(new BasicHeyDoctorHttpResultResponseCallback(
                (BasicActivity) getActivity(), () -> getVisitDetails(code, loginRunnable)) {

            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                TeaDocVisitData data = null;
                // A result that is not a visit, or a null runnable, ends the call without any
                // effect on the screen.
                if (obj instanceof TeaDocVisitData) {
                    data = (TeaDocVisitData) obj;
                    if (null != loginRunnable) {
                        loginRunnable.setObj(data);
                        loginRunnable.run();
                    }
                }
            }
        });
    }

    /**
     * Loads the current visit by extId and stores it before updateVisit; the same request runs at
     * start and after an address change.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDocVisitDetail()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                TeaDocVisitData data = null;
                if (obj instanceof TeaDocVisitData) {
                    data = (TeaDocVisitData) obj;
                    teaVisit = data;
                    // The visit is stored even when the context is gone, but the views are only
                    // touched while it is valid.
                    if (isContextValid()) {
                        updateVisit();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                // An unauthorized response opens the login popup, given one action that repeats
                // the fetch and one that closes the screen.
                if (result != null && result.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) getActivity(), 100, () -> getTeaDocVisitDetail(), () -> finishInstantly());
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Fetches all listed visits in one request with the ids joined by commas, e.g. 12 and 34
     * become 12,34, and publishes each into the shared visit view model both under its own id and
     * through setValueByRef.
     */
    protected void checkVisits(final List<String> codes) {
        HashMap<String, String> params = new HashMap<>();
        params.put("i", TextUtils.join(",", codes));
        params.put("idt", "1");
        ApiFactory.getTeaDoctorApi().getMyVisitList(params).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> checkVisits(codes)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof TeaDocVisitDataList) {
                    List<TeaDocVisitData> visitDataList = ((TeaDocVisitDataList) obj).getList();
                    if (null != visitDataList && !visitDataList.isEmpty()) {
                        for (TeaDocVisitData visit : visitDataList) {
                            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).getLiveData(String.valueOf(visit.getI())).setValue(visit);
                            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(visit);
                        }
                    }
                }
            }
        });
    }

    /**
     * Publishes the loaded visit, draws its address and then, the first time only, starts loading
     * the renewed prescription and the earlier visit.
     */
    protected void updateVisit() {
        if (teaVisit != null) {
            SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);
            SingleViewModelProviders.of(getFragment()).get(TeaDocVisitListViewModel.class).setValueByRef(teaVisit);
            newDosage = teaVisit.getDosage();
            TeaDocShippingAddressData addressData = teaVisit.getSad();
            if (addressData != null) {
                // The full name is shown in bold with a line break only when it is not blank, the
                // second street line is appended after a comma only when present, and the
                // remaining three fields follow on a new line.
                addressView.setText(Html.fromHtml(String.format("<b>%s</b>%s%s<br/>%s, %s %s", !TextUtils.isEmpty(addressData.getFullName().trim()) ? addressData.getFullName() + "<br/>" : "", addressData.getSt1(), !TextUtils.isEmpty(addressData.getSt2()) ? ", " + addressData.getSt2() : "", addressData.getC(), addressData.getS(), addressData.getZ())));
            } else {
                addressView.setText("Add a new Address");
            }

            // A positive getRvi() value replaces any oldId that came in the arguments.
            int id = teaVisit.getRvi();
            if (id > 0) {
                oldId = String.valueOf(id);
            }

            // This guard also keeps the reload after an address change from fetching the
            // prescription and the earlier visit a second time.
            if (TextUtils.isEmpty(oldId) || oldPrescription != null) {
                // 就是说，已经从Prescription拿到了，就不从TeaDoc里拿了
                return;
            }
            // The prescription and the earlier visit are requested in parallel, and neither waits
            // for the other.
            getPrescription(oldId);

            getVisitDetails(oldId, new LoginRunnable() {
                @Override
                public void run() {
                    super.run();
                    if (obj instanceof TeaDocVisitData) {
                        oldVisit = (TeaDocVisitData) obj;
                        TeaDocUserData drinfo = oldVisit.getAdud();
                        if (null != drinfo) {
                            teaDocDoctorInfoVH.setData(drinfo);
                        }
                        oldDosage = oldVisit.getDosage();
                    }
                }
            });
        }
    }

    /**
     * Loads the renewed prescription by external id; a 404 shows Not available, and since onFinish
     * is empty, progress is dismissed here only on failure, otherwise by the cart requests started
     * from updatePrescription.
     */
    protected void getPrescription(String externalId) {
        if (TextUtils.isEmpty(externalId)) return;
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(externalId).
                enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        if (obj instanceof Prescription) {
                            oldPrescription = (Prescription) obj;
                            updatePrescription();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        super.onFailed(result, obj);
                        if (result != null && result.resultCode == 404) {
                            TrusperUtils.showAlertDialog("Not available", getContext());
                        }
                        TrusperUtils.dismissProgress();
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {

                    }
                });
    }

    /**
     * Publishes under the current visit id extId, not under the earlier one, so observers keyed by
     * the current visit see the renewed prescription.
     */
    protected void updatePrescription(Prescription prescription) {
        if (prescriptionViewModel != null && prescription != null) {
            prescriptionViewModel.getLiveData(extId).setValue(prescription);
        }
    }

    /**
     * Copies the saved payment method into the payment row, picks the SKUs and starts both cart
     * requests; getFaceRxCart must come after skuId and skuId2 are set because both request bodies
     * read them.
     */
    protected void updatePrescription() {
        if (oldPrescription != null) {
            updatePrescription(oldPrescription);// 替换数据
            PaymentMethod paymentMethod = oldPrescription.getPaymentMethod();
            if (paymentMethod != null) {
                String paymentType = paymentMethod.getGateway();
                bankCardView.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);
                if ("STRIPE".equals(paymentType) || "BRAINTREE".equals(paymentType)) {
                    // For card gateways, a method tokenized through Android Pay shows the Android
                    // Pay option instead of brand and last four digits.
                    if (Card.TokenizationMethod.ANDROID_PAY.equals(paymentMethod.getTokenizationMethod())) {
                        androidPayOption.setVisibility(View.VISIBLE);
                    } else {
                        bankCardView.setText(String.format("%s ending in %s", paymentMethod.getBrand(), paymentMethod.getLast4()));
                        bankCardView.setTextColor(getResources().getColor(R.color.black));
                        bankCardView.setCompoundDrawablesWithIntrinsicBounds(CardType.getCardTypeByName(paymentMethod.getBrand()).frontResource, 0, 0, 0);
                        bankCardView.setVisibility(View.VISIBLE);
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

            // The consult flag decides which renewal SKU is priced; skuId2 is always the
            // prescription's plain SKU for the refill cart.
            if (skipDoctorConsult) {
                skuId = oldPrescription.getRenewWithoutDoctorConsultSkuId();
            } else {
                skuId = oldPrescription.getRenewSkuId();
            }
            skuId2 = oldPrescription.getSkuId();
            getFaceRxCart();
        }
    }

    /**
     * Builds a buy-now cart with one renewal SKU per prescription: the main one tied to oldId
     * first, then one for each other prescription tied to its own external id.
     */
    protected void getFaceRxCart() {
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                object.put("promoCode", promoCode);
            }

            JSONArray skuIds = new JSONArray();
            JSONObject skuId = new JSONObject();
            skuId.put("skuId", this.skuId);
            skuId.put("amount", 1);
            skuId.put("refPrescriptionExtId", oldId);
            skuIds.put(skuId);

            if (oldPrescriptions != null && !oldPrescriptions.isEmpty()) {
                for (Prescription pixx : oldPrescriptions) {
                    // The main prescription is skipped by external id so it is not added twice; a
                    // prescription lacking the needed renewal SKU falls back to the main SKU.
                    if (pixx != null && !pixx.getExternalId().equals(oldId)) {
                        JSONObject item = new JSONObject();
                        String tempSKU = null;
                        if (skipDoctorConsult) {
                            tempSKU = pixx.getRenewWithoutDoctorConsultSkuId();
                        } else {
                            tempSKU = pixx.getRenewSkuId();
                        }
                        if (TextUtils.isEmpty(tempSKU)) {
                            tempSKU = this.skuId;
                        }
                        item.put("skuId", tempSKU);
                        item.put("amount", 1);
                        item.put("refPrescriptionExtId", pixx.getExternalId());
                        skuIds.put(item);
                    }
                }
            }

            object.put("buyNowSkus", skuIds);
            object.put("prescriptionServiceType", "RENEW");
            object.put("skipDoctorConsult", skipDoctorConsult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A cart result replaces cart and redraws the summary; any other result leaves the
        // previously shown cart in place.
        RequestBody body = ApiServiceHelper.createJsonBody(object.toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(body).
                enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        if (obj instanceof CartObject) {
                            cart = (CartObject) obj;
                            updateCartData();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        super.onFinish(result, obj);
                        TrusperUtils.dismissProgress();
                    }
                }));

        // The refill cart request starts right away without waiting for this one, so the two
        // responses can arrive in either order.
        getRefillRxCart();
    }

    /**
     * Prices the recurring refill that follows the renewal: skuId2 for the main prescription plus
     * one SKU looked up by condition code for each other earlier visit, with the doctor fee
     * skipped.
     */
    protected void getRefillRxCart() {
        TrusperUtils.showEmptyProgress(getContext(), true);
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                object.put("promoCode", promoCode);
            }
            object.put("prescriptionType", "RECURRENCE");
            JSONArray skuIds = new JSONArray();
            JSONObject skuId = new JSONObject();
            skuId.put("skuId", this.skuId2);
            skuId.put("amount", 1);
            skuId.put("prescriptionType", "RECURRENCE");
            skuId.put("refPrescriptionExtId", oldId);
            skuIds.put(skuId);
            // The loop reads only codeVisitIdMapOld, yet both maps must be present for it to run
            // at all.
            if (codeVisitIdMapOld != null && codeVisitIdMap != null) {
                for (String code : codeVisitIdMapOld.keySet()) {
                    String currVisitId = codeVisitIdMapOld.get(code);
                    // Entries for the main visit or with no visit id are skipped, as are codes for
                    // which no SKU is found, so only priceable refills enter the cart.
                    if (!TextUtils.isEmpty(currVisitId) && !currVisitId.equals(oldId)) {
                        JSONObject item = new JSONObject();
                        String sku2 = RxHelper.getRxProductSkuId(code);
                        if (TextUtils.isEmpty(sku2)) {
                            continue;
                        }
                        item.put("skuId", sku2);
                        item.put("amount", 1);
                        item.put("prescriptionType", "RECURRENCE");
                        item.put("refPrescriptionExtId", currVisitId);
                        skuIds.put(item);
                    }
                }
            }
            object.put("buyNowSkus", skuIds);
            object.put("skipDoctorFee", true);
            object.put("prescriptionServiceType", "RENEW");
            object.put("skipDoctorConsult", skipDoctorConsult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = ApiServiceHelper.createJsonBody(object.toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(body).
                enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        if (obj instanceof CartObject) {
                            cart2 = (CartObject) obj;
                            if (cart2 != null) {
                                // The stay-and-save discount of the refill cart becomes the reward
                                // shown, and the promo box reads its state from this same cart.
                                double discountAmount = cart2.getRxStaySaveDiscount();
                                rewardVH.setWillRewardFee(discountAmount);
                                if (!TextUtils.isEmpty(rxType)) {
                                    rewardVH.setRxType(rxType);
                                }
                                promoCodeVH.setCartData(cart2);
                            }
                            // A valid promo opens the details popup each time this cart loads,
                            // e.g. right after a code is applied.
                            if (cart2 != null && cart2.isPromoApplyValid()) {
                                showPromoCodePopup();
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        super.onFinish(result, obj);
                        TrusperUtils.dismissProgress();
                    }
                }));
    }

    /**
     * Redraws the summary from cart: the totals come from the cart as a whole, while the product
     * rows come only from its first CartData.
     */
    protected void updateCartData() {
        if (cart == null)
            return;
        updateDateStr();
        List<CartData> cartDatas = cart.getList();
        if (cartDatas != null && cartDatas.size() > 0) {
            CartData cartData = cartDatas.get(0);
            // The same total is handed to the payment helper and shown as the two-month total, so
            // both stay in step after repricing.
            paymentHelper.setTotalPrice(cart.getTotalPrice());
            oneTimeVisitLabel.setValue(String.format("$%s", TrusperUtils.formatPrice3(cart.getOrderPrice())));
            twoMonthLabel.setValue(String.format("$%s", TrusperUtils.formatPrice3(cart.getTotalPrice())));

            // A null first entry stops after the totals, leaving the old product rows and discount
            // lines as they were.
            if (cartData == null) {
                return;
            }
            ArrayList<CartItem> items = cartData.getCartItems();
            if (items != null && items.size() > 0) {
                faceRxProductsLayout.removeAllViews();
                for (CartItem item : items) {
                    RxServiceProductItemViewHolder vh = new RxServiceProductItemViewHolder(getContext());
                    vh.setData(item);
                    faceRxProductsLayout.addView(vh.rootView);
                }
                faceRxSummaryLayout.setVisibility(View.VISIBLE);
                // The promo and gift lines appear only for positive amounts, e.g. a discount of 0
                // hides the promo line and 4.5 shows -$ followed by the formatted price.
                double promo = cart.getDiscountFee();
                if (promo > 0) {
                    rxDiscountLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(promo)));
                    rxDiscountLabel.setLabel("Promo Code");
                    rxDiscountLabel.setVisibility(View.VISIBLE);
                } else {
                    rxDiscountLabel.setVisibility(View.GONE);
                }
                double giftFee = cart.getAppliedTrusperGiftCardFee();
                if (giftFee > 0) {
                    rxGiftLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(giftFee)));
                    rxGiftLabel.setVisibility(View.VISIBLE);
                } else {
                    rxGiftLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Card, gateway type and token come from the payment picker and stay null until it returns a
     * token; the prescription's saved method only changes the display.
     */
    private Card creditCard;
    @Deprecated
    private Address braintreeBillingAddress;
    private String paymentType;
    private String paymentToken;

    /**
     * Checks the ids and the address, gathers analytics from the renewal cart, builds the order
     * body and sends it; analyticsMap is filled before the request and completed in the callbacks.
     */
    protected void renewPrescription() {
        if (TextUtils.isEmpty(extId) || TextUtils.isEmpty(oldId)) {
            return;
        }
        // A loaded visit without an address blocks the order; a visit that is still null does not.
        if (teaVisit != null && teaVisit.getSad() == null) {
            TrusperUtils.showAlertDialog("Please choose a valid address.", getContext());
            return;
        }
        // The promo code is read again from the input holder here, replacing the value the promo
        // listener stored.
        promoCode = promoCodeVH.getValidPromoCode();
        final HashMap<String, Object> analyticsMap = new HashMap<>();
        if (null != cart) {
            analyticsMap.put("Subtotal", String.valueOf(cart.getOrderPrice()));
            analyticsMap.put("Tax", String.valueOf(cart.getTaxFee()));
            analyticsMap.put("Order Total", String.valueOf(cart.getTotalPrice()));
            if (!TextUtils.isEmpty(paymentToken) && !TextUtils.isEmpty(paymentToken)) {
                analyticsMap.put("Payment Method", paymentType);
            }
            analyticsMap.put("Promo Code", promoCode);
            analyticsMap.put("FaceRx Total", twoMonthLabel.getValueView().getText().toString());
            analyticsMap.put("Is Renew", "1");
            analyticsMap.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
            // Shop ids and names are collected per CartData and SKU and product ids per item, and
            // each list is logged as a bracketed string, e.g. [a, b].
            ArrayList<String> skuIds = new ArrayList<>();
            ArrayList<String> productIds = new ArrayList<>();
            ArrayList<String> mtsIds = new ArrayList<>();
            ArrayList<String> storeNames = new ArrayList<>();
            List<CartData> cartDatas = cart.getList();
            if (null != cartDatas) {
                for (CartData cartData : cartDatas) {
                    ArrayList<CartItem> items = cartData.getCartItems();
                    Shop shop = cartData.getShop();
                    if (shop != null) {
                        mtsIds.add(shop.getId());
                        storeNames.add(shop.getName());
                    }
                    if (null != items) {
                        for (CartItem cartItem : items) {
                            skuIds.add(cartItem.getSkuId());
                            productIds.add(cartItem.getProductId());
                        }
                    }
                }
            }
            analyticsMap.put("Num of Items", String.valueOf(cart.getCartItemsAmount()));
            analyticsMap.put("SKU ID", Arrays.toString(skuIds.toArray(new String[0])));
            analyticsMap.put("Products", Arrays.toString(productIds.toArray(new String[0])));
            analyticsMap.put("Store IDs", Arrays.toString(mtsIds.toArray(new String[0])));
            analyticsMap.put("Store Names", Arrays.toString(storeNames.toArray(new String[0])));
        }
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject data = new JSONObject();
        try {
            // Without a token from the picker, the order carries no payment fields at all.
            if (!TextUtils.isEmpty(paymentToken)) {
                data.put("paymentSource", paymentToken);
                data.put("paymentType", paymentType);
            }
            if (date > 0) {
                // The date is sent as yyyy-MM-dd and logged with the same pattern.
                data.put("preferStartDate", new SimpleDateFormat("yyyy-MM-dd").format(date));
                analyticsMap.put("Prefer Start Date", new SimpleDateFormat("yyyy-MM-dd").format(date));
            }
            data.put("skipDoctorConsult", skipDoctorConsult);
            if (!TextUtils.isEmpty(promoCode)) {
                data.put("promoCode", promoCode);
            }


            // Each condition whose old and new visit ids are both known becomes a pair, e.g. a
            // code mapped to old 5 and new 9 gives one item with refExternalId 5 and externalId 9.
            if (codeVisitIdMapOld != null && codeVisitIdMap != null) {
                JSONArray skuIds = new JSONArray();
                for (String code : codeVisitIdMapOld.keySet()) {
                    String oldnn = codeVisitIdMapOld.get(code);
                    String newnn = codeVisitIdMap.get(code);
                    if (!TextUtils.isEmpty(oldnn) && !TextUtils.isEmpty(newnn)) {
                        JSONObject skuId = new JSONObject();
                        skuId.put("refExternalId", oldnn);
                        skuId.put("externalId", newnn);
                        skuIds.put(skuId);
                    }
                }
                if (skuIds.length() > 0) {
                    data.put("items", skuIds);
                }
            }
            // When no pair was built, the single current visit id is sent instead.
            if (!data.has("items")) {
                data.put("externalId", extId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = ApiServiceHelper.createJsonBody(data.toString());
        ApiFactory.getTeashopApi(FaceRXApiService.class).renewMultiplePrescription(body).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // Success logs first, then opens the main page and on top of it either the photo
                // upload flow, when the visit's asset quest is unfinished, or the finish screen;
                // temporary card data is cleared and this screen closes.
                analyticsMap.put("Succeed", "YES");
                GlobalAnalytics.getInstance().log("PLACE_ORDER", analyticsMap);
                logPlacedOrder("");
                logRevenue();

                startActivity(IntentManager.MainPage.generateMainIntent(getContext()));
                if (teaVisit != null && !teaVisit.isAssetQuestFinished()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("visitId", String.valueOf(teaVisit.getI()));
                    bundle.putString("title", "Renew Prescription");
                    bundle.putBoolean("showTitle", true);
                    bundle.putBoolean("noProgress", true);
                    IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("visitId", extId);
                    bundle.putString("oldVisitId", oldId);
                    bundle.putString("rxType", rxType);
                    if (oldPrescription != null) {
                        bundle.putBoolean("expired", oldPrescription.isExpired());
                    }
                    if (codeVisitIdMap != null && !codeVisitIdMap.isEmpty()) {
                        bundle.putSerializable("codesVisitIds", codeVisitIdMap);
                    }
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionFinishFragment.class, bundle, 0);
                }
                PrescriptionPaymentHelper.clearTempCreditCardInfo();
                finishInstantly();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                HashMap<String, Object> logInfo = new HashMap<>();
                String text = "";
                if (result instanceof MarketPlaceHttpResponseResult) {
                    MarketPlaceHttpResponseResult mResult = (MarketPlaceHttpResponseResult) result;
                    int errorCode = mResult.getErrorCode();

                    try {
                        // Looks up a string resource named underscore plus the error code, e.g.
                        // code 1002 reads _1002; when none exists the lookup throws
                        // NotFoundException, which is caught and leaves the text empty.
                        text = getResources().getString(getResources().getIdentifier("_" + errorCode, "string", getContext().getPackageName()));
                    } catch (Resources.NotFoundException e) {
                    }
                    if (TextUtils.isEmpty(text)) {
                        TextUtils.isEmpty(mResult.getMoreInfo());
                    }
                    LogUtils.w(TAG, "Place Order failed, server return: " + mResult);
                    analyticsMap.put("Error Code", String.valueOf(errorCode));
                    logInfo.put("Error", mResult.getError());
                    logInfo.put("Error Code", String.valueOf(mResult.getErrorCode()));
                    logInfo.put("More Info", mResult.getMoreInfo());
                }

                // Any failure without a matched message, including a result that is not a
                // marketplace result, gets the generic text.
                if (TextUtils.isEmpty(text)) {
                    text = "Place order failed. Please try again at a later time.";
                }
                analyticsMap.put("Error Msg", text);

                analyticsMap.put("Succeed", "NO");
                // Failure is logged twice: the raw server error details in one event and the full
                // order context with Succeed NO in the other.
                GlobalAnalytics.getInstance().log("PLACE_ORDER_FAILED", logInfo);
                GlobalAnalytics.getInstance().log("PLACE_ORDER", analyticsMap);
                TrusperUtils.showApiFailedDialog(getContext(), text, result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Logs each item's revenue at its discounted price, then one order revenue per CartData with
     * its goods fee, and finally tax, shipping and handling as separate entries with quantity 1.
     */
    private void logRevenue() {
        if (null != cart) {
            List<CartData> cartDatas = cart.getList();
            if (null != cartDatas && !cartDatas.isEmpty()) {
                for (CartData cartData : cartDatas) {
                    // A CartData without items logs no product or order revenue, but the fee
                    // entries below are still logged.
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
            GlobalAnalytics.getInstance().logRevenue(null, "tax", 1, cart.getTaxFee());
            GlobalAnalytics.getInstance().logRevenue(null, "shipping", 1, cart.getShippingFee());
            GlobalAnalytics.getInstance().logRevenue(null, "handling", 1, cart.getHandlingFee());
        }
    }

    /**
     * The only call passes an empty string, so the event id is blank; the value is the cart total,
     * and each item records its product, SKU, quantity and list price.
     */
    private void logPlacedOrder(String prescriptionId) {
        if (cart != null) {
            Map<String, Object> analysisInfo = new HashMap<>();
            analysisInfo.put("$event_id", prescriptionId);
            analysisInfo.put("$value", cart.getTotalPrice());
            List<Map<String, Object>> items = new ArrayList<>();
            List<String> productIds = new ArrayList<>();
            List<CartData> cartDatas = cart.getList();
            if (null != cartDatas) {
                for (CartData cartData : cartDatas) {
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    if (null != cartItems) {
                        for (CartItem item : cartItems) {
                            productIds.add(item.getProductId());
                            Map<String, Object> info = new HashMap<>();
                            info.put("ProductID", item.getProductId());
                            info.put("SKU", item.getSkuId());
                            info.put("Quantity", item.getAmount());
                            info.put("ItemPrice", item.getPrice());
                            items.add(info);
                        }
                    }
                }
            }
            analysisInfo.put("ProductId", productIds);
            analysisInfo.put("Items", items);
            if (oldPrescription != null) {
                // The prescription type is logged only when the renewed prescription has loaded.
                analysisInfo.put("PrescriptionType", oldPrescription.isOneTimeType() ? "One Time" : "Recurrence");
            }
            analysisInfo.put("Is Renew", "1");
            analysisInfo.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
            GlobalAnalytics.getInstance().log("PLACED_ORDER", analysisInfo);
        }
    }
}
