package com.syvemex.truspertips.activity;

/**
 * New Muses page. Shows what its starter passed (Constants Constants.TYPE).
 */
public class NewMusesPopupActivity extends SimplePageActivity {
}
