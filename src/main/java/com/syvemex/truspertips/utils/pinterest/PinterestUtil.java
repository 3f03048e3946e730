/*
 * Detects the Pinterest app by package name. It also offers login and direct-pin entry points that
 * only log and report an error to the handler.
 */
package com.syvemex.truspertips.utils.pinterest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.utils.LogUtils;

/**
 * Pinterest sharing: whether the Pinterest app is installed, and the account login and direct pin
 * of its web API, which the app does not carry: those answer with an error.
 */
public class PinterestUtil {

    private static final String TAG = "PinterestUtil";
    public static final String PINTEREST_PACKAGE = "com.pinterest";

    public static boolean pinterestInstalled(Context context) {
        // A null context is treated as not installed.
        if (context == null) {
            return false;
        }
        try {
            // Flags 0 asks only for the package's basic info; a NameNotFoundException from the
            // lookup is what signals that the app is missing.
            context.getPackageManager().getPackageInfo(PINTEREST_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Pinterest account login; not available, so the handler gets an error. */
    public static void login(Activity activity, HttpResponseHandler handler) {
        LogUtils.d(TAG, "Pinterest login is not available");
        if (handler != null) {
            // Both error arguments are null, so a handler gets no result or error detail.
            handler.onError(null, null);
        }
    }

    /** A pin made on the board without the Pinterest app; not available, so the handler gets an error. */
    public static void createDefaultPinImplicitly(Activity activity, String boardId, String message, String imageLink,
                                                  HttpResponseHandler handler) {
        // Only the board id is logged; the message and the image link are ignored.
        LogUtils.d(TAG, "direct pins are not available: " + boardId);
        if (handler != null) {
            handler.onError(null, null);
        }
    }
}
