/*
 * Describes one reward event: a text, a time, a points amount, and optionally the message and user
 * it concerns. Nested objects are parsed by MessageData and UserData. A failure in either is
 * caught for that field alone, so the rest of the event still loads.
 */
package com.syvemex.truspertips.api.netbean.profile;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardEventData implements Serializable {
    private String describes;
    private long eventTime;
    private int points;
    private MessageData relatedMessage;
    private UserData relatedUser;

    public RewardEventData() {
    }

    public RewardEventData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("describes")) {
            this.describes = json.optString("describes");
        }
        this.eventTime = json.optLong("eventTime", this.eventTime);
        this.points = json.optInt("points", this.points);
        // optJSONObject returns null for an absent key or a value that is not an object, so a
        // nested parse is attempted only when a real JSON object is present.
        if (json.optJSONObject("relatedMessage") != null) {
            // A JSONException from the nested parse is printed and relatedMessage stays null; the
            // event itself is still created.
            try {
                this.relatedMessage = new MessageData(json.optJSONObject("relatedMessage"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Uses the same guard and error handling as relatedMessage, leaving relatedUser null on
        // failure.
        if (json.optJSONObject("relatedUser") != null) {
            try {
                this.relatedUser = new UserData(json.optJSONObject("relatedUser"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getDescribes() {
        return describes;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getPoints() {
        return points;
    }

    public MessageData getRelatedMessage() {
        return relatedMessage;
    }

    public UserData getRelatedUser() {
        return relatedUser;
    }
}
