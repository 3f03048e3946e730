/*
 * Holds one product offer's price, vendor, purchase URL and code as plain strings, filled either
 * from a JSON object or through setters.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class Product implements Serializable {
    private String price;
    private String productVendor;
    private String purchaseURL;
    private String code;

    public Product() {
    }

    /**
     * A null object leaves every field null, and so does a key that is absent or JSON null. Any
     * other value, numbers included, is stored as text through optString, so {"price": 5} gives
     * "5".
     */
    public Product(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("price")) {
            this.price = json.optString("price");
        }
        if (!json.isNull("productVendor")) {
            this.productVendor = json.optString("productVendor");
        }
        if (!json.isNull("purchaseURL")) {
            this.purchaseURL = json.optString("purchaseURL");
        }
        if (!json.isNull("code")) {
            this.code = json.optString("code");
        }
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * String.valueOf keeps the double's own form: 19.99 becomes "19.99" and 20 becomes "20.0".
     */
    public void setPrice(double price) {
        this.price = String.valueOf(price);
    }

    public String getProductVendor() {
        return productVendor;
    }

    public void setProductVendor(String productVendor) {
        this.productVendor = productVendor;
    }

    public String getPurchaseURL() {
        return purchaseURL;
    }

    public void setPurchaseURL(String purchaseURL) {
        this.purchaseURL = purchaseURL;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
