package com.syvemex.truspertips.fragment;

/**
 * Redeem Seasonal EGift Code page. Shows what its starter passed.
 */
public class RedeemSeasonalEGiftCodeFragment extends SimplePageFragment {
}
