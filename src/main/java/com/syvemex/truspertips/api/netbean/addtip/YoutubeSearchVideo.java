/*
 * Holds a video id and three thumbnail URLs. These are set only by the JSON constructor, since
 * there are no setters, and are read through getters.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class YoutubeSearchVideo implements Serializable {
    private String id_videoId;
    private String thumbnails_default_url;
    private String thumbnails_high_url;
    private String thumbnails_medium_url;

    public YoutubeSearchVideo() {
    }

    /**
     * The keys are flat top-level names with underscores, so "thumbnails_high_url" must sit
     * directly in this object and not inside a nested "thumbnails" object. An absent key or JSON
     * null leaves its getter returning null.
     */
    public YoutubeSearchVideo(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("id_videoId")) {
            this.id_videoId = json.optString("id_videoId");
        }
        if (!json.isNull("thumbnails_default_url")) {
            this.thumbnails_default_url = json.optString("thumbnails_default_url");
        }
        if (!json.isNull("thumbnails_high_url")) {
            this.thumbnails_high_url = json.optString("thumbnails_high_url");
        }
        if (!json.isNull("thumbnails_medium_url")) {
            this.thumbnails_medium_url = json.optString("thumbnails_medium_url");
        }
    }

    public String getId_videoId() {
        return id_videoId;
    }

    public String getThumbnails_default_url() {
        return thumbnails_default_url;
    }

    public String getThumbnails_high_url() {
        return thumbnails_high_url;
    }

    public String getThumbnails_medium_url() {
        return thumbnails_medium_url;
    }
}
