package com.syvemex.truspertips.fragment;

/**
 * Muses List page. Shows what its starter passed.
 */
public class MusesListFragment extends SimplePageFragment {
}
