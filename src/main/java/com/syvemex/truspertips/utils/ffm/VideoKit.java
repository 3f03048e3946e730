package com.syvemex.truspertips.utils.ffm;

import com.syvemex.truspertips.utils.LogUtils;

import java.util.Arrays;

/**
 * Runs ffmpeg command lines. The video engine is a native part of the device build; where it is
 * not loaded every command fails with FAILED_RESULT, and the callers keep their originals.
 */
public class VideoKit {

    private static final String TAG = "VideoKit";

    /** Set by the device build when the native engine is there. */
    public static Engine engine;

    public interface Engine {
        int run(String[] args);
    }

    public RawCommand createRawCommand(String commandLine) {
        return RawCommand.create().setParams(commandLine);
    }

    public VideoProcessingResult process(String[] args) {
        LogUtils.d(TAG, "ffmpeg " + Arrays.toString(args));
        if (engine == null) {
            LogUtils.w(TAG, "no video engine, command not run");
            return new VideoProcessingResult(VideoProcessingResult.FAILED_RESULT, null);
        }
        int code = engine.run(args);
        String output = args.length > 0 ? args[args.length - 1] : null;
        return new VideoProcessingResult(code, output);
    }
}
