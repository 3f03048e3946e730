/*
 * Runs a Looper on its own thread and posts each progress value to it as a Runnable. Whenever
 * posting is not possible, the value is delivered on the caller's thread instead.
 */
package com.syvemex.truspertips.api.http;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that hands progress values to its listener in order, off the
 * uploading thread. close() ends it once the pending values are delivered.
 */
public class ProgressHandlerThread extends HandlerThread {

    private ProgressListener progressListener;
    private Handler handler;

    public ProgressHandlerThread(String name) {
        super(name);
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Posts one progress value to the listener on this thread; called before start() or after
     * close() it is delivered on the calling thread instead.
     */
    public void postProgress(final double total, final Object extra) {
        // Read once, so a concurrent setProgressListener(null) cannot clear it between the null
        // check and the delivery.
        final ProgressListener listener = progressListener;
        if (listener == null) return;
        Handler h = getHandler();
        // post returns false once the looper is quitting, which also leads to the direct call.
        if (h == null || !h.post(new Runnable() {
            @Override
            public void run() {
                listener.progressChanged(total, extra);
            }
        })) {
            listener.progressChanged(total, extra);
        }
    }

    private synchronized Handler getHandler() {
        // The handler is built only once, and only while the thread is alive, then cached.
        // getLooper returns null before start().
        if (handler == null && getLooper() != null && isAlive()) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    public void close() {
        quitSafely();
    }
}
