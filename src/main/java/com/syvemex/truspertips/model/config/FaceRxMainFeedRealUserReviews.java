/*
 * Holds one user review for the main feed, built from a JSON object whose keys match the field
 * names. A null object, or any missing or null key, leaves that field at its default: null for
 * strings and 0 for score.
 */
package com.syvemex.truspertips.model.config;

import java.io.Serializable;
import org.json.JSONObject;

public class FaceRxMainFeedRealUserReviews implements Serializable {
    public String icon;
    public String image;
    public String name;
    public String review;
    public float score;
    public String time;

    public FaceRxMainFeedRealUserReviews() {
    }

    public FaceRxMainFeedRealUserReviews(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("icon")) {
            this.icon = json.optString("icon");
        }
        if (!json.isNull("image")) {
            this.image = json.optString("image");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("review")) {
            this.review = json.optString("review");
        }
        if (!json.isNull("score")) {
            // The isNull guard only proves the key is present. A non-numeric value such as "great"
            // still makes optDouble return NaN, and the cast keeps NaN.
            this.score = (float) json.optDouble("score");
        }
        if (!json.isNull("time")) {
            this.time = json.optString("time");
        }
    }
}
