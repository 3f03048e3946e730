package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Share Message page. Shows what its starter passed ("isall" "tipId" Constants.INTENT_TEXT Constants.TYPE).
 */
public class ShareMessageActivity extends SimplePageActivity {
}
