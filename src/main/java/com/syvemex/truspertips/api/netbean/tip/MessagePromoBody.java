/*
 * Holds a promotion's text and identifiers as public strings: body, bold_field, product_id,
 * promo_code and sku_id, each read from the key of the same name. A key that is missing or JSON
 * null leaves its field null, and a null object leaves all of them null.
 */
package com.syvemex.truspertips.api.netbean.tip;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePromoBody implements Serializable {
    public String body;
    public String bold_field;
    public String product_id;
    public String promo_code;
    public String sku_id;

    public MessagePromoBody() {
    }

    public MessagePromoBody(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("body")) {
            this.body = json.optString("body");
        }
        if (!json.isNull("bold_field")) {
            this.bold_field = json.optString("bold_field");
        }
        if (!json.isNull("product_id")) {
            this.product_id = json.optString("product_id");
        }
        if (!json.isNull("promo_code")) {
            this.promo_code = json.optString("promo_code");
        }
        if (!json.isNull("sku_id")) {
            this.sku_id = json.optString("sku_id");
        }
    }
}
