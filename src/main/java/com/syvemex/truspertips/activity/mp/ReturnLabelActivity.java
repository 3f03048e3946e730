package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Return Label page. Shows what its starter passed ("orderRefund" "reason" Constants.INTENT_ORDER_ID Constants.INTENT_ORDER_REFUND_ID).
 */
public class ReturnLabelActivity extends SimplePageActivity {
}
