package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Most Popular page. Shows what its starter passed ("source" Constants.INTENT_OTHER_SHOP Constants.INTENT_SHOP Constants.INTENT_SHOP_ID).
 */
public class MostPopularActivity extends SimplePageActivity {
}
