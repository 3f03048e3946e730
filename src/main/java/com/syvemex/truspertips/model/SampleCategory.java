/*
 * A sample product with image URL, name, description and product and sku ids, read from JSON; name
 * and img_url are public, the rest are read through getters.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleCategory implements Serializable {
    public String img_url;
    public String name;
    private String description;
    private String productId;
    private String skuId;

    public SampleCategory() {
    }

    public SampleCategory(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // Each key is copied only when present and not JSON null, leaving fields null otherwise;
        // other values are kept as text, so a productId of 42 becomes "42".
        if (!json.isNull("img_url")) {
            this.img_url = json.optString("img_url");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
        if (!json.isNull("skuId")) {
            this.skuId = json.optString("skuId");
        }
    }

    public String getDescription() {
        return description;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkuId() {
        return skuId;
    }
}
