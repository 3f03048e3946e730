/*
 * Holds one entry of a channel read from JSON: an int id, a string payload, a sort key, a type, a
 * channel id, a creation time and an owner id. String fields stay null when their key is missing
 * or JSON null, and setters let an entry be built locally instead of from JSON. Two nested beans,
 * OrderItemInChannel and ProductInChannel, read order and product details from JSON and write them
 * back with toJsonString under the same keys. A string they produce therefore reads back into the
 * same values.
 */
package com.syvemex.truspertips.api.netbean;

import java.io.Serializable;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelItemData implements Serializable {
    private int id;
    private String payload;
    private String sortKey;
    private String type;
    private String channelId;
    private Date createdTime;
    private long ownerId;

    public ChannelItemData() {
    }

    public ChannelItemData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or non-numeric id leaves 0.
        this.id = json.optInt("id", this.id);
        // optString alone would give "" for a missing key, so the isNull guard keeps the field
        // null and lets an absent value be told apart from an empty one; the same pattern repeats
        // for every string below.
        if (!json.isNull("payload")) {
            this.payload = json.optString("payload");
        }
        if (!json.isNull("sortKey")) {
            this.sortKey = json.optString("sortKey");
        }
        if (!json.isNull("type")) {
            this.type = json.optString("type");
        }
        if (!json.isNull("channelId")) {
            this.channelId = json.optString("channelId");
        }
        // The value is taken as milliseconds since the epoch; createdTime stays null when the key
        // is missing or JSON null.
        if (!json.isNull("createdTime")) {
            this.createdTime = new Date(json.optLong("createdTime"));
        }
        // ownerId keeps 0 when the key is missing or not numeric.
        this.ownerId = json.optLong("ownerId", this.ownerId);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Holds an ordered product as carried in a channel: text content, order and order-item ids, an
     * order number, product and SKU ids, an image URL, a name, and the count of items in the
     * order. The fields are public and may be set directly before calling toJsonString.
     */
    public static class OrderItemInChannel implements Serializable {
        public String content;
        public int numberOfOrderItemsInOrder;
        public String orderId;
        public String orderItemId;
        public String orderNumber;
        public String productId;
        public String productImageUrl;
        public String productName;
        public String productSkuId;

        public OrderItemInChannel() {
        }

        /**
         * Each string field stays null unless its key holds a non-null value, and the item count
         * keeps 0 when its key is absent.
         */
        public OrderItemInChannel(JSONObject json) {
            if (json == null) {
                return;
            }
            if (!json.isNull("content")) {
                this.content = json.optString("content");
            }
            this.numberOfOrderItemsInOrder = json.optInt("numberOfOrderItemsInOrder", this.numberOfOrderItemsInOrder);
            if (!json.isNull("orderId")) {
                this.orderId = json.optString("orderId");
            }
            if (!json.isNull("orderItemId")) {
                this.orderItemId = json.optString("orderItemId");
            }
            if (!json.isNull("orderNumber")) {
                this.orderNumber = json.optString("orderNumber");
            }
            if (!json.isNull("productId")) {
                this.productId = json.optString("productId");
            }
            if (!json.isNull("productImageUrl")) {
                this.productImageUrl = json.optString("productImageUrl");
            }
            if (!json.isNull("productName")) {
                this.productName = json.optString("productName");
            }
            if (!json.isNull("productSkuId")) {
                this.productSkuId = json.optString("productSkuId");
            }
        }

        /**
         * org.json's put drops a key whose value is null, so unset strings are left out of the
         * output rather than written as null; the count is always written, as 0 if it was never
         * set.
         */
        public String toJsonString() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("content", content);
            object.put("numberOfOrderItemsInOrder", numberOfOrderItemsInOrder);
            object.put("orderId", orderId);
            object.put("orderItemId", orderItemId);
            object.put("orderNumber", orderNumber);
            object.put("productId", productId);
            object.put("productImageUrl", productImageUrl);
            object.put("productName", productName);
            object.put("productSkuId", productSkuId);
            return object.toString();
        }
    }

    /**
     * Holds a product as carried in a channel. Null handling is the same as in OrderItemInChannel;
     * it adds a unionId and has no order fields.
     */
    public static class ProductInChannel implements Serializable {
        public String content;
        public String productId;
        public String productImageUrl;
        public String productName;
        public String productSkuId;
        public String unionId;

        public ProductInChannel() {
        }

        public ProductInChannel(JSONObject json) {
            if (json == null) {
                return;
            }
            if (!json.isNull("content")) {
                this.content = json.optString("content");
            }
            if (!json.isNull("productId")) {
                this.productId = json.optString("productId");
            }
            if (!json.isNull("productImageUrl")) {
                this.productImageUrl = json.optString("productImageUrl");
            }
            if (!json.isNull("productName")) {
                this.productName = json.optString("productName");
            }
            if (!json.isNull("productSkuId")) {
                this.productSkuId = json.optString("productSkuId");
            }
            if (!json.isNull("unionId")) {
                this.unionId = json.optString("unionId");
            }
        }

        /**
         * Writes the six fields under the keys the constructor reads; null fields are left out, so
         * a bean with every field null gives "{}".
         */
        public String toJsonString() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("content", content);
            object.put("productId", productId);
            object.put("productImageUrl", productImageUrl);
            object.put("productName", productName);
            object.put("productSkuId", productSkuId);
            object.put("unionId", unionId);
            return object.toString();
        }
    }
}
