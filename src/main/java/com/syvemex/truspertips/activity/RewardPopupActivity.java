package com.syvemex.truspertips.activity;

/**
 * Reward page. Shows what its starter passed ("seeds" Constants.INTENT_DATA Constants.TYPE).
 */
public class RewardPopupActivity extends SimplePageActivity {
}
