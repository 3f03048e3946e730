/*
 * Holds a refund record read from JSON: who asked for it, which order and shop it belongs to, the
 * refunded fee, when it last changed and whether it was cancelled.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class OrderRefundVO implements Serializable {
    private String buyerEmail;
    private String id;
    private String orderId;
    private double refundFee;
    private String shopName;
    private long updatedAt;
    private boolean cancel;

    public OrderRefundVO() {
    }

    /**
     * Missing or null string keys leave null; refundFee, updatedAt and cancel default to 0, 0 and
     * false when their keys are absent or of the wrong type.
     */
    public OrderRefundVO(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("buyerEmail")) {
            this.buyerEmail = json.optString("buyerEmail");
        }
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("orderId")) {
            this.orderId = json.optString("orderId");
        }
        this.refundFee = json.optDouble("refundFee", this.refundFee);
        if (!json.isNull("shopName")) {
            this.shopName = json.optString("shopName");
        }
        this.updatedAt = json.optLong("updatedAt", this.updatedAt);
        this.cancel = json.optBoolean("cancel", this.cancel);
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getRefundFee() {
        return refundFee;
    }

    public String getShopName() {
        return shopName;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Returns null for null input instead of an all-default object, so callers can tell no refund
     * from an empty one.
     */
    public static OrderRefundVO parseJSON(JSONObject json) {
        return json == null ? null : new OrderRefundVO(json);
    }
}
