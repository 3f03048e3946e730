/*
 * Logs an argument array and runs it on VideoEngine. It then wraps the returned code, with the
 * last argument taken as the output path, in a VideoProcessingResult.
 */
package com.syvemex.truspertips.utils.ffm;

import com.syvemex.truspertips.utils.LogUtils;

import java.util.Arrays;

/**
 * Runs ffmpeg command lines on the video engine (VideoEngine, the native part of the device build).
 */
public class VideoKit {

    private static final String TAG = "VideoKit";

    public RawCommand createRawCommand(String commandLine) {
        return RawCommand.create().setParams(commandLine);
    }

    public VideoProcessingResult process(String[] args) {
        LogUtils.d(TAG, "ffmpeg " + Arrays.toString(args));
        int code = VideoEngine.run(args);
        // An empty array gives a null path instead of an index error.
        String output = args.length > 0 ? args[args.length - 1] : null;
        return new VideoProcessingResult(code, output);
    }
}
