/*
 * Describes a saved payment method read from JSON (brand, external id, gateway, last four digits)
 * and keeps a Card built from the same JSON, which convertToCard hands out.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PaymentMethod implements Serializable {
    private String brand;
    private String exId;
    private String gateway;
    private String last4;
    private Card.TokenizationMethod tokenizationMethod;
    private Card card;

    public PaymentMethod() {
    }

    public PaymentMethod(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("brand")) {
            this.brand = json.optString("brand");
        }
        if (!json.isNull("exId")) {
            this.exId = json.optString("exId");
        }
        if (!json.isNull("gateway")) {
            this.gateway = json.optString("gateway");
        }
        if (!json.isNull("last4")) {
            this.last4 = json.optString("last4");
        }
        // This must follow the exId parse, because the Card receives that value; it is built for
        // every non-null json, even one with no keys.
        this.card = new Card(exId, json);
    }

    public String getBrand() {
        return brand;
    }

    public String getExId() {
        return exId;
    }

    public String getGateway() {
        return gateway;
    }

    public String getLast4() {
        return last4;
    }

    public Card.TokenizationMethod getTokenizationMethod() {
        return tokenizationMethod;
    }

    public static PaymentMethod parseJSON(JSONObject json) {
        return json == null ? null : new PaymentMethod(json);
    }

    /** The saved card this payment method stands for (id, brand, last digits, expiry). */
    public Card convertToCard() {
        // card is null only for objects made by the no-argument constructor or from null json;
        // then a new Card is made from exId alone on each call.
        return card != null ? card : new Card(exId, null);
    }
}
