package com.syvemex.truspertips.activity.profile;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Show Head Image page. Shows what its starter passed (Constants.INTENT_IMG_CONTENT Constants.INTENT_IMG_THUMBNAIL_CONTENT).
 */
public class ShowHeadImageActivity extends SimplePageActivity {
}
