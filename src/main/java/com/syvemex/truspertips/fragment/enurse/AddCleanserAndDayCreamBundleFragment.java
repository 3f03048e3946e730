package com.syvemex.truspertips.fragment.enurse;

/**
 * Offer to add the cleanser and day cream bundle: the page AddCleanserAndDayCreamBundleV2Fragment.
 */
public class AddCleanserAndDayCreamBundleFragment extends AddCleanserAndDayCreamBundleV2Fragment {
}
