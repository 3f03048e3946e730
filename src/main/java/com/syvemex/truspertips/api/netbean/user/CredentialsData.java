/*
 * Holds one credential read from short-keyed JSON and writes it back under the same keys through
 * getCredentialsJSONObject.
 */
package com.syvemex.truspertips.api.netbean.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One login credential of a user, short keys: "t" type ("p" = email and password, "f" =
 * Facebook, ...), "ln" login name.
 */
public class CredentialsData implements Serializable {
    private String loginName;
    private String type;

    public CredentialsData() {
    }

    public CredentialsData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or JSON-null key leaves the field null instead of a text fallback.
        if (!json.isNull("ln")) {
            loginName = json.optString("ln");
        }
        if (!json.isNull("t")) {
            type = json.optString("t");
        }
    }

    /** The credential in the short-keyed form the server sends. */
    public JSONObject getCredentialsJSONObject() {
        JSONObject object = new JSONObject();
        try {
            // Putting a null value removes the key in org.json, so a field that was never read is
            // left out of the output rather than written as null.
            object.put("ln", loginName);
            object.put("t", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getType() {
        return type;
    }
}
