package com.syvemex.truspertips.fragment;

/**
 * Musely Collection Product List page. Shows what its starter passed.
 */
public class MuselyCollectionProductListFragment extends SimplePageFragment {
}
