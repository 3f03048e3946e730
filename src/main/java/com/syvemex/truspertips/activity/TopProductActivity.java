package com.syvemex.truspertips.activity;

/**
 * Top Product page. Shows what its starter passed.
 */
public class TopProductActivity extends SimplePageActivity {
}
