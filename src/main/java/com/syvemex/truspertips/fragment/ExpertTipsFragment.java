package com.syvemex.truspertips.fragment;

/**
 * Expert Tips page. Shows what its starter passed.
 */
public class ExpertTipsFragment extends SimplePageFragment {
}
