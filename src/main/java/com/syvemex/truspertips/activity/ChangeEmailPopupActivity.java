package com.syvemex.truspertips.activity;

/**
 * Change Email page. Shows what its starter passed.
 */
public class ChangeEmailPopupActivity extends SimplePageActivity {
}
