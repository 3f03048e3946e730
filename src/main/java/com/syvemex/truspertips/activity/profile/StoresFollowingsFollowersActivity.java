package com.syvemex.truspertips.activity.profile;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Stores Followings Followers page. Shows what its starter passed (Constants.INTENT_INDEX Constants.INTENT_USER).
 */
public class StoresFollowingsFollowersActivity extends SimplePageActivity {
}
