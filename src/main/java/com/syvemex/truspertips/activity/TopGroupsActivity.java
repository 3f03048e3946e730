package com.syvemex.truspertips.activity;

/**
 * Top Groups page. Shows what its starter passed.
 */
public class TopGroupsActivity extends SimplePageActivity {
}
