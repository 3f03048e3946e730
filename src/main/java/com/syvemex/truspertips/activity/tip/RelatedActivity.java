package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Related page. Shows what its starter passed ("from" "tipId").
 */
public class RelatedActivity extends SimplePageActivity {
}
