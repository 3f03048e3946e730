// Stand-in for Firebase Crashlytics: a local no-op; reports go to the log only.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * The message goes only to the log here, while the library keeps it for the next crash report.
     */
    public void log(String message) {
        if (collectionEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * The identifier is dropped here, while the library attaches it to crash reports.
     */
    public void setUserId(String identifier) {
    }

}
