package com.syvemex.truspertips.fragment;

/**
 * The rewards page as first shipped; the rewards page (MyRewardsV3Fragment) does its work.
 */
public class MyRewardsFragment extends MyRewardsV3Fragment {
}
