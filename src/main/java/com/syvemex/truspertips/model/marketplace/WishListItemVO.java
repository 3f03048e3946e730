/*
 * Reads one wish-list entry from a JSON object into four nullable fields, which the getters expose
 * read-only; a null object gives an entry with every field null.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class WishListItemVO implements Serializable {
    private String id;
    private Product product;
    private String productId;
    private String skuId;

    public WishListItemVO() {
    }

    public WishListItemVO(JSONObject json) {
        if (json == null) {
            return;
        }
        // isNull is true both for a missing key and for JSON null, so either case leaves the field
        // null rather than storing an empty or "null" string.
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (json.optJSONObject("product") != null) {
            this.product = new Product(json.optJSONObject("product"));
        }
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
        if (!json.isNull("skuId")) {
            this.skuId = json.optString("skuId");
        }
    }

    public String getId() {
        return id;
    }

    public Product getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkuId() {
        return skuId;
    }
}
