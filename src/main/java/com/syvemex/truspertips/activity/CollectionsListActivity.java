package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.CollectionsListFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * The user's collections: hosts CollectionsListFragment (extras become its arguments).
 */
public class CollectionsListActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", CollectionsListFragment.class.getName());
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
