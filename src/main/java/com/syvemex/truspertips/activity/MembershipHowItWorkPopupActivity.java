package com.syvemex.truspertips.activity;

/**
 * Membership How It Work page. Shows what its starter passed ("from" "muse").
 */
public class MembershipHowItWorkPopupActivity extends SimplePageActivity {
}
