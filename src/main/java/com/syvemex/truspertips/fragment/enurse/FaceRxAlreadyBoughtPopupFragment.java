package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Face Rx Already Bought page. Shows what its starter passed.
 */
public class FaceRxAlreadyBoughtPopupFragment extends SimplePageFragment {
}
