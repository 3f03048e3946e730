package com.syvemex.truspertips.fragment;

/**
 * On The Ball Channel page. Shows what its starter passed.
 */
public class OnTheBallChannelFragment extends SimplePageFragment {
}
