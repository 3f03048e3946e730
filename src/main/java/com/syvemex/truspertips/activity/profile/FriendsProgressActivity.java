/*
 * Reuses the FriendsWhoJoinedActivity list page for one challenge, changing only the title and the
 * address its list is loaded from.
 */
package com.syvemex.truspertips.activity.profile;

import android.text.TextUtils;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addfriend.mlm.FriendsWhoJoinedActivity;
import com.syvemex.truspertips.api.SystemApi;

/**
 * The friends who take part in a challenge ("id"; "from" names the check-in, daily or weekly).
 */
public class FriendsProgressActivity extends FriendsWhoJoinedActivity {

    @Override
    protected String getPageTitle() {
        // A non-empty "from" becomes the title text as it stands.
        String from = getIntent().getStringExtra("from");
        return TextUtils.isEmpty(from) ? getString(R.string.community_friends_progress) : from;
    }

    @Override
    protected String getListUrl() {
        // With "id" 42 the {id} placeholder becomes "42"; a missing id gives 0.
        return SystemApi.VIEW_CHALLENGES_GET_MY_PARTICIPATING_FRIENDS.replace("{id}",
                String.valueOf(getIntent().getLongExtra("id", 0)));
    }
}
