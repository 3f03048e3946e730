/*
 * Shows the results screen after a face Rx checkout. It reads the cart, shipping and billing
 * addresses, payment type, card and Rx types from the fragment arguments, then fills the address,
 * payment and order-summary views and logs a consultation-complete analytics event. initView binds
 * every view field, and both initData and setEvent dereference those fields, so initView has to
 * run before either of them. The click handlers lead away to the main page on its e-nurse tab, or
 * to the referral, e-gift card or stay-and-save pages.
 */
package com.syvemex.truspertips.fragment.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CheckoutReviewOrderViewHolder;
import com.syvemex.truspertips.vh.VisitTopBarViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FaceRxCheckout4ResultsFragment extends BasicFragment {

    protected View orderSummaryLayout;
    protected View shippingLayout;
    protected TextView shippingView;
    protected View billingAddressLayout;
    protected TextView billingView;
    protected View paymentMethodLayout;
    protected TextView cardView;
    protected ImageView cardIcon;
    protected TextView go2ENurseButton;

    protected TextView orderSummaryLabel;
    protected CheckoutReviewOrderViewHolder reviewOrderViewHolder;

    protected TextView multiOrderTipView;

    protected View loveGiftLayout;

    protected CartObject cartObject;
    protected Address shippingAddress;
    protected Address billingAddress;
    protected Card card;
    protected String paymentType;

    protected ArrayList<String> rxTypes;
    protected View loveReferLayout;
    protected View staySaveLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated layout in the inherited rootView field and returns it without
        // attaching it to the container.
        rootView = inflater.inflate(R.layout.fragment_face_rx_check_out_v4_results, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        orderSummaryLabel = findViewById(R.id.order_summary_label);
        orderSummaryLayout = findViewById(R.id.order_summary_layout);
        shippingLayout = findViewById(R.id.shipping);
        shippingView = findViewById(R.id.shipping_address);
        billingAddressLayout = findViewById(R.id.billing);
        billingView = findViewById(R.id.billing_address);
        paymentMethodLayout = findViewById(R.id.payment);
        cardIcon = findViewById(R.id.card_icon);
        cardView = findViewById(R.id.card);

        reviewOrderViewHolder = new CheckoutReviewOrderViewHolder(findViewById(R.id.review_order));
        reviewOrderViewHolder.labelView.setText("Order Total");

        go2ENurseButton = findViewById(R.id.continue_button);
        loveReferLayout = findViewById(R.id.love_it_refer_it);
        staySaveLayout = findViewById(R.id.stay_save);
        loveGiftLayout = findViewById(R.id.love_it_gift_it);

        multiOrderTipView = findViewById(R.id.multi_orders_tip);
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        setTopBarVisible(true);
        VisitTopBarViewHolder welcomeBar = getTopWelcomeBar();
        if(welcomeBar != null){
            welcomeBar.sayHi();
        }

        Bundle args = getArguments();
        if(args != null){
            // Keys from the nested "checkout" bundle are copied into the arguments and overwrite
            // any top-level keys with the same names, so all reads below see the merged values.
            Bundle bundle = args.getBundle("checkout");
            if (bundle != null) {
                args.putAll(bundle);
            }

            cartObject = (CartObject) args.getSerializable("cartObject");
            shippingAddress = (Address) args.getSerializable("shipping");
            billingAddress = (Address) args.getSerializable("billing");
            paymentType = args.getString("paymentType");
            card = (Card) args.getSerializable("card");

            // rxTypes stays null when the key is absent, and then the Type analytics parameter
            // below is left out.
            rxTypes = (ArrayList<String>) args.getSerializable("rxTypes");
        }

        // updateAddressView returns early on a null address, so a missing address leaves the
        // view's layout text in place.
        updateAddressView(shippingView, shippingAddress);
        updateAddressView(billingView, billingAddress);

        // The billing section only appears when a billing address was passed; a missing shipping
        // address does not hide the shipping section.
        if (billingAddress != null) {
            billingAddressLayout.setVisibility(View.VISIBLE);
        } else {
            billingAddressLayout.setVisibility(View.GONE);
        }

        // The card text starts hidden and is only shown for a stored card or an unrecognised
        // non-empty payment type. PayPal and Google Pay are checked first, so a card passed
        // alongside them is ignored.
        cardView.setVisibility(View.GONE);
        if ("PAYPAL".equals(paymentType)) {
            cardIcon.setImageResource(R.drawable.paypal_icon);
        } else if ("ANDROID_PAY".equals(paymentType)) {
            cardIcon.setImageResource(R.drawable.google_pay);
        } else if (card != null) {
            String cardBrand = card.getBrand();
            // Builds two lines, for example brand "Visa" and last4 "1234" give "Visa ending in
            // 1234" followed by "Exp: " and the value of getExpMonthAndYear().
            String cardHint = String.format("%s ending in %s\nExp: %s", cardBrand, card.getLast4(), card.getExpMonthAndYear());
            cardView.setText(cardHint);
            cardView.setVisibility(View.VISIBLE);
            // The icon comes from the CardType that matches the brand name.
            CardType cardType = CardType.getCardTypeByName(cardBrand);
            cardIcon.setImageResource(cardType.frontResource);
        } else if (!TextUtils.isEmpty(paymentType)) {
            cardView.setText(paymentType);
            cardView.setVisibility(View.VISIBLE);
        }

        // The multi-order tip stays hidden unless the cart holds more than one item. An amount of
        // 2 shows it, while 1 or no cart keeps it hidden.
        multiOrderTipView.setVisibility(View.GONE);
        if (cartObject != null) {
            orderSummaryLabel.setVisibility(View.VISIBLE);
            reviewOrderViewHolder.setData(cartObject);
            reviewOrderViewHolder.fold(false);

            if (cartObject.getCartItemsAmount() > 1) {
                multiOrderTipView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a cart the summary label is hidden, so its expand toggle can't be reached.
            orderSummaryLabel.setVisibility(View.GONE);
        }

        Map<String, String> logParams = new HashMap<>();
        if (rxTypes != null) {
            ArrayList<String> rxTypeStrs = new ArrayList<>();
            for (String rxType : rxTypes) {
                rxTypeStrs.add(MuselyHelper.getRxTypeStr(rxType));
            }
            // Each raw Rx type is mapped through MuselyHelper.getRxTypeStr and joined by
            // Arrays.toString. Two types become a value such as "[A, B]".
            logParams.put("Type", Arrays.toString(rxTypeStrs.toArray(new String[]{})));
        }
        // This screen always reports "Is Renew" as "0".
        logParams.put("Is Renew", "0");
        GlobalAnalytics.getInstance().log("COMPLETE_MEDICAL_CONSULTATION", logParams);
    }

    @Override
    protected void setEvent() {
        orderSummaryLabel.setOnClickListener(v -> {
            // Toggles the summary: a click while it is GONE expands it, and any other state
            // collapses it.
            boolean show = orderSummaryLayout.getVisibility() == View.GONE;
            showOrderSummaryLayout(show);
        });

        go2ENurseButton.setOnClickListener(v -> {
            // Opens the main page with the e-nurse tab extra, then closes this screen through
            // finishInstantly.
            Intent intent = IntentManager.MainPage.generateMainIntent(getContext());
            intent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_ENURSE);
            startActivity(intent);
            finishInstantly();
        });

        loveReferLayout.setOnClickListener(v -> {
            Bundle args = new Bundle();
            // "from" labels this screen as the source for the referral page; the gift card handler
            // below uses the same tag.
            args.putString("from", "Checkout Results");
            IntentManager.Page.go2MuselyReferralsPage(getContext(), args);
        });

        loveGiftLayout.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("from", "Checkout Results");
            IntentManager.Page.go2EGiftCardPage(getContext(), args);
        });

        staySaveLayout.setOnClickListener(v -> {
            // Passes an empty string, null and the source label "Checkout Results" to the
            // stay-and-save page.
            IntentManager.FaceRx.viewStaySavePage(getActivity(),
                    "",
                    null,
                    "Checkout Results");
        });
    }

    /**
     * The arrow on the label points up while the summary is expanded and down while it is
     * collapsed.
     */
    protected void showOrderSummaryLayout(boolean show) {
        if (show) {
            orderSummaryLayout.setVisibility(View.VISIBLE);
            orderSummaryLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_pink_small, 0);
        } else {
            orderSummaryLayout.setVisibility(View.GONE);
            orderSummaryLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_pink_small, 0);
        }
    }

    /**
     * Does nothing if either argument is null. Otherwise it writes "First Last", then the street,
     * then "City, State Zip", then the phone, each on its own line.
     */
    public void updateAddressView(TextView addressView, Address address) {
        if (addressView == null || address == null) {
            return;
        }

        String str = address.getStreet();
        String street2 = address.getStreet2();

        // street2 is appended after a space only when it is non-empty, so a blank second line adds
        // no trailing space.
        if (!TextUtils.isEmpty(street2)) {
            str = str + " " + street2;
        }

        String addressStr = String.format("%s %s\n%s\n%s, %s %s\n%s",
                address.getFirstName(), address.getLastName(),
                str, address.getCity(), address.getState(),
                address.getZipcode(), address.getPhone());
        addressView.setText(addressStr);
    }
}
