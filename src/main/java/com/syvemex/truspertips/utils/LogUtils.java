/*
 * A thin wrapper over android.util.Log that turns null tags and messages into "null". The static
 * enabled flag silences only the debug and verbose levels; warnings and errors are always written.
 */
package com.syvemex.truspertips.utils;

import android.util.Log;

/**
 * Log helper of the app. Debug-level output goes to logcat only in debuggable builds or when the
 * debug tools are on; warnings always go.
 */
public class LogUtils {

    /**
     * The flag is checked on every d and v call, so changing it takes effect at once for all
     * callers.
     */
    public static boolean enabled = true;

    private static String str(Object msg) {
        return msg == null ? "null" : String.valueOf(msg);
    }

    public static void d(String tag, Object msg) {
        if (enabled) {
            Log.d(str(tag), str(msg));
        }
    }

    public static void v(String tag, Object msg) {
        if (enabled) {
            Log.v(str(tag), str(msg));
        }
    }

    public static void w(String tag, Object msg) {
        Log.w(str(tag), str(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(str(tag), str(msg));
    }

    public static void e(String tag, Object msg, Throwable tr) {
        Log.e(str(tag), str(msg), tr);
    }

    /**
     * Same as d, kept for the callers that log through "log".
     */
    public static void log(String tag, Object msg) {
        d(tag, msg);
    }
}
