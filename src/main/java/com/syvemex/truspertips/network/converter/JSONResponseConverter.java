/*
 * Skips bean mapping, so callers receive the JSON value itself.
 */
package com.syvemex.truspertips.network.converter;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Hands the payload on as parsed JSON (JSONObject, JSONArray or a scalar).
 */
public class JSONResponseConverter extends HttpResponseConverter {

    @Override
    protected Object parseJsonStr(String str) {
        try {
            return new JSONTokener(str).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not valid JSON is passed on as the raw string.
        return str;
    }
}
