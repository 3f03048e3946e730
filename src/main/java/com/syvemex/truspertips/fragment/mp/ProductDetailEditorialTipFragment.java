package com.syvemex.truspertips.fragment.mp;

import android.os.Bundle;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * The product's editorial tip page (Constants.INTENT_TIP): shows the tip it was given.
 */
public class ProductDetailEditorialTipFragment extends SimplePageFragment {

    public static ProductDetailEditorialTipFragment newInstance(Bundle bundle) {
        ProductDetailEditorialTipFragment fragment = new ProductDetailEditorialTipFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
