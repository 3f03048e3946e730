/*
 * Holds one line item of a refund, read from a JSON object: quantity, price, product and shop
 * names, SKU and an image URL.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class OrderRefundItemVO implements Serializable {
    private int amount;
    private double price;
    private String productName;
    private String promoterShopName;
    private String sku;
    private String validProductImageUrl;

    public OrderRefundItemVO() {
    }

    /**
     * With null json all fields stay default; string keys that are missing or JSON null stay null
     * instead of an empty string, while amount and price fall back to 0 when absent or not
     * numeric.
     */
    public OrderRefundItemVO(JSONObject json) {
        if (json == null) {
            return;
        }
        // amount is read as an int, so a fractional value is truncated, e.g. 2.7 becomes 2.
        this.amount = json.optInt("amount", this.amount);
        this.price = json.optDouble("price", this.price);
        if (!json.isNull("productName")) {
            this.productName = json.optString("productName");
        }
        if (!json.isNull("promoterShopName")) {
            this.promoterShopName = json.optString("promoterShopName");
        }
        if (!json.isNull("sku")) {
            this.sku = json.optString("sku");
        }
        if (!json.isNull("validProductImageUrl")) {
            this.validProductImageUrl = json.optString("validProductImageUrl");
        }
    }

    public int getAmount() {
        return amount;
    }

    public double getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getPromoterShopName() {
        return promoterShopName;
    }

    public String getSku() {
        return sku;
    }

    public String getValidProductImageUrl() {
        return validProductImageUrl;
    }
}
