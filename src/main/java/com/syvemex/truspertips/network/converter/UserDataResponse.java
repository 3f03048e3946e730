/*
 * Unwraps a single-user reply before the parent's automatic parsing reads it into UserData, which
 * is set at parse time.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.user.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One teapot user: the object under "ud" or "u" when the reply wraps it, else the reply itself.
 */
public class UserDataResponse extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        setDefaultClazz(UserData.class);
        try {
            JSONObject object = new JSONObject(str);
            // "ud" is checked first, so a reply that holds both keys yields the "ud" object.
            if (object.optJSONObject("ud") != null) {
                return object.getJSONObject("ud");
            }
            if (object.optJSONObject("u") != null) {
                return object.getJSONObject("u");
            }
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not a JSON object falls back to the parent's reading.
        return super.preParseJson(str);
    }
}
