/*
 * An immutable pair of an exit code and an optional output path; isSuccessful compares the code
 * with SUCCESSFUL_RESULT.
 */
package com.syvemex.truspertips.utils.ffm;

/**
 * The result of a video command: its exit code (0 is success) and output path when it has one.
 */
public class VideoProcessingResult {

    public static final int SUCCESSFUL_RESULT = 0;
    public static final int FAILED_RESULT = 1;

    private final int code;
    private final String path;

    public VideoProcessingResult(int code, String path) {
        this.code = code;
        this.path = path;
    }

    public int getCode() {
        return code;
    }

    public String getPath() {
        return path;
    }

    /**
     * Only 0 counts as success, so FAILED_RESULT and any other nonzero code read as failure.
     */
    public boolean isSuccessful() {
        return code == SUCCESSFUL_RESULT;
    }
}
