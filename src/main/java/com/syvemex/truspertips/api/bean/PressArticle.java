/*
 * Holds one press feed entry (image, source, title and link), filled from a JSON object and read
 * through getters.
 */
package com.syvemex.truspertips.api.bean;

import java.io.Serializable;
import org.json.JSONObject;

public class PressArticle implements Serializable {
    private String image;
    private String source;
    private String title;
    private String url;

    public PressArticle() {
    }

    /**
     * A null object leaves every field null. isNull is true for both an absent key and a JSON
     * null, so those fields stay null instead of taking optString's empty-string default.
     */
    public PressArticle(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("image")) {
            this.image = json.optString("image");
        }
        if (!json.isNull("source")) {
            this.source = json.optString("source");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        if (!json.isNull("url")) {
            this.url = json.optString("url");
        }
    }

    public String getImage() {
        return image;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
