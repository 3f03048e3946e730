package com.syvemex.truspertips.activity;

/**
 * Users Know page. Shows what its starter passed ("title" "weburl").
 */
public class UsersKnowActivity extends SimplePageActivity {
}
