/*
 * Only names the fragment class that the hosting base activity shows; all other behaviour is
 * inherited.
 */
package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.FragmentHostActivity;
import com.syvemex.truspertips.fragment.ProductFragment;

/**
 * A tip's products: hosts ProductFragment (extras become its arguments).
 */
public class ProductActivity extends FragmentHostActivity {

    @Override
    protected Class<?> fragmentClass() {
        return ProductFragment.class;
    }
}
