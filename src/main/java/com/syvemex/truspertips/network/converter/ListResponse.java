/*
 * Points the automatic converter at the array part of a list reply and marks the payload as a
 * list.
 */
package com.syvemex.truspertips.network.converter;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A list of the annotated class taken from the array under "list" (or a bare array).
 */
public class ListResponse extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        // This is forced on every parse, so a ResponseConverter without list = true still yields a
        // list.
        setList(true);
        try {
            Object object = new JSONTokener(str).nextValue();
            // An object without a "list" key is passed on whole, so {"items":[...]} stays an
            // object.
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
