/*
 * Lets the capture page drive a recorder without knowing whether it filters: camera switching,
 * flash, output path, start and stop, and lifecycle forwarding.
 */
package com.syvemex.truspertips.utils.helper;

/**
 * What the video capture page asks of its recorder.
 */
public interface CaptureVideoCallback {

    boolean isSupportFilter();

    void changeCamera();

    void reopenCamera();

    void setFlash(boolean on);

    void setVideoPath(String videoPath);

    void startRecordingVideo();

    /** Stops recording; with notify, the page's StopRecordingVideoCallback is told. */
    void stopRecordingVideo(boolean notify);

    void onResume();

    void onPause();
}
