/*
 * Collects ffmpeg arguments in order, either appended one at a time or split from a whole line. It
 * hands them as an array to VideoKit.process and can run a follow-up step once afterwards.
 */
package com.syvemex.truspertips.utils.ffm;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One ffmpeg command line, built parameter by parameter or from a whole line, with an optional
 * step that runs after it.
 */
public class RawCommand implements Command {

    private final List<String> params = new ArrayList<>();
    private Runnable postRunnable;

    public static RawCommand create() {
        return new RawCommand();
    }

    /**
     * Appends each non-null value in order and skips a null array or null entries, so
     * addParam("-i", null) adds only "-i".
     */
    public RawCommand addParam(String... values) {
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    params.add(value);
                }
            }
        }
        return this;
    }

    /** Replaces the parameters with the words of the line. */
    public RawCommand setParams(String commandLine) {
        params.clear();
        if (!TextUtils.isEmpty(commandLine)) {
            // The line is trimmed first so that a leading space does not give an empty first word:
            // "  -i  a.mp4 " becomes ["-i", "a.mp4"].
            params.addAll(Arrays.asList(commandLine.trim().split("\\s+")));
        }
        return this;
    }

    public RawCommand setPostRunnable(Runnable postRunnable) {
        this.postRunnable = postRunnable;
        return this;
    }

    public String[] getParams() {
        return params.toArray(new String[0]);
    }

    @Override
    public VideoProcessingResult execute() {
        // Each execute builds a new VideoKit, and the result's path is whatever the last param is.
        return new VideoKit().process(getParams());
    }

    /** Runs the step set to follow the command, once. */
    public void postExecute() {
        // The runnable is cleared before it runs, so a second postExecute does nothing, even one
        // called from inside the runnable.
        Runnable runnable = postRunnable;
        postRunnable = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public String toString() {
        return TextUtils.join(" ", params);
    }
}
