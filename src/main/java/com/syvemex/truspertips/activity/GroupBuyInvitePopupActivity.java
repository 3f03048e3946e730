package com.syvemex.truspertips.activity;

/**
 * Group Buy Invite page. Shows what its starter passed ("u" Constants.INTENT_GROUP_BUY).
 */
public class GroupBuyInvitePopupActivity extends SimplePageActivity {
}
