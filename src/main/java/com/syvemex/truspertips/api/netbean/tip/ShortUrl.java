/*
 * Wraps a single url string read from JSON; it stays null when the key is missing or JSON null.
 */
package com.syvemex.truspertips.api.netbean.tip;

import java.io.Serializable;
import org.json.JSONObject;

public class ShortUrl implements Serializable {
    private String url;

    public ShortUrl() {
    }

    public ShortUrl(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("url")) {
            this.url = json.optString("url");
        }
    }

    public String getUrl() {
        return url;
    }
}
