/*
 * Tracks a clip path and an optional trimmed path, picks the one to use and caches that file's
 * duration; the cache changes only when updateDuration runs, so call it after setting video or
 * trimmedVideo.
 */
package com.syvemex.truspertips.api.netbean.base;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.TaVideoHelper;

import java.io.Serializable;

/**
 * A recorded clip and its trimmed copy. The valid video is the trimmed copy once there is one,
 * else the original; its duration (ms) is refreshed by updateDuration.
 */
public class TrimVideoBean implements Serializable {
    public String video;
    public String trimmedVideo;
    /**
     * Stays 0 until updateDuration is called, and goes stale when either path changes afterwards.
     */
    private int validVideoDuration;

    public TrimVideoBean() {
    }

    public TrimVideoBean(String video) {
        this.video = video;
    }

    public String getValidVideo() {
        return TextUtils.isEmpty(trimmedVideo) ? video : trimmedVideo;
    }

    public int getValidVideoDuration() {
        return validVideoDuration;
    }

    /** Reads the duration of the valid video from the file. */
    public void updateDuration() {
        String path = getValidVideo();
        // An empty or null chosen path gives 0 without calling the video helper; e.g. video
        // "a.mp4" with trimmedVideo "" measures "a.mp4".
        validVideoDuration = TextUtils.isEmpty(path) ? 0 : TaVideoHelper.getVideoDuration(path);
    }
}
