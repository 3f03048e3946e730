/*
 * Unwraps a login reply before the parent's automatic parsing reads it into LoginData.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.LoginData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login or registration reply {"l":{...}}: the "l" object is read into LoginData.
 */
public class LoginDataResponse extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        // This is set at parse time, replacing the Object default the factory gives when the
        // annotation has no clazz.
        setDefaultClazz(LoginData.class);
        try {
            JSONObject object = new JSONObject(str);
            // A reply without an "l" object is read as the LoginData itself.
            if (object.optJSONObject("l") != null) {
                return object.getJSONObject("l");
            }
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.preParseJson(str);
    }
}
