package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Demo Video Test page. Shows what its starter passed.
 */
public class DemoVideoTestActivity extends SimplePageActivity {
}
