/*
 * Names CollectionsListFragment to FragmentHostActivity, which puts it in the "fragment" extra
 * before its base creates the page; the page has no default title.
 */
package com.syvemex.truspertips.activity;

import com.syvemex.truspertips.activity.FragmentHostActivity;
import com.syvemex.truspertips.fragment.CollectionsListFragment;

/**
 * The user's collections: hosts CollectionsListFragment (extras become its arguments).
 */
public class CollectionsListActivity extends FragmentHostActivity {

    @Override
    protected Class<?> fragmentClass() {
        return CollectionsListFragment.class;
    }
}
