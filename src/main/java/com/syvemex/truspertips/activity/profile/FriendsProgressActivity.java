package com.syvemex.truspertips.activity.profile;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Friends Progress page. Shows what its starter passed ("from" "id" "noExtra" Constants.INTENT_CHALLENGE Constants.INTENT_TITLE_TEXT).
 */
public class FriendsProgressActivity extends SimplePageActivity {
}
