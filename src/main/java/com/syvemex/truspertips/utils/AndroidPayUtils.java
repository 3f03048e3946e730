/*
 * Requests Google Pay payment data and turns the result into a gateway token for the app's
 * checkout. A PaymentsClient is built once per instance for the test or production wallet
 * environment. pay builds a USD request tokenized for Stripe, or for Braintree when the Braintree
 * flag is set, and launches it under the instance's request code. When the host is a
 * BasicActivity, the result is routed back to onActivityResult, which extracts a Stripe token id
 * or a Braintree nonce and hands it to the stored Callback. requestByBraintree takes a separate
 * path through Braintree's GooglePayClient and gives its nonce straight to the listener, while the
 * static extract methods parse tokens from any PaymentData.
 */
package com.syvemex.truspertips.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.GooglePayOnActivityResultCallback;
import com.braintreepayments.api.GooglePayRequest;
import com.braintreepayments.api.GooglePayRequestPaymentCallback;
import com.braintreepayments.api.PaymentMethodNonce;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPayUtils {

    private static final String TAG = "AndroidPayUtils";
    /**
     * Created in the constructor for one wallet environment and used by checkReadyToPay and pay;
     * it is not rebuilt if the settings change later.
     */
    private PaymentsClient mPaymentsClient;

    /**
     * Stored by pay, requestByBraintree or setCallback and called by onActivityResult on a
     * successful result; each later call replaces the earlier listener.
     */
    protected Callback callback;
    /**
     * Holds the useTestServer value given to the constructor.
     */
    private boolean DEBUG;
    private Activity mActivity;
    private GooglePayClient googlePayClientBraintree;

    /**
     * Chooses the tokenization gateway in createPaymentDataRequest and the extractor in
     * onActivityResult. It must have the same value when pay is called and when the result
     * arrives, or a Stripe token would be parsed as Braintree JSON, or the reverse.
     */
    private boolean useBrainTree = false;
    /**
     * Defaults to -1, and onActivityResult ignores any code that is not positive, so a caller must
     * set a positive code before pay for results to be handled.
     */
    protected int requestCode = -1;

    public AndroidPayUtils(Activity activity) {
        // The test wallet environment is chosen when the environment string equals "d" ignoring
        // case, so "D" gives true; any other value selects production.
        this(activity, "d".equalsIgnoreCase(BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment()));
    }

    public AndroidPayUtils(Activity activity, boolean useTestServer) {
        this.mActivity = activity;
        mPaymentsClient = getPaymentsClient(activity, useTestServer);
        this.DEBUG = useTestServer;
    }


    public PaymentsClient getPaymentsClient(){
        return mPaymentsClient;
    }

    public boolean isUseBrainTree() {
        return useBrainTree;
    }

    public void setUseBrainTree(boolean useBrainTree) {
        this.useBrainTree = useBrainTree;
    }

    /**
     * Checks whether the user can pay with a card or tokenized card and reports the result
     * to the given handler.
     */
    public void checkReadyToPay(final HttpResponseHandler responseHandler) {

        // Allows card and tokenized card, the same payment methods that createPaymentDataRequest
        // permits.
        IsReadyToPayRequest req =
                IsReadyToPayRequest.newBuilder()
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .build();
        mPaymentsClient
                .isReadyToPay(req)
                .addOnCompleteListener(
                        new OnCompleteListener<Boolean>() {
                            public void onComplete(Task<Boolean> task) {
                                // With no handler the task result is ignored; otherwise readiness
                                // goes to onSuccess with a null first argument, and a failure is
                                // reported through onError with false.
                                if (responseHandler != null) {
                                    try {
                                        // getResult rethrows a failed task's ApiException, so the
                                        // catch below handles failures as well as a false answer
                                        // being passed on.
                                        boolean result = task.getResult(ApiException.class);
                                        responseHandler.onSuccess(null, result);
                                    } catch (ApiException exception) {
                                        exception.printStackTrace();
                                        responseHandler.onError(null, false);
                                    }
                                }
                            }
                        });
    }

    /**
     * Creates a {@link PaymentDataRequest} for use when initializing {@link PaymentsClient}.
     */
    public PaymentDataRequest createPaymentDataRequest(String price) {
        // The price string goes in unchanged with a final status, so the caller must already
        // format it; pay does this with two decimals.
        PaymentDataRequest.Builder request = PaymentDataRequest.newBuilder()
                .setTransactionInfo(
                        TransactionInfo.newBuilder()
                                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                                .setTotalPrice(price)
                                .setCurrencyCode("USD")
                                .build())
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                .setCardRequirements(
                        CardRequirements.newBuilder()
                                .addAllowedCardNetworks(Arrays.asList(
                                        WalletConstants.CARD_NETWORK_AMEX,
                                        WalletConstants.CARD_NETWORK_DISCOVER,
                                        WalletConstants.CARD_NETWORK_VISA,
                                        WalletConstants.CARD_NETWORK_MASTERCARD))
                                .build());

        // The Stripe parameters are always built, but they are attached only when the Braintree
        // flag is off.
        PaymentMethodTokenizationParameters params = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                .addParameter("gateway", "stripe")
                .addParameter("stripe:publishableKey", BuildEnvironmentManager.getInstance().getStripeKey())
                .addParameter("stripe:version", "4.1.5")
                .build();
        PaymentMethodTokenizationParameters braintreeParams = isUseBrainTree() ? PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                .addParameter("gateway", "braintree")  // The name of your payment processor
                .addParameter("braintree:apiVersion", "v1")  // The version of Braintree you want to use
                .addParameter("braintree:sdkVersion", "2.22.0")  // Your sdk version
                .addParameter("braintree:merchantId", BuildEnvironmentManager.getInstance().getBraintreeMerchantId())  // Your merchant ID
                .addParameter("braintree:clientKey", BuildEnvironmentManager.getInstance().getBraintreeKey()) // This is the Braintree tokenization key
                .build() : params;
        // Only one set of tokenization parameters is attached, so a request yields a token for
        // exactly one gateway.
        request.setPaymentMethodTokenizationParameters(braintreeParams);
        return request.build();
    }

    /**
     * Uses the same environment rule as the single-argument constructor.
     */
    public static PaymentsClient getPaymentsClient(Context context) {
        return getPaymentsClient(context, "d".equalsIgnoreCase(BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment()));
    }

    public static PaymentsClient getPaymentsClient(Context context, boolean useTestServer) {
        return Wallet.getPaymentsClient(context, new Wallet.WalletOptions.Builder().setEnvironment((useTestServer ? WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION)).build());
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Chains to the single-argument constructor, so the wallet environment comes from the build
     * environment, and then stores the request code.
     */
    public AndroidPayUtils(Activity activity, int requestCode) {
        this(activity);
        setRequestCode(requestCode);
    }

    public void pay(double amount, Callback paymentListener) {
        setCallback(paymentListener);
        // The amount is formatted as a fixed two-decimal string with a '.' separator, so 5.0
        // becomes "5.00" and large values never come out in exponent form.
        PaymentDataRequest request = createPaymentDataRequest(String.format(Locale.US, "%.2f", amount));
        Task<PaymentData> task = mPaymentsClient.loadPaymentData(request);
        // resolveTask shows the payment sheet and delivers the outcome to the activity's
        // onActivityResult under requestCode; the task result is not read here.
        AutoResolveHelper.resolveTask(task, mActivity, requestCode);
        // Only a BasicActivity gets the result routed automatically; any other host must call
        // onActivityResult itself. Each call passes a new callback for the same code to
        // addOnActivityResultCallback.
        if (mActivity instanceof BasicActivity) {
            BasicActivity basicActivity = (BasicActivity) mActivity;
            basicActivity.addOnActivityResultCallback(requestCode, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    AndroidPayUtils.this.onActivityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    /**
     * Unlike pay, this path ignores the Braintree flag and createPaymentDataRequest: it builds
     * only the transaction info and hands it to Braintree's GooglePayClient.
     */
    public void requestByBraintree(String price, Callback paymentListener) {
        setCallback(paymentListener);
        GooglePayRequest googlePayRequest = new GooglePayRequest();
        googlePayRequest.setTransactionInfo(
                TransactionInfo.newBuilder()
                        .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                        .setTotalPrice(price)
                        .setCurrencyCode("USD")
                        .build());

        // When the activity is not a FragmentActivity, nothing is requested and the stored
        // listener is never called.
        if (mActivity instanceof FragmentActivity) {
            /**
             * Braintree's Google Pay client requires a FragmentActivity
             */
            FragmentActivity fragmentActivity = (FragmentActivity) mActivity;
            // A new client is created on each call and kept in a field so the result callback
            // registered below can reach it.
            googlePayClientBraintree = BraintreeUtils.createGooglePayClient(mActivity);
            googlePayClientBraintree.requestPayment(fragmentActivity, googlePayRequest, new GooglePayRequestPaymentCallback() {
                @Override
                public void onResult(Exception e) {
                    // Only a failure is handled here; a successful payment arrives later through
                    // the activity result.
                    if (e != null) {
                        LogUtils.d(TAG, "PaymentMethodToken: " + e.getMessage());
                        TrusperUtils.showToast("Validate failed.");
                    }

                }
            });
            // The activity result is forwarded to the Braintree client only when the host is a
            // BasicActivity, and it is registered under the current requestCode.
            if(mActivity instanceof BasicActivity){
                BasicActivity basicActivity = (BasicActivity) mActivity;
                basicActivity.addOnActivityResultCallback(requestCode, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if(googlePayClientBraintree != null) {
                            googlePayClientBraintree.onActivityResult(resultCode, data, new GooglePayOnActivityResultCallback() {
                                @Override
                                public void onResult(PaymentMethodNonce paymentMethodNonce, Exception e) {
                                    // When a nonce is present, the listener gets the nonce string
                                    // together with PaymentData read from the same intent. With
                                    // neither a nonce nor an exception, nothing happens.
                                    if (paymentMethodNonce != null) {
                                        String nonce = paymentMethodNonce.getString();
                                        if(paymentListener != null){
                                            paymentListener.androidPaySucceed(PaymentData.getFromIntent(data), nonce);
                                        }
                                    } else if (e != null) {
                                        LogUtils.d(TAG, "PaymentMethodToken: " + e.getMessage());
                                        TrusperUtils.showToast("Validate failed.");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }
    /**
     * From the paymentData in an onActivityResult, extract the Stripe token id.
     */
    public static String extractStripeToken(PaymentData paymentData) {
        // Returns an empty string, not null, for missing PaymentData, a missing token, empty token
        // text, or text that Token.fromString cannot turn into a token, so callers can test the
        // result with isEmpty.
        if (paymentData == null) return "";
        PaymentMethodToken token = paymentData.getPaymentMethodToken();
        if(token == null) return "";
        String cardDataJson = token.getToken();
        String tkn = "";
        if (!TextUtils.isEmpty(cardDataJson)) {
            Token stripeToken = Token.fromString(cardDataJson);
            if (stripeToken != null) {
                tkn = stripeToken.getId();
            }
        }
        return tkn;
    }

    /**
     * Reads the first element of the androidPayCards array in the token JSON, so
     * {"androidPayCards":[{"nonce":"abc"}]} gives "abc". A missing or empty array throws
     * JSONException and yields an empty string, and a card without a nonce key also gives an empty
     * string through optString.
     */
    public static String extractBraintreeNonce(PaymentData paymentData) {
        if (paymentData == null) return "";
        PaymentMethodToken token = paymentData.getPaymentMethodToken();
        if(token == null) return "";
        String cardDataJson = token.getToken();
        String nonce = "";
        if (!TextUtils.isEmpty(cardDataJson)) {
            try {
                JSONObject object = new JSONObject(cardDataJson);
                JSONArray androidPayCards = object.getJSONArray("androidPayCards");
                JSONObject card = androidPayCards.getJSONObject(0);
                nonce = card.optString("nonce");
            } catch (JSONException e) {
                e.printStackTrace();
                nonce = "";
            }
        }
        return nonce;
    }

    /**
     * From the paymentData in an onActivityResult, extract the CardId.
     **/
    public static String extractStripeCardId(PaymentData paymentData) {
        // Has the same fallbacks as extractStripeToken but returns the id of the card inside the
        // token; a token without a card gives an empty string.
        if (paymentData == null) return "";
        PaymentMethodToken token = paymentData.getPaymentMethodToken();
        if (token == null) return "";
        String cardDataJson = token.getToken();
        String id = "";
        if (!TextUtils.isEmpty(cardDataJson)) {
            Token stripeToken = Token.fromString(cardDataJson);
            if (stripeToken != null) {
                Card card = stripeToken.getCard();
                if (card != null) {
                    id = card.getId();
                }
            }
        }
        return id;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and so is every result while the stored
        // code is not positive, such as the default -1.
        if (requestCode == this.requestCode && requestCode > 0) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    PaymentMethodToken paymentMethodToken = paymentData.getPaymentMethodToken();
                    if (paymentMethodToken != null) {
                        LogUtils.d(TAG, "PaymentMethodToken: " + paymentMethodToken.getToken());
                    }
                    if (callback != null) {
                        // This flag must match the one used when the request was built, since it
                        // picks which token format is parsed.
                        if (useBrainTree) {
                            callback.androidPaySucceed(paymentData, extractBraintreeNonce(paymentData));
                        } else {
                            callback.androidPaySucceed(paymentData, extractStripeToken(paymentData));
                        }
                    }
                    break;
                // A cancel or an error only shows a toast; the callback is not told.
                case Activity.RESULT_CANCELED:
                    Toast.makeText(mActivity, "Android Pay Canceled.", Toast.LENGTH_SHORT).show();
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    // An error result carries a Status in the intent; its code and message are
                    // logged before the toast is shown.
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    if (status != null) {
                        Log.w(TAG, status.getStatusCode() + ": " + status.getStatusMessage());
                    }
                    Toast.makeText(mActivity, "Android Pay Certificated Failed.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * The second argument carries whatever the chosen path produced, which is a Stripe token id or
     * a Braintree nonce rather than necessarily a card id.
     */
    public interface Callback {
        void androidPaySucceed(PaymentData paymentData, String cardId);
    }

    /** The callback in the form the checkout page writes it: onResult gets what androidPaySucceed gets. */
    public interface OnPayResult extends Callback {
        void onResult(PaymentData paymentData, String token);

        @Override
        default void androidPaySucceed(PaymentData paymentData, String cardId) {
            // Forwards the value unchanged, so implementing only onResult is enough for an object
            // to serve wherever a Callback is expected.
            onResult(paymentData, cardId);
        }
    }
}
