/*
 * Callback that ProgressHandlerThread invokes with each progress value and its tag.
 */
package com.syvemex.truspertips.api.http;

/**
 * Receives upload progress: total runs from 0 to 1, extra tells what the value belongs to.
 */
public interface ProgressListener {
    void progressChanged(double total, Object extra);
}
