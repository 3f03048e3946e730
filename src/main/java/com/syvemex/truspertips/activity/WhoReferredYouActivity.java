package com.syvemex.truspertips.activity;

/**
 * Who Referred You page. Shows what its starter passed.
 */
public class WhoReferredYouActivity extends SimplePageActivity {
}
