/*
 * Builds a subscription snapshot from one JSON object: address, payment method, fees, planned and
 * last order dates, status strings, supported payment lists and subscribed items. Scalars are read
 * with the current field value as default, strings only when non-null, and dates from epoch
 * milliseconds. Address, payment method and each item entry go to their own constructors, and each
 * SubscriptionItem builds its SubscribeInfo list the same way. Only the item list and some item
 * fields have setters; everything else is fixed once the constructor returns.
 */
package com.syvemex.truspertips.model.marketplace;

import org.json.JSONArray;

import java.util.ArrayList;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription implements Serializable {
    private Address address;
    /**
     * This and the other int fees are read with optInt, unlike the double fees, so a fractional
     * JSON value such as 4.99 is cut to 4.
     */
    private int appliedTrusperGiftCardFee;
    private Date cancelEnableDate;
    private int discountFee;
    private Date estimateNextOrderDate;
    private Date estimateNextShipDate;
    /**
     * The double fees default to 0.0 when their key is absent or not numeric.
     */
    private double handlingFee;
    private String id;
    private String intervalType;
    private int itemSubTotal;
    private List<Subscription.SubscriptionItem> items;
    private Date lastOrderDate;
    private String lastOrderId;
    private String lastOrderStatus;
    private String mostRecentOrder;
    private PaymentMethod paymentMethod;
    private double shippingFee;
    private String status;
    private int subscriptionSavingFee;
    /**
     * Null, not empty, when the JSON has no such array; see stringList.
     */
    private List<String> supportedPaymentMethods;
    private List<String> supportedPaymentTypes;
    private double taxFee;
    private double totalFee;
    private String type;
    private boolean mostRecentOrderCancelRequested;

    public Subscription() {
    }

    public Subscription(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        this.appliedTrusperGiftCardFee = json.optInt("appliedTrusperGiftCardFee", this.appliedTrusperGiftCardFee);
        // Only a positive value makes a Date: 0, a negative number, a missing key or a non-numeric
        // value all leave cancelEnableDate null.
        if (json.optLong("cancelEnableDate") > 0) {
            this.cancelEnableDate = new Date(json.optLong("cancelEnableDate"));
        }
        this.discountFee = json.optInt("discountFee", this.discountFee);
        // These dates use a null check instead of the positive test above, so a present value of 0
        // or a non-numeric string gives new Date(0), the epoch itself, rather than null.
        if (!json.isNull("estimateNextOrderDate")) {
            this.estimateNextOrderDate = new Date(json.optLong("estimateNextOrderDate"));
        }
        if (!json.isNull("estimateNextShipDate")) {
            this.estimateNextShipDate = new Date(json.optLong("estimateNextShipDate"));
        }
        this.handlingFee = json.optDouble("handlingFee", this.handlingFee);
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("intervalType")) {
            this.intervalType = json.optString("intervalType");
        }
        this.itemSubTotal = json.optInt("itemSubTotal", this.itemSubTotal);
        if (!json.isNull("lastOrderDate")) {
            this.lastOrderDate = new Date(json.optLong("lastOrderDate"));
        }
        if (!json.isNull("lastOrderId")) {
            this.lastOrderId = json.optString("lastOrderId");
        }
        if (!json.isNull("lastOrderStatus")) {
            this.lastOrderStatus = json.optString("lastOrderStatus");
        }
        if (!json.isNull("mostRecentOrder")) {
            this.mostRecentOrder = json.optString("mostRecentOrder");
        }
        if (json.optJSONObject("paymentMethod") != null) {
            this.paymentMethod = new PaymentMethod(json.optJSONObject("paymentMethod"));
        }
        this.shippingFee = json.optDouble("shippingFee", this.shippingFee);
        if (!json.isNull("status")) {
            this.status = json.optString("status");
        }
        this.subscriptionSavingFee = json.optInt("subscriptionSavingFee", this.subscriptionSavingFee);
        // stringList keeps an absent array as null, so a caller can tell a missing list from an
        // empty one.
        this.supportedPaymentMethods = stringList(json.optJSONArray("supportedPaymentMethods"));
        this.supportedPaymentTypes = stringList(json.optJSONArray("supportedPaymentTypes"));
        this.taxFee = json.optDouble("taxFee", this.taxFee);
        this.totalFee = json.optDouble("totalFee", this.totalFee);
        if (!json.isNull("type")) {
            this.type = json.optString("type");
        }
        this.mostRecentOrderCancelRequested = json.optBoolean("mostRecentOrderCancelRequested", this.mostRecentOrderCancelRequested);
        // address and paymentMethod stay null when their keys do not hold objects.
        if (json.optJSONObject("address") != null) {
            this.address = new Address(json.optJSONObject("address"));
        }
        JSONArray itemArray = json.optJSONArray("items");
        // Unlike UserWishList, every position adds an item: a non-object entry passes null and
        // yields a SubscriptionItem with all defaults, so items keeps the JSON array's length.
        if (itemArray != null) {
            this.items = new ArrayList<>();
            for (int i = 0; i < itemArray.length(); i++) {
                this.items.add(new SubscriptionItem(itemArray.optJSONObject(i)));
            }
        }
    }

    public Address getAddress() {
        return address;
    }

    public int getAppliedTrusperGiftCardFee() {
        return appliedTrusperGiftCardFee;
    }

    public Date getCancelEnableDate() {
        return cancelEnableDate;
    }

    public int getDiscountFee() {
        return discountFee;
    }

    public Date getEstimateNextOrderDate() {
        return estimateNextOrderDate;
    }

    public Date getEstimateNextShipDate() {
        return estimateNextShipDate;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public String getId() {
        return id;
    }

    public String getIntervalType() {
        return intervalType;
    }

    public int getItemSubTotal() {
        return itemSubTotal;
    }

    public List<Subscription.SubscriptionItem> getItems() {
        return items;
    }

    /**
     * Replaces the whole list; the list is held as given, so later changes by the caller show
     * here.
     */
    public void setItems(List<Subscription.SubscriptionItem> items) {
        this.items = items;
    }

    public Date getLastOrderDate() {
        return lastOrderDate;
    }

    public String getLastOrderId() {
        return lastOrderId;
    }

    public String getLastOrderStatus() {
        return lastOrderStatus;
    }

    public String getMostRecentOrder() {
        return mostRecentOrder;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public String getStatus() {
        return status;
    }

    public int getSubscriptionSavingFee() {
        return subscriptionSavingFee;
    }

    public List<String> getSupportedPaymentMethods() {
        return supportedPaymentMethods;
    }

    public List<String> getSupportedPaymentTypes() {
        return supportedPaymentTypes;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public String getType() {
        return type;
    }

    public boolean isMostRecentOrderCancelRequested() {
        return mostRecentOrderCancelRequested;
    }

    /**
     * One subscribed entry, built from one element of the items array, with its own SubscribeInfo
     * list.
     */
    public static class SubscriptionItem implements Serializable {
        private int amount;
        private double price;
        private String productId;
        private String productImg;
        private String productName;
        private String shopName;
        private String skuId;
        private List<SubscribeInfo> subscribeInfoList;
        private String shopId;

        public SubscriptionItem() {
        }

        public SubscriptionItem(JSONObject json) {
            // Reached with null for a non-object array element; the item then keeps 0 amount, 0.0
            // price, null strings and a null list.
            if (json == null) {
                return;
            }
            this.amount = json.optInt("amount", this.amount);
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
            if (!json.isNull("shopName")) {
                this.shopName = json.optString("shopName");
            }
            if (!json.isNull("skuId")) {
                this.skuId = json.optString("skuId");
            }
            if (!json.isNull("shopId")) {
                this.shopId = json.optString("shopId");
            }
            JSONArray infoArray = json.optJSONArray("subscribeInfoList");
            if (infoArray != null) {
                this.subscribeInfoList = new ArrayList<>();
                for (int i = 0; i < infoArray.length(); i++) {
                    // As in the outer items loop, non-object entries pass null to SubscribeInfo,
                    // so the list length equals the JSON array length.
                    this.subscribeInfoList.add(new SubscribeInfo(infoArray.optJSONObject(i)));
                }
            }
        }

        public int getAmount() {
            return amount;
        }

        /**
         * amount and the product and shop fields can change after parsing; price and skuId cannot.
         */
        public void setAmount(int amount) {
            this.amount = amount;
        }

        public double getPrice() {
            return price;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductImg() {
            return productImg;
        }

        public void setProductImg(String productImg) {
            this.productImg = productImg;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getSkuId() {
            return skuId;
        }

        public List<SubscribeInfo> getSubscribeInfoList() {
            return subscribeInfoList;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }
    }

    /**
     * Copies a JSON array into a new list of texts: null gives null, [] gives an empty list, and
     * each element becomes its optString text, so ["a", 3, null] gives ["a", "3", ""].
     */
    private static List<String> stringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
