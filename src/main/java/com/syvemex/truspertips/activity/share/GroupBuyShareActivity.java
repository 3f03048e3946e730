/*
 * Shares a group buy using the group buy share text, followed by a space and the app's share link.
 */
package com.syvemex.truspertips.activity.share;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shares a group buy (Constants.INTENT_GROUP_BUY) with the group buy share text and the app's share link.
 */
public class GroupBuyShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        // All share fields are filled before super.initData is called, so they already hold these
        // values when it runs.
        shareLink = TrusperUtils.getShareUrl(this);
        shareMesssage = AppConfigHelper.getGroupBuyShareText(this);
        shareMesssageWithLink = shareMesssage + " " + shareLink;
        super.initData();
    }
}
