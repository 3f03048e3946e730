package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Face Rx Purchase Zip Code Not Support page. Shows what its starter passed.
 */
public class FaceRxPurchaseZipCodeNotSupportFragment extends SimplePageFragment {
}
