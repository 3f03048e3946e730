package com.syvemex.truspertips.activity.profile;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Edit Login Info page. Shows what its starter passed.
 */
public class EditLoginInfoActivity extends SimplePageActivity {
}
