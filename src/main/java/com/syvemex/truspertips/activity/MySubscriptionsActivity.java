package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.SubscriptionListFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * The user's subscriptions: hosts SubscriptionListFragment.
 */
public class MySubscriptionsActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", SubscriptionListFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (!TextUtils.isEmpty(pageTitle) && titleBar != null && titleBar.title != null) {
            titleBar.title.setText(pageTitle);
        }
    }
}
