/*
 * Shows NotificationFragment inside CommonFragmentActivity under the community activities title.
 */
package com.syvemex.truspertips.activity.profile;

import android.os.Bundle;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.NotificationFragment;

/**
 * Social activities (opened from the Social tab's unread row, type "so" and the unread count "n"):
 * the news of the people the user follows, as on the notifications page's News tab.
 */
public class SocialActivitiesActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written into the intent before super.onCreate, replacing any value the starter gave, so
        // it is already in place when the base setup runs.
        getIntent().putExtra("fragment", NotificationFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // Set after super.initData, so this text is the last one written to the title; skipped
        // when the title bar or its title view is missing.
        if (titleBar != null && titleBar.title != null) {
            titleBar.title.setText(R.string.community_activities);
        }
    }
}
