package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Face Rx Help List page. Shows what its starter passed.
 */
public class FaceRxHelpListFragment extends SimplePageFragment {
}
