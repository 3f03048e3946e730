/*
 * Shares the user's Muse code: the code is the share title and is appended to the Muse code share
 * text.
 */
package com.syvemex.truspertips.activity.share;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shares the user's Muse code ("promoCode") with the Muse code share text and the app's share link.
 */
public class MuseCodeShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        String promoCode = getIntent().getStringExtra("promoCode");
        shareTitle = promoCode;
        shareLink = TrusperUtils.getShareUrl(this);
        // With code ABC the message is the share text, a space and ABC. An empty code leaves the
        // text alone, and the link is added after it either way.
        shareMesssage = AppConfigHelper.getMuseCodeShareText(this) + (TextUtils.isEmpty(promoCode) ? "" : " " + promoCode);
        shareMesssageWithLink = shareMesssage + " " + shareLink;
        super.initData();
    }
}
