// Stand-in for Twitter Kit: keeps the active session (never one here).
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    T getActiveSession();

    void clearActiveSession();
}
