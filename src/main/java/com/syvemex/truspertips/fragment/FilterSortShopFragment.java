package com.syvemex.truspertips.fragment;

/**
 * Filter Sort Shop page. Shows what its starter passed.
 */
public class FilterSortShopFragment extends SimplePageFragment {
}
