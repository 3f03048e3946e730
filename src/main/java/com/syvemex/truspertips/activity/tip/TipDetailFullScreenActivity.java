package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Tip Detail Full Screen page. Shows what its starter passed (Constants.INTENT_INDEX Constants.INTENT_TIP Constants.INTENT_TIP_KEY).
 */
public class TipDetailFullScreenActivity extends SimplePageActivity {
}
