/*
 * A Handler bound to the main looper that keeps only a weak reference to its context. getContext
 * returns null once the page has been collected, so posted work must check for that.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its page weakly, so posted work does not keep the page alive.
 */
public class MyHandler extends Handler {

    private final WeakReference<Context> contextRef;

    public MyHandler(Context context) {
        super(Looper.getMainLooper());
        contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        return contextRef.get();
    }
}
