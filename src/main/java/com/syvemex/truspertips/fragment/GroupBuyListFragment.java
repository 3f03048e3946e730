package com.syvemex.truspertips.fragment;

/**
 * Group Buy List page. Shows what its starter passed.
 */
public class GroupBuyListFragment extends SimplePageFragment {
}
