/*
 * Base class for the teapot list converters. A subclass only names its two keys and its item
 * class, and preParseJson extracts the items before the parent maps them.
 */
package com.syvemex.truspertips.network.converter;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads teapot lists shaped {"&lt;listKey&gt;":{"_":count,"&lt;itemKey&gt;":item or [items]}}: the
 * item part is handed on, a single object being read as a list of one.
 */
public abstract class NestedListResponse extends AutoHttpResponseConverter {

    /**
     * The key of the wrapper object, such as "udl". itemKey names the items inside it, such as
     * "ud".
     */
    protected final String listKey;
    protected final String itemKey;

    protected NestedListResponse(String listKey, String itemKey, Class defaultClazz) {
        this.listKey = listKey;
        this.itemKey = itemKey;
        setDefaultClazz(defaultClazz);
        setList(true);
    }

    /**
     * The argument is ignored, so even setList(false) from the factory leaves list mode on.
     */
    @Override
    public AutoHttpResponseConverter setList(boolean isList) {
        // These replies are always lists.
        return super.setList(true);
    }

    @Override
    protected Object preParseJson(String str) {
        try {
            Object object = new JSONTokener(str).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) object;
                if (jsonObject.has(listKey)) {
                    Object inner = jsonObject.get(listKey);
                    // A wrapper key that holds an array, null or a scalar yields an empty list, so
                    // {"udl":[]} gives no items.
                    if (!(inner instanceof JSONObject)) {
                        return new org.json.JSONArray();
                    }
                    jsonObject = (JSONObject) inner;
                }
                // Without the wrapper key, the top object itself is searched, so {"ud":[...]} also
                // works.
                if (jsonObject.has(itemKey)) {
                    return jsonObject.get(itemKey);
                }
                if (jsonObject.has("list")) {
                    return jsonObject.get("list");
                }
                // A wrapper without items is an empty list.
                if (jsonObject.length() == 0 || jsonObject.has("_")) {
                    return new org.json.JSONArray();
                }
            }
            // Any other shape, such as a bare array or an object with unrelated keys, is passed on
            // unchanged.
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.preParseJson(str);
    }
}
