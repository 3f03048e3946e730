package com.syvemex.truspertips.activity;

/**
 * Daily Giveaway Detail page. Shows what its starter passed ("data").
 */
public class DailyGiveawayDetailActivity extends SimplePageActivity {
}
