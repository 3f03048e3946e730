/*
 * Builds a related item from JSON and writes it back in a smaller form keyed by ids. When "t" is
 * missing or unknown, the type is inferred from whichever nested object is present. The parsed tip
 * and theme keep their full data, while toJSON sends only their ids.
 */
package com.syvemex.truspertips.api.netbean.challenge;

import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item attached to a challenge or a shared post: a tip ("m") or a theme ("th"), with its type
 * under "t".
 */
public class RelatedItemData implements Serializable {
    private RelatedItemType type;
    private MessageData relatedMessage;
    private ThemeData relatedThemeData;

    public RelatedItemData() {
    }

    public RelatedItemData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optString gives "" for a missing key, which matches no value, so type starts null unless
        // "t" is exactly "t" or "th".
        type = RelatedItemType.fromValue(json.optString("t"));
        JSONObject message = json.optJSONObject("m");
        if (message != null) {
            try {
                relatedMessage = new MessageData(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This check sits outside the try, so a tip whose MessageData parse failed still gets
            // type TIP with a null message.
            if (type == null) {
                type = RelatedItemType.TIP;
            }
        }
        JSONObject theme = json.optJSONObject("th");
        if (theme != null) {
            relatedThemeData = new ThemeData(theme);
            // The message is checked first, so with both "m" and "th" present and no usable "t"
            // the type is TIP; an explicit "t" always wins.
            if (type == null) {
                type = RelatedItemType.THEME;
            }
        }
    }

    public RelatedItemType getType() {
        return type;
    }

    public MessageData getRelatedMessage() {
        return relatedMessage;
    }

    public void setRelatedThemeData(ThemeData relatedThemeData) {
        this.relatedThemeData = relatedThemeData;
        // Forces THEME even if a message is already set, so toJSON then sends "t":"th" alongside
        // any "mi".
        this.type = RelatedItemType.THEME;
    }

    /** The item as posted: {"t":"th","thi":id} for a theme, {"t":"t","mi":id} for a tip. */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // Each key is written only when its source is non-null, so an item built from null JSON
        // serializes to {}.
        if (type != null) {
            object.put("t", type.getValue());
        }
        if (relatedThemeData != null) {
            object.put("thi", relatedThemeData.getId());
        }
        if (relatedMessage != null) {
            object.put("mi", relatedMessage.getMessageID());
        }
        return object;
    }
}
