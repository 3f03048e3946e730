package com.syvemex.truspertips.fragment;

/**
 * New Arrivals List page. Shows what its starter passed.
 */
public class NewArrivalsListFragment extends SimplePageFragment {
}
