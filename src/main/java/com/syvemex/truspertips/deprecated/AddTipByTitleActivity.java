package com.syvemex.truspertips.deprecated;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Add Tip By Title page. Shows what its starter passed (Constants.INTENT_TOPIC).
 */
public class AddTipByTitleActivity extends SimplePageActivity {
}
