/*
 * Extracts the question array from a TeaDoctor list reply so the parent's automatic parsing maps
 * each element.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * TeaDoctor question lists: the array under "list" (or a bare array), each element a
 * TeaDocQuestionData.
 */
public class TeaDocQuestionDataListResponseConverter extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        // Both settings are applied on every parse, overriding the factory's Object default and
        // its list flag, so the payload is always a list of TeaDocQuestionData.
        setDefaultClazz(TeaDocQuestionData.class);
        setList(true);
        try {
            Object object = new JSONTokener(str).nextValue();
            // An object without "list" is passed on whole, and invalid JSON goes to the parent.
            if (object instanceof JSONObject && ((JSONObject) object).has("list")) {
                return ((JSONObject) object).get("list");
            }
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.preParseJson(str);
    }
}
