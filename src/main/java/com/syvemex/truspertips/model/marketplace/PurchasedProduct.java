/*
 * Holds no data: both constructors leave the object empty, and the JSON one reads nothing.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PurchasedProduct implements Serializable {

    public PurchasedProduct() {
    }

    public PurchasedProduct(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
