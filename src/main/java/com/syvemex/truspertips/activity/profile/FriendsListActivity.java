package com.syvemex.truspertips.activity.profile;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.FriendFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * The user's friends: hosts FriendFragment (friends list, search, invite).
 */
public class FriendsListActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FriendFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (!TextUtils.isEmpty(pageTitle) && titleBar != null && titleBar.title != null) {
            titleBar.title.setText(pageTitle);
        }
    }
}
