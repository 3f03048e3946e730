/*
 * Holds one group of cart items together with its shop and the fee totals for that group;
 * CartObject keeps a list of these under "list". Each element of "cartItems" becomes a CartItem.
 * Fees are doubles read with the current value as fallback, so absent keys leave 0.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartData implements Serializable {
    private double appliedTrusperGiftCardFee;
    /**
     * Declared as ArrayList, and getCartItems hands out this same list, so a caller's changes show
     * up here.
     */
    private ArrayList<CartItem> cartItems;
    private int cartItemsAmount;
    private double discountFee;
    private double goodsFee;
    private double handlingFee;
    private long preferStartDate;
    private PromoCode promoCode;
    private double shippingFee;
    private Shop shop;
    private double totalFee;

    public CartData() {
    }

    public CartData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optDouble also accepts numeric strings, so "12.50" gives 12.5; a non-numeric value keeps
        // the 0 fallback.
        this.appliedTrusperGiftCardFee = json.optDouble("appliedTrusperGiftCardFee", this.appliedTrusperGiftCardFee);
        JSONArray cartItemsArray = json.optJSONArray("cartItems");
        if (cartItemsArray != null) {
            this.cartItems = new ArrayList<>();
            for (int i = 0; i < cartItemsArray.length(); i++) {
                JSONObject item = cartItemsArray.optJSONObject(i);
                // Null or non-object elements are skipped, so the list can be shorter than the
                // JSON array.
                if (item != null) {
                    this.cartItems.add(new CartItem(item));
                }
            }
        }
        // cartItemsAmount is the server's count, read as sent and not recounted from cartItems.
        this.cartItemsAmount = json.optInt("cartItemsAmount", this.cartItemsAmount);
        this.discountFee = json.optDouble("discountFee", this.discountFee);
        this.goodsFee = json.optDouble("goodsFee", this.goodsFee);
        this.handlingFee = json.optDouble("handlingFee", this.handlingFee);
        this.preferStartDate = json.optLong("preferStartDate", this.preferStartDate);
        if (json.optJSONObject("promoCode") != null) {
            this.promoCode = new PromoCode(json.optJSONObject("promoCode"));
        }
        this.shippingFee = json.optDouble("shippingFee", this.shippingFee);
        if (json.optJSONObject("shop") != null) {
            try {
                // Shop's constructor declares JSONException; a failure is printed and leaves shop
                // null, while parsing goes on with totalFee.
                this.shop = new Shop(json.optJSONObject("shop"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.totalFee = json.optDouble("totalFee", this.totalFee);
    }

    public double getAppliedTrusperGiftCardFee() {
        return appliedTrusperGiftCardFee;
    }

    public ArrayList<CartItem> getCartItems() {
        return cartItems;
    }

    public int getCartItemsAmount() {
        return cartItemsAmount;
    }

    public double getDiscountFee() {
        return discountFee;
    }

    public double getGoodsFee() {
        return goodsFee;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public long getPreferStartDate() {
        return preferStartDate;
    }

    public PromoCode getPromoCode() {
        return promoCode;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public Shop getShop() {
        return shop;
    }

    public double getTotalFee() {
        return totalFee;
    }
}
