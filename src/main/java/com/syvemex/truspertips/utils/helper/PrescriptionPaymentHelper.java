/*
 * Lets a screen change the payment method of a prescription subscription: it opens the
 * payment-method chooser with options derived from the prescription's supported payment types, and
 * turns the chosen method into a token. PayPal gets its token through a web approval page and a
 * local broadcast, Google Pay through AndroidPayUtils, and cards from the chooser's result. Every
 * token then goes through updatePaymentMethodWithNewToken, which hands it to a
 * PaymentTokenListener when one is set. Otherwise it asks whether to update all treatments when
 * more than one is known, and posts either a single-prescription or an all-prescriptions update.
 * The asynchronous steps share the prescription, paymentInfo, both, askUpdate, paypalToken and the
 * PayPal waiting flag. Only the Prescription overloads of changePaymentMethod set the
 * prescription, and without it the PayPal request and the server update do nothing unless a token
 * listener is set.
 */
package com.syvemex.truspertips.utils.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.fragment.PaymentMethodFragment;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.PaymentApprovalVO;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AndroidPayUtils;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Keeps per-flow state between the chooser result, the PayPal web page and the server call. Each
 * instance registers its own broadcast receiver and lifecycle observer on the activity passed to
 * the constructor.
 */
public class PrescriptionPaymentHelper {
    private static final String TAG = PrescriptionPaymentHelper.class.getSimpleName();
    /**
     * Request code handed to AndroidPayUtils when the Google Pay sheet is started.
     */
    public static final int ANDROID_PAY_REQUEST_CODE = 300;
    /**
     * Key under which the chooser result callback is stored in the activity's
     * resultCallbackSparseArray; the callback also checks it before acting.
     */
    public static final int CHANGE_PAYMENT_REQUEST_CODE = 400;
    protected BasicActivity activity;
    protected AndroidPayUtils androidPayUtils;
    protected Runnable callback;
    protected PaymentTokenListener tokenListener;
    protected Prescription prescription;

    /**
     * Method name returned by the chooser, such as PAYPAL, ANDROID_PAY, STRIPE, HEALNOW or
     * BRAINTREE.
     */
    protected String paymentMethodStr;
    protected String androidPayToken;
    /**
     * Token of the PayPal approval link that was opened; while it is empty, the receiver accepts
     * any non-empty token.
     */
    protected String paypalToken;

    /**
     * True only between opening the PayPal approval page and receiving a matching broadcast; each
     * changePaymentMethod call resets it to false.
     */
    protected boolean isWatingForPaypalAuthorized;
    protected BroadcastReceiver paypalAuthorizedReceiver;
    /**
     * Amount charged through Google Pay when it is positive; otherwise the prescription's total
     * fee is used.
     */
    protected double totalPrice;
    /**
     * Label shown in the popups, for example "Visa ending in ...4242", "Paypal" or "Google Pay".
     */
    protected String paymentInfo;
    protected Address address;

    protected List<String> treatmentTypes = new ArrayList<>();
    /**
     * When true, the update is sent for all of the user's prescriptions instead of only the
     * current one.
     */
    protected boolean both;
    /**
     * Set when a chooser result arrives and cleared by either popup button, so that the re-entrant
     * update call goes to the server instead of asking again.
     */
    private boolean askUpdate = false;

    protected UpdateTreatmentsPaymentSucceedPopup updateSucceedPopup;

    protected AskUpdateAllTreatmentsPaymentPopup askUpdatePopup;

    protected Bundle extras;

