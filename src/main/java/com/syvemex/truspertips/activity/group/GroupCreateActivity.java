package com.syvemex.truspertips.activity.group;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Group Create page. Shows what its starter passed (Constants.INTENT_LAUNCH_TYPE).
 */
public class GroupCreateActivity extends SimplePageActivity {
}
