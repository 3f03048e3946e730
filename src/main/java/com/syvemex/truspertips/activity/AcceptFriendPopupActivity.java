/*
 * initData reads the friend from the intent and fills in the message, and the profile button later
 * reuses that friend before closing the popup.
 */
package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Shown when the user accepts a friend request from the You tab (Constants.INTENT_USER is the new
 * friend): says they are friends now; "View profile" opens the friend's profile, "OK" closes.
 */
public class AcceptFriendPopupActivity extends BasicActivity {

    private UserData friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, because the base binds the title bar and runs
        // the hooks from there.
        setContentView(R.layout.activity_accept_friend_popup);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        friend = (UserData) getIntent().getSerializableExtra(Constants.INTENT_USER);
        // A missing friend still shows the message, with an empty name, and the profile button
        // then only closes the popup.
        String name = friend == null ? "" : friend.getFullName();
        ((TextView) findViewById(R.id.accept_friend_text)).setText(getString(R.string.community_now_friends, name));
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.accept_friend_profile).setOnClickListener(v -> {
            if (friend != null) {
                IntentManager.User.viewUserProfile(this, friend.getUserId());
            }
            // The popup closes after starting the profile, so backing out of the profile skips the
            // popup.
            finish();
        });
        findViewById(R.id.accept_friend_ok).setOnClickListener(v -> finish());
    }
}
