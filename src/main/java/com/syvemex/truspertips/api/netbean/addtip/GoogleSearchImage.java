/*
 * Holds one image search hit and keeps only its "link", which stays null when the key is missing
 * or JSON null.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class GoogleSearchImage implements Serializable {
    private String link;

    public GoogleSearchImage() {
    }

    public GoogleSearchImage(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("link")) {
            this.link = json.optString("link");
        }
    }

    public String getLink() {
        return link;
    }
}
