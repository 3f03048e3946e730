/*
 * Holds badge and counter values from JSON: unread counts for messages, news and social items,
 * like and reward counts, recent-join and well-liked-tip numbers with their points, two messages,
 * and two update times. There are no setters, so a parsed instance keeps its values. Numeric keys
 * use the opt methods with the field's own value as the default. On a fresh object that default is
 * 0, so a missing or unreadable number reads as 0 and a missing string as null.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeCountData implements Serializable {
    private String alertMessage;
    private List<Object> interestFriends;
    private int likeTips;
    private int messageUnread;
    private double newsUnRead;
    private int recentJoinedNumber;
    private int recentJoinedPoints;
    private int recentWellLikedTipsNumber;
    private int recentWellLikedTipsPoints;
    private int rewardAvailable;
    private String rewardMessage;
    private int socialUnread;
    private long updateTimeOfMostRecentGroupTipRequest;
    private long updateTimeOfMostRecentSocialFeedTipRequest;

    public BadgeCountData() {
    }

    public BadgeCountData(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("alertMessage")) {
            this.alertMessage = json.optString("alertMessage");
        }
        // optInt truncates a fractional value toward zero, so 2.7 becomes 2, and it converts a
        // numeric string such as "4" to 4.
        this.likeTips = json.optInt("likeTips", this.likeTips);
        this.messageUnread = json.optInt("messageUnread", this.messageUnread);
        // newsUnRead is read as a double, so 2.5 stays 2.5 rather than being cut to 2 like the int
        // counts.
        this.newsUnRead = json.optDouble("newsUnRead", this.newsUnRead);
        this.recentJoinedNumber = json.optInt("recentJoinedNumber", this.recentJoinedNumber);
        this.recentJoinedPoints = json.optInt("recentJoinedPoints", this.recentJoinedPoints);
        this.recentWellLikedTipsNumber = json.optInt("recentWellLikedTipsNumber", this.recentWellLikedTipsNumber);
        this.recentWellLikedTipsPoints = json.optInt("recentWellLikedTipsPoints", this.recentWellLikedTipsPoints);
        this.rewardAvailable = json.optInt("rewardAvailable", this.rewardAvailable);
        // Only an absent or JSON null rewardMessage stays null. An empty string "" is stored as
        // given.
        if (!json.isNull("rewardMessage")) {
            this.rewardMessage = json.optString("rewardMessage");
        }
        this.socialUnread = json.optInt("socialUnread", this.socialUnread);
        // These two are longs so values beyond the int range survive. A missing key gives 0.
        this.updateTimeOfMostRecentGroupTipRequest = json.optLong("updateTimeOfMostRecentGroupTipRequest", this.updateTimeOfMostRecentGroupTipRequest);
        this.updateTimeOfMostRecentSocialFeedTipRequest = json.optLong("updateTimeOfMostRecentSocialFeedTipRequest", this.updateTimeOfMostRecentSocialFeedTipRequest);
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public List<Object> getInterestFriends() {
        return interestFriends;
    }

    public int getLikeTips() {
        return likeTips;
    }

    public int getMessageUnread() {
        return messageUnread;
    }

    public double getNewsUnRead() {
        return newsUnRead;
    }

    public int getRecentJoinedNumber() {
        return recentJoinedNumber;
    }

    public int getRecentJoinedPoints() {
        return recentJoinedPoints;
    }

    public int getRecentWellLikedTipsNumber() {
        return recentWellLikedTipsNumber;
    }

    public int getRecentWellLikedTipsPoints() {
        return recentWellLikedTipsPoints;
    }

    public int getRewardAvailable() {
        return rewardAvailable;
    }

    public String getRewardMessage() {
        return rewardMessage;
    }

    public int getSocialUnread() {
        return socialUnread;
    }

    public long getUpdateTimeOfMostRecentGroupTipRequest() {
        return updateTimeOfMostRecentGroupTipRequest;
    }

    public long getUpdateTimeOfMostRecentSocialFeedTipRequest() {
        return updateTimeOfMostRecentSocialFeedTipRequest;
    }
}
