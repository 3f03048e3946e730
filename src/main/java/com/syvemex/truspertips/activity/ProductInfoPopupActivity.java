package com.syvemex.truspertips.activity;

/**
 * Product Info page. Shows what its starter passed (Constants.INTENT_PRODUCT).
 */
public class ProductInfoPopupActivity extends SimplePageActivity {
}
