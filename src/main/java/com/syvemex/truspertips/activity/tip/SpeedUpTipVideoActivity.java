package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Speed Up Tip Video page. Shows what its starter passed ("position" "trimVideo").
 */
public class SpeedUpTipVideoActivity extends SimplePageActivity {
}
