/*
 * Opens tip search by naming SearchTipFragment as the fragment FragmentHostActivity shows.
 */
package com.syvemex.truspertips.activity.search;

import com.syvemex.truspertips.activity.FragmentHostActivity;
import com.syvemex.truspertips.fragment.SearchTipFragment;

/**
 * Tip search: hosts SearchTipFragment, which reads this page's extras (topic, filter, type).
 */
public class SearchTipActivity extends FragmentHostActivity {

    @Override
    protected Class<?> fragmentClass() {
        return SearchTipFragment.class;
    }
}
