/*
 * Reads a login reply into a token, a user id and a UserData, and takes the id from the user when
 * the reply gives none.
 */
package com.syvemex.truspertips.api.netbean;

import com.syvemex.truspertips.api.netbean.user.UserData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "l" object of a login or registration reply: {"to":token,"i":userId,"u":{user}}.
 */
public class LoginData implements Serializable {
    private long id;
    private String token;
    private UserData userData;

    public LoginData() {
    }

    public LoginData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("to")) {
            token = json.optString("to");
        }
        id = json.optLong("i", id);
        JSONObject user = json.optJSONObject("u");
        if (user != null) {
            // A parse failure in UserData is printed and leaves userData null, so the id fallback
            // below does not run.
            try {
                userData = new UserData(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A zero id means "i" was missing, non-numeric or 0; in that case the user's own id
            // replaces it.
            if (id == 0 && userData != null) {
                id = userData.getUserId();
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public UserData getUserData() {
        return userData;
    }
}
