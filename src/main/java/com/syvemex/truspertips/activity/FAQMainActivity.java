package com.syvemex.truspertips.activity;

/**
 * FAQMain page. Shows what its starter passed.
 */
public class FAQMainActivity extends SimplePageActivity {
}
