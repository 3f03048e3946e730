/*
 * Lets the user choose how to pay and returns the choice through finishWith. initData reads the
 * arguments to decide which options show. Unless the card options are hidden, it shows the saved
 * card from the "payment" argument or fetches it from StripeService. Picking the saved card,
 * PayPal, Google Pay or coins finishes at once. A new card is first tokenised by Stripe, then
 * saved with StripeService.updateCreditCard, and the page finishes only when that save succeeds.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.StripeService;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.creditcard.CreditCard;
import com.syvemex.truspertips.widget.custom.CustomCreditCardLayout;

/**
 * Payment method page, opened by checkout (also shown inside it), the membership page, the
 * subscription page and prescription payments. The user picks the saved Stripe card, enters a new
 * card (turned into a Stripe token and saved on the customer), PayPal, Google Pay or coins. The
 * choice goes back as the result: paymentMethod, and for a card "card" and "token".
 */
public class PaymentMethodFragment extends BasicFragment {

    /**
     * Values sent back under Constants.INTENT_PAYMENT_METHOD.
     */
    private static final String PAY_TYPE_STRIPE = "STRIPE";
    private static final String PAY_TYPE_PAYPAL = "PAYPAL";
    private static final String PAY_TYPE_ANDROID_PAY = "ANDROID_PAY";
    private static final String PAY_TYPE_COINS = "COINS";

    /**
     * The card the user entered last on this page, kept for the page that started it; starters
     * clear it before opening the page.
     */
    public static Card tempCreditCard;

