/*
 * Holds the price breakdown of an order parsed from JSON; PaymentApprovalVO uses it for its nested
 * orderInfo.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PaymentOrderVO implements Serializable {
    private int discount;
    private int giftcardFee;
    private double handlingFee;
    private String itemSubtotal;
    private double shippingFee;
    private String tax;
    private int total;

    public PaymentOrderVO() {
    }

    /**
     * The fields mix types: discount, giftcardFee and total are ints, handlingFee and shippingFee
     * are doubles, and itemSubtotal and tax are kept as raw strings without parsing.
     */
    public PaymentOrderVO(JSONObject json) {
        if (json == null) {
            return;
        }
        this.discount = json.optInt("discount", this.discount);
        this.giftcardFee = json.optInt("giftcardFee", this.giftcardFee);
        this.handlingFee = json.optDouble("handlingFee", this.handlingFee);
        if (!json.isNull("itemSubtotal")) {
            this.itemSubtotal = json.optString("itemSubtotal");
        }
        this.shippingFee = json.optDouble("shippingFee", this.shippingFee);
        if (!json.isNull("tax")) {
            this.tax = json.optString("tax");
        }
        // optInt truncates fractional numbers, so a total of 12.99 in the JSON is stored as 12.
        this.total = json.optInt("total", this.total);
    }

    public int getDiscount() {
        return discount;
    }

    public int getGiftcardFee() {
        return giftcardFee;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public String getItemSubtotal() {
        return itemSubtotal;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public String getTax() {
        return tax;
    }

    public int getTotal() {
        return total;
    }
}
