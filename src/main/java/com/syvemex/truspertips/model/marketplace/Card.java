/*
 * Holds a card's display data (billing address parts, brand, last digits and expiry), parsed from
 * JSON. The package-private constructor lets code in this package attach an id that overrides any
 * id in the JSON. TokenizationMethod is a nested enum of two constants.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class Card implements Serializable {
    private String addressCity;
    private String addressCountry;
    private String addressLine1;
    private String addressState;
    private String addressZip;
    private String brand;
    private int expMonth;
    private String expMonthAndYear;
    private int expYear;
    private String id;
    private String last4;
    private String name;

    public Card() {
    }

    /** A saved payment method's card: its JSON (brand, last digits, expiry) under the payment method's id. */
    Card(String id, JSONObject json) {
        // The JSON fields are read first and the id is written after. For id "pm_1" and JSON
        // holding "id":"c_9", the card ends with "pm_1"; with null JSON only the id is set.
        this(json);
        this.id = id;
    }

    public Card(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("addressCity")) {
            this.addressCity = json.optString("addressCity");
        }
        if (!json.isNull("addressCountry")) {
            this.addressCountry = json.optString("addressCountry");
        }
        if (!json.isNull("addressLine1")) {
            this.addressLine1 = json.optString("addressLine1");
        }
        if (!json.isNull("addressState")) {
            this.addressState = json.optString("addressState");
        }
        if (!json.isNull("addressZip")) {
            this.addressZip = json.optString("addressZip");
        }
        if (!json.isNull("brand")) {
            this.brand = json.optString("brand");
        }
        // expMonth and expYear default to 0 when absent or non-numeric, so 0 marks a missing
        // value.
        this.expMonth = json.optInt("expMonth", this.expMonth);
        if (!json.isNull("expMonthAndYear")) {
            // expMonthAndYear is taken as sent and is not derived from expMonth and expYear, so it
            // may not match them if the server sends differing values.
            this.expMonthAndYear = json.optString("expMonthAndYear");
        }
        this.expYear = json.optInt("expYear", this.expYear);
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("last4")) {
            // last4 stays a string, so leading zeros such as "0042" survive when sent as text.
            this.last4 = json.optString("last4");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
    }

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressState() {
        return addressState;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public String getBrand() {
        return brand;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public String getExpMonthAndYear() {
        return expMonthAndYear;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public String getName() {
        return name;
    }

    public static enum TokenizationMethod {
        ANDROID_PAY, APPLE_PAY;
    }
}
