package com.syvemex.truspertips.fragment;

/**
 * Photo Confirm page. Shows what its starter passed.
 */
public class PhotoConfirmFragment extends SimplePageFragment {
}
