package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Choose Collage Layout page. Shows what its starter passed.
 */
public class ChooseCollageLayoutActivity extends SimplePageActivity {
}
