/*
 * Extends the base asset slots with a marketplace product, three more string slots, a types string
 * and a notAvailable flag. Parsing and output both start with the base class and then handle the
 * extra keys.
 */
package com.syvemex.truspertips.api.netbean.base;

import com.syvemex.truspertips.model.marketplace.Product;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetProductData extends AssetBaseData {
    private Product product;
    private String s7;
    private String s8;
    private String s9;
    private String types;
    private boolean notAvailable;

    public AssetProductData() {
    }

    public AssetProductData(JSONObject json) {
        // The base constructor already returns on null, but that return ends only the base
        // constructor. The check below is needed so that the subclass code does not call methods
        // on a null object.
        super(json);
        if (json == null) {
            return;
        }
        // Only a nested object is parsed. Anything else, or a missing key, leaves product null.
        if (json.optJSONObject("product") != null) {
            this.product = new Product(json.optJSONObject("product"));
        }
        if (!json.isNull("s7")) {
            this.s7 = json.optString("s7");
        }
        if (!json.isNull("s8")) {
            this.s8 = json.optString("s8");
        }
        if (!json.isNull("s9")) {
            this.s9 = json.optString("s9");
        }
        if (!json.isNull("types")) {
            this.types = json.optString("types");
        }
        // A missing or unreadable flag stays false, and the string "true" counts as true.
        this.notAvailable = json.optBoolean("notAvailable", this.notAvailable);
    }

    public Product getProduct() {
        return product;
    }

    public String getS7() {
        return s7;
    }

    public String getS8() {
        return s8;
    }

    public String getS9() {
        return s9;
    }

    public String getTypes() {
        return types;
    }

    public boolean isNotAvailable() {
        return notAvailable;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Starts from the base object with id and s1 to s6, then adds the extra keys. Null strings
        // are dropped as in the base, while notAvailable is always written.
        JSONObject object = super.toJSONObject();
        object.put("s7", s7);
        object.put("s8", s8);
        object.put("s9", s9);
        object.put("types", types);
        object.put("notAvailable", notAvailable);
        return object;
    }
}
