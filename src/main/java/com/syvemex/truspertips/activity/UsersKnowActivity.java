/*
 * Reuses the FriendsWhoJoinedActivity list page with a different title and list URL. Loading the
 * list and handling taps come from the base class.
 */
package com.syvemex.truspertips.activity;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addfriend.mlm.FriendsWhoJoinedActivity;
import com.syvemex.truspertips.api.SystemApi;

/**
 * People the user may know (the search page's shortcut, "title" extra): the suggested users; a tap
 * opens a profile.
 */
public class UsersKnowActivity extends FriendsWhoJoinedActivity {

    @Override
    protected String getPageTitle() {
        // The title is a fixed string resource, not taken from the intent.
        return getString(R.string.community_people_you_may_know);
    }

    @Override
    protected String getListUrl() {
        return SystemApi.GET_TRUSPER_USER;
    }
}
