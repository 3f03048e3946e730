/*
 * Unwraps a single-tip reply before the parent's automatic parsing reads it into MessageData.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.tip.MessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tip: the object under "md" (or the reply itself), read into MessageData.
 */
public class TipDetailResponse extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        // This is set at parse time, so the factory's Object default for an annotation without
        // clazz is replaced.
        setDefaultClazz(MessageData.class);
        try {
            JSONObject object = new JSONObject(str);
            if (object.optJSONObject("md") != null) {
                return object.getJSONObject("md");
            }
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not a JSON object falls back to the parent's reading.
        return super.preParseJson(str);
    }
}
