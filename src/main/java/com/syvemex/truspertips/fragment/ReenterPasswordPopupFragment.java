package com.syvemex.truspertips.fragment;

/**
 * Reenter Password page. Shows what its starter passed.
 */
public class ReenterPasswordPopupFragment extends SimplePageFragment {
}
