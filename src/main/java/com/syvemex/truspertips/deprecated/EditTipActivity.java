package com.syvemex.truspertips.deprecated;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Edit Tip page. Shows what its starter passed (Constants.INTENT_ADD_INFO Constants.INTENT_PHOTO_PATH Constants.INTENT_TEXT_CONTENT Constants.INTENT_TIP_TITLE Constants.INTENT_TOPIC Constants.INTENT_WEB_URL).
 */
public class EditTipActivity extends SimplePageActivity {
}
