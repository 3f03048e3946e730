package com.syvemex.truspertips.fragment;

/**
 * Community Tips List page. Shows what its starter passed.
 */
public class CommunityTipsListFragment extends SimplePageFragment {
}
