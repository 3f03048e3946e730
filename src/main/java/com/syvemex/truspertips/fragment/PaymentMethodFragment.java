package com.syvemex.truspertips.fragment;

import com.syvemex.truspertips.model.marketplace.Card;

/**
 * Payment method page. Shows the payment its starter passed (checkout, facerx, payment, card,
 * address). No payment service is connected here, so it never returns a token: the starter's
 * result stays cancelled.
 */
public class PaymentMethodFragment extends SimplePageFragment {

    /**
     * The card the user entered last on this page, kept for the page that started it; starters
     * clear it before opening the page.
     */
    public static Card tempCreditCard;
}
