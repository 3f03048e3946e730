package com.syvemex.truspertips.fragment;

/**
 * Face Rx Results page. Shows what its starter passed.
 */
public class FaceRxResultsFragment extends SimplePageFragment {
}
