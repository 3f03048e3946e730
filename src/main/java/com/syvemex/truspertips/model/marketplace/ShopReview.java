/*
 * Turns one JSON object into a reviewable shop and, when present, the user's review, that review's
 * order and the order's items, each built by the next nested constructor. All string fields go
 * through one helper that yields null for absent or JSON-null keys. The review keeps extra
 * has-flags so a caller can tell an unanswered rating question from one answered false.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop the user can review, with the user's own review of it (myReview) when there is one.
 */
public class ShopReview implements Serializable {
    public String id;
    public String name;
    public String img;
    public String reviewStr;
    public boolean editAble;
    public MyReview myReview;

    public ShopReview() {
    }

    public ShopReview(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        id = optString(json, "id");
        name = optString(json, "name");
        img = optString(json, "img");
        reviewStr = optString(json, "reviewStr");
        // editAble stays false when the key is missing or not a boolean.
        editAble = json.optBoolean("editAble", editAble);
        if (json.optJSONObject("myReview") != null) {
            // getJSONObject cannot throw here, because the check above has already shown the value
            // is an object.
            myReview = new MyReview(json.getJSONObject("myReview"));
        }
    }

    /**
     * Unlike a bare optString, which gives empty text for a missing key, this returns null for a
     * missing or JSON-null key and the value's text otherwise, so 42 becomes "42"; the nested
     * classes share it.
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /** The user's review of a shop: the ratings and the order it was written for. */
    public static class MyReview implements Serializable {
        public String id;
        public String content;
        public int score;
        public String orderId;
        public String orderItemId;
        public boolean hasDeliveredOnTime;
        public boolean deliveredOnTime;
        public boolean hasItemAsDescribed;
        public boolean itemAsDescribed;
        public boolean hasPromptService;
        /** 0, 1 or 2: the chosen answer of the prompt service question. */
        public int promptService;
        public Order order;

        public MyReview() {
        }

        public MyReview(JSONObject json) throws JSONException {
            id = optString(json, "id");
            content = optString(json, "content");
            score = json.optInt("score", score);
            orderId = optString(json, "orderId");
            orderItemId = optString(json, "orderItemId");
            // optBoolean gives false both for an absent key and for an explicit false, so the
            // has-flag records presence: {"deliveredOnTime": false} gives true and false, while a
            // missing key gives false and false.
            hasDeliveredOnTime = json.has("deliveredOnTime") && !json.isNull("deliveredOnTime");
            deliveredOnTime = json.optBoolean("deliveredOnTime");
            hasItemAsDescribed = json.has("itemAsDescribed") && !json.isNull("itemAsDescribed");
            itemAsDescribed = json.optBoolean("itemAsDescribed");
            hasPromptService = json.has("promptService") && !json.isNull("promptService");
            // When the key is missing or JSON null this is -1, outside the 0 to 2 range, and
            // hasPromptService is false.
            promptService = json.optInt("promptService", -1);
            if (json.optJSONObject("order") != null) {
                order = new Order(json.getJSONObject("order"));
            }
        }
    }

    /** The order a shop review belongs to. */
    public static class Order implements Serializable {
        public String orderNo;
        public List<OrderItem> orderItems;

        public Order(JSONObject json) throws JSONException {
            orderNo = optString(json, "orderNo");
            JSONArray array = json.optJSONArray("orderItems");
            if (array != null) {
                orderItems = new ArrayList<>();
                // Non-object entries are skipped, so orderItems can be shorter than the JSON
                // array; a missing array leaves it null, not empty.
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i) != null) {
                        orderItems.add(new OrderItem(array.getJSONObject(i)));
                    }
                }
            }
        }
    }

    public static class OrderItem implements Serializable {
        public String orderItemId;
        public String name;

        public OrderItem() {
        }

        public OrderItem(JSONObject json) throws JSONException {
            // A null object gives an item with both fields null.
            if (json == null) {
                return;
            }
            orderItemId = optString(json, "orderItemId");
            name = optString(json, "name");
        }
    }
}
