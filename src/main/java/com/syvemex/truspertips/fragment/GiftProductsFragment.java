package com.syvemex.truspertips.fragment;

/**
 * Gift Products page. Shows what its starter passed.
 */
public class GiftProductsFragment extends SimplePageFragment {
}
