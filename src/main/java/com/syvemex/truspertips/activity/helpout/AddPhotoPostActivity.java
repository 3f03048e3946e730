package com.syvemex.truspertips.activity.helpout;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Add Photo Post page. Shows what its starter passed (Constants.INTENT_LAUNCH_TYPE INTENT_TIP_ID IntentKey.FROM IntentKey.MESSAGE).
 */
public class AddPhotoPostActivity extends SimplePageActivity {
}
