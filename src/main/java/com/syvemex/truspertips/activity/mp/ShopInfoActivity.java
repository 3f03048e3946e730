package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Shop Info page. Shows what its starter passed (Constants.INTENT_LAUNCH_TYPE Constants.INTENT_SHOP).
 */
public class ShopInfoActivity extends SimplePageActivity {
}
