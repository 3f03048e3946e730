/*
 * Lets the user pay to extend the doctor consultation of one visit, keyed by extId. After the
 * views and popups are built, initData starts three independent requests: the prescription, which
 * drives the payment-method display through a view-model live data; the visit, which sets the new
 * expiry date and both popup texts; and the consult product, whose first SKU is priced through a
 * cart quote and re-quoted whenever a promo code is applied. The confirm button either shows the
 * confirm popup or extends right away. A successful extension notifies other screens and rewires
 * the success popup to open the chat or the order page.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.OrderDetailActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.vh.PromoCodeInputViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationExtensionFragment extends BasicFragment {
    private PromoCodeInputViewHolder promoCodeVH;

    /**
     * Visit id used as the path key for every request and as the live-data key; it comes from the
     * "visitId" argument or, failing that, from the passed visit.
     */
    private String extId;
    /**
     * Last code given to the promo listener; extendConsultation overwrites it with the view
     * holder's valid code before sending.
     */
    private String promoCode;
    /**
     * Read from app config in initData; if it is empty the screen closes before any request is
     * made.
     */
    private String doctorConsultProductId;

    private Prescription prescription;
    private TeaDocVisitData teaVisit;
    private Product product;
    /**
     * Id of the product's first SKU; getCart and extendConsultation both return without a request
     * while it is empty, so nothing can be priced or bought until the product has loaded.
     */
    private String skuId;
    private CartObject cart;

    private PrescriptionPaymentHelper paymentHelper;

    private PrescriptionListViewModel prescriptionViewModel;

    private View extensionLayout;
    private TextView extensionNameView;
    private TextView extensionPriceView;
    private TextView extensionExpiredView;
    private TextView editExtensionView;
    private View paymentLayout;
    private TextView bankCardView;
    private View paypalOption;
    private View androidPayOption;
    private TextView editPaymentView;
    private TextView confirmButton;

    /**
     * Shown by the confirm button only when its description is non-empty, which updateVisit sets
     * only for a far-off new expiry.
     */
    protected SimpleMessagePopup2 confirmPopup;
    /**
     * Built in initView with placeholder listeners; the real button actions are attached after a
     * successful extension.
     */
    protected SimpleMessagePopup successPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_consultation_extension, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = bundle.getString("visitId");
            prescription = (Prescription) bundle.getSerializable("prescription");
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
        }
        // Fallback for callers that pass only the serialized visit, so a missing "visitId"
        // argument still yields an id.
        if (TextUtils.isEmpty(extId) && teaVisit != null) {
            extId = String.valueOf(teaVisit.getI());
        }
        return rootView;
    }

    @Override
    protected void initView() {
        extensionLayout = findViewById(R.id.extension_layout);
        extensionNameView = (TextView) findViewById(R.id.extension_name);
        extensionPriceView = (TextView) findViewById(R.id.extension_price);
        extensionExpiredView = (TextView) findViewById(R.id.extension_expired_time);
        editExtensionView = (TextView) findViewById(R.id.edit_extension);
        paymentLayout = findViewById(R.id.payment_method_layout);
        bankCardView = (TextView) findViewById(R.id.bank_card);
        paypalOption = findViewById(R.id.paypal_option);
        androidPayOption = findViewById(R.id.android_pay_option);
        editPaymentView = (TextView) findViewById(R.id.edit_payment);
        editPaymentView.getPaint().setUnderlineText(true);
        confirmButton = (TextView) findViewById(R.id.confirm);

        prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);
        paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity());
        paymentHelper.setUpdateAll(false);

        promoCodeVH = new PromoCodeInputViewHolder(findViewById(R.id.promo_code_layout));
        promoCodeVH.setPromoCodeFoldLabelBold(true);

        successPopup = new SimpleMessagePopup(getContext());
        successPopup.setTitle("Payment Successful!");
        successPopup.titleView.setTextColor(Color.BLACK);
        successPopup.setDescription("");
        successPopup.descView.setGravity(Gravity.LEFT);
        successPopup.setButtonText("Message Doctor");
        successPopup.setButton2Text("Finish");
        // Both buttons only dismiss until extendConsultation succeeds and replaces these listeners
        // with navigation.
        successPopup.button.setOnClickListener(v -> successPopup.dismiss());
        successPopup.button2.setOnClickListener(v -> successPopup.dismiss());
        // the popup's cancel view behaves like the second button
        TrusperUtils.delegateClick(successPopup.cancelView2, successPopup.button2);

        confirmPopup = new SimpleMessagePopup2(getContext());
        confirmPopup.setTitle("Consultation Extension");
        confirmPopup.setDescription("");
        // The popup's first button performs the actual extension; the popup itself only asks for
        // confirmation.
        confirmPopup.setButton(1, "Confirm Consultation Extension", v -> {
            extendConsultation();
        }, true);
        confirmPopup.setButton(2, "Cancel", null, true);
    }

    @Override
    protected void initData() {
        setTitle("Extend Consultation");
        doctorConsultProductId = AppConfigHelper.getDoctorConsultProductId();
        // Both ids are needed for any request; without them the fragment finishes and none of the
        // fetches below start.
        if (TextUtils.isEmpty(extId) || TextUtils.isEmpty(doctorConsultProductId)) {
            finishInstantly();
            return;
        }
        // Configured fee shown at once as a provisional price; updateProduct and then
        // updateCartData replace it when their responses arrive.
        long extensionPrice = AppConfigHelper.getDoctorConsultationFee();
        extensionPriceView.setText("$" + TrusperUtils.formatPrice3(extensionPrice));
        // Every prescription set into this live data, including by getPrescription through
        // updatePrescription(Prescription), lands here and redraws the payment section.
        prescriptionViewModel.getLiveData(extId).observe(this, data -> {
            prescription = data;
            updatePrescription();
        });
        // One progress indicator covers the three parallel fetches; the prescription and visit
        // callbacks each dismiss it in onFinish, whichever completes first.
        TrusperUtils.showEmptyProgress(getContext());
        getPrescription();
        getTeaDocVisitDetail();
        getDoctorConsultProduct();
    }

    /**
     * Publishes a fetched prescription into the live data keyed by extId; null data or a missing
     * view model is ignored, so the observer never receives null from here.
     */
    protected void updatePrescription(Prescription data) {
        if (prescriptionViewModel != null && data != null) {
            prescriptionViewModel.getLiveData(extId).setValue(data);
        }
    }

    @Override
    protected void setEvent() {
        promoCodeVH.setPromoCodeListener(new PromoCodeInputViewHolder.PromoCodeListener() {
            @Override
            public void applyPromoCode(String code) {
                promoCode = code;
                if (!TextUtils.isEmpty(promoCode)) {
                    hideSoftKeyboard();
                }
                TrusperUtils.showEmptyProgress(getContext());
                getCart();
            }
        });
        editExtensionView.setOnClickListener(v -> {
            TrusperUtils.showToast("tbd");
        });
        editPaymentView.setOnClickListener(v -> {
            if (prescription != null) {
                // After the payment method is changed the prescription is fetched again, which
                // redraws the payment section through the live-data observer.
                paymentHelper.changePaymentMethod(prescription, teaVisit, () -> getPrescription());
            }
        });
        confirmButton.setOnClickListener(v -> {
            // A non-empty description means the new expiry is far off, so the user confirms first;
            // otherwise the extension starts without a prompt.
            if (!TextUtils.isEmpty(confirmPopup.descView.getText())) {
                confirmPopup.show(v);
            } else {
                extendConsultation();
            }
        });
    }

    /**
     * Loads the prescription for extId; success flows into the live data, and failure shows an
     * exit dialog telling the user there is no prescription.
     */
    protected void getPrescription() {
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getPrescription(extId)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult resultInfo, Object data) {
                        if (data instanceof Prescription) {
                            prescription = (Prescription) data;
                            updatePrescription(prescription);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult resultInfo, Object data) {
                        super.onFailed(resultInfo, data);
                        TrusperUtils.showExitAlertDialog(getActivity(), "",
                                "You have no prescription.", "OK", null);
                    }

                    @Override
                    public void onFinish(HttpResponseResult resultInfo, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Loads the visit from the doctor API; the callback gets a retry action that calls this method
     * again.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi()
                .getVisit(extId)
                .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(),
                        () -> getTeaDocVisitDetail()
                ) {
                    @Override
                    public void onSucceed(HttpResponseResult resultInfo, Object data) {
                        if (data instanceof TeaDocVisitData) {
                            teaVisit = ((TeaDocVisitData) data);
                            // The response can arrive after the fragment has lost its context, and
                            // updateVisit touches views and view models, so it runs only while the
                            // context is valid.
                            if (isContextValid()) {
                                updateVisit();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult resultInfo, Object data) {
                        // Only a 401 is handled here: a login popup retries the fetch on success
                        // or closes the screen; other failures just end the progress.
                        if (resultInfo != null && resultInfo.resultCode == 401) {
                            MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) getActivity(),
                                    100, () -> getTeaDocVisitDetail(), () -> finishInstantly());
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult resultInfo, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Fetches the configured consult product; success stores it and calls updateProduct, which
     * starts the first cart quote.
     */
    protected void getDoctorConsultProduct() {
        if (TextUtils.isEmpty(doctorConsultProductId)) {
            return;
        }
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductDetail(doctorConsultProductId, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult resultInfo, Object data) {
                        super.onSucceed(resultInfo, data);
                        if (data instanceof Product) {
                            product = (Product) data;
                            updateProduct();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult resultInfo, Object data) {
                        super.onFailed(resultInfo, data);
                    }

                    @Override
                    public void onFinish(HttpResponseResult resultInfo, Object data) {
                        super.onFinish(resultInfo, data);
                    }
                });
    }

    /**
     * Hides all three payment views, then shows at most one according to the prescription's
     * payment state.
     */
    protected void updatePrescription() {
        if (prescription == null){
            return;
        }

        bankCardView.setVisibility(View.GONE);
        paypalOption.setVisibility(View.GONE);
        androidPayOption.setVisibility(View.GONE);
        PaymentMethod paymentMethod = prescription.getPaymentMethod();
        // A failed payment takes priority over a stored method, so the user is prompted in coral
        // to add a new payment even when a card is on file.
        if (prescription.isDidPaymentFail() || paymentMethod == null) {
            // No payment method or payment method invalid
            bankCardView.setText("Add a New Payment");
            bankCardView.setTextColor(getResources().getColor(R.color.musely_coral));
            bankCardView.setVisibility(View.VISIBLE);
        } else if (paymentMethod != null) {
            bankCardView.setTextColor(getResources().getColor(R.color.black));
            String gateway = paymentMethod.getGateway();
            // Card gateways show either the Android Pay option or text such as a brand "ending in"
            // the last four digits, with that brand's card icon; a gateway matching none of the
            // branches below leaves every payment view hidden.
            if ("STRIPE".equals(gateway) || "BRAINTREE".equals(gateway)) {
                if (Card.TokenizationMethod.ANDROID_PAY.equals(paymentMethod.getTokenizationMethod())) {
                    androidPayOption.setVisibility(View.VISIBLE);
                } else {
                    bankCardView.setText(String.format("%s ending in %s",
                            paymentMethod.getBrand(), paymentMethod.getLast4()));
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
    }

    /**
     * Publishes the visit to its own live data, then derives the new expiry and prepares the
     * success and confirm popup texts before the user acts.
     */
    protected void updateVisit() {
        if (teaVisit == null) {
            return;
        }
        SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);

        // The factor 60*24*60*60 = 5,184,000 is computed in int and only then widened by 1000L to
        // 5,184,000,000 ms; if the current expiry is 10 days ahead the new one is 70 days ahead,
        // and if it has already passed the new one is 60 days from now.
        long currentExpiredAt = teaVisit.getCet();
        // later of now and current expiry, plus 60 days
        long newExpiredAt = Math.max(System.currentTimeMillis(), currentExpiredAt) + 60 * 24 * 60 * 60 * 1000L;
        // Formatted with the default locale and time zone as MM/dd/yyyy.
        String expireDateStr = new SimpleDateFormat("MM/dd/yyyy").format(new Date(newExpiredAt));
        extensionExpiredView.setText("Expires on " + expireDateStr);

        // The success text is built now so the popup is ready the moment the extension succeeds.
        String htmlStr = String.format("You have successfully extended your 60-Day Doctor Consultation.<br/><br/>" +
                        "<center>%s</center>",
                String.format("%s until %s",
                        TrusperUtils.getHighlightHtmlStr(false, "#0b8900", "Extended"),
                        new SimpleDateFormat("MM/dd/yyyy").format(new Date(newExpiredAt))));
        successPopup.setDescription(Html.fromHtml(htmlStr));

        // Since an expiry that is still ahead gets 60 days added, reaching 110 days needs a
        // current expiry about 50 or more days out; only then does the confirm popup get a
        // description and ask for confirmation.
        if (TrusperUtils.getDaysFromNow(newExpiredAt) >= 110) {
            String htmlStr2 = String.format("Your new consultation period will expire in %s on %s",
                    TrusperUtils.getHighlightHtmlStr(true, "#222222",
                            TrusperUtils.getDaysStrFromNow(newExpiredAt)),
                    new SimpleDateFormat("MM/dd/yyyy").format(new Date(newExpiredAt)));
            confirmPopup.setDescription(Html.fromHtml(htmlStr2));
        }
    }

    /**
     * A product without SKUs leaves skuId empty, so no quote is requested and extendConsultation
     * stays blocked.
     */
    protected void updateProduct() {
        if (product == null) {
            return;
        }
        Sku sku = product.getFirstSkus();
        if (sku != null) {
            skuId = sku.getId();
            extensionNameView.setText(sku.getSpec1());
            // SKU discounted price shown until the cart quote replaces it with the final total.
            extensionPriceView.setText("$" + TrusperUtils.formatPrice3(sku.getDiscountedPrice()));
        } else {
            return;
        }
        getCart();
    }

    /**
     * Prices one unit of the SKU as a buy-now cart; the body looks like
     * {"promoCode":code,"buyNowSkus":[{"skuId":id,"amount":1}]}, with promoCode left out when
     * empty.
     */
    protected void getCart() {
        if (TextUtils.isEmpty(skuId)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                jsonObject.put("promoCode", promoCode);
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject skuItem = new JSONObject();
            skuItem.put("skuId", skuId);
            skuItem.put("amount", 1);
            jsonArray.put(skuItem);
            jsonObject.put("buyNowSkus", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = ApiServiceHelper.createJsonBody(jsonObject.toString());
        ApiFactory.getTeashopApi(CartApiService.class)
                .addMultipleCart(body)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult resultInfo, Object data) {
                        // A response that is not a CartObject leaves the previous cart and price
                        // in place.
                        if (data instanceof CartObject) {
                            cart = (CartObject) data;
                            updateCartData();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult resultInfo, Object data) {
                        super.onFinish(resultInfo, data);
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Shows the quoted total, and when it is lower than the order price, the order price struck
     * through in grey: an order price of 50 with a total of 40 shows 40 followed by a struck 50.
     */
    protected void updateCartData() {
        if (cart == null) {
            return;
        }
        double orgPrice = cart.getOrderPrice();
        double currentPrice = cart.getTotalPrice();
        if (currentPrice < orgPrice) {
            extensionPriceView.setText(Html.fromHtml(String.format("$%s <small><s><font color='#808080'>$%s</font></s></small>",
                    TrusperUtils.formatPrice3(currentPrice), TrusperUtils.formatPrice3(orgPrice))));
        } else {
            extensionPriceView.setText("$" + TrusperUtils.formatPrice3(currentPrice));
        }
        // The view holder receives every new quote, including one made without a promo code.
        promoCodeVH.setCartData(cart);
    }

    /**
     * Returns silently until the prescription, product and id are present; a failed payment is the
     * only precondition that gets a message.
     */
    protected void extendConsultation() {
        if (prescription == null || product == null || TextUtils.isEmpty(extId)) {
            return;
        }
        if (prescription.isDidPaymentFail()) {
            TrusperUtils.showAlertDialog("Need a new payment", getContext());
            return;
        }
        if (TextUtils.isEmpty(skuId)) {
            return;
        }
        // Sends the view holder's valid code rather than the last code passed to the listener.
        promoCode = promoCodeVH.getValidPromoCode();
        TrusperUtils.showEmptyProgress(getContext());

        // Body is {"skuId":id} plus "promoCode" when one is set; the sku and price come from the
        // loaded product, not from the cart quote.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("skuId", skuId);
            if (!TextUtils.isEmpty(promoCode)) {
                jsonObject.put("promoCode", promoCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = ApiServiceHelper.createJsonBody(jsonObject.toString());
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .consultExtend(extId, body)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult resultInfo, Object data) {
                        // returns a list of orders, which the "Finish" button opens in the order page
                        if (data instanceof List< ? >) {
                            ArrayList orderVoList = (ArrayList) data;
                            // Posts true under "extend_" plus the visit id and on the visit
                            // monitor, so observers of those keys can refresh; postValue allows
                            // this from any thread.
                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                                    .getLiveData("extend_" + extId).postValue(true);
                            // update teadoc
                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                                    .monitorTeaDocLiveData(extId).postValue(true);
                            // Rebinds the first button to open the doctor chat for this visit
                            // without hiding chat, then closes this screen.
                            successPopup.button.setOnClickListener(v -> {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("noChat", false);
                                bundle.putString("visitId", extId);
                                IntentManager.Page.chatWithDoctorDetail(getContext(),
                                        bundle, 0, getContext(), getTitle());
                                successPopup.dismiss();
                                finishInstantly();
                            });
                            // Rebinds the second button to open the order page with the returned
                            // orders and a success flag, then closes this screen.
                            successPopup.button2.setOnClickListener(v -> {
                                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                intent.putExtra(Constants.INTENT_ORDER_VO_LIST, orderVoList);
                                intent.putExtra("succeed", true);
                                startActivity(intent);
                                successPopup.dismiss();
                                finishInstantly();
                            });
                            // Shown anchored to the confirm button, with the text prepared earlier
                            // by updateVisit.
                            successPopup.show(confirmButton);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult resultInfo, Object data) {
                        // Any failure shows a retry-later dialog together with the server result;
                        // the screen stays open so the user can try again.
                        TrusperUtils.showApiFailedDialog(getContext(), "Failed to extend. " +
                                "Please try again later.", resultInfo);
                    }

                    @Override
                    public void onFinish(HttpResponseResult resultInfo, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }
}
