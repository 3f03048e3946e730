/*
 * Reuses the shared text-editing page and supplies only Constants.CAPTION_CONTENT as the key for
 * its text.
 */
package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.utils.Constants;

/**
 * Edits a photo's caption (Constants.CAPTION_CONTENT, both ways).
 */
public class AddCaptionActivity extends EditTextBasicActivity {

    @Override
    protected String getTextKey() {
        return Constants.CAPTION_CONTENT;
    }
}
