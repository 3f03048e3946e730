package com.syvemex.truspertips.activity.profile;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Muse Member Ship Signup page. Shows what its starter passed ("MembershipData" "RESTART").
 */
public class MuseMemberShipSignupActivity extends SimplePageActivity {
}
