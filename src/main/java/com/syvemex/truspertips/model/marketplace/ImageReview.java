/*
 * Holds an image string and the reviewId it belongs to, each copied from JSON only when present
 * and not JSON null.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class ImageReview implements Serializable {
    private String image;
    private String reviewId;

    public ImageReview() {
    }

    public ImageReview(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("image")) {
            this.image = json.optString("image");
        }
        if (!json.isNull("reviewId")) {
            this.reviewId = json.optString("reviewId");
        }
    }

    public String getImage() {
        return image;
    }

    public String getReviewId() {
        return reviewId;
    }
}
