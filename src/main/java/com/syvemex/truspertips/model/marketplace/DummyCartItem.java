/*
 * A serializable pair of productId and skuId read from JSON, with both fields public and mutable.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class DummyCartItem implements Serializable {
    public String productId;
    public String skuId;

    public DummyCartItem() {
    }

    public DummyCartItem(JSONObject json) {
        if (json == null) {
            return;
        }
        // A key that is missing or JSON null leaves its field null.
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
        if (!json.isNull("skuId")) {
            this.skuId = json.optString("skuId");
        }
    }
}
