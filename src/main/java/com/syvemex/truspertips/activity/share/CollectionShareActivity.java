/*
 * Shares a collection using the collection share text, followed by a space and the app's share
 * link.
 */
package com.syvemex.truspertips.activity.share;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shares a collection (Constants.INTENT_FOLDER_DATA) with the collection share text and the app's share link.
 */
public class CollectionShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        // All share fields are filled before super.initData is called, so they already hold these
        // values when it runs.
        shareLink = TrusperUtils.getShareUrl(this);
        shareMesssage = AppConfigHelper.getFolderSmsShareText(this);
        shareMesssageWithLink = shareMesssage + " " + shareLink;
        super.initData();
    }
}
