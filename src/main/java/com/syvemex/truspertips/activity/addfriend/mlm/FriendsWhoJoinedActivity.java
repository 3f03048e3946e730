package com.syvemex.truspertips.activity.addfriend.mlm;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Friends Who Joined page. Shows what its starter passed.
 */
public class FriendsWhoJoinedActivity extends SimplePageActivity {
}
