package com.syvemex.truspertips.deprecated;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Featured page. Shows what its starter passed ("title").
 */
public class FeaturedActivity extends SimplePageActivity {
}
