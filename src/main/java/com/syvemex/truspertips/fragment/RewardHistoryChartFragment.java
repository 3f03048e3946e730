package com.syvemex.truspertips.fragment;

/**
 * The rewards history shown inside the My Rewards page (history_layout): the same list of points
 * earned and spent as the Rewards History page.
 */
public class RewardHistoryChartFragment extends RewardsHistoryFragment {
}
