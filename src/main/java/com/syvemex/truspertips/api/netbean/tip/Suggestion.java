/*
 * Holds the text of one search suggestion.
 */
package com.syvemex.truspertips.api.netbean.tip;

import java.io.Serializable;
import org.json.JSONObject;

public class Suggestion implements Serializable {
    private String text;

    public Suggestion() {
    }

    public Suggestion(JSONObject json) {
        // Shares parsing with parseSuggestion, which can be called again later. A later object
        // without "text" keeps the old text rather than clearing it.
        parseSuggestion(json);
    }

    public String getText() {
        return text;
    }

    /** Reads a search suggestion {"text": ...}. */
    public void parseSuggestion(JSONObject json) {
        if (json != null && !json.isNull("text")) {
            text = json.optString("text");
        }
    }
}
