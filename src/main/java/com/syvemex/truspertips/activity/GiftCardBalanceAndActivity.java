package com.syvemex.truspertips.activity;

/**
 * Gift Card Balance And page. Shows what its starter passed ("title" "url" SETTING_MODE).
 */
public class GiftCardBalanceAndActivity extends SimplePageActivity {
}
