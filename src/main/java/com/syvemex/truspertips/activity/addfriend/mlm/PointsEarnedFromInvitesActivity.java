package com.syvemex.truspertips.activity.addfriend.mlm;

import com.syvemex.truspertips.R;

/**
 * The invites that earned the user points (from the add-friends page's counter): the friends who
 * joined through them.
 */
public class PointsEarnedFromInvitesActivity extends FriendsWhoJoinedActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.community_points_earned_from_invites);
    }
}
