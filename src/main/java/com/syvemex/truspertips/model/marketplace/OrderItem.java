/*
 * Maps one order line from JSON onto product, pricing, refund, review and status fields. The
 * constructor copies each key only when it is present, so missing keys keep their defaults, and a
 * few setters let callers change amount, price, name, comments and image URL afterwards. The
 * item's extra object is kept as text and parsed on demand by getExtraStr. The nested OrderRefund
 * type parses each element of the orderRefunds array.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem implements Serializable {
    /** The raw "extra" object of the item, as JSON text. */
    private String extra;
    /**
     * These three fields are public and can be changed directly; from JSON they default to false,
     * 0 and null.
     */
    public boolean isSelected;
    public int refundAmount;
    public String shop_name;
    private int amount;
    /**
     * Filled only through setComments; the JSON constructor does not read a comments key.
     */
    private List<OrderItemComment> comments;
    private List<OrderItem> containingItems;
    private String id;
    private double orderDiscountDist;
    private String orderId;
    private List<OrderItem.OrderRefund> orderRefunds;
    private String originalProductId;
    private String prescriptionOrderItemStatus;
    private double price;
    private String productId;
    private String productImg;
    private String productName;
    private Product.ProductType productType;
    private Product.ViewType productViewType;
    private String promoterExtId;
    private String promoterShopName;
    private String recipientEmail;
    private int refundableAmount;
    private String returnRequestDeadlineStr;
    /**
     * A boxed Boolean, so null (key missing or JSON null) can be told apart from an explicit
     * false.
     */
    private Boolean reviewable;
    private String skuId;
    private List<Variation> skuVariations;
    private String status;
    private String statusStr;
    private String subscriptionItemId;
    private long updatedAt;
    private String validProductImageUrl;
    private boolean ableToBuyAgain;
    private boolean cancelable;
    private boolean returnable;
    private boolean virtualItem;
    private String productImgUrl;

    public OrderItem() {
    }

    /**
     * A null json leaves every field at its default. No step here throws a checked exception, but
     * callers must still handle the declared JSONException.
     */
    public OrderItem(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // Only an object value is kept; a string, number or JSON null under extra leaves the field
        // null, and getExtraStr then returns null for every key.
        if (json.optJSONObject("extra") != null) {
            this.extra = json.optJSONObject("extra").toString();
        }
        // Primitive fields pass their current value as the fallback, so a missing or mistyped key
        // keeps false, 0 or 0.0.
        this.isSelected = json.optBoolean("isSelected", this.isSelected);
        this.refundAmount = json.optInt("refundAmount", this.refundAmount);
        if (!json.isNull("shop_name")) {
            this.shop_name = json.optString("shop_name");
        }
        this.amount = json.optInt("amount", this.amount);
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        this.orderDiscountDist = json.optDouble("orderDiscountDist", this.orderDiscountDist);
        if (!json.isNull("orderId")) {
            this.orderId = json.optString("orderId");
        }
        if (!json.isNull("originalProductId")) {
            this.originalProductId = json.optString("originalProductId");
        }
        if (!json.isNull("prescriptionOrderItemStatus")) {
            this.prescriptionOrderItemStatus = json.optString("prescriptionOrderItemStatus");
        }
        this.price = json.optDouble("price", this.price);
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
        if (!json.isNull("productImg")) {
            this.productImg = json.optString("productImg");
        }
        if (!json.isNull("productName")) {
            this.productName = json.optString("productName");
        }
        if (!json.isNull("promoterExtId")) {
            this.promoterExtId = json.optString("promoterExtId");
        }
        if (!json.isNull("promoterShopName")) {
            this.promoterShopName = json.optString("promoterShopName");
        }
        if (!json.isNull("recipientEmail")) {
            this.recipientEmail = json.optString("recipientEmail");
        }
        this.refundableAmount = json.optInt("refundableAmount", this.refundableAmount);
        if (!json.isNull("returnRequestDeadlineStr")) {
            this.returnRequestDeadlineStr = json.optString("returnRequestDeadlineStr");
        }
        // The one-argument optBoolean gives false for a non-boolean value, so a string such as
        // "maybe" stores false rather than null.
        if (!json.isNull("reviewable")) {
            this.reviewable = json.optBoolean("reviewable");
        }
        if (!json.isNull("skuId")) {
            this.skuId = json.optString("skuId");
        }
        if (!json.isNull("status")) {
            this.status = json.optString("status");
        }
        if (!json.isNull("statusStr")) {
            this.statusStr = json.optString("statusStr");
        }
        if (!json.isNull("subscriptionItemId")) {
            this.subscriptionItemId = json.optString("subscriptionItemId");
        }
        this.updatedAt = json.optLong("updatedAt", this.updatedAt);
        if (!json.isNull("validProductImageUrl")) {
            this.validProductImageUrl = json.optString("validProductImageUrl");
        }
        this.ableToBuyAgain = json.optBoolean("ableToBuyAgain", this.ableToBuyAgain);
        this.cancelable = json.optBoolean("cancelable", this.cancelable);
        this.returnable = json.optBoolean("returnable", this.returnable);
        this.virtualItem = json.optBoolean("virtualItem", this.virtualItem);
        if (!json.isNull("productImgUrl")) {
            this.productImgUrl = json.optString("productImgUrl");
        }
        // The array is looked up again on each pass. A non-object element makes optJSONObject
        // return null, and OrderRefund(null) returns early, so it becomes a refund with a null id
        // and cancel false.
        if (json.optJSONArray("orderRefunds") != null) {
            this.orderRefunds = new java.util.ArrayList<>();
            for (int i = 0; i < json.optJSONArray("orderRefunds").length(); i++) {
                this.orderRefunds.add(new OrderRefund(json.optJSONArray("orderRefunds").optJSONObject(i)));
            }
        }
        // valueOf needs the exact, case-sensitive constant name. An unknown or empty string throws
        // IllegalArgumentException, which is printed here, leaving productType null without
        // stopping the parse.
        if (!json.isNull("productType")) {
            try {
                this.productType = Product.ProductType.valueOf(json.optString("productType"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Same rule as productType: an unmatched name leaves productViewType null.
        if (!json.isNull("productViewType")) {
            try {
                this.productViewType = Product.ViewType.valueOf(json.optString("productViewType"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public List<OrderItemComment> getComments() {
        return comments;
    }

    public void setComments(List<OrderItemComment> comments) {
        this.comments = comments;
    }

    public List<OrderItem> getContainingItems() {
        return containingItems;
    }

    public String getId() {
        return id;
    }

    public double getOrderDiscountDist() {
        return orderDiscountDist;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<OrderItem.OrderRefund> getOrderRefunds() {
        return orderRefunds;
    }

    public String getOriginalProductId() {
        return originalProductId;
    }

    public String getPrescriptionOrderItemStatus() {
        return prescriptionOrderItemStatus;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductImg() {
        return productImg;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Product.ProductType getProductType() {
        return productType;
    }

    public Product.ViewType getProductViewType() {
        return productViewType;
    }

    public String getPromoterExtId() {
        return promoterExtId;
    }

    public String getPromoterShopName() {
        return promoterShopName;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public int getRefundableAmount() {
        return refundableAmount;
    }

    public String getReturnRequestDeadlineStr() {
        return returnRequestDeadlineStr;
    }

    public Boolean getReviewable() {
        return reviewable;
    }

    public String getSkuId() {
        return skuId;
    }

    public List<Variation> getSkuVariations() {
        return skuVariations;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public String getSubscriptionItemId() {
        return subscriptionItemId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getValidProductImageUrl() {
        return validProductImageUrl;
    }

    public boolean isAbleToBuyAgain() {
        return ableToBuyAgain;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isReturnable() {
        return returnable;
    }

    public boolean isVirtualItem() {
        return virtualItem;
    }

    public void setProductImgUrl(String productImgUrl) {
        this.productImgUrl = productImgUrl;
    }

    /** A value of the item's "extra" object (e.g. a gift card's "amount"); null when absent. */
    public String getExtraStr(String key) {
        // The stored text is parsed again on every call. For extra {"amount":25},
        // getExtraStr("amount") returns "25", because optString turns numbers into text, and an
        // "amount":null entry returns null.
        if (extra == null || key == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(extra);
            return object.isNull(key) ? null : object.optString(key);
        } catch (JSONException e) {
            // Malformed stored text gives null instead of throwing, so callers cannot tell a parse
            // failure from a missing key.
            return null;
        }
    }

    /**
     * Holds one element of the orderRefunds array: a refund id and a cancel flag.
     */
    public static class OrderRefund implements Serializable {
        private String orderRefundId;
        private boolean cancel;

        public OrderRefund() {
        }

        public OrderRefund(JSONObject json) {
            if (json == null) {
                return;
            }
            if (!json.isNull("orderRefundId")) {
                this.orderRefundId = json.optString("orderRefundId");
            }
            // cancel defaults to false when the key is absent or not a boolean.
            this.cancel = json.optBoolean("cancel", this.cancel);
        }

        public String getOrderRefundId() {
            return orderRefundId;
        }

        public boolean isCancel() {
            return cancel;
        }
    }
}
