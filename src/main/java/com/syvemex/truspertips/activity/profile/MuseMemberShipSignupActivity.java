package com.syvemex.truspertips.activity.profile;

/**
 * Signing up to (or restarting) the Muse membership from the membership page: the start
 * membership page, given the current membership ("MembershipData") and "RESTART"; answers
 * RESULT_OK once the user is a member.
 */
public class MuseMemberShipSignupActivity extends StartMemberShipActivity {
}
