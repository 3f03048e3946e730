package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.GroupFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * The groups page: hosts GroupFragment (the user's groups, search, create a group).
 */
public class GroupsSocialActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", GroupFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Not in a ViewPager here: the page is visible as soon as it opens, which starts GroupFragment's load.
        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }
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
