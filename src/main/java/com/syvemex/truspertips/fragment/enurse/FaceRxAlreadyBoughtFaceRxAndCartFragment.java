/*
 * A checkout step for prescription items, some of which cannot be bought. It reads the blocked rx
 * types, the requested rx types and a pending bundle (promo code and a JSON string of SKUs) from
 * the arguments, shows one section per blocked type, and drops every SKU whose rx type is blocked.
 * The remaining SKUs and the promo code are posted to the cart API, and each successful reply is
 * rendered into the order summary. The promo code can be added or removed, and each change sends
 * the cart request again. Continue either opens the user's prescriptions, or runs the doctor-visit
 * flow that creates visits or routes to the questionnaire, photo upload or checkout.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.feed.FaceRXCart4NewFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocCreateVisitFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;
import com.syvemex.truspertips.widget.dialog.ApplyPromoCodeFailedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceRxAlreadyBoughtFaceRxAndCartFragment extends BasicFragment {
    /**
     * Last cart returned by addMultipleCart. It stays null until a request succeeds, and
     * updateCartPrices does nothing while it is null.
     */
    private CartObject cart;

    /**
     * Bundle taken from the arguments. getNewBundle writes the current promo code, rxTypes and
     * filtered SKU string back into this same instance before passing it to the next screen.
     */
    private Bundle pending;
    /**
     * Chooses what Continue does. initData also forces it to true when canNotBuyTypes is missing
     * or there are no SKUs to price.
     */
    private boolean allCanNotBuy;
    private ArrayList<String> canNotBuyTypes;
    private ArrayList<String> rxTypes;
    /**
     * Filtered SKUs that every cart request sends. It stays null when the SKU string is empty or
     * does not parse, and getCart then makes no request.
     */
    private JSONArray buyNowSkusJSONArr;
    /**
     * Unfiltered SKU string from the pending bundle. newBuyNowSkusJSONArrStr holds the filtered
     * version that is forwarded.
     */
    private String buyNowSkusJSONArrStr;
    private String promoCode;
    private String newBuyNowSkusJSONArrStr;

    private TextView titleView;
    private TextView descView;
    private View skinLayout;
    private View spotLayout;
    private View neckLayout;
    private View bottomLayout;
    private View orderSummaryLayout;
    private CustomLabelTextView subtotalLabel;
    private CustomLabelTextView promoCodeLabel;
    private CustomLabelTextView shippingHandlingLabel;
    private CustomLabelTextView taxLabel;
    private CustomLabelTextView oneTimeVisitLabel;
    private CustomLabelTextView doctorConsultationLabel;
    private TextView totalPriceView;
    private View promoCodeLayout;
    private ImageView promoCodeAddButton;
    private TextView promoCodeView;
    private ApplyPromoCodeFailedDialog applyPromoCodeFailedDialog;
    /**
     * Set only when a code is submitted through the popup. updateCartPrices reads it to decide on
     * success and failure dialogs and analytics, then clears it after each rendered cart.
     */
    private boolean codeApplyButtonPressed;
    private FaceRXCart4NewFragment.InputPromoCodePopup inputPromoCodePopup;
    private View bottomButtonLayout;
    private ImageView bottomBackButton;
    private TextView bottomContinueButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to the container and stored in the inherited
        // rootView field.
        rootView = inflater.inflate(R.layout.fragment_face_rx_already_bought_cart_updated, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        skinLayout = findViewById(R.id.skin);
        spotLayout = findViewById(R.id.spot);
        neckLayout = findViewById(R.id.neck);
        bottomLayout = findViewById(R.id.bottom_layout);
        orderSummaryLayout = findViewById(R.id.order_summary_layout);
        subtotalLabel = findViewById(R.id.subtotal);
        promoCodeLabel = findViewById(R.id.promo_code_price);
        shippingHandlingLabel = findViewById(R.id.shipping);
        taxLabel = findViewById(R.id.tax);
        oneTimeVisitLabel = findViewById(R.id.one_time_visit);
        // The question-mark icon and click listener open a static popup on the one-time visit row.
        oneTimeVisitLabel.setLabelRightDrawable(R.drawable.question_mark_black);
        oneTimeVisitLabel.setOnClickListener((v) -> TrusperUtils.showStaticPopup(v, R.layout.layout_one_time_doctor_visit_means));
        doctorConsultationLabel = findViewById(R.id.doctor_consultation);
        totalPriceView = findViewById(R.id.total);

        promoCodeLayout = findViewById(R.id.promo_code_layout);
        promoCodeAddButton = findViewById(R.id.promo_code_add);
        promoCodeView = findViewById(R.id.promo_code);
        applyPromoCodeFailedDialog = new ApplyPromoCodeFailedDialog(getContext());
        inputPromoCodePopup = new FaceRXCart4NewFragment.InputPromoCodePopup(getContext());

        bottomButtonLayout = findViewById(R.id.bottom_button_layout);
        bottomBackButton = findViewById(R.id.bottom_button_back);
        bottomContinueButton = findViewById(R.id.bottom_button_continue);

        // Turns the "My Treatments" words of the existing description into a dark pink clickable
        // span that calls go2Treatments.
        descView.setText(TrusperUtils.highlightText(null, descView.getText().toString(), "My Treatments", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                go2Treatments();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Colors.DARK_PINK);
            }
        }));
        // Without LinkMovementMethod, touches on the TextView are not passed to the ClickableSpan,
        // so the link would do nothing.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            allCanNotBuy = arguments.getBoolean("allCanNotBuy");
            // These are unchecked casts. A missing key leaves the field null, and a null
            // canNotBuyTypes sends the screen down the all-blocked branch below.
            canNotBuyTypes = (ArrayList<String>) arguments.getSerializable("canNotBuyTypes");
            rxTypes = (ArrayList<String>) arguments.getSerializable("rxTypes");
            pending = arguments.getBundle("pending");
            if (pending != null) {
                promoCode = pending.getString("promoCode");
                buyNowSkusJSONArrStr = pending.getString("buyNowSkusJSONArrStr", "");
            }
        }
        // When everything is blocked, or the blocked types are unknown, no cart is requested. The
        // summary is hidden and Continue goes to the treatments.
        if (allCanNotBuy || canNotBuyTypes == null) {
            allCanNotBuy = true;
            orderSummaryLayout.setVisibility(View.GONE);
            bottomContinueButton.setText("Continue to My Treatments");
        } else {
            if (canNotBuyTypes != null) {
                // Each of the three sections appears only when its rx type is blocked.
                skinLayout.setVisibility(canNotBuyTypes.contains("face-rx") ? View.VISIBLE : View.GONE);
                spotLayout.setVisibility(canNotBuyTypes.contains("spot-rx") ? View.VISIBLE : View.GONE);
                neckLayout.setVisibility(canNotBuyTypes.contains("neck-rx") ? View.VISIBLE : View.GONE);
                // With no SKU string there is nothing to price. This is treated like all blocked,
                // and the early return leaves buyNowSkusJSONArr null.
                if (TextUtils.isEmpty(buyNowSkusJSONArrStr)) {
                    allCanNotBuy = true;
                    orderSummaryLayout.setVisibility(View.GONE);
                    bottomContinueButton.setText("Continue to My Treatments");
                    return;
                }
                // Keeps only objects with a non-empty skuId whose rx type from
                // MuselyHelper.getRxTypeByProduct is not blocked. For example, with SKUs A
                // (face-rx) and B (spot-rx) and face-rx blocked, only B is sent. An all-filtered
                // list is still a non-null empty array, so the cart is still requested.
                try {
                    JSONArray jsonArray = new JSONArray(buyNowSkusJSONArrStr);
                    buyNowSkusJSONArr = new JSONArray();
                    int length = jsonArray.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            if (obj != null) {
                                String skuId = obj.optString("skuId");
                                if (!TextUtils.isEmpty(skuId)) {
                                    String rxTypeByProduct = MuselyHelper.getRxTypeByProduct(null, skuId);
                                    if (!canNotBuyTypes.contains(rxTypeByProduct)) {
                                        buyNowSkusJSONArr.put(obj);
                                    }
                                }
                            }
                        }
                    }
                    // The filtered string is saved here so that getNewBundle forwards the same
                    // SKUs that were priced.
                    newBuyNowSkusJSONArrStr = buyNowSkusJSONArr.toString();
                    getCart(buyNowSkusJSONArr);
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        // allCanNotBuy is fixed in initData, so the label set there and this action stay
        // consistent.
        bottomContinueButton.setOnClickListener((v) -> {
            if (allCanNotBuy) {
                go2Treatments();
            } else {
                go2DoctorVisits();
            }
        });
        bottomBackButton.setOnClickListener((v) -> finishInstantly());
        // The visibility of the code text decides the action. When it is hidden, the input popup
        // opens with its text selected. When it is shown, the click removes the code.
        promoCodeLayout.setOnClickListener((v) -> {
            if (promoCodeView.getVisibility() == View.GONE) {
                if (inputPromoCodePopup != null) {
                    inputPromoCodePopup.show(v);
                    inputPromoCodePopup.selectAll();
                }
            } else {
                // Clearing promoCode before refreshing makes getCart leave the promoCode key out
                // of the request.
                Runnable removeCodeCallback = () -> {
                    promoCode = null;
                    showPromoCode(null);
                    refreshCartData();
                };
                // updateCartPrices stores a removal warning as this view's tag. Without one, the
                // code is removed at once; with one, removal goes through a confirmation dialog.
                String msg = "";
                if (v.getTag() instanceof String) {
                    msg = (String) v.getTag();
                }
                if (!TextUtils.isEmpty(msg)) {
                    TrusperUtils.getChooseDialog(getContext(), "", msg, "OK", "Cancel", removeCodeCallback, null).show();
                } else {
                    removeCodeCallback.run();
                }
            }
        });

        // Empty input only closes the popup. A non-empty code sets the flag so the reply is
        // reported as an explicit apply attempt.
        inputPromoCodePopup.button.setOnClickListener((v) -> {
            String code = inputPromoCodePopup.getInput();
            if (!TextUtils.isEmpty(code)) {
                codeApplyButtonPressed = true;
                promoCode = code;
                refreshCartData();
            }
            inputPromoCodePopup.dismiss();
        });
    }

    /**
     * Besides the text, this toggles the icon between add and cancel and sets the visibility that
     * the layout click listener checks.
     */
    private void showPromoCode(String promoCode) {
        if (!TextUtils.isEmpty(promoCode)) {
            promoCodeView.setText(promoCode);
            promoCodeView.setVisibility(View.VISIBLE);
            promoCodeAddButton.setImageResource(R.drawable.promo_code_cancel);
        } else {
            promoCodeView.setVisibility(View.GONE);
            promoCodeAddButton.setImageResource(R.drawable.promo_code_add);
        }
    }

    /**
     * Sends the request again with the current promoCode and the SKUs already filtered in
     * initData.
     */
    protected void refreshCartData() {
        getCart(buyNowSkusJSONArr);
    }

    /**
     * The body has the form {"promoCode": code, "buyNowSkus": [...]}, and the promoCode key is
     * added only when the code is non-empty. The progress indicator shown here is dismissed in
     * onFinish whatever the result. A successful reply that is not a CartObject is shown as a
     * failure.
     */
    protected void getCart(JSONArray buyNowSkusJSONArr) {
        if (buyNowSkusJSONArr == null) return;
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                jsonObject.put("promoCode", promoCode);
            }
            jsonObject.put("buyNowSkus", buyNowSkusJSONArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody cartBody = ApiServiceHelper.createJsonBody(jsonObject.toString());
        ApiFactory.getTeashopApi(CartApiService.class)
                .addMultipleCart(cartBody)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        super.onSucceed(result, data);
                        if (data instanceof CartObject) {
                            cart = (CartObject) data;
                            updateCartPrices();
                        } else {
                            TrusperUtils.showApiFailedDialog(getContext(), "", result, null);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                        TrusperUtils.showApiFailedDialog(getContext(), "", result, null);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Fills the order summary from the last cart, then applies the server's decision on the promo
     * code.
     */
    protected void updateCartPrices() {
        if (cart == null) return;
        orderSummaryLayout.setVisibility(View.VISIBLE);
        double visitFee = cart.getDoctorVisitFee();
        double discountedVisitFee = cart.getDiscountedDoctorVisitFee();

        subtotalLabel.setValue(String.format("$%s", TrusperUtils.formatPrice3(cart.getOrderPrice())));
        // Shipping and handling share one row. For example, a shipping fee of 5 and a handling fee
        // of 2 show "$" plus the formatted 7. A sum of zero or less shows FREE.
        double shippingFee = cart.getShippingFee() + cart.getHandlingFee();
        if (shippingFee > 0) {
            shippingHandlingLabel.setValue("$" + TrusperUtils.formatPrice3(shippingFee));
        } else {
            shippingHandlingLabel.setValue("FREE");
        }

        taxLabel.setValue("$" + TrusperUtils.formatPrice3(cart.getTaxFee()));

        double discountedValue = cart.getDiscountFee();
        // The discount row appears only when the server reports a positive discount.
        if (discountedValue > 0) {
            promoCodeLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(discountedValue)));
            promoCodeLabel.setLabel("Discount");
            promoCodeLabel.setVisibility(View.VISIBLE);
        } else {
            promoCodeLabel.setVisibility(View.GONE);
        }


        totalPriceView.setText(String.format("$%s", TrusperUtils.formatPrice3(cart.getTotalPrice())));

        // When the discounted visit fee is below the normal fee and not negative, the old price is
        // shown small, grey and struck through, followed by the new price in bold. For example, 30
        // and 20 show 30 struck through and 20. Otherwise only the normal fee is shown.
        if (visitFee > discountedVisitFee && discountedVisitFee >= 0) {
            oneTimeVisitLabel.setValueCharSequence(Html.fromHtml(String.format("<small><s><font color='#808080'>$%s</font></s></small> <b><font color='#E86989'>$%s</font></b>",
                    TrusperUtils.formatPrice3(visitFee),
                    TrusperUtils.formatPrice3(discountedVisitFee))));
        } else {
            oneTimeVisitLabel.setValueCharSequence(Html.fromHtml(String.format("<font color='#404040'>$%s</font>", TrusperUtils.formatPrice3(visitFee))));
        }
        // Resetting the tag keeps a removal warning from an earlier reply from applying to this
        // cart.
        promoCodeLayout.setTag(null);
        // A valid code is taken from the server's reply rather than from local input, and its
        // removal warning is read from the first cart entry's promo data.
        if (cart.isPromoApplyValid()) {
            promoCode = cart.getPromoCode();
            showPromoCode(promoCode);
            if (codeApplyButtonPressed) {
                TrusperUtils.showAlertDialog("Code applied successfully", getContext());
            }

            List<CartData> list = cart.getList();
            PromoCode promoData4NewOC = null;
            if (list != null && list.size() > 0) {
                CartData cartData = list.get(0);
                if (cartData != null) {
                    promoData4NewOC = cartData.getPromoCode();
                }
            }
            if (promoData4NewOC != null) {
                if (!TextUtils.isEmpty(promoData4NewOC.getAlertMessageWhenRemoveCode())) {
                    promoCodeLayout.setTag(promoData4NewOC.getAlertMessageWhenRemoveCode());
                }
            }
        } else {
            // An invalid code is reset to empty so the next request leaves it out.
            promoCode = "";
            showPromoCode(null);
            // A failed code that the user submitted gets a dialog. Error codes from 15014 to 15016
            // inclusive open a contact-support dialog that can start an email; other codes go to
            // applyPromoCodeFailedDialog.
            if (codeApplyButtonPressed && !TextUtils.isEmpty(cart.getPromoCode())) {
                int promoApplyErrorCode = cart.getPromoApplyErrorCode();
                if (promoApplyErrorCode >= 15014 && promoApplyErrorCode <= 15016) {
                    GlobalAnalytics.getInstance().log("CONTACT_SUPPORT_FOR_FACE_RX_EGIFT_CARD");
                    TrusperUtils.getChooseDialog(getContext(),
                            "", getString(R.string.promo_code_have_prescription), "Cancel", "Contact support",
                            null, () -> TrusperUtils.sendEmail(getContext(), "support@helpdesk.example", null)).show();
                } else {
                    applyPromoCodeFailedDialog.showDialog(promoApplyErrorCode,
                            cart.getPromoCode(),
                            cart.getPromocodeDescription(),
                            cart.getPromoApplyErrorMsg());
                }
            } else {
                // A code the user did not just submit, such as one carried in the pending bundle,
                // only shows the server's error message as a toast, and only when that message is
                // non-empty.
                if (!TextUtils.isEmpty(cart.getPromoCode())) {
                    String promoApplyErrorMsg = cart.getPromoApplyErrorMsg();
                    if (!TextUtils.isEmpty(promoApplyErrorMsg)) {
                        TrusperUtils.showToast(promoApplyErrorMsg);
                    }
                }
            }
        }
        // Analytics record the code and whether it applied, but only for user-submitted attempts.
        // The flag is then cleared so later refreshes stay silent.
        if (codeApplyButtonPressed) {
            Map<String, String> analyticsData = new HashMap<>();
            analyticsData.put("Promo Code", cart.getPromoCode());
            analyticsData.put("Success", String.valueOf(cart.isPromoApplyValid()));
            GlobalAnalytics.getInstance().log("APPLY_PROMO_CODE", analyticsData);
        }
        codeApplyButtonPressed = false;
        // The server decides whether the promo code row is offered at all.
        promoCodeLayout.setVisibility(cart.isPromoCodeEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when no types are blocked. With several blocked types it opens the prescription
     * selection page. With one, it fetches the user's prescriptions and opens the first whose rx
     * type matches, falling back to the selection page when none does. When allCanNotBuy is true,
     * the main page is started before the prescription page opens.
     */
    protected void go2Treatments() {
        if (canNotBuyTypes != null && !canNotBuyTypes.isEmpty()) {
            if (canNotBuyTypes.size() > 1) {
                if (allCanNotBuy) {
                    startActivity(IntentManager.MainPage.generateMainIntent(getContext()));
                }
                IntentManager.FaceRx.viewPrescriptionSelectionPage(getActivity(), null);
            } else {
                String type = canNotBuyTypes.get(0);

                TrusperUtils.showEmptyProgress(getContext());
                TaUserPreference preference = TaUserPreference.getInstance(ChajiApplication.getInstance());
                long teaDoctorUserId = preference.getTeaDoctorUserId();
                HashMap<String, String> paramsMap = new HashMap<>();
                // The page size is set to Constants.MAX_PAGE_SIZE_STR so the matching prescription
                // is looked for in one response rather than across pages.
                paramsMap.put("size", Constants.MAX_PAGE_SIZE_STR);
                ApiFactory.getTeashopApi(FaceRXApiService.class)
                        .getPrescriptions(String.valueOf(teaDoctorUserId), paramsMap)
                        .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object data) {
                                if (data instanceof List) {
                                    List<Prescription> list = (List<Prescription>) data;
                                    // The whole fetched list is passed to
                                    // MuselyHelper.setLatestRxPrescription before the match is
                                    // searched.
                                    MuselyHelper.setLatestRxPrescription(list);
                                    for (Prescription prescription : list) {
                                        if (!TextUtils.isEmpty(type) && type.equals(prescription.getRxType())) {
                                            if (allCanNotBuy) {
                                                startActivity(IntentManager.MainPage.generateMainIntent(getContext()));
                                            }
                                            IntentManager.FaceRx.viewPrescriptionPage(getActivity(), prescription, null, "Me Profile");
                                            return;
                                        }
                                    }
                                    IntentManager.FaceRx.viewPrescriptionSelectionPage(getActivity(), null);
                                }
                            }

                            @Override
                            public void onFailed(HttpResponseResult result, Object data) {
                                TrusperUtils.showToast("Connect failed.");
                            }

                            @Override
                            public void onFinish(HttpResponseResult result, Object data) {
                                TrusperUtils.dismissProgress();
                            }
                        });
            }
        }
    }

    /**
     * Removes the blocked types from rxTypes in place. For example, [face-rx, spot-rx] with
     * face-rx blocked becomes [spot-rx]. If nothing is left, checkAllAvailableVisits returns
     * without acting.
     */
    protected void go2DoctorVisits() {

        rxTypes.removeAll(canNotBuyTypes);

        checkAllAvailableVisits(rxTypes);
    }

    /**
     * Copies every argument, then replaces rxTypes with the filtered list. In the pending bundle,
     * a null promo code becomes an empty string and the SKU string is replaced by the filtered
     * one. The same pending instance is put into the result, and it may be null.
     */
    protected Bundle getNewBundle() {
        Bundle newBundle = new Bundle();
        if (getArguments() != null) {
            newBundle.putAll(getArguments());
        }
        rxTypes.removeAll(canNotBuyTypes);
        newBundle.putSerializable("rxTypes", rxTypes);
        if (pending != null) {
            if (promoCode == null) {
                promoCode = "";
            }
            pending.putString("promoCode", promoCode);
            pending.putSerializable("rxTypes", rxTypes);
            pending.putString("buyNowSkusJSONArrStr", newBuyNowSkusJSONArrStr);
        }
        newBundle.putBundle("pending", pending);
        return newBundle;
    }

    /**
     * For each of the three rx types, keeps the visit data from the map unless its getI() value,
     * as a string, is in availableVisitedRxTypes. Any requested type left without data must be
     * created. For example, with rxTypes [face-rx, spot-rx], usable face-rx data with value 12 and
     * no spot-rx data, createSpot is true, skinVisitId is 12, and the create-visit screen opens.
     */
    protected void checkAllAvailableVisits(ArrayList<String> rxTypes) {
        if (rxTypes == null || rxTypes.isEmpty()) return;

        TrusperUtils.showEmptyProgress(getContext(), true);
        MuselyHelper.checkAllTeaDocAvailableVisits((BasicActivity) getActivity(), new MuselyHelper.AvailableVisitsAndPrescriptionsCallback() {
            @Override
            public void availableVisits(HashSet<String> availableVisitedRxTypes, Map<String, TeaDocVisitData> map) {
                TeaDocVisitData skinRxData = map.get("face-rx");
                TeaDocVisitData spotRxData = map.get("spot-rx");
                TeaDocVisitData bodyRxData = map.get("neck-rx");
                if (skinRxData != null && availableVisitedRxTypes.contains(String.valueOf(skinRxData.getI()))) {
                    skinRxData = null;
                }
                if (spotRxData != null && availableVisitedRxTypes.contains(String.valueOf(spotRxData.getI()))) {
                    spotRxData = null;
                }
                if (bodyRxData != null && availableVisitedRxTypes.contains(String.valueOf(bodyRxData.getI()))) {
                    bodyRxData = null;
                }

                boolean originalContainsFaceRx = rxTypes.contains("face-rx");
                boolean originalContainsSpotRx = rxTypes.contains("spot-rx");
                boolean originalContainsBodyRx = rxTypes.contains("neck-rx");

                boolean createSkin = originalContainsFaceRx && skinRxData == null;
                boolean createSpot = originalContainsSpotRx && spotRxData == null;
                boolean createNeck = originalContainsBodyRx && bodyRxData == null;

                Bundle newBundle = getNewBundle();
                // This is the list passed in as the parameter, which here is the same filtered
                // field that getNewBundle just stored.
                newBundle.putSerializable("rxTypes", rxTypes);
                boolean needCreateDoctorVisit = createSkin || createSpot || createNeck;
                ArrayList<String> visitIds = new ArrayList<>();

                int visitId;
                if (originalContainsFaceRx && skinRxData != null) {
                    visitId = skinRxData.getI();
                    visitIds.add(String.valueOf(visitId));
                    newBundle.putInt("skinVisitId", visitId);
                }
                if (originalContainsSpotRx && spotRxData != null) {
                    visitId = spotRxData.getI();
                    visitIds.add(String.valueOf(visitId));
                    newBundle.putInt("spotVisitId", visitId);
                }
                if (originalContainsBodyRx && bodyRxData != null) {
                    visitId = bodyRxData.getI();
                    visitIds.add(String.valueOf(visitId));
                    newBundle.putInt("neckVisitId", visitId);
                }

                // Creating any visit goes to the create screen with all three flags and the
                // existing visit ids. Only when nothing needs creating are the existing visits
                // checked for unfinished steps.
                if (needCreateDoctorVisit) {
                    newBundle.putBoolean("createSkin", createSkin);
                    newBundle.putBoolean("createSpot", createSpot);
                    newBundle.putBoolean("createNeck", createNeck);
                    newBundle.putBoolean("create", true);

                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocCreateVisitFragment.class, newBundle, 0);
                } else {
                    checkQuestionnaire(visitIds, newBundle);
                }

            }
        });
    }

    /**
     * Merges the given visits through MuselyHelper.safeMergeVisit, then scans the returned visits.
     * The first visit with an unfinished questionnaire opens the questionnaire screen. Otherwise,
     * the first visit with unfinished photos opens photo upload with photoFirst set. When both are
     * done, checkout opens. An empty id list or an empty reply does nothing.
     */
    protected void checkQuestionnaire(ArrayList<String> visitIds, Bundle extraBundle) {
        if (visitIds == null || visitIds.isEmpty()) return;
        MuselyHelper.safeMergeVisit((BasicActivity) getActivity(),
                visitIds, new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        if (obj instanceof List) {
                            List<TeaDocVisitData> list = (List<TeaDocVisitData>) obj;
                            if (list.isEmpty()) return;
                            boolean allFinished = true;
                            boolean assetAllFinished = true;
                            int firstNotFinishedVisitId = 0;
                            int firstNotFinishedAssetVisitId = 0;
                            for (TeaDocVisitData data : list) {
                                int visitId = data.getI();
                                if (!data.isQuestionnaireQuestFinished()) {
                                    // Checking for zero or less keeps the first unfinished id,
                                    // which works only while visit ids are positive.
                                    if (firstNotFinishedVisitId <= 0) {
                                        firstNotFinishedVisitId = visitId;
                                    }
                                    allFinished = false;
                                }
                                if (!data.isAssetQuestFinished()) {
                                    if (firstNotFinishedAssetVisitId <= 0) {
                                        firstNotFinishedAssetVisitId = visitId;
                                    }
                                    assetAllFinished = false;
                                }
                            }
                            // extraBundle is merged after getNewBundle, so its keys, such as
                            // rxTypes and the visit ids, take precedence.
                            Bundle newBundle = getNewBundle();
                            if (extraBundle != null) {
                                newBundle.putAll(extraBundle);
                            }
                            // visitId defaults to the first id. visitIdsStr joins every id with
                            // "+", so ids 12 and 34 become "12+34".
                            newBundle.putString("visitId", visitIds.get(0));
                            newBundle.putString("visitIdsStr", TextUtils.join("+", visitIds));
                            if (!allFinished) {
                                if (firstNotFinishedVisitId > 0) {
                                    newBundle.putString("visitId", String.valueOf(firstNotFinishedVisitId));
                                }
                                IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesFragment.class, newBundle, 0);
                            } else {
                                if (!assetAllFinished) {
                                    newBundle.putBoolean("photoFirst", true);
                                    if (firstNotFinishedAssetVisitId > 0) {
                                        newBundle.putString("visitId", String.valueOf(firstNotFinishedAssetVisitId));
                                    }
                                    IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), newBundle, 0, true);
                                } else {
                                    IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), newBundle, 0);
                                }
                            }
                            // The fragment closes after the next screen is launched, whichever
                            // route was taken.
                            finishInstantly();
                        }
                    }
                });
    }
}
