package com.syvemex.truspertips.activity.profile;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Social Activities page. Shows what its starter passed ("n" Constants.TYPE String.valueOf).
 */
public class SocialActivitiesActivity extends SimplePageActivity {
}
