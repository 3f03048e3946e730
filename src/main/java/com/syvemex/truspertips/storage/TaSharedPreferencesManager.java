/*
 * Keeps one list of SharedPreferences file names, built from the constants of the nested FileName
 * class, and empties those files on request. getInstance creates the single instance and fills the
 * list before returning it. clear walks that list, empties every file except the persistent one,
 * and carries on past any file that throws. Nothing here reads Keys.
 */
package com.syvemex.truspertips.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;

public class TaSharedPreferencesManager {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    protected static TaSharedPreferencesManager instance;
    protected ArrayList<String> fileNames = new ArrayList<>();

    /**
     * Synchronized so that racing first calls build only one instance, with its list already
     * filled.
     */
    public static synchronized TaSharedPreferencesManager getInstance() {
        if (instance == null) {
            instance = new TaSharedPreferencesManager();
            instance.setupFileNames();
        }

        return instance;
    }

    /**
     * Each value the helper returns for FileName becomes text via String.valueOf. A null result
     * leaves the list empty, so clear does nothing. Adding a FileName constant makes clear wipe
     * that file too.
     */
    protected void setupFileNames() {
        Object[] enums = TrusperUtils.getAllStaticMemberValues(FileName.class);
        if (enums != null) {
            for (Object object : enums) {
                fileNames.add(String.valueOf(object));
            }
        }
    }

    public boolean clear(Context context) {
        for (String fileName : fileNames) {
            try {
                // TextUtils.isEmpty also covers null names.
                if (!TextUtils.isEmpty(fileName) && !FileName.PREF_PERSISTENT.equals(fileName)) {
                    SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = preferences.edit();

                    LogUtils.d(TAG, "Cleared File: " + fileName);

                    editor.clear();
                    // commit writes to disk before the loop moves on to the next file.
                    editor.commit();
                }
            } catch (Exception e) {
                // A failure on one file does not stop the others from being cleared.
                continue;
            }
        }

        return false;
    }

    /**
     * Each value here names a preference file that clear may empty.
     */
    public static class FileName {
        /**
         * Shared preference file that clear() leaves untouched.
         */
        public static final String PREF_PERSISTENT = "PREF_PERSISTENT";

        // Other File Names
        public static final String SHOP_DATA = "SHOP_DATA";
        public static final String RED_PREF_FILE_NAME = "RED_PREF";
        public static final String SOCIAL_TAB_RED_DOT = "SOCIAL_TAB_RED_DOT";
        @Deprecated
        public static final String IM_RED_PREF_FILE_NAME = "imRedPref";
        public static final String TRUSPER_GUIDE = "TRUSPER_GUIDE";
        public static final String INITIALIZATION_DATA = "INITIALIZATION_DATA";
        public static final String OUT_OF_STOCK_DATA = "OUT_OF_STOCK_DATA";
        public static final String MEMBERSHIP_DATA = "MEMBERSHIP_DATA";
        public static final String FILE_USER_PREFERENCE = "FILE_USER_PREFERENCE";
        public static final String FILE_NAME_EXPERIMENT_ASSIGNMENTS = "FILE_NAME_EXPERIMENT_ASSIGNMENTS";
        public static final String FIRST_ONCLICK_TAB = "first_click_tab";
    }

    public static class Keys {
        public static final String KEY_USE_SINGLE_LANE = "KEY_USE_SINGLE_LANE";
        public static final String KEY_OWNER_ID = "ownerId";
        public static final String KEY_DELAY_FOR_PROFILE_NEWS_RED_DOT = "KEY_DELAY_FOR_PROFILE_NEWS_REDDOT";
        public static final String KEY_NO_EMAIL_SIGN_UP = "KEY_NO_EMAIL_SIGN_UP";
        public static final String KEY_CHALLENGE_MULTIPLIER_REMINDER = "KEY_CHALLENGE_MULTIPLIER_REMINDER_";
        public static final String KEY_UPDATE_VERSION_LATER_TIMETAMP = "KEY_UPDATE_VERSION_LATER_TIMETAMP";
        public static final String MEMBERSHIP_BANNER_INTERVAL = "MEMBERSHIP_BANNER_INTERVAL";
        @Deprecated
        public static final String KEY_LAST_BUYER_ORDER_TIMESTAMP = "lastBuyerOrderTimestamp";

    }

}
