package com.syvemex.truspertips.fragment;

/**
 * Muse Membership page. Shows what its starter passed ("deepLinkType").
 */
public class MuseMembershipFragment extends SimplePageFragment {
}
