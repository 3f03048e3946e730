/*
 * Names SubscriptionListFragment as the fragment that FragmentHostActivity hosts for this page;
 * all other behaviour comes from the base class.
 */
package com.syvemex.truspertips.activity;

import com.syvemex.truspertips.activity.FragmentHostActivity;
import com.syvemex.truspertips.fragment.SubscriptionListFragment;

/**
 * The user's subscriptions: hosts SubscriptionListFragment.
 */
public class MySubscriptionsActivity extends FragmentHostActivity {

    @Override
    protected Class<?> fragmentClass() {
        return SubscriptionListFragment.class;
    }
}
