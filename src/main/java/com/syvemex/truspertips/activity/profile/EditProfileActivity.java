package com.syvemex.truspertips.activity.profile;

/**
 * Edit my profile, as first shipped: the profile editor (NewEditProfileActivity), which returns
 * RESULT_OK once the profile is saved.
 */
public class EditProfileActivity extends NewEditProfileActivity {
}
