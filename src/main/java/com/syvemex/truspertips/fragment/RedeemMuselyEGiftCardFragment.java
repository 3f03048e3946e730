package com.syvemex.truspertips.fragment;

/**
 * Redeem Musely eGift card, opened from a gift card link with its code (Constants.GIFT_CARD_CODE):
 * the same page as RedeemEGiftCardFragment.
 */
public class RedeemMuselyEGiftCardFragment extends RedeemEGiftCardFragment {
}
