// Stand-in for the native video engine (the ffmpeg library that the device build loads for VideoKit):
// runs the command line on the machine's ffmpeg (Debian's package, /usr/bin/ffmpeg) and answers its
// exit code.
package com.syvemex.truspertips.utils.ffm;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoEngine {

    private static final String TAG = "VideoEngine";

    private VideoEngine() {
    }

    /** Runs ffmpeg on the arguments (the command line without the program name); 0 when it succeeded. */
    public static int run(String[] args) {
        List<String> line = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error"));
        line.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int code = process.waitFor();
            if (code != 0) {
                Log.w(TAG, "ffmpeg exited with " + code + ": " + output);
            }
            return code;
        } catch (IOException e) {
            Log.w(TAG, "ffmpeg could not run: " + e.getMessage());
            return VideoProcessingResult.FAILED_RESULT;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return VideoProcessingResult.FAILED_RESULT;
        }
    }
}
