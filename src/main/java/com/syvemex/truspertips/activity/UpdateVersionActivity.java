package com.syvemex.truspertips.activity;

/**
 * Update Version page. Shows what its starter passed (Constants.INTENT_TITLE_TEXT).
 */
public class UpdateVersionActivity extends SimplePageActivity {
}
