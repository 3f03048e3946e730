/*
 * Hosts OrdersListFragment in CommonFragmentActivity and sets the title bar from the intent's
 * title text, falling back to "My Orders" when that text is empty or missing.
 */
package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.OrdersListFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * My orders: hosts OrdersListFragment (the user's shop orders).
 */
public class MyOrdersActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is written before super.onCreate, so it is already in the intent when the base
        // activity starts up.
        getIntent().putExtra("fragment", OrdersListFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (titleBar != null && titleBar.title != null) {
            // The title bar and its title view are both checked for null before the text is set.
            titleBar.title.setText(TextUtils.isEmpty(pageTitle) ? "My Orders" : pageTitle);
        }
    }
}
