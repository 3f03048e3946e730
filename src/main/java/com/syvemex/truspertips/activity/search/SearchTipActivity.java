package com.syvemex.truspertips.activity.search;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.SearchTipFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * Tip search: hosts SearchTipFragment, which reads this page's extras (topic, filter, type).
 */
public class SearchTipActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", SearchTipFragment.class.getName());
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
