package com.syvemex.truspertips.activity;

/**
 * Thanks Purchasing Face Rx page. Shows what its starter passed ("coins").
 */
public class ThanksPurchasingFaceRxPopupActivity extends SimplePageActivity {
}
