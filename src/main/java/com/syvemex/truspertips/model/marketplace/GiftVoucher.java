/*
 * Parses a voucher into a list of Product entries and an optional PromoCode, each built from its
 * own JSON object.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class GiftVoucher implements Serializable {
    private List<Product> products;
    private PromoCode promoCode;

    public GiftVoucher() {
    }

    public GiftVoucher(JSONObject json) {
        if (json == null) {
            return;
        }
        // products is null when the key is absent; non-object entries are skipped.
        JSONArray productsArray = json.optJSONArray("products");
        if (productsArray != null) {
            this.products = new ArrayList<>();
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject item = productsArray.optJSONObject(i);
                if (item != null) {
                    this.products.add(new Product(item));
                }
            }
        }
        // promoCode stays null unless the value is a JSON object.
        if (json.optJSONObject("promoCode") != null) {
            this.promoCode = new PromoCode(json.optJSONObject("promoCode"));
        }
    }

    public List<Product> getProducts() {
        return products;
    }

    public PromoCode getPromoCode() {
        return promoCode;
    }
}
