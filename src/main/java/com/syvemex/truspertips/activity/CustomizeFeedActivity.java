package com.syvemex.truspertips.activity;

/**
 * Customize Feed page. Shows what its starter passed ("isNew").
 */
public class CustomizeFeedActivity extends SimplePageActivity {
}
