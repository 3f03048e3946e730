/*
 * Holds a topic identifier read from a JSON object and exposes it read-only.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONObject;

public class TopicInterestData implements Serializable {
    private String topicId;

    public TopicInterestData() {
    }

    public TopicInterestData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Left null when the key is missing or JSON null; a numeric value comes back in its string
        // form from optString.
        if (!json.isNull("topicId")) {
            this.topicId = json.optString("topicId");
        }
    }

    public String getTopicId() {
        return topicId;
    }
}
