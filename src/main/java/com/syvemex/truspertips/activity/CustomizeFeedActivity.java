package com.syvemex.truspertips.activity;

import com.syvemex.truspertips.activity.tip.InterestsActivity;

/**
 * Customize Feed page: the user picks the topics the feed is made of. A new user ("isNew") goes
 * through it as the onboarding step the interests page already handles.
 */
public class CustomizeFeedActivity extends InterestsActivity {
}