    public PrescriptionPaymentHelper(BasicActivity activity) {
        this.activity = activity;
        androidPayUtils = new AndroidPayUtils(getActivity(), ANDROID_PAY_REQUEST_CODE);

        // Waits for the PayPal approval result delivered after the web authorization flow
        paypalAuthorizedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while no approval is pending are ignored.
                if ("PAYPAL_AUTHROIZED_RESULT".equals(intent.getAction()) && isWatingForPaypalAuthorized) {
                    boolean success = intent.getBooleanExtra("result", false);
                    String token = intent.getStringExtra("token");
                    // A recorded token must match the broadcast's token exactly; with none
                    // recorded, any non-empty token passes.
                    if (!TextUtils.isEmpty(token) && (TextUtils.isEmpty(paypalToken) || paypalToken.equals(token))) {
                        // Both fields are cleared before the update so that a repeated broadcast
                        // for the same approval is ignored.
                        isWatingForPaypalAuthorized = false;
                        paypalToken = "";
                        updatePaymentMethodWithNewToken("PAYPAL", token);
                    }
                }
            }
        };
        // The receiver is registered for the screen's whole lifetime, so an approval still arrives
        // while the PayPal page is on top, and is unregistered when the activity is destroyed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(paypalAuthorizedReceiver, new IntentFilter("PAYPAL_AUTHROIZED_RESULT"));
        // Unregistering on ON_DESTROY ties the receiver's lifetime to the activity and keeps the
        // helper from receiving after the screen is gone.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(paypalAuthorizedReceiver);
            }
        });
        // Starts as an empty label, so the popups never get a null text.
        paymentInfo = "";
        // Both popups are built once per helper and reused; their button listeners are replaced on
        // each ask.
        askUpdatePopup = new AskUpdateAllTreatmentsPaymentPopup(getActivity());
        updateSucceedPopup = new UpdateTreatmentsPaymentSucceedPopup(getActivity());
    }

    /**
     * A null list leaves the current types unchanged; otherwise the items are copied into the
     * helper's own list, so later changes to the caller's list have no effect.
     */
    public void setTreatmentTypes(List<String> treatmentTypes) {
        if (treatmentTypes != null){
            this.treatmentTypes.clear();
            this.treatmentTypes.addAll(treatmentTypes);
        }
    }

    public void setTokenListener(PaymentTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public BasicActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void setUpdateAll(boolean both) {
        this.both = both;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Clears the card cached statically on PaymentMethodFragment; the chooser result handler
     * prefers that cached card when it builds the label.
     */
    public static void clearTempCreditCardInfo() {
        PaymentMethodFragment.tempCreditCard = null;
    }

    public void changePaymentMethod(Prescription prescription, TeaDocVisitData sad, Runnable callback) {
        changePaymentMethod(prescription, sad, null, callback);
    }

    /**
     * When the flag is set and no types are known, the types are fetched first and this flow
     * continues from the fetch's onFinish, so it does not depend on the fetch finding any types.
     */
    public void changePaymentMethod(Prescription prescription, TeaDocVisitData sad, Runnable callback, boolean shouldLoadAllTreatmentTypes) {
        if (shouldLoadAllTreatmentTypes && treatmentTypes.isEmpty()) {
            fetchAllTreatmentTypes(getActivity(), () -> changePaymentMethod(prescription, sad, null, callback));
        } else {
            changePaymentMethod(prescription, sad, null, callback);
        }
    }

    /**
     * A null prescription returns without opening the chooser. The address is replaced only when
     * visit data is given; otherwise the address from an earlier call is passed on.
     */
    public void changePaymentMethod(Prescription prescription, TeaDocVisitData sad, Card card, Runnable callback) {
        if (prescription == null) {
            return;
        }

        this.prescription = prescription;
        // The product name becomes the subject of the "only this" text in the success popup.
        updateSucceedPopup.setOnlyType(prescription.getProductName());
        PaymentMethod paymentMethod = prescription.getPaymentMethod();
        List<String> paymentTypes = prescription.getSupportedPaymentTypes();
        if (sad != null) {
            address = Address.convertFromTeaDocShippingAddressData(sad.getSad());
        }
        changePaymentMethod(paymentMethod, paymentTypes, card, address, callback);
    }

    public void changePaymentMethod(PaymentMethod pm, List<String> paymentTypes, Card card, Address address, Runnable callback) {
        this.callback = callback;
        // Clears any pending PayPal approval from an earlier attempt, so a late broadcast from it
        // cannot update the new choice.
        isWatingForPaypalAuthorized = false;
        paypalToken = "";
        Bundle extra = new Bundle();
        if (pm != null) {
            extra.putSerializable("payment", pm);
            String paymentMethod = pm.getGateway();
            if (!TextUtils.isEmpty(paymentMethod)) {
                extra.putString("paymentMethod", paymentMethod);
            }
        }
        // These flags are set on every call, whatever payment types the prescription supports.
        extra.putBoolean("hideGiftCard", true);
        extra.putBoolean("hideSaveCard", true);
        extra.putBoolean("subscription", true);
        extra.putBoolean("facerx", true);
        androidPayUtils.setUseBrainTree(false);
        // Example: ["BRAINTREE","PAYPAL"] first hides Stripe and Google Pay because STRIPE is
        // missing, then the BRAINTREE branch shows Google Pay again with Braintree on and HealNow
        // off, and PayPal is shown. ["STRIPE"] hides nothing and shows no PayPal.
        if (paymentTypes != null && !paymentTypes.isEmpty()) {
            // The cast requires the list to be an ArrayList.
            extra.putSerializable("supportedPaymentTypes", (ArrayList<String>) paymentTypes);
            if (!paymentTypes.contains("STRIPE")) {
                extra.putBoolean("hideStripe", true);
                extra.putBoolean("hideAndroidPay", true);
                if (paymentTypes.contains("HEALNOW")) {
                    extra.putBoolean("supportHealNow", true);
                }
            }
            if (paymentTypes.contains("BRAINTREE")) {
                extra.putBoolean("supportBraintree", true);
                extra.putBoolean("hideAndroidPay", false);
                extra.putBoolean("hideStripe", true);
                extra.putBoolean("supportHealNow", false);

                // After this, Google Pay tokens are reported as BRAINTREE instead of STRIPE.
                // The flag is reset on each call before these checks.
                androidPayUtils.setUseBrainTree(true);
            }
            if (paymentTypes.contains("PAYPAL")) {
                extra.putBoolean("showPayPal", true);
            }
        } else {
            // With no supported types given, PayPal is offered, HealNow is off, and Stripe and
            // Google Pay are left visible.
            extra.putBoolean("showPayPal", true);
            extra.putBoolean("supportHealNow", false);
        }
        if (card != null) {
            extra.putSerializable("card", card);
        }
        if (address != null) {
            extra.putSerializable(Constants.INTENT_ADDRESS, address);
        }

        // Registered again on each call under the same key, so only the latest flow's callback
        // handles the chooser result.
        getActivity().resultCallbackSparseArray.put(CHANGE_PAYMENT_REQUEST_CODE, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && requestCode == CHANGE_PAYMENT_REQUEST_CODE && data != null) {
                    paymentMethodStr = data.getStringExtra(Constants.INTENT_PAYMENT_METHOD);
                    // Arms the "all treatments or only this one" question for the update that this
                    // choice leads to.
                    askUpdate = true;
                    // PayPal is matched without regard to case and the other names exactly. The
                    // PayPal request is enqueued, so paymentInfo is set before its token can
                    // arrive.
                    if ("PAYPAL".equalsIgnoreCase(paymentMethodStr)) {
                        requestPaypalAuthorization();
                        paymentInfo = "Paypal";
                    } else if ("ANDROID_PAY".equals(paymentMethodStr)) {
                        androidPaySubscription();
                        paymentInfo = "Google Pay";
                    } else if ("STRIPE".equals(paymentMethodStr) || "HEALNOW".equals(paymentMethodStr) || "BRAINTREE".equals(paymentMethodStr)) {
                        // Card-style results without a token are ignored.
                        String token = data.getStringExtra("token");
                        if (!TextUtils.isEmpty(token)) {
                            Card card = (Card) data.getSerializableExtra("card");
                            Address billingAddress = (Address) data.getSerializableExtra("billingAddress");
                            // Only when both a card and a listener are present does the listener
                            // receive the card; otherwise the token goes through
                            // updatePaymentMethodWithNewToken, which passes the listener a null
                            // card.
                            if (card != null && tokenListener != null) {
                                tokenListener.onTokenBack(paymentMethodStr, token, card, billingAddress);
                            } else {
                                // The card cached by PaymentMethodFragment replaces the card from
                                // the result when it is set.
                                if (PaymentMethodFragment.tempCreditCard != null) {
                                    card = PaymentMethodFragment.tempCreditCard;
                                }
                                if (card != null) {
                                    // Example: brand "Visa" and last4 "4242" give "Visa ending in
                                    // ...4242".
                                    paymentInfo = String.format("%s ending in ...%s", card.getBrand(), card.getLast4());
                                } else {
                                    paymentInfo = "Credit Card";
                                }
                                updatePaymentMethodWithNewToken(paymentMethodStr, token, billingAddress);
                            }
                        }
                    }
                }
            }
        });
        IntentManager.CommonFragment.choosePaymentMethod(getActivity(), CHANGE_PAYMENT_REQUEST_CODE, extra);
    }

    protected void updatePaymentMethodWithNewToken(String tag, String token) {
        updatePaymentMethodWithNewToken(tag, token, null);
    }

    protected void updatePaymentMethodWithNewToken(String tag, String token, Object billingAddress) {
        // A listener takes the token instead of this helper: no popup is shown, no server call is
        // made, and the card is null.
        if (tokenListener != null) {
            tokenListener.onTokenBack(tag, token, null, billingAddress);
            return;
        }

        if (prescription == null) {
            return;
        }

        // Example: with types ["A","B"] and askUpdate set, the popup asks first; with ["A"], the
        // request is sent right away, using whatever both was set to by setUpdateAll or an earlier
        // choice.
        if (treatmentTypes != null && treatmentTypes.size() > 1 && askUpdate) {
            askUpdatePopup.titleView.setText(paymentInfo);
            // Each button sets both, clears askUpdate and calls this method again with the same
            // arguments, which then takes the request branch.
            askUpdatePopup.allButton.setOnClickListener(v -> {
                askUpdate = false;
                both = true;
                updatePaymentMethodWithNewToken(tag, token, billingAddress);
                askUpdatePopup.dismiss();
            });
            askUpdatePopup.onlyThisButton.setOnClickListener(v -> {
                askUpdate = false;
                both = false;
                updatePaymentMethodWithNewToken(tag, token, billingAddress);
                askUpdatePopup.dismiss();
            });
            askUpdatePopup.show(getActivity().findViewById(android.R.id.content));
        } else {
            // The progress indicator shown here is dismissed in onFinish.
            TrusperUtils.showEmptyProgress(getActivity());
            JSONObject object = new JSONObject();
            try {
                object.put("paymentSource", token);
                object.put("paymentType", tag);
            } catch (JSONException ignore) {
            }
            RequestBody requestBody = ApiServiceHelper.createJsonBody(object.toString());
            // The single-prescription call is built first and replaced by the all-prescriptions
            // call when both is set; both calls use the same JSON body.
            Call<MarketPlaceHttpResponseResult> call = ApiFactory.getTeashopApi(FaceRXApiService.class).updatePaymentMethod(prescription.getExternalId(), requestBody);
            if (both) {
                // The all-prescriptions endpoint is keyed by the doctor-side user id stored in
                // preferences, not by the prescription.
                long teaDoctorUserId = TaUserPreference.getInstance(getContext()).getTeaDoctorUserId();
                call = ApiFactory.getTeashopApi(FaceRXApiService.class).updateAllPaymentMethod(String.valueOf(teaDoctorUserId), requestBody);
            }
            call.enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    super.onSucceed(result, data);
                    // The success popup appears only when treatment types are known; passing !both
                    // picks the "only this" layout for a single update.
                    if (treatmentTypes != null && !treatmentTypes.isEmpty()) {
                        updateSucceedPopup.setInfo(paymentInfo);
                        updateSucceedPopup.setTypes(treatmentTypes, !both);
                        updateSucceedPopup.show(getActivity().findViewById(android.R.id.content));
                    }
                    // The caller's callback runs after the popup is shown and only on success.
                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    super.onFailed(result, data);
                    LogUtils.d(TAG, String.valueOf(result));
                    TrusperUtils.showApiFailedDialog(getContext(), "Change payment method failed.", result);
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    /**
     * Without a prescription, nothing is requested.
     */
    protected void requestPaypalAuthorization() {
        if (prescription != null) {
            JSONObject payload = new JSONObject();
            try {
                // Example payload for two items: payType PAYPAL, prescriptionType when present,
                // and buyNowSkus holding two objects, each with skuId and amount set from the
                // item's quantity.
                payload.put("payType", "PAYPAL");
                if (!TextUtils.isEmpty(prescription.getType())) {
                    payload.put("prescriptionType", prescription.getType());
                }
                List<Prescription.PrescriptionItem> prescriptionItems = prescription.getItems();
                if (prescriptionItems != null && prescriptionItems.size() > 0) {
                    JSONArray buyNowSkus = new JSONArray();
                    for (Prescription.PrescriptionItem item : prescriptionItems) {
                        JSONObject array = new JSONObject();
                        array.put("skuId", item.getSkuId());
                        array.put("amount", item.getQuantity());
                        buyNowSkus.put(array);
                    }
                    payload.put("buyNowSkus", buyNowSkus);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiFactory.getTeashopApi(FaceRXApiService.class).requestPaypalExpressCheckoutRedirectLinks(prescription.getExternalId(), ApiServiceHelper.createJsonBody(payload.toString()))
                    .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object data) {
                            // The approval links are opened only when the response data is a List.
                            if (data instanceof List) {
                                openPaypalAuthorizationLinks((List<PaymentApprovalVO>) data);
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseResult result, Object data) {
                            super.onFailed(result, data);
                            // On failure only a debug toast and the base failure handling occur;
                            // the waiting flag stays false, so no broadcast is accepted.
                            TrusperUtils.showDebugToast("Failed to authenticate Paypal.");
                        }
                    });
        }
    }

    /**
     * Only the first approval link is used; an empty list or an empty URL leaves no approval
     * pending.
     */
    protected void openPaypalAuthorizationLinks(List<PaymentApprovalVO> data) {
        if (data != null && data.size() > 0) {
            PaymentApprovalVO link = data.get(0);
            String url = link.getRedirectLink();
            if (!TextUtils.isEmpty(url)) {
                // The link's token is recorded before the page opens, so the receiver can match
                // the broadcast that follows approval.
                paypalToken = link.getToken();
                isWatingForPaypalAuthorized = true;
                getActivity().startActivity(new Intent(getActivity(), WebActivity.class).putExtra("weburl", url));
            }
        }
    }

    protected void androidPaySubscription() {
        // Example: totalPrice 0 and a total fee of 29.99 charge 29.99; a positive totalPrice such
        // as 15.00 is charged as it is.
        double price = totalPrice;
        if (price <= 0) {
            if (prescription != null) {
                price = prescription.getTotalFee();
            }
        }
        androidPayUtils.pay(price, (paymentData, token) -> {
            if (!TextUtils.isEmpty(token)) {
                androidPayToken = token;
                // The tag follows the Braintree flag set in changePaymentMethod: BRAINTREE when
                // the prescription supports it, otherwise STRIPE.
                updatePaymentMethodWithNewToken(androidPayUtils.isUseBrainTree() ? "BRAINTREE" : "STRIPE", androidPayToken);
            }
        });
    }

    /**
     * Builds the treatment type list from the latest prescription per product. A non-list or empty
     * response leaves the current types unchanged.
     */
    public void fetchAllTreatmentTypes(Context context, Runnable callback) {
        HashMap<String, String> params = new HashMap<>();
        // The preferences are read through the application instance rather than the context
        // argument.
        ApiFactory.getTeashopApi(FaceRXApiService.class).getLatestPrescriptionsPerProduct(String.valueOf(TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId()), params).enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        if (obj instanceof List) {
                            List<Prescription> prescriptions = (List<Prescription>) obj;
                            if (!prescriptions.isEmpty()) {
                                List<String> types = new ArrayList<>();
                                for(Prescription p: prescriptions){
                                    // One product name per prescription is added, in response
                                    // order, and duplicates are kept.
                                    types.add(p.getProductName());
                                }
                                setTreatmentTypes(types);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        super.onFinish(result, obj);
                        // The callback runs from onFinish rather than onSucceed.
                        if (callback != null) callback.run();
                    }
                });
    }

    /**
     * The card is null when the token comes through updatePaymentMethodWithNewToken.
     * billingAddress is whatever the chooser returned, or null for PayPal and Google Pay.
     */
    public interface PaymentTokenListener {
        void onTokenBack(String paymentMethod, String token, Card card, Object billingAddress);
    }

    /**
     * Asks whether a new payment method applies to all treatments or only this one; the helper
     * sets the title and both button listeners before each show.
     */
    public static class AskUpdateAllTreatmentsPaymentPopup extends BasicPopup {
        public TextView titleView;
        public TextView allButton;
        public TextView onlyThisButton;

        public AskUpdateAllTreatmentsPaymentPopup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindows_ask_update_all_treatments_payment_layout);
            titleView = (TextView) findViewById(R.id.title);
            allButton = (TextView) findViewById(R.id.all_button);
            onlyThisButton = (TextView) findViewById(R.id.only_this_button);
            // Underlines the secondary choice's text.
            onlyThisButton.getPaint().setUnderlineText(true);
        }
    }

    /**
     * Shows after a successful update, listing either all treatment types or the single product
     * whose refills use the new method.
     */
    public static class UpdateTreatmentsPaymentSucceedPopup extends BasicPopup {
        public View allLayout;
        public TextView allTypesView;
        public TextView infoView;
        public TextView closeButton;
        public View onlyLayout;
        public TextView onlyTypeView;
        /**
         * Product name used in the "only this" sentence; set by the helper from the current
         * prescription.
         */
        protected String onlyType = "";

        public UpdateTreatmentsPaymentSucceedPopup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindows_update_all_treatments_payment_succeed_layout);
            allLayout = findViewById(R.id.all);
            allTypesView = (TextView) findViewById(R.id.all_types);
            infoView = (TextView) findViewById(R.id.info);
            onlyLayout = findViewById(R.id.only);
            onlyTypeView = (TextView) findViewById(R.id.only_type);
            closeButton = (TextView) findViewById(R.id.close);

            // The cancel view is hidden, so the close button is the way to dismiss.
            hideCancelView();
            closeButton.setOnClickListener(v -> {
                dismiss();
            });
        }

        public void setInfo(String info) {
            infoView.setText(info);
        }

        public void setOnlyType(String type) {
            onlyType = type;
        }

        /**
         * A null or empty list changes nothing, and the layouts keep the visibility they had last
         * time. Example: onlyType "Retinoid" gives "All future refills of Retinoid will be charged
         * to:", and types ["A","B"] give "· A\n· B\n".
         */
        public void setTypes(List<String> types, boolean onlyThis) {
            if (types != null && !types.isEmpty()) {
                if (onlyThis) {
                    onlyTypeView.setText(String.format("All future refills %s will be charged to:", !TextUtils.isEmpty(onlyType) ? "of " + onlyType : ""));
                } else {
                    String alltypes = "";
                    for (String type : types) {
                        alltypes += String.format("\u00b7 %s\n", type);
                    }
                    allTypesView.setText(alltypes);
                }

                showOnlyLayout(onlyThis);
            }
        }

        /**
         * The two layouts are shown one at a time: the single-type layout when show is true, and
         * the all-types layout otherwise.
         */
        public void showOnlyLayout(boolean show) {
            onlyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            allLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
