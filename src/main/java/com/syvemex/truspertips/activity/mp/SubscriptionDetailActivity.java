/*
 * Shows one subscription and lets the user change it. The detail is fetched by id, or on a failed
 * checkout drawn from the intent, and updateSubscription then renders the product, frequency,
 * address, payment, fees and status-specific buttons. Every server call that returns a
 * Subscription stores it in the subscription field and calls updateSubscription again, so that
 * method is where the screen is rebuilt from state. Edits go through child screens started for a
 * result (address 100, frequency or reactivation 102, payment chooser 400), and onActivityResult
 * turns each result into an update request. Changing to PayPal takes two steps: a redirect link
 * opens in a web screen, and a local broadcast carrying the approval token completes the update
 * through PayPalAuthorizedResultReceiver, gated by isWatingForPaypalAuthorized and paypalToken.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.SubscriptionService;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.PaymentApprovalVO;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.SubscriptionApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AndroidPayUtils;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;
import com.syvemex.truspertips.widget.dialog.ConfirmDialog;
import com.syvemex.truspertips.widget.dialog.MMBEditTextDialog;
import com.syvemex.truspertips.widget.popupWindows.CancelSubscriptionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.NoCancelSubscriptionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.SkipNextShipmentPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every tappable view registered in setEvent; onClick
 * dispatches by view id.
 */
