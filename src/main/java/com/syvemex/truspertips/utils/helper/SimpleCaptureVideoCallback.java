/*
 * Holds the recorders' shared state: the output path and flash flag that subclasses read when they
 * start. It also holds an optional listener that notifyStopped calls when a recording ends with
 * notify.
 */
package com.syvemex.truspertips.utils.helper;

/**
 * Base of the recorders: keeps the output path and tells the page when a clip is done.
 */
public abstract class SimpleCaptureVideoCallback implements CaptureVideoCallback {

    public interface StopRecordingVideoCallback {
        void onStopRecordingVideo();
    }

    protected String videoPath;
    protected boolean flashOn;
    protected StopRecordingVideoCallback stopRecordingVideoCallback;

    public void setStopRecordingVideoCallback(StopRecordingVideoCallback callback) {
        this.stopRecordingVideoCallback = callback;
    }

    @Override
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void setFlash(boolean on) {
        this.flashOn = on;
    }

    protected void notifyStopped() {
        // With no listener set, the stop notification is dropped.
        if (stopRecordingVideoCallback != null) {
            stopRecordingVideoCallback.onStopRecordingVideo();
        }
    }
}
