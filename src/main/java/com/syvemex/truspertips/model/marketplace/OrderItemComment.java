/*
 * Parses one product review from a JSON object into a serializable model, with its attached images
 * and a nested list of replies that each carry content and a user name. Each field is read on its
 * own with org.json's opt methods, so absent or wrongly typed keys leave Java defaults instead of
 * throwing. After parsing, only helpfulness and addedHelpfulness change through setters, while
 * voted and id are public fields that callers assign directly.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemComment implements Serializable {
    public boolean voted;
    private String buyerNick;
    private String content;
    private long createdAt;
    private int helpfulness;
    public String id;
    private List<ImageReview> imageList;
    private String productId;
    private OrderItemComment.ReplyList[] replyList;
    private float score;
    private long updatedAt;
    private boolean addedHelpfulness;
    private boolean verified;

    public OrderItemComment() {
    }

    /**
     * A null json leaves every field at its Java default (null, 0, false). Passing the current
     * field as the opt default means a missing key keeps that default, e.g. no "helpfulness" key
     * gives 0.
     */
    public OrderItemComment(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        this.voted = json.optBoolean("voted", this.voted);
        // isNull is true both for a missing key and for JSON null, so the string stays null
        // instead of becoming an empty string.
        if (!json.isNull("buyerNick")) {
            this.buyerNick = json.optString("buyerNick");
        }
        if (!json.isNull("content")) {
            this.content = json.optString("content");
        }
        this.createdAt = json.optLong("createdAt", this.createdAt);
        this.helpfulness = json.optInt("helpfulness", this.helpfulness);
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        // imageList stays null when the key is absent or not an array, but becomes an empty list
        // for []; entries that are not objects are dropped, so the list can be shorter than the
        // JSON array.
        JSONArray imageListArray = json.optJSONArray("imageList");
        if (imageListArray != null) {
            this.imageList = new ArrayList<>();
            for (int i = 0; i < imageListArray.length(); i++) {
                JSONObject item = imageListArray.optJSONObject(i);
                if (item != null) {
                    this.imageList.add(new ImageReview(item));
                }
            }
        }
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
        // Unlike imageList, the reply array keeps one slot per JSON entry: a non-object entry
        // yields a ReplyList with null content and userName, so index i always matches JSON index
        // i.
        JSONArray replyListArray = json.optJSONArray("replyList");
        if (replyListArray != null) {
            this.replyList = new OrderItemComment.ReplyList[replyListArray.length()];
            for (int i = 0; i < replyListArray.length(); i++) {
                this.replyList[i] = new OrderItemComment.ReplyList(replyListArray.optJSONObject(i));
            }
        }
        // optDouble returns a double that is narrowed to float here, so the score keeps only float
        // precision.
        this.score = (float) json.optDouble("score", this.score);
        this.updatedAt = json.optLong("updatedAt", this.updatedAt);
        this.addedHelpfulness = json.optBoolean("addedHelpfulness", this.addedHelpfulness);
        this.verified = json.optBoolean("verified", this.verified);
    }

    public String getBuyerNick() {
        return buyerNick;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getHelpfulness() {
        return helpfulness;
    }

    public void setHelpfulness(int helpfulness) {
        this.helpfulness = helpfulness;
    }

    public String getId() {
        return id;
    }

    public List<ImageReview> getImageList() {
        return imageList;
    }

    public String getProductId() {
        return productId;
    }

    public OrderItemComment.ReplyList[] getReplyList() {
        return replyList;
    }

    public float getScore() {
        return score;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isAddedHelpfulness() {
        return addedHelpfulness;
    }

    public void setAddedHelpfulness(boolean addedHelpfulness) {
        this.addedHelpfulness = addedHelpfulness;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * One reply under a review, built from a JSON object or left empty when given null.
     */
    public static class ReplyList implements Serializable {
        private String content;
        private String userName;

        public ReplyList() {
        }

        public ReplyList(JSONObject json) {
            if (json == null) {
                return;
            }
            if (!json.isNull("content")) {
                this.content = json.optString("content");
            }
            if (!json.isNull("userName")) {
                this.userName = json.optString("userName");
            }
        }

        public String getContent() {
            return content;
        }

        public String getUserName() {
            return userName;
        }
    }
}
