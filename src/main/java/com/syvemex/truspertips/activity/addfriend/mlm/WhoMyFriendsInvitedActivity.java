/*
 * Reuses the friends-who-joined page as it is, overriding only the default title and the request
 * address, so the list shows the users invited by the user's invitees.
 */
package com.syvemex.truspertips.activity.addfriend.mlm;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.SystemApi;

/**
 * The people whom the user's invited friends invited in turn (from the add-friends page's counter).
 */
public class WhoMyFriendsInvitedActivity extends FriendsWhoJoinedActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.community_who_my_friends_invited);
    }

    @Override
    protected String getListUrl() {
        return SystemApi.GET_MY_DESCENDANTS_INVITED_USERS;
    }
}
