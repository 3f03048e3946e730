package com.syvemex.truspertips.fragment;

/**
 * Musely Works Result Detail page. Shows what its starter passed.
 */
public class MuselyWorksResultDetailPopupFragment extends SimplePageFragment {
}
