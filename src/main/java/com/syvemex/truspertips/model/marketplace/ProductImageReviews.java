/*
 * Groups the review images of one product, parsed from a JSON object that holds an image array and
 * a product id.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductImageReviews implements Serializable {
    private List<ImageReview> imageList;
    private String productId;

    public ProductImageReviews() {
    }

    public ProductImageReviews(JSONObject json) {
        if (json == null) {
            return;
        }
        // imageList is null when the key is absent and empty for an empty array; non-object
        // entries are skipped, so list positions need not match the JSON array.
        JSONArray imageListArray = json.optJSONArray("imageList");
        if (imageListArray != null) {
            this.imageList = new ArrayList<>();
            for (int i = 0; i < imageListArray.length(); i++) {
                JSONObject item = imageListArray.optJSONObject(i);
                if (item != null) {
                    this.imageList.add(new ImageReview(item));
                }
            }
        }
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
    }

    public List<ImageReview> getImageList() {
        return imageList;
    }

    public String getProductId() {
        return productId;
    }
}
