/*
 * Ensures a Handler: a null handler is replaced with one on the main looper, so dispatch posts the
 * callbacks to the main thread instead of running them on a request thread.
 */
package com.syvemex.truspertips.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A BasicHttpResponseHandler bound to a screen (activity, fragment or context): the callbacks
 * always run on the UI thread, on the Handler given or else on the main looper, and are dropped
 * once the screen is gone.
 */
public class BasicUIHttpResponseHandler extends BasicHttpResponseHandler {

    public BasicUIHttpResponseHandler(Object owner, Handler handler) {
        super(owner, handler != null ? handler : new Handler(Looper.getMainLooper()));
    }
}
