package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Face Rx Main Feed Product Detail page. Shows what its starter passed.
 */
public class FaceRxMainFeedProductDetailFragment extends SimplePageFragment {
}
