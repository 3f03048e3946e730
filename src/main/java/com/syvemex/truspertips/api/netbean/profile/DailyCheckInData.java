/*
 * Parses the daily check-in answer from a server JSON object into public fields that callers read
 * directly. Scalar fields fall back to 0 or false when missing. The message lists go through
 * parseMessages and the product list is built inline; in both cases a missing array leaves the
 * field null rather than empty.
 */
package com.syvemex.truspertips.api.netbean.profile;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyCheckInData implements Serializable {
    public int bonusPoints;
    public CheckinState checkinState;
    public int cis;
    public int ct;
    public int dm;
    public int dnct;
    public int dunt;
    public boolean earnedBonus;
    public boolean hcia;
    public boolean hrcia;
    public int mt;
    public int numberVotingUser;
    public int pant;
    public int pts;
    public List<MessageData> trendingVotableMessage;
    public List<MessageData.VendorItemData> trendingVotableProducts;
    public List<MessageData> yesterdayVotedMessage;
    public List<MessageData> yesterdayWinningMessage;

    public DailyCheckInData() {
    }

    public DailyCheckInData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each optInt and optBoolean passes the field's own default as fallback, so a missing or
        // non-numeric value keeps 0 or false.
        this.bonusPoints = json.optInt("bonusPoints", this.bonusPoints);
        if (!json.isNull("checkinState")) {
            try {
                // valueOf matches the exact constant name, case included: "ALREADY_CHECKED_IN"
                // maps to a constant, but "already_checked_in" does not.
                this.checkinState = CheckinState.valueOf(json.optString("checkinState"));
            } catch (IllegalArgumentException e) {
                // an unknown state keeps null
            }
        }
        this.cis = json.optInt("cis", this.cis);
        this.ct = json.optInt("ct", this.ct);
        this.dm = json.optInt("dm", this.dm);
        this.dnct = json.optInt("dnct", this.dnct);
        this.dunt = json.optInt("dunt", this.dunt);
        this.earnedBonus = json.optBoolean("earnedBonus", this.earnedBonus);
        this.hcia = json.optBoolean("hcia", this.hcia);
        this.hrcia = json.optBoolean("hrcia", this.hrcia);
        this.mt = json.optInt("mt", this.mt);
        this.numberVotingUser = json.optInt("numberVotingUser", this.numberVotingUser);
        this.pant = json.optInt("pant", this.pant);
        this.pts = json.optInt("pts", this.pts);
        this.trendingVotableMessage = parseMessages(json.optJSONArray("trendingVotableMessage"));
        JSONArray trendingVotableProductsArray = json.optJSONArray("trendingVotableProducts");
        if (trendingVotableProductsArray != null) {
            this.trendingVotableProducts = new ArrayList<>();
            for (int i = 0; i < trendingVotableProductsArray.length(); i++) {
                JSONObject item = trendingVotableProductsArray.optJSONObject(i);
                if (item != null) {
                    // Unlike parseMessages, these entries are added with no per-item catch,
                    // because this constructor is called without any checked exception to handle.
                    this.trendingVotableProducts.add(new MessageData.VendorItemData(item));
                }
            }
        }
        this.yesterdayVotedMessage = parseMessages(json.optJSONArray("yesterdayVotedMessage"));
        this.yesterdayWinningMessage = parseMessages(json.optJSONArray("yesterdayWinningMessage"));
    }

    private static List<MessageData> parseMessages(JSONArray array) {
        if (array == null) {
            // Returns null, not an empty list, so an absent key and an empty array stay
            // distinguishable.
            return null;
        }
        List<MessageData> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // The catch is inside the loop, so one malformed message is dropped and the rest
                // still parse. Entries that are not objects are skipped before this point.
                try {
                    messages.add(new MessageData(item));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return messages;
    }

    /** Where the user stands in today's check-in; the server sends the constant's name. */
    public enum CheckinState {
        /**
         * Parsing goes by constant name, so renaming a constant stops that server value from
         * matching.
         */
        START_NEW_CHECKIN_STREAK, ALREADY_CHECKED_IN, NO_CHECKIN_MISSED_DAYS, NO_CHECKIN_NO_MISSED_DAYS,
        RE_CHECKIN_NO_MISSED_DAYS, ALREADY_RE_CHECKIN_DID_VOTE, ALREADY_RE_CHECKED_IN_DID_NOT_VOTE,
        ALREADY_RE_CHECKED_IN_CANT_VOTE, SURPASSED_MAXIMUM_CHECK_IN_STEAK, COMPLETED_CHECKIN
    }
}
