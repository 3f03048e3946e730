package com.syvemex.truspertips.activity.group;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * My Groups page. Shows what its starter passed ("title" "weburl").
 */
public class MyGroupsActivity extends SimplePageActivity {
}
