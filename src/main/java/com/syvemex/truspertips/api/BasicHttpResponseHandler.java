/*
 * Each request outcome enters through onSuccess or onError. These record succeed and pass a
 * Runnable to dispatch, and the Runnable checks isValid and then calls the subclass hooks.
 * Subclasses override onSucceed, onFailed and onFinish, not the two entry points.
 */
package com.syvemex.truspertips.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.api.result.HttpResponseResult;

/**
 * Splits a result into onSucceed or onFailed, always followed by onFinish. With a Handler the three
 * run on that Handler's thread (message what 5000 for success, 5001 for failure); without one they
 * run on the calling thread. Results for an owner that is gone (finishing activity, detached
 * fragment) are dropped.
 */
public class BasicHttpResponseHandler extends HttpResponseHandler {

    public static final int WHAT_SUCCEED = 5000;
    public static final int WHAT_FAILED = 5001;

    protected Handler mUIHandler;
    /**
     * The owner checked by isValid; null or any type other than an activity or fragment always
     * counts as valid.
     */
    protected Object mOwner;
    /** Whether the last result was a success; set before onSucceed/onFailed run. */
    protected boolean succeed;

    public BasicHttpResponseHandler() {
    }

    public BasicHttpResponseHandler(Handler handler) {
        this.mUIHandler = handler;
    }

    public BasicHttpResponseHandler(Object owner, Handler handler) {
        this.mOwner = owner;
        this.mUIHandler = handler;
    }

    @Override
    public void onSuccess(final HttpResponseResult result, final Object data) {
        // Set on the request's thread before dispatch, so the hooks see this result's outcome
        // unless another result arrives before they run.
        succeed = true;
        dispatch(WHAT_SUCCEED, new Runnable() {
            @Override
            public void run() {
                // When the owner is gone, neither the hook nor onFinish runs, so any cleanup done
                // in onFinish is skipped as well.
                if (!isValid()) return;
                onSucceed(result, data);
                onFinish(result, data);
            }
        });
    }

    @Override
    public void onError(final HttpResponseResult result, final Object data) {
        succeed = false;
        dispatch(WHAT_FAILED, new Runnable() {
            @Override
            public void run() {
                if (!isValid()) return;
                onFailed(result, data);
                onFinish(result, data);
            }
        });
    }

    protected void dispatch(int what, Runnable runnable) {
        Handler handler = mUIHandler;
        // Runs inline when there is no handler or the caller is already on its looper. For
        // example, a response delivered on the main thread with a main-looper handler calls the
        // hooks immediately.
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            runnable.run();
            return;
        }
        // Message.obtain with a Runnable makes the Handler run it directly; what only tags the
        // message as a success or a failure.
        Message message = Message.obtain(handler, runnable);
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * False when the owner given to the constructor is an activity that is finishing or a
     * fragment that is no longer added.
     */
    protected boolean isValid() {
        Object owner = mOwner;
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            return !activity.isFinishing();
        }
        if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            // A fragment counts only while it is added and its activity exists and is not
            // finishing.
            return fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
        }
        return true;
    }

    public void onSucceed(HttpResponseResult<Object> result, Object data) {
    }

    public void onFailed(HttpResponseResult result, Object data) {
        // The two-argument form forwards to the one-argument form, so subclasses may override
        // either one.
        onFailed(result);
    }

    public void onFailed(HttpResponseResult result) {
    }

    public void onFinish(HttpResponseResult result, Object data) {
    }
}
