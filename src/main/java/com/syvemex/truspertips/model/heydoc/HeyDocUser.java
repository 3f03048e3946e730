/*
 * Holds a user's display name and numeric id, read from a JSON object; HeyDocMessage builds one
 * for each nested sender and recipient object.
 */
package com.syvemex.truspertips.model.heydoc;

import java.io.Serializable;
import org.json.JSONObject;

public class HeyDocUser implements Serializable {
    private String full_name;
    private int id;

    public HeyDocUser() {
    }

    public HeyDocUser(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("full_name")) {
            this.full_name = json.optString("full_name");
        }
        // An id sent as a numeric string such as "42" is coerced to 42; any other non-number
        // leaves 0.
        this.id = json.optInt("id", this.id);
    }

    public String getFull_name() {
        return full_name;
    }

    public int getId() {
        return id;
    }
}
