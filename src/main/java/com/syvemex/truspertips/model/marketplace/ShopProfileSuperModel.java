/*
 * Pairs an optional MessageData with an optional Product, taken from the "messageData" and
 * "product" objects of one JSON object; each stays null when its key is absent or does not hold an
 * object.
 */
package com.syvemex.truspertips.model.marketplace;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProfileSuperModel implements Serializable {
    public MessageData messageData;
    public Product product;

    public ShopProfileSuperModel() {
    }

    public ShopProfileSuperModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // Only the MessageData constructor is wrapped: its JSONException is printed and
        // messageData left null, while the product is still read.
        try {
            if (json.optJSONObject("messageData") != null) {
                this.messageData = new MessageData(json.optJSONObject("messageData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json.optJSONObject("product") != null) {
            this.product = new Product(json.optJSONObject("product"));
        }
    }
}
