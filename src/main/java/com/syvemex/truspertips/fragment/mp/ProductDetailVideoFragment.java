package com.syvemex.truspertips.fragment.mp;

import android.os.Bundle;

import com.syvemex.truspertips.fragment.SimplePageFragment;
import com.syvemex.truspertips.model.marketplace.ProductSpecialAssets;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;

/**
 * A product detail page for one special asset (Constants.INTENT_DATA, a ProductSpecialAssets):
 * its label and tip. The product page plays the page it shows and stops the others.
 */
public class ProductDetailVideoFragment extends SimplePageFragment {

    public static ProductDetailVideoFragment newInstance(Bundle bundle) {
        ProductDetailVideoFragment fragment = new ProductDetailVideoFragment();
        if (bundle != null && bundle.getSerializable(Constants.INTENT_DATA) instanceof ProductSpecialAssets) {
            bundle.putString(Constants.INTENT_TITLE_TEXT, ((ProductSpecialAssets) bundle.getSerializable(Constants.INTENT_DATA)).getLabel());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public void play() {
        LogUtils.d(TAG, "play");
    }

    public void stop() {
        LogUtils.d(TAG, "stop");
    }
}
