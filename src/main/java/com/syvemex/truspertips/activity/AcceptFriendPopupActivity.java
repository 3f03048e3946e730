package com.syvemex.truspertips.activity;

/**
 * Accept Friend page. Shows what its starter passed (Constants.INTENT_USER).
 */
public class AcceptFriendPopupActivity extends SimplePageActivity {
}
