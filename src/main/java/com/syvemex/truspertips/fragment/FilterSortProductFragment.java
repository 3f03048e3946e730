package com.syvemex.truspertips.fragment;

/**
 * Filter Sort Product page. Shows what its starter passed.
 */
public class FilterSortProductFragment extends SimplePageFragment {
}
