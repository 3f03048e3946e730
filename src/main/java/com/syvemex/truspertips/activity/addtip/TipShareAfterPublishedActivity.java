package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Tip Share After Published page. Shows what its starter passed ("vt" Constants.INTENT_TIP Constants.INTENT_TIP_ID).
 */
public class TipShareAfterPublishedActivity extends SimplePageActivity {
}
