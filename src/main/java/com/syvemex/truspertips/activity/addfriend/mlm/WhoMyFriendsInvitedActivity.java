package com.syvemex.truspertips.activity.addfriend.mlm;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Who My Friends Invited page. Shows what its starter passed.
 */
public class WhoMyFriendsInvitedActivity extends SimplePageActivity {
}
