/*
 * Holds a referred user's first and last name from JSON; each name stays null when its key is
 * missing or JSON null, and a null object leaves both null.
 */
package com.syvemex.truspertips.api.netbean.user;

import java.io.Serializable;
import org.json.JSONObject;

public class ReferralUser implements Serializable {
    private String firstName;
    private String lastName;

    public ReferralUser() {
    }

    public ReferralUser(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("firstName")) {
            this.firstName = json.optString("firstName");
        }
        if (!json.isNull("lastName")) {
            this.lastName = json.optString("lastName");
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
