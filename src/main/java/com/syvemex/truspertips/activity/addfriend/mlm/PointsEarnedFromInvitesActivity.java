package com.syvemex.truspertips.activity.addfriend.mlm;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Points Earned From Invites page. Shows what its starter passed.
 */
public class PointsEarnedFromInvitesActivity extends SimplePageActivity {
}