public class SubscriptionDetailActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Request code for the payment chooser; the matching case in onActivityResult reads the chosen
     * gateway from the result.
     */
    private static final int CHANGE_PAYMENT_REQUEST_CODE = 400;
    /**
     * Passed to AndroidPayUtils so that its own onActivityResult, which receives every result, can
     * pick out the reply from the Google Pay sheet.
     */
    private static final int ANDROID_PAY_REQUEST_CODE = 300;

    private String subscriptionId;
    /**
     * Gateway name of the current method, rewritten to ANDROID_PAY for Stripe methods tokenized
     * that way; it is handed to the payment chooser and overwritten by the chooser's result.
     */
    private String paymentMethodStr;
    /**
     * Product id of the first item, set whenever a render finds items; the product row opens
     * details only when it is non-empty.
     */
    private String productId;
    /**
     * Reset to empty each time the cancel popup opens and filled by the reason picker or the
     * free-text dialog; it is sent as is, even when still empty.
     */
    private String cancelSubscriptionReason;
    private Subscription subscription;
    /**
     * Null when the subscription has no method, and also when it pays by Android Pay, because
     * updateSubscription clears it in that case.
     */
    private PaymentMethod paymentMethod;
    private Address address;

    /**
     * Created on the main thread when the activity is constructed and handed to every
     * BasicHttpResponseHandler in this class.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared by the detail fetch, address change, token change and plain frequency change. Success
     * re-renders, failure goes to handlerFailed, and finish dismisses the progress each caller
     * showed.
     */
    private HttpResponseHandler responseHandler;
    private TitleBarViewHolder titleBar;
    private ImageView productImg;
    private TextView productTitle;
    private TextView shopName;
    private TextView addressView;
    private View orderHistoryView;
    private TextView changeFrequencyButton;
    private View toOrderDetailView;
    private TextView skipNextButton;
    private TextView continueShoppingButton;
    private TextView cancelSubscriptionButton;
    private TextView canNotCancelView;
    private TextView reactivateSubscriptionButton;
    private TextView receiveFrequencyTextView;
    private TextView unitShippedView;
    private TextView unitShippedDateView;
    private TextView failedView;
    private TextView activeTitle;
    private TextView bankCardView;
    private CustomLabelTextView subtotalFee;
    private CustomLabelTextView subscribeFee;
    private CustomLabelTextView shippingFee;
    private CustomLabelTextView taxFee;
    private CustomLabelTextView promoFee;
    private CustomLabelTextView giftFee;
    private CustomLabelTextView totalFee;
    private View toOrderDetailLayout;
    private View productItemView;
    private View addressLayout;
    private View paymentMethodLayout;
    private View paymentMethodItem;
    private ImageView errorIcon;
    private View cardOption;
    private View paypalOption;
    private View androidPayOption;
    private View priceLayout;
    private View frequencyLayout;
    private View unitShippedLayout;
    private View succeedLayout;
    private View canceledLayout;
    private View paymentArrow;
    private LinearLayout bottomButtonLayout;
    private CancelSubscriptionPopupWindow cancelSubscriptionPopupWindow;
    private NoCancelSubscriptionPopupWindow noCancelSubscriptionPopupWindow;
    private WheelVerticalBottomPopupWindow selectReasonPopupWindow;
    private SkipNextShipmentPopupWindow skipNextShipmentPopupWindow;
    private MMBEditTextDialog otherReasonDialog;
    /**
     * Set only in the ACTIVE branch of updateSubscription and false until then, so a cancel tap
     * before any load leads to the can't-cancel popup.
     */
    private boolean cancelable;
    private ScrollView scrollLayout;
    /**
     * Makes the automatic cancel popup for fromOrderCancel appear once per activity instance
     * rather than on every later re-render.
     */
    private boolean firstShowCancelPopup = true;

    private PayPalAuthorizedResultReceiver paypalAuthorizedReceiver;
    /**
     * True only between receiving a PayPal redirect link and handling its broadcast; a tap on the
     * payment row clears it, so a late broadcast from an abandoned attempt is ignored.
     */
    private boolean isWatingForPaypalAuthorized;
    /**
     * Token from the approval response; an incoming broadcast must carry this token, or any token
     * if this is empty.
     */
    private String paypalToken;
    private String androidPayToken;
    private AndroidPayUtils androidPayUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent may carry only an id, or a whole Subscription. The id is taken from the
        // object only when no id extra was given, and its payment method is kept so the chooser
        // has it before any fetch.
        setContentView(R.layout.activity_subscription_detail);
        subscriptionId = getIntent().getStringExtra("subscriptionId");
        subscription = (Subscription) getIntent().getSerializableExtra("subscription");
        if (TextUtils.isEmpty(subscriptionId) && subscription != null) {
            subscriptionId = subscription.getId();
            paymentMethod = subscription.getPaymentMethod();
        }
        Map<String, String> params = new HashMap<>();
        params.put("ID", subscriptionId);
        GlobalAnalytics.getInstance().log("VIEW_SUBSCRIPTION_DETAIL", params);
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the PayPal result is heard for the
        // whole life of the screen, including while the web screen is on top.
        paypalAuthorizedReceiver = new PayPalAuthorizedResultReceiver();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(paypalAuthorizedReceiver, new IntentFilter("PAYPAL_AUTHROIZED_RESULT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(paypalAuthorizedReceiver);
    }

    @Override
    protected void initView() {
        // Built first because onActivityResult forwards every result to it; its request code is
        // ANDROID_PAY_REQUEST_CODE.
        androidPayUtils = new AndroidPayUtils(getActivity(),ANDROID_PAY_REQUEST_CODE);
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        failedView = (TextView) findViewById(R.id.failed_view);
        productItemView = findViewById(R.id.product_item);
        productImg = (ImageView) findViewById(R.id.product_img);
        productTitle = (TextView) findViewById(R.id.product_title);
        shopName = (TextView) findViewById(R.id.shop_name);
        frequencyLayout = findViewById(R.id.frequency_layout);
        receiveFrequencyTextView = (TextView) findViewById(R.id.receive_frequency_text);
        changeFrequencyButton = (TextView) findViewById(R.id.change_frequency);
        unitShippedLayout = findViewById(R.id.unit_shipped_layout);
        unitShippedView = (TextView) findViewById(R.id.unit_shipped);
        unitShippedDateView = (TextView) findViewById(R.id.unit_shipped_date);
        skipNextButton = (TextView) findViewById(R.id.skip_next);
        // Passing null as the first argument starts a new span over the skip string, styling its
        // SKIP part in black semi-bold.
        skipNextButton.setText(TrusperUtils.highlightText(null, getString(R.string.skip_the_next_order),
                "SKIP", getResources().getColor(R.color.black),
                TypefaceFactory.getNormalSemiBoldType(getContext())));
        succeedLayout = findViewById(R.id.succeed_layout);
        canceledLayout = findViewById(R.id.canceled_layout);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        reactivateSubscriptionButton = (TextView) findViewById(R.id.reactivate_subscription);

        toOrderDetailLayout = findViewById(R.id.to_order_detail_layout);
        toOrderDetailView = findViewById(R.id.to_order_detail_view);
        addressLayout = findViewById(R.id.address_layout);
        addressView = (TextView) findViewById(R.id.address);
        paymentMethodLayout = findViewById(R.id.payment_method_layout);
        paymentMethodItem = findViewById(R.id.payment_method_item);
        cardOption = findViewById(R.id.card_option);
        paypalOption = findViewById(R.id.paypal_option);
        androidPayOption = findViewById(R.id.android_pay_option);
        priceLayout = findViewById(R.id.price_layout);
        // The fee section starts hidden, and the only code in this class that shows it is the
        // successful-checkout branch of updateSubscription.
        priceLayout.setVisibility(View.GONE);
        bankCardView = (TextView) findViewById(R.id.bank_card);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        paymentArrow = findViewById(R.id.payment_method_arrow);
        subtotalFee = (CustomLabelTextView) findViewById(R.id.subtotal);
        subscribeFee = (CustomLabelTextView) findViewById(R.id.subscribe);
        shippingFee = (CustomLabelTextView) findViewById(R.id.shipping);
        promoFee = (CustomLabelTextView) findViewById(R.id.promo);
        taxFee = (CustomLabelTextView) findViewById(R.id.tax);
        giftFee = (CustomLabelTextView) findViewById(R.id.gift);
        totalFee = (CustomLabelTextView) findViewById(R.id.total);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_button_layout);

        continueShoppingButton = (TextView) findViewById(R.id.continue_shopping);
        cancelSubscriptionButton = (TextView) findViewById(R.id.cancel_subscription);
        canNotCancelView = (TextView) findViewById(R.id.can_not_cancel);
        // Underlines the can't-cancel link through its paint flags instead of through markup in
        // the string.
        canNotCancelView.getPaint().setUnderlineText(true);
        activeTitle = (TextView) findViewById(R.id.active_title);

        cancelSubscriptionPopupWindow = new CancelSubscriptionPopupWindow(this);
        // Reason picker listing the cancel_subscription_reason array; its done button is wired in
        // setEvent.
        selectReasonPopupWindow = new WheelVerticalBottomPopupWindow(this);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<>(this,
                getResources().getStringArray(R.array.cancel_subscription_reason));
        selectReasonPopupWindow.setAdapter(adapter);
        otherReasonDialog = new MMBEditTextDialog(this);

        skipNextShipmentPopupWindow = new SkipNextShipmentPopupWindow(getContext());

        Typeface contentLightTf = TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR);
        // Subtotal and total are left out of the regular-weight loop; only the total's value is
        // set to semi-bold below.
        CustomLabelTextView[] textViews = new CustomLabelTextView[]{subscribeFee, shippingFee, promoFee, taxFee, giftFee};
        for (CustomLabelTextView textView : textViews) {
            textView.getLabelView().setTypeface(contentLightTf);
            textView.getValueView().setTypeface(contentLightTf);
        }
        totalFee.getValueView().setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));

        responseHandler = new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnData) {
                // A success whose payload is not a Subscription leaves the screen unchanged.
                if (returnData instanceof Subscription) {
                    subscription = (Subscription) returnData;
                    updateSubscription();
                    // Scrolls back to the top so the rebuilt screen is shown from its start.
                    scrollLayout.scrollTo(0, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object returnData) {
                handlerFailed(result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnData) {
                TrusperUtils.dismissProgress();
            }
        };
        orderHistoryView = findViewById(R.id.order_history);
    }

    @Override
    protected void initData() {
        titleBar.title.setText(R.string.subscriptions_details);
        // With the fake extra nothing is fetched and the screen is drawn from intent extras only.
        // The return value is ignored here, so if the failed-checkout conditions do not hold, only
        // the title is set.
        if (getIntent().getBooleanExtra("fake", false)) {
            checkErrorFromCheckOutPage();
        } else if (!TextUtils.isEmpty(subscriptionId)) {
            getSubscriptionDetail();
        } else {
            // With neither the fake extra nor an id there is nothing to load, so the screen
            // closes.
            finish();
        }
    }

    /**
     * Returns true and shows the failure layout only for a failed checkout (fromCheckout set,
     * succeed not set) with a Subscription in the intent; handlerFailed uses the result to skip
     * its generic alert.
     */
    private boolean checkErrorFromCheckOutPage() {
        if (getIntent().getBooleanExtra("fromCheckout", false) &&
                !getIntent().getBooleanExtra("succeed", false) &&
                subscription != null) {
            // Only the product row is filled here, from the first item; fees, address and payment
            // are not rendered on this path.
            List<Subscription.SubscriptionItem> items = subscription.getItems();
            if (items != null && items.size() > 0) {
                Subscription.SubscriptionItem item = items.get(0);
                productId = item.getProductId();
                productTitle.setText(item.getProductName());
                shopName.setText("Sold by " + item.getShopName());
                TaImageLoader.load2(productImg.getContext(), item.getProductImg(),
                        productImg, TaImageLoader.gettipTabOptions());
                productItemView.setVisibility(View.VISIBLE);
            }
            showSubscriptionFailedLayout();
            return true;
        }
        return false;
    }

    @Override
    protected void setEvent() {
        skipNextButton.setOnClickListener(this);
        changeFrequencyButton.setOnClickListener(this);
        toOrderDetailView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        paymentMethodItem.setOnClickListener(this);
        continueShoppingButton.setOnClickListener(this);
        cancelSubscriptionButton.setOnClickListener(this);
        canNotCancelView.setOnClickListener(this);
        reactivateSubscriptionButton.setOnClickListener(this);
        productItemView.setOnClickListener(this);
        orderHistoryView.setOnClickListener(this);

        // Runs on each done tap. The Other entry opens a free-text dialog; any other entry becomes
        // the reason directly and is shown in the cancel popup.
        selectReasonPopupWindow.setDoneListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectReasonPopupWindow.dismiss();
                // Matched against the literal item text, so the Other entry in the reason array
                // must read exactly Other.
                if ("Other".equals(selectReasonPopupWindow.getCurrentItem())) {
                    otherReasonDialog.show();
                    otherReasonDialog.setFocusable();
                    // A new listener is set on every Other pick. Empty text leaves the reason
                    // unchanged, which after a freshly opened popup is the empty string.
                    otherReasonDialog.setOnDialogDoneListener(new MMBEditTextDialog.OnDialogDoneListener() {
                        @Override
                        public void onResult(TextView titleView, String text) {
                            if (!TextUtils.isEmpty(text)) {
                                cancelSubscriptionPopupWindow.setReason(text);
                                cancelSubscriptionReason = text;
                            }
                        }
                    });
                } else {
                    cancelSubscriptionReason = selectReasonPopupWindow.getCurrentItem();
                    cancelSubscriptionPopupWindow.setReason(cancelSubscriptionReason);
                }
            }
        });
    }

    /**
     * Asks the Google Pay helper for a token for the subscription's total fee; the update is sent
     * only when the callback delivers a non-empty token.
     */
    private void androidPaySubscription(){
        if(subscription!=null) {
            androidPayUtils.pay(subscription.getTotalFee(),(googleTransactionInfo,token)->{
                if(!TextUtils.isEmpty(token)){
                    androidPayToken=token;
                    updateSubscriptionWithNewToken(token);
                }
            });
        }
    }

    /**
     * Used for both Android Pay tokens and card tokens from the chooser, and both are sent with
     * paymentType STRIPE. The JSON is built before the progress shows, so a JSONException sends
     * nothing and leaves no progress open.
     */
    private void updateSubscriptionWithNewToken(String token){

        try {
            JSONObject params = new JSONObject();
            params.put("paymentToken", token);
            params.put("paymentType", "STRIPE");
            TrusperUtils.showEmptyProgress(getContext());
            SubscriptionService.getInstance().updateSubscription(subscriptionId,params.toString(),responseHandler);
        } catch (JSONException e) {
        }
    }

    /**
     * Passes null as the second argument and relies on responseHandler to render the result or to
     * route a failure to handlerFailed.
     */
    protected void getSubscriptionDetail() {
        TrusperUtils.showEmptyProgress(getContext());
        SubscriptionService.getInstance().getSubscriptionDetails(subscriptionId, null, responseHandler);
    }

    /**
     * Rebuilds the whole screen from the subscription field and the intent flags, and does nothing
     * while subscription is null. Each section first hides or resets its views, so state from an
     * earlier render or status does not carry over.
     */
    private void updateSubscription() {

        if (subscription != null) {
            // Rebuilt on each render so the can't-cancel popup always carries the current
            // cancel-enable date.
            noCancelSubscriptionPopupWindow = new NoCancelSubscriptionPopupWindow(
                    this, subscription.getCancelEnableDate());
            cancelSubscriptionPopupWindow.setFreePrice(subscription);
            List<Subscription.SubscriptionItem> items = subscription.getItems();
            // Defaults to 1 so that a subscription without items can still show the frequency
            // sentence when the interval and date exist.
            int quantity = 1;
            if (items != null && items.size() > 0) {
                Subscription.SubscriptionItem item = items.get(0);
                productId = item.getProductId();
                productTitle.setText(item.getProductName());
                shopName.setText("Sold by " + item.getShopName());
                TaImageLoader.load2(productImg.getContext(), item.getProductImg(),
                        productImg, TaImageLoader.gettipTabOptions());
                productItemView.setVisibility(View.VISIBLE);
                quantity = item.getAmount();
            } else {
                productItemView.setVisibility(View.GONE);
            }
            // A quantity of 0 or less, a missing interval or a missing next order date hides the
            // frequency sentence.
            if (quantity > 0 && !TextUtils.isEmpty(subscription.getIntervalType())
                    && subscription.getEstimateNextOrderDate() != null) {
                // Example: quantity 2, an interval type with its underscores turned into spaces,
                // and a next order on day 15 give the template the arguments 2 unit, the spaced
                // interval and 15th.
                String quantityStr = String.format("%d unit", quantity);
                String interval = subscription.getIntervalType().replace("_", " ");
                String date = new SimpleDateFormat("d").format(subscription.getEstimateNextOrderDate()) + "th";
                String content = getString(R.string.subscription_you_will_receive_frequency_text,
                        quantityStr, interval, date);
                // Each highlightText call takes the previous span, so the three styled parts build
                // up on one SpannableString, each found in the plain content string.
                SpannableString spannableString = TrusperUtils.highlightText(null, content, quantityStr, getResources().getColor(R.color.black),
                        TypefaceFactory.getNormalSemiBoldType(getContext()));
                spannableString = TrusperUtils.highlightText(spannableString, content, interval, getResources().getColor(R.color.black),
                        TypefaceFactory.getNormalSemiBoldType(getContext()));
                spannableString = TrusperUtils.highlightText(spannableString, content, date, getResources().getColor(R.color.black),
                        TypefaceFactory.getNormalSemiBoldType(getContext()));
                receiveFrequencyTextView.setText(spannableString);
                receiveFrequencyTextView.setVisibility(View.VISIBLE);
            } else {
                receiveFrequencyTextView.setVisibility(View.GONE);
            }
            // Kept in the address field so the address tap can pass its id to the address book.
            address = subscription.getAddress();
            if (address != null) {
                // The recipient is bold on its own line, then the street, with street2 after a
                // comma only when present, then city, state and zip on the last line.
                addressView.setText(Html.fromHtml(String.format("<b>%s</b><br/>%s%s<br/>%s, %s %s",
                        address.getRecipient(), address.getStreet(),
                        TextUtils.isEmpty(address.getStreet2()) ? "" : ", " + address.getStreet2(),
                        address.getCity(), address.getState(), address.getZipcode())));
                addressLayout.setVisibility(View.VISIBLE);
            } else {
                addressLayout.setVisibility(View.GONE);
            }

            paymentMethod = subscription.getPaymentMethod();
            if (paymentMethod != null) {
                paymentMethodStr = paymentMethod.getGateway();

                // All three options are hidden first, so when the gateway changes between renders
                // only the new one shows.
                cardOption.setVisibility(View.GONE);
                paypalOption.setVisibility(View.GONE);
                androidPayOption.setVisibility(View.GONE);

                if ("STRIPE".equals(paymentMethodStr)) {
                    // Stripe methods tokenized through Android Pay show the Android Pay option,
                    // and paymentMethod is nulled so the chooser receives no card for them.
                    if (Card.TokenizationMethod.ANDROID_PAY.equals(paymentMethod.getTokenizationMethod())) {
                        paymentMethodStr = "ANDROID_PAY";
                        androidPayOption.setVisibility(View.VISIBLE);
                        paymentMethod = null;
                    } else {
                        // The card brand drives both the text and the front icon, through
                        // CardType.getCardTypeByName.
                        bankCardView.setText(String.format("%s ending in %s",
                                paymentMethod.getBrand(), paymentMethod.getLast4()));
                        bankCardView.setTextColor(getResources().getColor(R.color.black));
                        bankCardView.setCompoundDrawablesWithIntrinsicBounds(
                                CardType.getCardTypeByName(paymentMethod.getBrand()).frontResource, 0, 0, 0);
                        cardOption.setVisibility(View.VISIBLE);
                    }
                } else if ("PAYPAL".equals(paymentMethodStr)) {
                    paypalOption.setVisibility(View.VISIBLE);
                }
                // A gateway that is neither STRIPE nor PAYPAL still shows the payment section,
                // with every option hidden.
                paymentMethodLayout.setVisibility(View.VISIBLE);
            } else {
                paymentMethodLayout.setVisibility(View.GONE);
            }

            // Subtotal, tax and total always show; savings, promo and gift credit show only above
            // zero and carry a minus sign.
            subtotalFee.setValue("$" + TrusperUtils.formatPrice(subscription.getItemSubTotal()));
            if (subscription.getSubscriptionSavingFee() > 0) {
                subscribeFee.setValue("-$" + TrusperUtils.formatPrice(subscription.getSubscriptionSavingFee()));
                subscribeFee.setVisibility(View.VISIBLE);
            } else {
                subscribeFee.setVisibility(View.GONE);
            }
            // Shipping and handling are summed; for example 4.99 plus 1.00 gives 5.99 to
            // formatPrice, and a sum of 0 shows the free_caps string instead.
            double shipping = subscription.getShippingFee() + subscription.getHandlingFee();
            if (shipping > 0) {
                shippingFee.setValue("$" + TrusperUtils.formatPrice(shipping));
            } else {
                shippingFee.setValue(getString(R.string.free_caps));
            }
            if (subscription.getDiscountFee() > 0) {
                promoFee.setValue("-$" + TrusperUtils.formatPrice(subscription.getDiscountFee()));
                promoFee.setVisibility(View.VISIBLE);
            } else {
                promoFee.setVisibility(View.GONE);
            }
            if (subscription.getAppliedTrusperGiftCardFee() > 0) {
                giftFee.setValue("-$" + TrusperUtils.formatPrice(subscription.getAppliedTrusperGiftCardFee()));
                giftFee.setVisibility(View.VISIBLE);
            } else {
                giftFee.setVisibility(View.GONE);
            }
            taxFee.setValue("$" + TrusperUtils.formatPrice(subscription.getTaxFee()));
            totalFee.setValue("$" + TrusperUtils.formatPrice(subscription.getTotalFee()));

            // All status views are hidden, and frequency, ship date and skip are shown, before the
            // branches below turn on what each case needs. Outside checkout, a status other than
            // ACTIVE or INACTIVE keeps every action button hidden.
            succeedLayout.setVisibility(View.GONE);
            canceledLayout.setVisibility(View.GONE);
            continueShoppingButton.setVisibility(View.GONE);
            cancelSubscriptionButton.setVisibility(View.GONE);
            canNotCancelView.setVisibility(View.GONE);
            reactivateSubscriptionButton.setVisibility(View.GONE);
            toOrderDetailLayout.setVisibility(View.GONE);

            frequencyLayout.setVisibility(View.VISIBLE);
            unitShippedLayout.setVisibility(View.VISIBLE);
            skipNextButton.setVisibility(View.VISIBLE);
            // An OPEN last order shows its estimated ship date; otherwise the row shows when the
            // next order will be placed.
            if ("OPEN".equals(subscription.getLastOrderStatus())) {
                setShipDate(getString(R.string.estimated_shipping_date_for_this_order), subscription.getEstimateNextShipDate());
            } else {
                setShipDate(getString(R.string.the_next_order_will_be_automatically_placed_on), subscription.getEstimateNextOrderDate());
            }

            // Visible only when a most recent order exists; the successful-checkout branch hides
            // it again.
            orderHistoryView.setVisibility(subscription.getMostRecentOrder() != null ? View.VISIBLE : View.GONE);

            // The checkout flags take priority over status: a screen opened from checkout never
            // takes the ACTIVE or INACTIVE branch.
            if (getIntent().getBooleanExtra("fromCheckout", false)) {
                if (getIntent().getBooleanExtra("succeed", false)) {
                    priceLayout.setVisibility(View.VISIBLE);
                    succeedLayout.setVisibility(View.VISIBLE);
                    toOrderDetailLayout.setVisibility(View.VISIBLE);
                    continueShoppingButton.setVisibility(View.VISIBLE);
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                    orderHistoryView.setVisibility(View.GONE);
                    String email = getIntent().getStringExtra(Constants.INTENT_EMAIL);
                    if (!TextUtils.isEmpty(email)) {
                        TrusperUtils.showAlertDialog(getString(R.string.subscribe_succeed_tip, email), getActivity());
                        // The email extra is removed after its alert, so later re-renders of this
                        // screen don't show the alert again.
                        getIntent().removeExtra(Constants.INTENT_EMAIL);
                    }
                    // After a successful checkout the screen is read-only: the payment section is
                    // hidden, the address can't be tapped, and skip is hidden.
                    paymentMethodLayout.setVisibility(View.GONE);
                    addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    addressView.setEnabled(false);
                    skipNextButton.setVisibility(View.GONE);
                } else {
                    showSubscriptionFailedLayout();
                }
            } else if ("ACTIVE".equalsIgnoreCase(subscription.getStatus())) {
                cancelSubscriptionButton.setVisibility(View.VISIBLE);
                // Cancellable when no enable date is set or it has already passed. For example, an
                // enable date one day ahead gives false, a grey button and the can't-cancel link.
                cancelable = subscription.getCancelEnableDate() == null ||
                        subscription.getCancelEnableDate().getTime() < System.currentTimeMillis();
                if (cancelable) {
                    cancelSubscriptionButton.setBackgroundResource(R.drawable.round_red_stroke);
                    cancelSubscriptionButton.setTextColor(getResources().getColor(R.color.reward_status_bkg_red));
                } else {
                    canNotCancelView.setVisibility(View.VISIBLE);
                    cancelSubscriptionButton.setBackgroundResource(R.drawable.round_5_gray_border_trans_bg);
                    cancelSubscriptionButton.setTextColor(getResources().getColor(R.color.mid_gray));
                }
                // Address and payment are editable only while the status is ACTIVE; the edit icon
                // marks the address as tappable.
                addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_video_icon, 0);
                addressView.setEnabled(true);
                paymentMethodItem.setEnabled(true);
                paymentArrow.setVisibility(View.VISIBLE);
            } else if ("INACTIVE".equalsIgnoreCase(subscription.getStatus())) {
                // INACTIVE offers only reactivation and hides both the frequency and the ship-date
                // rows.
                reactivateSubscriptionButton.setVisibility(View.VISIBLE);
                canceledLayout.setVisibility(View.VISIBLE);
                frequencyLayout.setVisibility(View.GONE);
                unitShippedLayout.setVisibility(View.GONE);
                addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addressView.setEnabled(false);
                paymentMethodItem.setEnabled(false);
                paymentArrow.setVisibility(View.GONE);
            }

            // When opened from an order cancel, the cancel popup opens on the first render only,
            // anchored to the product image.
            if (getIntent().getBooleanExtra("fromOrderCancel", false) && firstShowCancelPopup) {
                firstShowCancelPopup = false;
                showCancelPopup(productImg);
            }
        }
    }

    /**
     * Replaces the status area with the intent's errorStr, or a default message, and hides every
     * action except continue shopping; the fee section is left as it was.
     */
    private void showSubscriptionFailedLayout() {
        String errorStr = getIntent().getStringExtra("errorStr");
        if (TextUtils.isEmpty(errorStr)) {
            errorStr = "Oops...Something went wrong:";
        }
        failedView.setText(errorStr);
        failedView.setVisibility(View.VISIBLE);
        continueShoppingButton.setVisibility(View.VISIBLE);
        succeedLayout.setVisibility(View.GONE);
        canceledLayout.setVisibility(View.GONE);
        cancelSubscriptionButton.setVisibility(View.GONE);
        canNotCancelView.setVisibility(View.GONE);
        reactivateSubscriptionButton.setVisibility(View.GONE);
        toOrderDetailLayout.setVisibility(View.GONE);
        orderHistoryView.setVisibility(View.GONE);
        frequencyLayout.setVisibility(View.GONE);
        unitShippedLayout.setVisibility(View.GONE);
        skipNextButton.setVisibility(View.GONE);
        paymentMethodLayout.setVisibility(View.GONE);
        addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        addressView.setEnabled(false);
    }

    /**
     * Called by updateSubscription with the label text and the date it chose. It formats with the
     * default locale, so day 5 of March becomes March 05.
     */
    public void setShipDate(String preText, Date date) {
        if (date != null) {
            DateFormat shipMonthFormat = new SimpleDateFormat("MMMM dd");
            String nextDelivery = shipMonthFormat.format(date);
            unitShippedView.setText(preText);
            unitShippedDateView.setText(nextDelivery);
        } else {
            // A null date hides the whole row; updateSubscription makes the row visible again
            // before its next call.
            unitShippedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_next:
                // Ignores repeat taps while the popup is already showing and refreshes the popup's
                // data from the current subscription each time.
                if (skipNextShipmentPopupWindow != null && !skipNextShipmentPopupWindow.isShowing()) {
                    skipNextShipmentPopupWindow.setData(subscription);
                    skipNextShipmentPopupWindow.showDialog(v);
                }
                break;
            case R.id.change_frequency:
                // Request 102 returns to updateSubscriptionFromChange, which sends the new
                // interval, quantity and date.
                startActivityForResult(new Intent(getContext(), ChangeSubscriptionFrequencyActivity.class)
                        .putExtra("subscription", subscription), 102);
                break;
            case R.id.to_order_detail_view:
                if (subscription != null) {
                    startActivity(new Intent(getContext(), OrderDetailActivity.class)
                            .putExtra(Constants.INTENT_ORDER_ID, subscription.getLastOrderId()));
                }
                break;
            case R.id.address:
                Intent intent = new Intent();
                // Without a loaded address the tap does nothing; request 100 returns the chosen
                // address to onActivityResult.
                if (address != null) {
                    intent.setClass(getActivity(), AddressBookActivity.class);
                    intent.putExtra("addressId", address.getId());
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.payment_method_item:
                // Starting a new choice drops any pending PayPal approval, so a broadcast from an
                // earlier attempt is ignored.
                isWatingForPaypalAuthorized = false;
                paypalToken = "";
                Bundle bundle = new Bundle();
                bundle.putSerializable("payment", paymentMethod);
                bundle.putString("paymentMethod", paymentMethodStr);
                if (subscription != null) {
                    // Address and the supported methods and types are added only when a
                    // subscription is loaded; gift cards are hidden and the subscription flag is
                    // set for the chooser.
                    bundle.putSerializable(Constants.INTENT_ADDRESS, address);
                    bundle.putSerializable("supportedPaymentMethods", (ArrayList) subscription.getSupportedPaymentMethods());
                    bundle.putSerializable("supportedPaymentTypes", (ArrayList) subscription.getSupportedPaymentTypes());
                }
                bundle.putBoolean("hideGiftCard", true);
                bundle.putBoolean("subscription", true);
                IntentManager.CommonFragment.choosePaymentMethod(getContext(), CHANGE_PAYMENT_REQUEST_CODE, bundle);
                break;
            case R.id.can_not_cancel:
                showCanNotCancelPopup(v);
                break;
            case R.id.cancel_subscription:
                showCancelPopup(v);
                break;
            case R.id.continue_shopping:
                // Opens the main page with seeMore set and closes this screen.
                startActivity(IntentManager.MainPage.generateMainIntent(getActivity()).putExtra("seeMore", true));
                finish();
                break;
            case R.id.reactivate_subscription:
                // Reuses the frequency screen with reactivate set; updateSubscriptionFromChange
                // reads reactivate from the result to choose the reactivate call.
                startActivityForResult(new Intent(getContext(), ChangeSubscriptionFrequencyActivity.class)
                        .putExtra("subscription", subscription)
                        .putExtra("reactivate", true), 102);
                break;
            case R.id.product_item:
                // productId is set only once a render has found items, so before that the tap does
                // nothing.
                if (!TextUtils.isEmpty(productId)) {
                    Bundle data = new Bundle();
                    data.putString("from", "Subscription");
                    IntentManager.Product.openProductDetails(getContext(), null, productId, data);
                }
                break;
            case R.id.order_history:
                if (!TextUtils.isEmpty(subscriptionId)) {
                    startActivity(new Intent(getContext(), OrderHistoryActivity.class)
                            .putExtra("subscriptionId", subscriptionId));
                }
                break;
        }
    }

    /**
     * Goes to the can't-cancel popup when cancelable is false; otherwise it clears any earlier
     * reason and opens the cancel popup with a confirm action and a reason-picker action.
     */
    private void showCancelPopup(View v) {
        if (!cancelable) {
            showCanNotCancelPopup(v);
        } else {
            cancelSubscriptionReason = "";
            cancelSubscriptionPopupWindow.showDialog(v, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelSubscription();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // anchored to the view that opened the cancel popup
                    selectReasonPopupWindow.showDialog(v);
                }
            });
        }
    }

    /**
     * The popup is null until the first render builds it, and a tap while it is showing is
     * ignored.
     */
    private void showCanNotCancelPopup(View v) {
        if (noCancelSubscriptionPopupWindow != null && !noCancelSubscriptionPopupWindow.isShowing()) {
            noCancelSubscriptionPopupWindow.showDialog(v);
        }
    }

    /**
     * Logs the id and reason, then cancels with whatever reason was picked, which is empty if none
     * was chosen.
     */
    private void cancelSubscription() {
        Map<String, String> params = new HashMap<>();
        params.put("ID", subscriptionId);
        params.put("Reason", cancelSubscriptionReason);
        GlobalAnalytics.getInstance().log("CANCEL_SUBSCRIPTION", params);

        // The popup closes before the request, so only the progress dialog shows while the call
        // runs.
        cancelSubscriptionPopupWindow.dismiss();
        TrusperUtils.showEmptyProgress(getContext());
        SubscriptionService.getInstance().cancelSubscription(subscriptionId, cancelSubscriptionReason,
                new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object returnData) {
                        if (returnData instanceof Subscription) {
                            subscription = (Subscription) returnData;
                            updateSubscription();
                            scrollLayout.scrollTo(0, 0);
                            // After a successful cancel, an OPEN latest order with no cancel
                            // request yet prompts the user to cancel that order as well.
                            if (!subscription.isMostRecentOrderCancelRequested() &&
                                    "OPEN".equals(subscription.getLastOrderStatus())) {
                                showCancelOrderDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object returnData) {
                        handlerFailed(result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object returnData) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Only the second listener is supplied; it opens ReturnItemsActivity in cancel mode for the
     * most recent order, flagged as coming from a subscription cancel.
     */
    private void showCancelOrderDialog(){
        ConfirmDialog dialog=new ConfirmDialog(this);
        dialog.setContentText(getString(R.string.you_have_an_order_from_this_subscription_not_yet_shipped));
        dialog.setClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(getActivity(),ReturnItemsActivity.class);
                intent.putExtra(Constants.INTENT_ORDER_VO,subscription.getMostRecentOrder());
                intent.putExtra(Constants.INTENT_CANCEL,true);
                intent.putExtra("fromSubscriptionCancel",true);
                getActivity().startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Turns the frequency screen's result into a request body: interval only if given, a
     * one-element items array, and nextOrderDate only when above 0.
     */
    private void updateSubscriptionFromChange(Intent data) {
        TrusperUtils.showEmptyProgress(getContext());
        boolean reactivate = data.getBooleanExtra("reactivate", false);
        // The item id comes from the result's subscriptionId extra, and this local shadows the
        // productId field.
        String productId = data.getStringExtra("subscriptionId");
        String interval = data.getStringExtra("interval");
        // Quantity defaults to 1 and nextOrderDate to 0 when the result lacks them; 0 leaves the
        // date out of the body.
        int quantity = data.getIntExtra("quantity", 1);
        long nextOrderDate=data.getLongExtra("nextOrderDate",0);
        Map<String, String> params = new HashMap<>();
        params.put("ID", subscriptionId);
        try {
            JSONObject subscriptionJson = new JSONObject();
            if (!TextUtils.isEmpty(interval)) {
                subscriptionJson.put("interval", interval);
                params.put("Interval", interval);
            }

            // For example, interval X, item id P and quantity 3 give a body with interval X and
            // items holding one object with id P and quantity 3.
            JSONArray itemsArray = new JSONArray();
            JSONObject itemObj = new JSONObject();
            itemObj.put("id", productId);
            itemObj.put("quantity", quantity);
            itemsArray.put(itemObj);
            subscriptionJson.put("items", itemsArray);

            if(nextOrderDate>0){
                subscriptionJson.put("nextOrderDate",nextOrderDate);
            }

            params.put("Quantity", String.valueOf(quantity));
            // Only reactivation is logged to analytics; a plain update goes through the shared
            // responseHandler.
            if (reactivate) {
                GlobalAnalytics.getInstance().log("REACTIVATE_SUBSCRIPTION", params);
                SubscriptionService.getInstance().reactivateSubscription(subscriptionId, subscriptionJson.toString(),
                        new BasicHttpResponseHandler(mHandler) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object returnData) {
                                if (returnData instanceof Subscription) {
                                    subscription = (Subscription) returnData;
                                    updateSubscription();
                                    // The banner and buttons set after the re-render override what
                                    // updateSubscription chose, for this response only.
                                    continueShoppingButton.setVisibility(View.VISIBLE);
                                    cancelSubscriptionButton.setVisibility(View.GONE);
                                    succeedLayout.setVisibility(View.VISIBLE);
                                    activeTitle.setText("Thank you for reactivating!");
                                }
                            }

                            @Override
                            public void onFailed(HttpResponseResult result, Object returnData) {
                                handlerFailed(result);
                            }

                            @Override
                            public void onFinish(HttpResponseResult result, Object returnData) {
                                TrusperUtils.dismissProgress();
                            }
                        });
            } else {
                SubscriptionService.getInstance().updateSubscription(subscriptionId,
                        subscriptionJson.toString(), responseHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result does nothing. A failed checkout shows the failure layout instead of an alert;
     * otherwise the server's moreInfo, or Error, is shown.
     */
    private void handlerFailed(HttpResponseResult result) {
        if (result != null) {
            if (!checkErrorFromCheckOutPage()) {
                MarketPlaceHttpResponseResult marketPlaceHttpResponseResult = new MarketPlaceHttpResponseResult(result);
                String msg = marketPlaceHttpResponseResult.getMoreInfo();
                TrusperUtils.showAlertDialog(TextUtils.isEmpty(msg) ? "Error" : msg, getContext());
            }
        }
    }

    /**
     * Public entry point taking the subscription to skip; it needs a non-null next order date and
     * shows no progress dialog.
     */
    public void skipNextShipment(Subscription sub) {
        SubscriptionService.getInstance().skipNextShipment(sub.getId(), sub.getEstimateNextOrderDate().getTime(), new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnData) {
                if (returnData instanceof Subscription) {
                    subscription = (Subscription) returnData;
                    updateSubscription();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object returnData) {
                MarketPlaceHttpResponseResult marketPlaceHttpResponseResult = new MarketPlaceHttpResponseResult(result);
                // Error code 12110 always gets an alert, using the server text when present; other
                // failures get an alert only when the server sent text, and are silent otherwise.
                if (marketPlaceHttpResponseResult.getErrorCode() == 12110) {
                    String msg = !TextUtils.isEmpty(marketPlaceHttpResponseResult.getMoreInfo()) ? marketPlaceHttpResponseResult.getMoreInfo() : "You have already skipped the next order, please come back later to manage your subscription.";
                    TrusperUtils.showAlertDialog(msg, getContext());
                } else if (!TextUtils.isEmpty(marketPlaceHttpResponseResult.getMoreInfo())) {
                    TrusperUtils.showAlertDialog(marketPlaceHttpResponseResult.getMoreInfo(), getContext());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the result-code check, so the Google Pay helper also sees cancelled
        // results.
        androidPayUtils.onActivityResult(requestCode,resultCode,data);
        // For this screen's own requests, any result other than RESULT_OK is dropped.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (data != null) {
                    Address addr = (Address) data.getSerializableExtra(Constants.INTENT_ADDRESS);
                    if (addr != null) {
                        // The address field is replaced before the server confirms; the shared
                        // handler re-renders from the returned subscription on success.
                        address = addr;
                        try {
                            JSONObject params = new JSONObject();
                            params.put("addressId", address.getId());
                            TrusperUtils.showEmptyProgress(getContext());
                            SubscriptionService.getInstance().updateSubscription(subscriptionId, params.toString(), responseHandler);
                        } catch (JSONException e) {
                        }
                    }
                }
                break;
            case CHANGE_PAYMENT_REQUEST_CODE:
                if (data != null) {
                    paymentMethodStr = data.getStringExtra(Constants.INTENT_PAYMENT_METHOD);
                    // PAYPAL is matched ignoring case, while ANDROID_PAY and STRIPE must match
                    // exactly.
                    if ("PAYPAL".equalsIgnoreCase(paymentMethodStr)) {
                        if (subscription != null) {
                            // Body for the redirect-link request: pay type, the subscription's
                            // address id or an empty string, interval, type, and the first item's
                            // sku and amount. A JSONException still sends whatever was built.
                            JSONObject requestObj = new JSONObject();
                            try {
                                requestObj.put("payType", "PAYPAL");
                                requestObj.put("addressId", subscription.getAddress() != null ? subscription.getAddress().getId() : "");
                                requestObj.put("interval", subscription.getIntervalType());
                                requestObj.put("subscriptionType", subscription.getType());
                                List<Subscription.SubscriptionItem> items = subscription.getItems();
                                if (items != null && items.size() > 0) {
                                    Subscription.SubscriptionItem item = items.get(0);
                                    JSONArray buyNowSkus = new JSONArray();
                                    JSONObject skuJson = new JSONObject();
                                    skuJson.put("skuId", item.getSkuId());
                                    skuJson.put("amount", item.getAmount());
                                    buyNowSkus.put(skuJson);
                                    requestObj.put("buyNowSkus", buyNowSkus);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ApiFactory.getTeashopApi(SubscriptionApiService.class)
                                    .requestPaypalExpressCheckoutRedirectLinks(subscriptionId, ApiServiceHelper.createJsonBody(requestObj.toString()))
                                    .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                                        @Override
                                        public void onSucceed(HttpResponseResult result, Object data) {
                                            // Only the first approval is used. Its token is stored
                                            // and waiting is turned on before the web screen
                                            // opens, so the broadcast that follows can be matched.
                                            if (data instanceof List) {
                                                List<PaymentApprovalVO> list = (List) data;
                                                if (list.size() > 0) {
                                                    PaymentApprovalVO approvalVO = list.get(0);
                                                    String redirectLink = approvalVO.getRedirectLink();
                                                    if (!TextUtils.isEmpty(redirectLink)) {
                                                        paypalToken = approvalVO.getToken();
                                                        isWatingForPaypalAuthorized = true;
                                                        startActivity(new Intent(getContext(), WebActivity.class)
                                                                .putExtra("weburl", redirectLink));
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                    else if("ANDROID_PAY".equals(paymentMethodStr)){
                        // Android Pay gets its token from the Google Pay sheet rather than from
                        // the chooser.
                        androidPaySubscription();
                    } else if ("STRIPE".equals(paymentMethodStr)) {
                        // Stripe cards arrive with a token from the chooser; an empty token sends
                        // nothing.
                        String token = data.getStringExtra("token");
                        if(!TextUtils.isEmpty(token)){
                            updateSubscriptionWithNewToken(token);
                        }
                    }
                }
                break;
            // Returns from the frequency or reactivation screen, both started with request code
            // 102.
            case 102:
                if (data != null) {
                    updateSubscriptionFromChange(data);
                }
                break;
        }
    }

    /**
     * Both overrides return this activity itself, for use as the activity and the context.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Registered for the PAYPAL_AUTHROIZED_RESULT action in onCreate; as an inner class it reads
     * and writes the activity's PayPal fields directly.
     */
    class PayPalAuthorizedResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Ignored unless a PayPal approval is pending.
            if ("PAYPAL_AUTHROIZED_RESULT".equals(intent.getAction()) &&
                    isWatingForPaypalAuthorized) {
                boolean result = intent.getBooleanExtra("result", false);
                String token = intent.getStringExtra("token");
                // A token is required, and it must equal the stored one unless none was stored. A
                // match clears the pending state first, so a repeated broadcast is ignored.
                if (!TextUtils.isEmpty(token) && (TextUtils.isEmpty(paypalToken) || paypalToken.equals(token))) {
                    isWatingForPaypalAuthorized = false;
                    paypalToken = "";
                    if (subscription != null) {
                        // A false result only clears the pending state and leaves the payment as
                        // it was.
                        if (result) {
                            JSONObject requestObj = new JSONObject();
                            try {
                                requestObj.put("paymentType", "PAYPAL");
                                requestObj.put("paymentToken", token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TrusperUtils.showEmptyProgress(getContext());
                            // Sent straight through the API service rather than
                            // SubscriptionService, with paymentType PAYPAL and the approved token
                            // as the body.
                            ApiFactory.getTeashopApi(SubscriptionApiService.class)
                                    .updateSubscription(subscription.getId(), ApiServiceHelper.createJsonBody(requestObj.toString()))
                                    .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                                        @Override
                                        public void onSucceed(HttpResponseResult result, Object data) {
                                            if (data instanceof Subscription) {
                                                subscription = (Subscription) data;
                                                updateSubscription();
                                            }
                                        }

                                        @Override
                                        public void onFailed(HttpResponseResult result, Object data) {
                                            // The toast is skipped when the activity is already
                                            // closing.
                                            if (!getActivity().isFinishing()) {
                                                TrusperUtils.showToast("Change Payment Method failed.");
                                            }
                                        }

                                        @Override
                                        public void onFinish(HttpResponseResult result, Object data) {
                                            TrusperUtils.dismissProgress();
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }
}
