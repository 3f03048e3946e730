/*
 * Holds one announcement: target and image URLs, an end time, an id, a priority, two text slots
 * and a type code. getType resolves the stored code against two enums. The static parseJSON wraps
 * the constructor for callers that may hold a null object.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONObject;

public class Announcement implements Serializable {
    private String destinationUrl;
    private long endTimeStamps;
    private String id;
    private String imageUrl;
    private int priority;
    private String s1;
    private String s2;
    /** Wire value: a FeedNoticeType name such as "t" (text), or an AppPageType name such as "dc". */
    private String type;

    public Announcement() {
    }

    public Announcement(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("destinationUrl")) {
            this.destinationUrl = json.optString("destinationUrl");
        }
        // Absent or non-numeric values keep 0 for endTimeStamps, and likewise for priority below.
        this.endTimeStamps = json.optLong("endTimeStamps", this.endTimeStamps);
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("imageUrl")) {
            this.imageUrl = json.optString("imageUrl");
        }
        this.priority = json.optInt("priority", this.priority);
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
        if (!json.isNull("s2")) {
            this.s2 = json.optString("s2");
        }
        if (!json.isNull("type")) {
            this.type = json.optString("type");
        }
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    public long getEndTimeStamps() {
        return endTimeStamps;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPriority() {
        return priority;
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    /** The type as a FeedNoticeType, or else an AppPageType; null when unknown. */
    public Enum<?> getType() {
        if (type == null) {
            return null;
        }
        // FeedNoticeType is tried first. "dc" is a name in both enums, so it resolves to
        // FeedNoticeType.dc, and AppPageType.dc is never returned. Matching is exact and
        // case-sensitive, so "DC" gives null.
        for (FeedNoticeType t : FeedNoticeType.values()) {
            if (t.name().equals(type)) {
                return t;
            }
        }
        for (AppPageType t : AppPageType.values()) {
            if (t.name().equals(type)) {
                return t;
            }
        }
        // No match in either enum, for example "xyz", yields null, the same result as a missing
        // type.
        return null;
    }

    /**
     * Unlike the constructor, which turns null into an empty Announcement, this returns null for
     * null input.
     */
    public static Announcement parseJSON(JSONObject json) {
        return json == null ? null : new Announcement(json);
    }
}
