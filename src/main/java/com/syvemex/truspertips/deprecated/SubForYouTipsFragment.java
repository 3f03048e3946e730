package com.syvemex.truspertips.deprecated;

/**
 * The old "For You" tab of the tips page: the single-lane tips list under that tab's title
 * (argument currentTitle).
 */
public class SubForYouTipsFragment extends SubTipsSingleLaneFragment {
}
