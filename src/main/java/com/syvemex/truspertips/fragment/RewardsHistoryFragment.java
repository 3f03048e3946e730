package com.syvemex.truspertips.fragment;

/**
 * Rewards History page. Shows what its starter passed.
 */
public class RewardsHistoryFragment extends SimplePageFragment {
}
