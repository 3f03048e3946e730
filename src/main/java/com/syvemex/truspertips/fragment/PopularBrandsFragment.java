package com.syvemex.truspertips.fragment;

/**
 * Popular Brands page. Shows what its starter passed.
 */
public class PopularBrandsFragment extends SimplePageFragment {
}
