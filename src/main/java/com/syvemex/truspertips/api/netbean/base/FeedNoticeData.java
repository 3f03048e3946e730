/*
 * Holds one feed notice: a page type, a notice type, generic and display text, an image URL,
 * counters, a probability, a repeat interval and a suggested position. The JSON constructor turns
 * the two type codes into enums and the counters into nullable Integers, so a reader can tell
 * "absent" from 0. The fields are protected and every one has a setter, so subclasses and callers
 * can build or adjust a notice after parsing.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONObject;

public class FeedNoticeData implements Serializable {
    protected AppPageType appPageType;
    protected FeedNoticeType feedNoticeType;
    protected String generic;
    protected Integer id;
    protected String imageUrl;
    protected Integer impressionCounts;
    protected Integer indicateNumber;
    protected double probability;
    protected Integer repeatInterval;
    protected String suggestedPosition;
    protected String text;

    public FeedNoticeData() {
    }

    public FeedNoticeData(JSONObject json) {
        if (json == null) {
            return;
        }
        // valueOf needs an exact, case-sensitive name. "dc" gives AppPageType.dc, while "DC" or an
        // unknown code throws IllegalArgumentException. That exception is caught, leaving the
        // field null rather than failing the whole parse.
        if (!json.isNull("appPageType")) {
            try {
                this.appPageType = AppPageType.valueOf(json.optString("appPageType"));
            } catch (IllegalArgumentException e) {
                // an unknown value keeps the default
            }
        }
        // The same rule applies here: "t" gives FeedNoticeType.t, while an unrecognised code
        // leaves feedNoticeType null.
        if (!json.isNull("feedNoticeType")) {
            try {
                this.feedNoticeType = FeedNoticeType.valueOf(json.optString("feedNoticeType"));
            } catch (IllegalArgumentException e) {
                // an unknown value keeps the default
            }
        }
        if (!json.isNull("generic")) {
            this.generic = json.optString("generic");
        }
        // The isNull check keeps id null when the key is absent or JSON null. A non-numeric value
        // such as "x" passes that check, and optInt makes it 0. The same applies to the other
        // Integer fields below.
        if (!json.isNull("id")) {
            this.id = json.optInt("id");
        }
        if (!json.isNull("imageUrl")) {
            this.imageUrl = json.optString("imageUrl");
        }
        if (!json.isNull("impressionCounts")) {
            this.impressionCounts = json.optInt("impressionCounts");
        }
        if (!json.isNull("indicateNumber")) {
            this.indicateNumber = json.optInt("indicateNumber");
        }
        // probability is a primitive double, so a missing or unreadable value gives 0.0 rather
        // than null.
        this.probability = json.optDouble("probability", this.probability);
        if (!json.isNull("repeatInterval")) {
            this.repeatInterval = json.optInt("repeatInterval");
        }
        if (!json.isNull("suggestedPosition")) {
            this.suggestedPosition = json.optString("suggestedPosition");
        }
        if (!json.isNull("text")) {
            this.text = json.optString("text");
        }
    }

    public AppPageType getAppPageType() {
        return appPageType;
    }

    public FeedNoticeType getFeedNoticeType() {
        return feedNoticeType;
    }

    public String getGeneric() {
        return generic;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getImpressionCounts() {
        return impressionCounts;
    }

    public Integer getIndicateNumber() {
        return indicateNumber;
    }

    public double getProbability() {
        return probability;
    }

    public Integer getRepeatInterval() {
        return repeatInterval;
    }

    public String getSuggestedPosition() {
        return suggestedPosition;
    }

    public String getText() {
        return text;
    }

    public void setAppPageType(AppPageType appPageType) {
        this.appPageType = appPageType;
    }

    public void setFeedNoticeType(FeedNoticeType feedNoticeType) {
        this.feedNoticeType = feedNoticeType;
    }

    public void setGeneric(String generic) {
        this.generic = generic;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImpressionCounts(Integer impressionCounts) {
        this.impressionCounts = impressionCounts;
    }

    public void setIndicateNumber(Integer indicateNumber) {
        this.indicateNumber = indicateNumber;
    }

    public void setProbability(double probability) {
        this.probability = probability;
    }

    public void setRepeatInterval(Integer repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setSuggestedPosition(String suggestedPosition) {
        this.suggestedPosition = suggestedPosition;
    }

    public void setText(String text) {
        this.text = text;
    }
}
