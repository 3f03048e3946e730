package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Return Cancel Detail page. Shows what its starter passed ("title" "url" Constants.INTENT_ORDER_REFUND_ID).
 */
public class ReturnCancelDetailActivity extends SimplePageActivity {
}
