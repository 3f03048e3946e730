/*
 * Gives a Handler bound to the main looper, so posted work runs on the UI thread.
 */
package com.syvemex.truspertips.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler for pages that post work to their views.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
