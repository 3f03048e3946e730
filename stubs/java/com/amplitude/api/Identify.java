// Stand-in for the Amplitude Android SDK: a list of user property operations, kept in the app.
package com.amplitude.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Identify {
    private final JSONObject setOperations = new JSONObject();

    public Identify set(String property, String[] values) {
        try {
            JSONArray array = new JSONArray();
            if (values != null) {
                for (String value : values) {
                    array.put(value);
                }
            }
            setOperations.put(property, array);
        } catch (JSONException e) {
            // a null property name is skipped
        }
        return this;
    }

    public Identify set(String property, String value) {
        try {
            setOperations.put(property, value);
        } catch (JSONException e) {
            // a null property name is skipped
        }
        return this;
    }

    @Override
    public String toString() {
        return "{\"$set\":" + setOperations + "}";
    }
}
