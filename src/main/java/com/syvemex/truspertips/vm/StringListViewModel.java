/*
 * Passes an edited video's path between pages through one String LiveData under the "video" tag.
 */
package com.syvemex.truspertips.vm;

import androidx.lifecycle.MutableLiveData;

/**
 * Shared String values, one LiveData per tag.
 */
public class StringListViewModel extends ShareListViewModel<String> {

    private static final String TAG_VIDEO = "video";

    /**
     * The path of the video just edited, handed back to the page that asked for it.
     */
    public MutableLiveData<String> getVideoLiveData() {
        return getLiveData(TAG_VIDEO);
    }

    public void setVideo(String path) {
        // postValue may be called off the main thread; observers get the value later on the main
        // thread, and of two posts made before then only the last arrives.
        getVideoLiveData().postValue(path);
    }
}
