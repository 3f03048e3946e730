package com.syvemex.truspertips.fragment;

/**
 * Redeem EGift Card page. Shows what its starter passed.
 */
public class RedeemEGiftCardFragment extends SimplePageFragment {
}
