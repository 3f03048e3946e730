/*
 * Parses JSON text into a list of beans with one shared Gson instance, element by element. The
 * caller's default list is returned whenever the text is empty, is not an array, or fails to
 * parse.
 */
package com.syvemex.truspertips.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of beans from JSON text with Gson.
 */
public class JsonParser {

    private static final Gson gson = new Gson();

    /**
     * The items of the JSON array as beans of the class; the default list when the text is empty
     * or no array.
     */
    public static <T> List<T> listFromJson(String json, Class<T> cls, List<T> defaultList) {
        if (TextUtils.isEmpty(json)) {
            return defaultList;
        }
        try {
            JsonElement element = com.google.gson.JsonParser.parseString(json);
            if (!element.isJsonArray()) {
                return defaultList;
            }
            JsonArray array = element.getAsJsonArray();
            List<T> list = new ArrayList<>();
            // Each element is mapped separately, so one malformed item aborts the whole list and
            // the default comes back rather than a partial list. An empty array "[]" gives a new
            // empty list, not the default.
            for (JsonElement item : array) {
                list.add(gson.fromJson(item, cls));
            }
            return list;
        } catch (JsonParseException | IllegalStateException e) {
            LogUtils.w("JsonParser", "listFromJson: " + e.getMessage());
            return defaultList;
        }
    }
}
