/*
 * A row of the tip feed: dataType, one of the constants, says which kind of row it is, and only
 * the fields that kind needs are set. The JSON constructor restores dataType, model, product and
 * theme; the other constructors pair a type with a message or product, and everything else,
 * including the nested FeatureTips, FollowUsers and NoticeTo holders, is assigned by callers
 * through the public fields.
 */
package com.syvemex.truspertips.model;

import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.model.marketplace.Product;
import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

public class SuperTipData implements Serializable {
    /**
     * Each name ends in its own value; three message kinds share the NORMAL_MESSAGE name, with 1,
     * 13 and 100.
     */
    public static final int BIG_TIP_22 = 22;
    public static final int EDITORS_PICK_18 = 18;
    public static final int FOLLOW_USERS_6 = 6;
    public static final int MESSAGE_FOOTER_12 = 12;
    public static final int NORMAL_MESSAGE_1 = 1;
    public static final int NORMAL_MESSAGE_100 = 100;
    public static final int NORMAL_MESSAGE_13 = 13;
    public static final int NOTICE_TO_4 = 4;
    public static final int SHOP_PRODUCTS_BY_CATEGORY_14 = 14;
    public static final int SINGLE_LANE_MAIN_AND_REPLY_10 = 10;
    public static final int START_TODAYS_GIVEAWAY_24 = 24;
    public static final int VIDEO_TIPS_15 = 15;
    /**
     * 0, the default, matches none of the constants.
     */
    public int dataType;
    public SuperTipData.FeatureTips featureTips;
    public SuperTipData.FollowUsers followUsers;
    public MessageData messageData;
    public FeedNoticeModel model;
    public SuperTipData.NoticeTo noticeTo;
    public Product product;
    public Stub stub;
    public ThemeData theme;
    public ThreadData threadData;
    public List<ThreadData> videoTips;

    public SuperTipData() {
    }

    public SuperTipData(JSONObject json) {
        // A null object leaves dataType 0 and every reference null.
        if (json == null) {
            return;
        }
        // Missing or non-numeric dataType keeps 0.
        this.dataType = json.optInt("dataType", this.dataType);
        // Only these three references are parsed; messageData, threadData, stub, videoTips,
        // featureTips, followUsers and noticeTo stay null on an object built from JSON.
        if (json.optJSONObject("model") != null) {
            this.model = new FeedNoticeModel(json.optJSONObject("model"));
        }
        // Each nested object is built only when its key holds a JSON object, so a string or number
        // there is ignored.
        if (json.optJSONObject("product") != null) {
            this.product = new Product(json.optJSONObject("product"));
        }
        if (json.optJSONObject("theme") != null) {
            this.theme = new ThemeData(json.optJSONObject("theme"));
        }
    }

    /**
     * For rows that carry no payload, or whose fields the caller assigns afterwards.
     */
    public SuperTipData(int dataType) {
        this.dataType = dataType;
    }

    public SuperTipData(int dataType, MessageData messageData) {
        this.dataType = dataType;
        this.messageData = messageData;
    }

    public SuperTipData(int dataType, Product product) {
        this.dataType = dataType;
        this.product = product;
    }

    /** A row of featured tips announced by a feed notice. */
    public static class FeatureTips implements Serializable {
        public FeedNoticeModel model;
        public List<MessageData> tips;

        public FeatureTips(FeedNoticeModel model, List<MessageData> tips) {
            this.model = model;
            this.tips = tips;
        }
    }

    /** A row of users to follow announced by a feed notice. */
    public static class FollowUsers implements Serializable {
        public FeedNoticeModel model;
        public List<UserData> users;

        public FollowUsers(FeedNoticeModel model, List<UserData> users) {
            this.model = model;
            this.users = users;
        }
    }

    /** A notice with a text and up to two buttons. */
    public static class NoticeTo implements Serializable {
        public String content;
        public String buttontxt;
        public String button1txt;
        public FeedNoticeModel model;

        public NoticeTo(String content, String buttontxt, String button1txt, FeedNoticeModel model) {
            this.content = content;
            this.buttontxt = buttontxt;
            this.button1txt = button1txt;
            this.model = model;
        }
    }
}
