package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Edit Email page. Shows what its starter passed.
 */
public class EditEmailActivity extends SimplePageActivity {
}
