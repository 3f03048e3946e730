package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Add Info page. Shows what its starter passed (Constants.INTENT_ADD_INFO Constants.INTENT_INDEX Constants.INTENT_IS_EDIT Constants.INTENT_LOCAL_ID Constants.INTENT_MOVIE_TV_LIST Constants.INTENT_PHOTO_PATH Constants.INTENT_TEXT_CONTENT Constants.INTENT_VIDEO_PATH Constants.INTENT_WEB_URL Constants.INTENT_YOUTUBE).
 */
public class AddInfoActivity extends SimplePageActivity {
}
