package com.syvemex.truspertips.fragment;

/**
 * Redeem Musely EGift Card page. Shows what its starter passed (Constants.GIFT_CARD_CODE Constants.INTENT_MAIN_PAGE).
 */
public class RedeemMuselyEGiftCardFragment extends SimplePageFragment {
}
