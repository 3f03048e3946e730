package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Subscription History page. Shows what its starter passed (SETTING_MODE).
 */
public class SubscriptionHistoryActivity extends SimplePageActivity {
}
