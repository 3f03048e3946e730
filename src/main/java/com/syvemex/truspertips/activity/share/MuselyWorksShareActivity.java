/*
 * Shares a contest card using the app share text, followed by a space and the app's share link.
 */
package com.syvemex.truspertips.activity.share;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shares a result card of the "works" contest ("cardData") with the app share text and link.
 */
public class MuselyWorksShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        // All share fields are filled before super.initData is called, so they already hold these
        // values when it runs.
        shareLink = TrusperUtils.getShareUrl(this);
        shareMesssage = AppConfigHelper.getAppShareText(this);
        shareMesssageWithLink = shareMesssage + " " + shareLink;
        super.initData();
    }
}
