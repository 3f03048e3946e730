/*
 * Holds an external link's URL, name, vendor code and numeric price. The price can be set either
 * as a number or as text, and potting writes all four fields to a new JSONObject.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalLink implements Serializable {
    private String externalUrl;
    private double price;
    private String textName;
    private String vendorCode;

    public ExternalLink() {
    }

    public ExternalLink(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("externalUrl")) {
            this.externalUrl = json.optString("externalUrl");
        }
// optDouble keeps 0 when price is missing or unreadable, and a numeric string such as "12.5"
// becomes 12.5.
this.price = json.optDouble("price", this.price);
        if (!json.isNull("textName")) {
            this.textName = json.optString("textName");
        }
        if (!json.isNull("vendorCode")) {
            this.vendorCode = json.optString("vendorCode");
        }
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /** Takes a price as text, e.g. "19.99"; empty or unreadable text gives 0. */
    public void setPrice(String price) {
        try {
            // Trimming first lets " 5 " parse as 5.0. Text such as "abc" falls into the catch and
            // also gives 0.
            this.price = price == null || price.trim().isEmpty() ? 0 : Double.parseDouble(price.trim());
        } catch (NumberFormatException e) {
            this.price = 0;
        }
    }

    public String getTextName() {
        return textName;
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    /**
     * price is always written because it is a primitive, and put throws JSONException if it is NaN
     * or infinite. Null strings are left out because put with null removes the key.
     */
    public JSONObject potting() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("externalUrl", externalUrl);
        object.put("price", price);
        object.put("textName", textName);
        object.put("vendorCode", vendorCode);
        return object;
    }
}
