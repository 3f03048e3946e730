/*
 * Pairs a product's id, name and image with the current user's review of it, parsed from JSON;
 * every field is public and can be changed after parsing.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class ProductReview implements Serializable {
    public String id;
    public boolean isExpand;
    /** The user's own review of the product, when written. */
    public OrderItemComment myReview;
    public String productId;
    public String productImg;
    public String productName;

    public ProductReview() {
    }

    public ProductReview(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        // isExpand is read from JSON like the other fields and is false when absent.
        this.isExpand = json.optBoolean("isExpand", this.isExpand);
        if (json.optJSONObject("myReview") != null) {
            // A failure while parsing the nested review is printed and swallowed, leaving myReview
            // null while the remaining fields are still read.
            try {
                this.myReview = new OrderItemComment(json.optJSONObject("myReview"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
        if (!json.isNull("productImg")) {
            this.productImg = json.optString("productImg");
        }
        if (!json.isNull("productName")) {
            this.productName = json.optString("productName");
        }
    }
}
