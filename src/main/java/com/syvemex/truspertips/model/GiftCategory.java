/*
 * Adds no fields or behaviour to MPCategory; both constructors only delegate, so the runtime type
 * alone sets it apart.
 */
package com.syvemex.truspertips.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gift card category shown first in the shop's category strip; a shop category of its own.
 */
public class GiftCategory extends MPCategory {

    public GiftCategory() {
    }

    public GiftCategory(JSONObject json) throws JSONException {
        super(json);
    }
}
