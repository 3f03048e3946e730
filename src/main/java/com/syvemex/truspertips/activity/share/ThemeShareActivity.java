/*
 * Builds the title, link and message texts for a theme from the intent, then hands over to
 * BasicShareActivity's own initData.
 */
package com.syvemex.truspertips.activity.share;

import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shares a theme (Constants.INTENT_THEME) with the theme share text and the app's share link.
 */
public class ThemeShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        Object theme = getIntent().getSerializableExtra(Constants.INTENT_THEME);
        // A missing extra, or one that is not a ThemeData, leaves the title null instead of
        // throwing.
        shareTitle = theme instanceof ThemeData ? ((ThemeData) theme).getTitle() : null;
        shareLink = TrusperUtils.getShareUrl(this);
        // The title is appended only when it is non-empty; for example, share text "See" and title
        // "Autumn" give "See Autumn", and then the link is added after another space.
        shareMesssage = AppConfigHelper.getThemeShareText(this) + (TextUtils.isEmpty(shareTitle) ? "" : " " + shareTitle);
        shareMesssageWithLink = shareMesssage + " " + shareLink;
        super.initData();
    }
}
