/*
 * Carries a result between a piece of work and the code run after it. The work stores values with
 * setObj or the public fields and then runs the runnable. A wrapping LoginRunnable pushes its
 * values into a wrapped LoginRunnable before running it. failedRunnable is a separate path for
 * failures. The setters return this, so a runnable can be configured in one chain.
 */
package com.syvemex.truspertips.utils;

import android.os.Bundle;

/**
 * A Runnable that carries a result (obj) and extras to the code it runs after, for example after
 * a login or an API call. A String obj given before a login is shown as the sign-up prompt.
 */
public class LoginRunnable implements Runnable {

    /** Set when the runnable was handed to a login flow. */
    public boolean needLogin;
    /** The value passed to run: a prompt before, the API result after. */
    protected Object obj;
    /** More values for the code that runs after (a second and third result). */
    public Object obj0;
    public Object obj1;
    protected Bundle extra;
    /** Runs instead of this one when the work fails; it gets the failure in obj. */
    public LoginRunnable failedRunnable;
    /** Where the work that runs this stands: 0 not done, 1 finished (whatever the result). */
    public int state;
    /** Run by run() when the runnable wraps another one. */
    private Runnable runnable;

    public LoginRunnable() {
    }

    public LoginRunnable(Object obj) {
        this.obj = obj;
    }

    /** Wraps the runnable: run() runs it. */
    public LoginRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public LoginRunnable(Object obj, Bundle extra) {
        this.obj = obj;
        this.extra = extra;
    }

    @Override
    public void run() {
        if (runnable instanceof LoginRunnable) {
            // A wrapped LoginRunnable sees the values this one got.
            ((LoginRunnable) runnable).copyFrom(this);
        }
        // A runnable built without a wrapped one does nothing here, so subclasses override run to
        // act.
        if (runnable != null) {
            runnable.run();
        }
    }

    /** Takes over the values (obj, obj0, obj1, extra, state) of the other runnable. */
    public LoginRunnable copyFrom(LoginRunnable other) {
        // A null source leaves this runnable untouched. The extra Bundle is shared rather than
        // copied, so changes made through either runnable are seen by both.
        if (other != null) {
            obj = other.obj;
            obj0 = other.obj0;
            obj1 = other.obj1;
            extra = other.extra;
            state = other.state;
        }
        return this;
    }

    public Object getObj() {
        return obj;
    }

    public LoginRunnable setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public Bundle getExtra() {
        return extra;
    }

    public LoginRunnable setExtra(Bundle extra) {
        this.extra = extra;
        return this;
    }

    public LoginRunnable setFailedRunnable(LoginRunnable failedRunnable) {
        this.failedRunnable = failedRunnable;
        return this;
    }
}
