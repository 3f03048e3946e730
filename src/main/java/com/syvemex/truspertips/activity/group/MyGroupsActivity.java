package com.syvemex.truspertips.activity.group;

import com.syvemex.truspertips.activity.GroupsSocialActivity;

/**
 * My Groups page (the menu's shortcut, "title" extra): the user's groups, as on the groups page.
 */
public class MyGroupsActivity extends GroupsSocialActivity {
}
