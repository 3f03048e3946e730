package com.syvemex.truspertips.fragment;

/**
 * Free Gift Promotional Products page. Shows what its starter passed.
 */
public class FreeGiftPromotionalProductsFragment extends SimplePageFragment {
}
