/*
 * Holds one product media asset from JSON: large, main and thumbnail image links, a generic url
 * and an order number.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAssetVO implements Serializable {
    private String largeImage;
    private String mainImage;
    private int order;
    private String thumbnailImage;
    private String url;

    public ProductAssetVO() {
    }

    /**
     * Every field is read with isNull and opt methods, so missing keys leave strings null and
     * order 0 instead of raising the declared JSONException.
     */
    public ProductAssetVO(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("largeImage")) {
            this.largeImage = json.optString("largeImage");
        }
        if (!json.isNull("mainImage")) {
            this.mainImage = json.optString("mainImage");
        }
        // order is an int; a missing or non-numeric value gives 0, the same as an explicit 0.
        this.order = json.optInt("order", this.order);
        if (!json.isNull("thumbnailImage")) {
            this.thumbnailImage = json.optString("thumbnailImage");
        }
        if (!json.isNull("url")) {
            this.url = json.optString("url");
        }
    }

    public String getLargeImage() {
        return largeImage;
    }

    public String getMainImage() {
        return mainImage;
    }

    public int getOrder() {
        return order;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public String getUrl() {
        return url;
    }
}
