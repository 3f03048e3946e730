/*
 * Groups Google-related helpers: a Play services check that can show Google's resolution dialog,
 * upload of the push token on a background thread after it is saved in the app prefs, and local
 * sign-out that removes the saved account key. The address suggestion and search entry points only
 * log or show a toast. The instance methods go through a lazily created singleton; the rest are
 * static.
 */
package com.syvemex.truspertips.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.api.manage.base.InitializationManageApi;

/**
 * Google services: Play services check, the push token upload, the Google account of the app,
 * and the address suggestions (not built in: the fields stay plain text fields).
 */
public class TaGoogleUtils {

    private static final String TAG = "TaGoogleUtils";
    private static final String KEY_GOOGLE_ACCOUNT = "google_account";
    private static TaGoogleUtils instance;

    public static synchronized TaGoogleUtils getInstance() {
        if (instance == null) {
            instance = new TaGoogleUtils();
        }
        return instance;
    }

    /** Whether Play services are usable; when not and showDialog, Google's fix dialog shows. */
    public static boolean checkPlayServices(Activity activity, boolean showDialog) {
        if (activity == null) {
            return false;
        }
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS returns false. The dialog is shown only for errors the
        // user can resolve, and only when showDialog is set.
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }
        if (showDialog && availability.isUserResolvableError(code)) {
            availability.getErrorDialog(activity, code, 9000).show();
        }
        LogUtils.d(TAG, "Play services not available: " + code);
        return false;
    }

    /** Sends the push token to the server, off the main thread, and keeps it. */
    public static void sendRegistrationId(Context context, final String token) {
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }
        // The token is saved before the upload and regardless of its outcome, so a failed post
        // still leaves it stored locally.
        TrusperUtils.getPrefs(context).edit().putString("push_token", token).apply();
        // A plain thread keeps the network call off the caller's thread. Failures are only logged,
        // with no retry.
        new Thread(() -> {
            try {
                new InitializationManageApi().postGCMToken(token);
            } catch (Exception e) {
                LogUtils.w(TAG, "sendRegistrationId: " + e.getMessage());
            }
        }).start();
    }

    /** Address suggestions while typing; none are built in, so the field stays as it is. */
    public static void bindSuggestionFunction(EditText editText) {
        LogUtils.d(TAG, "address suggestions are not built in");
    }

    /** The address search page; not built in, so the runnable is not run. */
    public static void openOfficialAddressPredictionPage(BasicActivity activity, LoginRunnable runnable) {
        // The runnable is never run, so callers waiting on it get no callback.
        TrusperUtils.showToast("Address search is not available.");
    }

    /** Forgets the Google account signed in to the app. */
    public void signOut() {
        Context context = com.syvemex.truspertips.ChajiApplication.getContext();
        if (context != null) {
            TrusperUtils.getPrefs(context).edit().remove(KEY_GOOGLE_ACCOUNT).apply();
        }
    }

    /** Forgets the Google account and its grant, then runs the runnable. */
    public void revokeAccess(Activity activity, Runnable runnable) {
        // Local sign-out runs first, then the runnable on the caller's thread.
        signOut();
        if (runnable != null) {
            runnable.run();
        }
    }
}
