/*
 * Converts tip replies to MessageData by descending to the md value inside the mdl object. When
 * the text is no object, lacks either key, or mdl is not an object, preParseJson yields null and
 * parseJsonStr returns null.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.tip.MessageData;

import org.json.JSONException;
import org.json.JSONObject;

public class TipListResponse extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        setDefaultClazz(MessageData.class);

        try {
            JSONObject object = new JSONObject(str);
            if (object.has("mdl")) {
                JSONObject jsonObject = object.getJSONObject("mdl");
                if (jsonObject.has("md")) {
                    return jsonObject.get("md");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
