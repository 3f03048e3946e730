/*
 * Parses one search facet: a list of Bucket entries, a name, a type and an integer other. The list
 * is built first from the buckets array; scalar keys are then copied only when present.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class Facet implements Serializable {
    private List<Bucket> buckets;
    private String name;
    private int other;
    private String type;

    public Facet() {
    }

    public Facet(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray bucketsArray = json.optJSONArray("buckets");
        // buckets is null when the key is missing and empty for an empty array; entries that are
        // not objects are skipped.
        if (bucketsArray != null) {
            this.buckets = new ArrayList<>();
            for (int i = 0; i < bucketsArray.length(); i++) {
                JSONObject item = bucketsArray.optJSONObject(i);
                if (item != null) {
                    this.buckets.add(new Bucket(item));
                }
            }
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        // The int read truncates any fraction and defaults to 0 when the key is absent.
        this.other = json.optInt("other", this.other);
        if (!json.isNull("type")) {
            this.type = json.optString("type");
        }
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    public String getName() {
        return name;
    }

    public int getOther() {
        return other;
    }

    public String getType() {
        return type;
    }
}
