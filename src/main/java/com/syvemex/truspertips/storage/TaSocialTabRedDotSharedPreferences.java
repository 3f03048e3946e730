/*
 * Records when the Social tab was last opened and when the social feed and group tip lists were
 * last requested, as epoch milliseconds in a preferences file of their own. clickedSocialTabToday
 * compares the stored click time with the current day. The two request times are stored and read
 * back unchanged for callers to compare.
 */
package com.syvemex.truspertips.storage;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Timestamps behind the Social tab red dot.
 */
public class TaSocialTabRedDotSharedPreferences extends TaSharedPreferences {

    private static final String KEY_SOCIAL_TAB_CLICKED_TIME = "KEY_SOCIAL_TAB_CLICKED_TIME";
    private static final String KEY_SOCIAL_FEED_TIP_REQUEST_TIME = "KEY_SOCIAL_FEED_TIP_REQUEST_TIME";
    private static final String KEY_GROUP_TIP_REQUEST_TIME = "KEY_GROUP_TIP_REQUEST_TIME";

    private static TaSocialTabRedDotSharedPreferences instance;

    public static TaSocialTabRedDotSharedPreferences getInstance(Context context) {
        synchronized (TaSocialTabRedDotSharedPreferences.class) {
            if (instance == null) {
                instance = new TaSocialTabRedDotSharedPreferences();
                instance.setupEditor(TaSharedPreferencesManager.FileName.SOCIAL_TAB_RED_DOT, context);
            }
        }
        return instance;
    }

    public void updateSocialTabClickedTime() {
        // Uses wall-clock time, so the stored value follows the device clock.
        putLong(KEY_SOCIAL_TAB_CLICKED_TIME, System.currentTimeMillis());
    }

    public boolean clickedSocialTabToday() {
        long time = getLong(KEY_SOCIAL_TAB_CLICKED_TIME, 0);
        // 0 means never clicked. DateUtils.isToday checks for the same calendar day in the
        // device's time zone, so a click at 23:59 reads as not today one minute later.
        return time > 0 && DateUtils.isToday(time);
    }

    public long getLastUpdateTimeOfMostRecentSocialFeedTipRequest() {
        // 0 until a time has been stored; the group request time below works the same way.
        return getLong(KEY_SOCIAL_FEED_TIP_REQUEST_TIME, 0);
    }

    public void putLastUpdateTimeOfMostRecentSocialFeedTipRequest(long time) {
        putLong(KEY_SOCIAL_FEED_TIP_REQUEST_TIME, time);
    }

    public long getLastUpdateTimeOfMostRecentGroupTipRequest() {
        return getLong(KEY_GROUP_TIP_REQUEST_TIME, 0);
    }

    public void putLastUpdateTimeOfMostRecentGroupTipRequest(long time) {
        putLong(KEY_GROUP_TIP_REQUEST_TIME, time);
    }
}
