/*
 * Keeps a JSON object as its text so the data can be serialized, and turns it back into a
 * JSONObject on demand.
 */
package com.syvemex.truspertips.api.netbean.message;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One annotation ("ma" entry) of a tip. The app only carries it along, so the object is kept as
 * its JSON text.
 */
public class MessageAnnotationData implements Serializable {
    /**
     * Null when the object is built with the no-arg constructor or from a null object.
     */
    private String json;

    public MessageAnnotationData() {
    }

    public MessageAnnotationData(JSONObject json) {
        if (json != null) {
            this.json = json.toString();
        }
    }

    public JSONObject toJSONObject() {
        try {
            // Parses the stored text on every call, so each caller gets a new object and changes
            // to it never reach the stored text. A null text gives an empty object.
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            // Text that fails to parse also gives an empty object instead of throwing.
            return new JSONObject();
        }
    }

    /** Accepts a JSONObject or its text; anything else gives null. */
    public static MessageAnnotationData parseJSON(Object data) {
        if (data instanceof JSONObject) {
            return new MessageAnnotationData((JSONObject) data);
        }
        if (data instanceof String) {
            try {
                return new MessageAnnotationData(new JSONObject((String) data));
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
