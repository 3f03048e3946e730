/*
 * Holds a PayPal account's email and id, read from JSON.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PaypalAccount implements Serializable {
    private String email;
    private String id;

    public PaypalAccount() {
    }

    /**
     * Each field stays null when its key is missing or JSON null; otherwise it is taken as text,
     * so a numeric id becomes a string.
     */
    public PaypalAccount(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("email")) {
            this.email = json.optString("email");
        }
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}
