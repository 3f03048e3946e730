/*
 * Pairs a category name with a list of channel names read from one JSON object; both can later be
 * replaced through setters.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficSourceChannel implements Serializable {
    private String category;
    private List<String> channels;

    public TrafficSourceChannel() {
    }

    public TrafficSourceChannel(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("category")) {
            this.category = json.optString("category");
        }
        JSONArray channelsArray = json.optJSONArray("channels");
        if (channelsArray != null) {
            // The list has one text per array element, via optString: a number 7 becomes "7" and a
            // JSON null becomes empty text; a missing array leaves channels null.
            this.channels = new ArrayList<>();
            for (int i = 0; i < channelsArray.length(); i++) {
                this.channels.add(channelsArray.optString(i));
            }
        }
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<String> getChannels() {
        return channels;
    }

    /**
     * Stores the given list as is, without copying it.
     */
    public void setChannels(List<String> channels) {
        this.channels = channels;
    }
}
