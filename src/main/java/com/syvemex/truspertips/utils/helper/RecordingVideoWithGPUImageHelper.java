/*
 * A recorder for a GL preview that reports filter support and holds the current GPUImage filter.
 * The filter is only stored and read back; camera and recording behave as in RecordingVideoHelper.
 */
package com.syvemex.truspertips.utils.helper;

import android.content.Context;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The recorder of devices that can filter: keeps the chosen filter for the preview; recording is
 * as RecordingVideoHelper's.
 */
public class RecordingVideoWithGPUImageHelper extends RecordingVideoHelper {

    private GPUImageFilter filter;

    public RecordingVideoWithGPUImageHelper(GLSurfaceView glSurfaceView, Context context) {
        super(glSurfaceView, context);
    }

    @Override
    public boolean isSupportFilter() {
        return true;
    }

    /** Uses the filter from now on; null for none. */
    public void switchFilterTo(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Reports a filter only while a non-null one is set.
     */
    public boolean isFilterApplied() {
        return filter != null;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }
}
