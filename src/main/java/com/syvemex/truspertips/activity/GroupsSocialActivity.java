/*
 * Names GroupFragment and the groups title as this page's fragment and title for
 * FragmentHostActivity, then marks the hosted fragment as visible once it exists.
 */
package com.syvemex.truspertips.activity;

import android.os.Bundle;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.FragmentHostActivity;
import com.syvemex.truspertips.fragment.GroupFragment;

/**
 * The groups page: hosts GroupFragment (the user's groups, search, create a group).
 */
public class GroupsSocialActivity extends FragmentHostActivity {

    @Override
    protected Class<?> fragmentClass() {
        return GroupFragment.class;
    }

    @Override
    protected int defaultTitle() {
        return R.string.groups;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not in a ViewPager here: the page is visible as soon as it opens, which starts GroupFragment's load.
        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }
    }
}
