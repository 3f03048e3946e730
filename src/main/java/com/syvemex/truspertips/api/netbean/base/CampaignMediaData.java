/*
 * Holds a button text, a link and a price for campaign media, all as strings read from JSON.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONObject;

public class CampaignMediaData implements Serializable {
    private String btn;
    private String link;
    private String price;

    public CampaignMediaData() {
    }

    /**
     * A key that is absent or JSON null keeps the field null, and other values are stored as text.
     * A numeric price of 9.5 is therefore kept as "9.5".
     */
    public CampaignMediaData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("btn")) {
            this.btn = json.optString("btn");
        }
        if (!json.isNull("link")) {
            this.link = json.optString("link");
        }
        if (!json.isNull("price")) {
            this.price = json.optString("price");
        }
    }

    public String getBtn() {
        return btn;
    }

    public String getLink() {
        return link;
    }

    public String getPrice() {
        return price;
    }
}
