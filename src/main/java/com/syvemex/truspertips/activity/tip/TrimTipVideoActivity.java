package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Trim Tip Video page. Shows what its starter passed ("position" "trimVideo").
 */
public class TrimTipVideoActivity extends SimplePageActivity {
}