    /**
     * Main-looper handler given to both StripeService response handlers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView savedCardLabel;
    private TextView savedCardView;
    private CustomCreditCardLayout creditCardLayout;
    private TextView useCardButton;
    private TextView payPalOption;
    private TextView androidPayOption;
    private TextView coinsOption;

    /**
     * Set only by showSavedCard, and only with a card that has its last four digits; null until
     * then.
     */
    private Card savedCard;
    /**
     * Billing address from the starter. It is added to the new card's Stripe details and returned
     * as "billingAddress".
     */
    private Address address;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_payment_method;
    }

    @Override
    protected void initView() {
        savedCardLabel = findViewById(R.id.saved_card_label);
        savedCardView = findViewById(R.id.saved_card);
        creditCardLayout = findViewById(R.id.credit_card_layout);
        useCardButton = findViewById(R.id.use_card);
        payPalOption = findViewById(R.id.paypal_option);
        androidPayOption = findViewById(R.id.android_pay_option);
        coinsOption = findViewById(R.id.coins_option);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.shop_payment_method));
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        address = (Address) arguments.getSerializable(Constants.INTENT_ADDRESS);
        boolean hideStripe = arguments.getBoolean("hideStripe", false);
        creditCardLayout.setData(null);
        creditCardLayout.setVisibility(hideStripe ? View.GONE : View.VISIBLE);
        useCardButton.setVisibility(hideStripe ? View.GONE : View.VISIBLE);
        // PayPal shows only when requested with showPayPal and not vetoed by hidePayPal; Google
        // Pay shows unless hideAndroidPay is set; coins show only when coinsForMembership is set.
        payPalOption.setVisibility(arguments.getBoolean("showPayPal", false) && !arguments.getBoolean("hidePayPal", false)
                ? View.VISIBLE : View.GONE);
        androidPayOption.setVisibility(arguments.getBoolean("hideAndroidPay", false) ? View.GONE : View.VISIBLE);
        coinsOption.setVisibility(arguments.getBoolean("coinsForMembership", false) ? View.VISIBLE : View.GONE);
        // With card payment hidden there is no saved card to show, so no Stripe lookup is made.
        if (hideStripe) {
            return;
        }
        Object payment = arguments.getSerializable("payment");
        // A PaymentMethod passed by the starter is used directly. Otherwise the customer's card is
        // fetched, and it is shown only if the page is still attached when the reply comes.
        if (payment instanceof PaymentMethod) {
            showSavedCard(((PaymentMethod) payment).convertToCard());
        } else {
            StripeService.getInstance().getRetrieve(new BasicUIHttpResponseHandler(getActivity(), handler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof PaymentMethod && isAdded()) {
                        showSavedCard(((PaymentMethod) data).convertToCard());
                    }
                }
            });
        }
    }

    private void showSavedCard(Card card) {
        // A card without last four digits is ignored, so savedCard and the saved-card views keep
        // their previous state.
        if (card == null || card.getLast4() == null || card.getLast4().isEmpty()) {
            return;
        }
        savedCard = card;
        savedCardView.setText(getString(R.string.shop_card_ending, card.getBrand(), card.getLast4()));
        savedCardLabel.setVisibility(View.VISIBLE);
        savedCardView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setEvent() {
        savedCardView.setOnClickListener(v -> {
            // The static copy is what a starter reads after the result; the saved card goes back
            // without a token.
            tempCreditCard = savedCard;
            finishWith(PAY_TYPE_STRIPE, savedCard, null);
        });
        useCardButton.setOnClickListener(v -> saveNewCard());
        payPalOption.setOnClickListener(v -> finishWith(PAY_TYPE_PAYPAL, null, null));
        androidPayOption.setOnClickListener(v -> finishWith(PAY_TYPE_ANDROID_PAY, null, null));
        coinsOption.setOnClickListener(v -> finishWith(PAY_TYPE_COINS, null, null));
    }

    /** Turns the entered card into a Stripe token, saves it on the customer and returns it. */
    private void saveNewCard() {
        CreditCard entered = creditCardLayout.creditCardView.getCreditCard();
        // A null card from the form stops here with an alert, and no Stripe request is made.
        if (entered == null) {
            TrusperUtils.showAlertDialog("Invalid Credit Card", getContext());
            return;
        }
        // Spaces are stripped from the number before Stripe sees it, so "1234 5678" becomes
        // "12345678".
        com.stripe.android.model.Card.Builder builder = new com.stripe.android.model.Card.Builder(
                entered.getCardNumber().replace(" ", ""), entered.getExpMonth(), entered.getExpYear(), entered.getSecurityCode());
        if (address != null) {
            builder.addressCity(address.getCity())
                    .addressCountry(address.getCountry())
                    .addressLine1(address.getStreet())
                    .addressLine2(address.getStreet2())
                    .addressState(address.getState())
                    .addressZip(address.getZipcode())
                    .name(address.getFullName());
        }
        // The progress shown here is dismissed explicitly only on a Stripe error or a null token.
        TrusperUtils.showEmptyProgress(getContext());
        new Stripe(getContext(), BuildEnvironmentManager.getInstance().getStripeKey()).createToken(builder.build(), new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                if (token == null) {
                    TrusperUtils.dismissProgress();
                    return;
                }
                // The new card is stored on the customer before anything is returned. Only a
                // successful save finishes the page, with the token id and the card the server
                // reports, which is null if the reply is not a PaymentMethod.
                StripeService.getInstance().updateCreditCard(token.getId(), new BasicUIHttpResponseHandler(getActivity(), handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        Card card = data instanceof PaymentMethod ? ((PaymentMethod) data).convertToCard() : null;
                        tempCreditCard = card;
                        finishWith(PAY_TYPE_STRIPE, card, token.getId());
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                TrusperUtils.dismissProgress();
                LogUtils.e(TAG, "card token failed: " + error);
                // Shows Stripe's error message when an error object exists, else a generic
                // invalid-card text.
                TrusperUtils.showAlertDialog(error != null ? error.getMessage() : "Invalid Credit Card", getContext());
            }
        });
    }

    /** Hands the choice to checkout when shown inside it, else to the starter as the result. */
    private void finishWith(String paymentMethod, Card card, String token) {
        // The payment method is always set; card, token and billing address are added only when
        // present, so a PayPal choice carries only the method and possibly the address.
        Intent data = new Intent();
        data.putExtra(Constants.INTENT_PAYMENT_METHOD, paymentMethod);
        if (card != null) {
            data.putExtra("card", card);
        }
        if (token != null) {
            data.putExtra("token", token);
        }
        if (address != null) {
            data.putExtra("billingAddress", address);
        }
        Activity activity = getActivity();
        // Inside checkout, the data is handed over without finishing the activity. Elsewhere the
        // starter receives it as RESULT_OK and the page closes. With no activity attached, nothing
        // is returned.
        if (activity instanceof CheckOutActivity) {
            ((CheckOutActivity) activity).setStatePaymentCompleted(data);
        } else if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
