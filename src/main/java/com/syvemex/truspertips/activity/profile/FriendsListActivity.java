/*
 * Opens the friends page by naming FriendFragment as the fragment FragmentHostActivity shows, with
 * the friends string as its default title.
 */
package com.syvemex.truspertips.activity.profile;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.FragmentHostActivity;
import com.syvemex.truspertips.fragment.FriendFragment;

/**
 * The user's friends: hosts FriendFragment (friends list, search, invite).
 */
public class FriendsListActivity extends FragmentHostActivity {

    @Override
    protected Class<?> fragmentClass() {
        return FriendFragment.class;
    }

    @Override
    protected int defaultTitle() {
        return R.string.friends;
    }
}
