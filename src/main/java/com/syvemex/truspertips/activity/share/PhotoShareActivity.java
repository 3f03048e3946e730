/*
 * Shares the picture given in "url" together with the app share text and the app's share link.
 */
package com.syvemex.truspertips.activity.share;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shares a picture ("url", e.g. a before/after comparison) with the app share text and link.
 */
public class PhotoShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        // The picture comes only from the "url" extra; the text and link are the same as for any
        // app share.
        shareImageLink = getIntent().getStringExtra("url");
        shareLink = TrusperUtils.getShareUrl(this);
        shareMesssage = AppConfigHelper.getAppShareText(this);
        shareMesssageWithLink = shareMesssage + " " + shareLink;
        super.initData();
    }
}
