/*
 * Shows short toasts from a text or a string resource. Null contexts and null texts are ignored
 * instead of failing.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a text or a string resource.
 */
public class ToastUtil {

    public static void tip(Context context, String message) {
        if (context != null && message != null) {
            // Uses the application context, so the toast holds no reference to the passed
            // activity.
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void tip(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }
}
