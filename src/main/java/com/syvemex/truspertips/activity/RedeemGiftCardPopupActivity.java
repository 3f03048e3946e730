package com.syvemex.truspertips.activity;

/**
 * Redeem Gift Card page. Shows what its starter passed (Constants.INTENT_DATA).
 */
public class RedeemGiftCardPopupActivity extends SimplePageActivity {
}
