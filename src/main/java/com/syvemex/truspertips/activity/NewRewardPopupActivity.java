package com.syvemex.truspertips.activity;

/**
 * New Reward page. Shows what its starter passed ("seeds").
 */
public class NewRewardPopupActivity extends SimplePageActivity {
}
