/*
 * Replaces the parent's JSON reading with a LinkedHashMap that keeps categories in reply order.
 * Both reply shapes end in toStringList, and the two static converters also work on JSON that is
 * already parsed.
 */
package com.syvemex.truspertips.network.converter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the refer channels into an ordered map from category to channel names. The reply is
 * either an array of {"category":..,"channels":[..]} or an object from category to channels.
 */
public class TrafficSourceMapResponse extends AutoHttpResponseConverter {

    @Override
    protected Object parseJsonStr(String str) {
        try {
            Object object = new JSONTokener(str).nextValue();
            // Only array and object replies are converted. A scalar or invalid JSON goes to the
            // parent.
            if (object instanceof JSONArray) {
                return convertFromJSONArray((JSONArray) object);
            }
            if (object instanceof JSONObject) {
                return convertFromJSONObject((JSONObject) object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseJsonStr(str);
    }

    /**
     * For example, [{"category":"Social","channels":["a","b"]},{"Web":["c"]}] gives {Social=[a,
     * b], Web=[c]}. Non-object elements are skipped, and a repeated category replaces the earlier
     * list.
     */
    public static LinkedHashMap<String, List<String>> convertFromJSONArray(JSONArray array) throws JSONException {
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();
        if (array == null) return map;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            if (item.has("category")) {
                // If "category" cannot be read as a string, an exception is thrown and
                // parseJsonStr hands the whole reply to the parent.
                map.put(item.getString("category"), toStringList(item.optJSONArray("channels")));
            } else {
                map.putAll(convertFromJSONObject(item));
            }
        }
        return map;
    }

    public static LinkedHashMap<String, List<String>> convertFromJSONObject(JSONObject object) {
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key whose value is not an array maps to an empty list instead of being dropped.
            map.put(key, toStringList(object.optJSONArray(key)));
        }
        return map;
    }

    private static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
