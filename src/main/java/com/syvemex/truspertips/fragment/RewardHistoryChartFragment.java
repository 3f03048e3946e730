package com.syvemex.truspertips.fragment;

/**
 * Reward History Chart page. Shows what its starter passed.
 */
public class RewardHistoryChartFragment extends SimplePageFragment {
}
