package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.MySubscriptionsActivity;

/**
 * The subscriptions row of Settings: the user's subscriptions, active or inactive
 * (SubscriptionListFragment), each opening its detail.
 */
public class SubscriptionHistoryActivity extends MySubscriptionsActivity {
}
