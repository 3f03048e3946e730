package com.syvemex.truspertips.deprecated;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Edit Photo page. Shows what its starter passed (Constants.INTENT_INDEX Constants.INTENT_IS_EDIT Constants.INTENT_LOCAL_ID Constants.INTENT_PHOTO_PATH Constants.INTENT_TEXT_CONTENT Constants.INTENT_WEB_URL).
 */
public class EditPhotoActivity extends SimplePageActivity {
}
