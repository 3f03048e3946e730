/*
 * Holds one message between two HeyDoc users, parsed once from a JSON object. Nested "from" and
 * "to" objects become HeyDocUser instances through that class's own JSON constructor, while
 * numbers and flags fall back to their defaults when absent.
 */
package com.syvemex.truspertips.model.heydoc;

import java.io.Serializable;
import org.json.JSONObject;

public class HeyDocMessage implements Serializable {
    public boolean read;
    private String body;
    private HeyDocUser from;
    private int from_id;
    private int id;
    private String read_at;
    private long timeStamp;
    private HeyDocUser to;

    public HeyDocMessage() {
    }

    public HeyDocMessage(JSONObject json) {
        if (json == null) {
            return;
        }
        // Passing the field as fallback keeps read false when the key is missing or not a boolean.
        this.read = json.optBoolean("read", this.read);
        if (!json.isNull("body")) {
            this.body = json.optString("body");
        }
        // Only a JSON object builds a sender; a missing, null or string value leaves from null,
        // independent of from_id.
        if (json.optJSONObject("from") != null) {
            this.from = new HeyDocUser(json.optJSONObject("from"));
        }
        this.from_id = json.optInt("from_id", this.from_id);
        this.id = json.optInt("id", this.id);
        if (!json.isNull("read_at")) {
            this.read_at = json.optString("read_at");
        }
        // timeStamp is a long, so values beyond the int range keep their full value; an absent key
        // gives 0.
        this.timeStamp = json.optLong("timeStamp", this.timeStamp);
        if (json.optJSONObject("to") != null) {
            this.to = new HeyDocUser(json.optJSONObject("to"));
        }
    }

    public String getBody() {
        return body;
    }

    public HeyDocUser getFrom() {
        return from;
    }

    public int getFrom_id() {
        return from_id;
    }

    public int getId() {
        return id;
    }

    public String getRead_at() {
        return read_at;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public HeyDocUser getTo() {
        return to;
    }
}
