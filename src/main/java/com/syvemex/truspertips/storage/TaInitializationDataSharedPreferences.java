/*
 * Keeps three boolean flags (check-in, daily challenge and weekly challenge) in the
 * initialization-data preferences file, reached through a singleton that is created on first use.
 * Each getter defaults to false, so a flag stays off until a put sets it, and each put commits at
 * once through the base class helpers.
 */
package com.syvemex.truspertips.storage;

import android.content.Context;

/**
 * Flags from the start-up data (check-in and challenges) shown as red dots.
 */
public class TaInitializationDataSharedPreferences extends TaSharedPreferences {

    private static final String KEY_CHECK_IN_FLAG = "KEY_CHECK_IN_FLAG";
    private static final String KEY_DAILY_CHALLENGE_FLAG = "KEY_DAILY_CHALLENGE_FLAG";
    private static final String KEY_WEEKLY_CHALLENGE_FLAG = "KEY_WEEKLY_CHALLENGE_FLAG";

    private static TaInitializationDataSharedPreferences instance;

    /**
     * The first caller's context opens the file; later calls reuse that instance and ignore their
     * context.
     */
    public static TaInitializationDataSharedPreferences getInstance(Context context) {
        // The lock covers both the null check and setupEditor, so two threads cannot create two
        // instances or get one before its file is open.
        synchronized (TaInitializationDataSharedPreferences.class) {
            if (instance == null) {
                instance = new TaInitializationDataSharedPreferences();
                instance.setupEditor(TaSharedPreferencesManager.FileName.INITIALIZATION_DATA, context);
            }
        }
        return instance;
    }

    public boolean getCheckInFlag() {
        return getBoolean(KEY_CHECK_IN_FLAG, false);
    }

    public void putCheckInFlag(boolean flag) {
        putBoolean(KEY_CHECK_IN_FLAG, flag);
    }

    public boolean getDailyChallengeFlag() {
        return getBoolean(KEY_DAILY_CHALLENGE_FLAG, false);
    }

    public void putDailyChallengeFlag(boolean flag) {
        putBoolean(KEY_DAILY_CHALLENGE_FLAG, flag);
    }

    public boolean getWeeklyChallengeFlag() {
        return getBoolean(KEY_WEEKLY_CHALLENGE_FLAG, false);
    }

    public void putWeeklyChallengeFlag(boolean flag) {
        putBoolean(KEY_WEEKLY_CHALLENGE_FLAG, flag);
    }
}
