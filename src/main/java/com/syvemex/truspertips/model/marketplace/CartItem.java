/*
 * Models one cart line, parsed recursively from JSON. Bundled lines in "containingItems" become
 * nested CartItems, and product, shop, sku, variations, prescription, subscription and promotion
 * data go to their own JSON constructors. Each key is read independently with the current field as
 * fallback, so absent keys leave nulls, zeros and false. Errors in the shop and variation sections
 * are caught and printed, so one bad nested object does not stop the rest of the item from
 * loading.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartItem implements Serializable {
    private int amount;
    /**
     * Child lines of a bundle, each parsed with this same constructor; null when the key is
     * absent.
     */
    private List<CartItem> containingItems;
    private double discountedPrice;
    /**
     * Built from a millisecond epoch value, the form java.util.Date takes.
     */
    private Date estimateShipDate;
    private double finalPrice;
    private String id;
    private String interval;
    private double marketPrice;
    private PrescriptionInfo prescriptionInfo;
    private double price;
    private Product product;
    private String productId;
    private String productName;
    /**
     * Per-item promotion details, separate from the cart-level promo fields in CartObject.
     */
    private CartItem.PromoInfo promoInfo;
    private String rxServiceCategory;
    private Shop shop;
    private String shopId;
    private Sku sku;
    private String skuId;
    private List<Variation> skuVariations;
    private SubscribeInfo subscribeInfo;
    private String title;
    private String unionId;
    /**
     * An int, unlike the double price fields, so a fractional handling fee from the server is
     * truncated; 2.5 becomes 2.
     */
    private int unitHandlingFee;
    private boolean quantityAdjustable;
    private boolean saveForLaterEnabled;

    public CartItem() {
    }

    public CartItem(JSONObject json) {
        if (json == null) {
            return;
        }
        this.amount = json.optInt("amount", this.amount);
        JSONArray containingItemsArray = json.optJSONArray("containingItems");
        if (containingItemsArray != null) {
            this.containingItems = new ArrayList<>();
            // Recursion follows the JSON nesting; null or non-object elements are skipped.
            for (int i = 0; i < containingItemsArray.length(); i++) {
                JSONObject item = containingItemsArray.optJSONObject(i);
                if (item != null) {
                    this.containingItems.add(new CartItem(item));
                }
            }
        }
        this.discountedPrice = json.optDouble("discountedPrice", this.discountedPrice);
        if (!json.isNull("estimateShipDate")) {
            // A present but non-numeric value makes optLong return 0, which gives a date at the
            // epoch rather than null.
            this.estimateShipDate = new Date(json.optLong("estimateShipDate"));
        }
        this.finalPrice = json.optDouble("finalPrice", this.finalPrice);
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("interval")) {
            this.interval = json.optString("interval");
        }
        this.marketPrice = json.optDouble("marketPrice", this.marketPrice);
        if (json.optJSONObject("prescriptionInfo") != null) {
            this.prescriptionInfo = new PrescriptionInfo(json.optJSONObject("prescriptionInfo"));
        }
        this.price = json.optDouble("price", this.price);
        if (json.optJSONObject("product") != null) {
            this.product = new Product(json.optJSONObject("product"));
        }
        if (!json.isNull("productId")) {
            this.productId = json.optString("productId");
        }
        if (!json.isNull("productName")) {
            this.productName = json.optString("productName");
        }
        if (json.optJSONObject("promoInfo") != null) {
            this.promoInfo = new CartItem.PromoInfo(json.optJSONObject("promoInfo"));
        }
        if (!json.isNull("rxServiceCategory")) {
            this.rxServiceCategory = json.optString("rxServiceCategory");
        }
        // Shop's constructor declares JSONException; on failure the trace is printed and shop
        // stays null. shopId below is still read, so shopId may be set when shop is not.
        try {
            if (json.optJSONObject("shop") != null) {
                this.shop = new Shop(json.optJSONObject("shop"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!json.isNull("shopId")) {
            this.shopId = json.optString("shopId");
        }
        if (json.optJSONObject("sku") != null) {
            this.sku = new Sku(json.optJSONObject("sku"));
        }
        if (!json.isNull("skuId")) {
            this.skuId = json.optString("skuId");
        }
        // If a Variation fails partway, the loop stops and skuVariations keeps the entries parsed
        // before the failure; the remaining keys are still read.
        try {
            JSONArray skuVariationsArray = json.optJSONArray("skuVariations");
            if (skuVariationsArray != null) {
                this.skuVariations = new ArrayList<>();
                for (int i = 0; i < skuVariationsArray.length(); i++) {
                    JSONObject item = skuVariationsArray.optJSONObject(i);
                    if (item != null) {
                        this.skuVariations.add(new Variation(item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json.optJSONObject("subscribeInfo") != null) {
            this.subscribeInfo = new SubscribeInfo(json.optJSONObject("subscribeInfo"));
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        if (!json.isNull("unionId")) {
            this.unionId = json.optString("unionId");
        }
        this.unitHandlingFee = json.optInt("unitHandlingFee", this.unitHandlingFee);
        // Both flags default to false when absent or not booleans.
        this.quantityAdjustable = json.optBoolean("quantityAdjustable", this.quantityAdjustable);
        this.saveForLaterEnabled = json.optBoolean("saveForLaterEnabled", this.saveForLaterEnabled);
    }

    public int getAmount() {
        return amount;
    }

    public List<CartItem> getContainingItems() {
        return containingItems;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public Date getEstimateShipDate() {
        return estimateShipDate;
    }

    public double getFinalPrice() {
        return finalPrice;
    }

    public String getId() {
        return id;
    }

    public String getInterval() {
        return interval;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public PrescriptionInfo getPrescriptionInfo() {
        return prescriptionInfo;
    }

    public double getPrice() {
        return price;
    }

    public Product getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public CartItem.PromoInfo getPromoInfo() {
        return promoInfo;
    }

    public String getRxServiceCategory() {
        return rxServiceCategory;
    }

    public Shop getShop() {
        return shop;
    }

    public String getShopId() {
        return shopId;
    }

    public Sku getSku() {
        return sku;
    }

    public String getSkuId() {
        return skuId;
    }

    public List<Variation> getSkuVariations() {
        return skuVariations;
    }

    public SubscribeInfo getSubscribeInfo() {
        return subscribeInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getUnionId() {
        return unionId;
    }

    public int getUnitHandlingFee() {
        return unitHandlingFee;
    }

    public boolean isQuantityAdjustable() {
        return quantityAdjustable;
    }

    public boolean isSaveForLaterEnabled() {
        return saveForLaterEnabled;
    }

    /**
     * Promotion attached to a single cart line: offValue as sent, plus the PromoCode object when
     * one is present.
     */
    public static class PromoInfo implements Serializable {
        private String offValue;
        private PromoCode promoCode;

        public PromoInfo() {
        }

        public PromoInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            // offValue is kept as text, so a numeric value such as 10 is stored as "10".
            if (!json.isNull("offValue")) {
                this.offValue = json.optString("offValue");
            }
            // Only an object builds a PromoCode; a plain string under this key leaves promoCode
            // null.
            if (json.optJSONObject("promoCode") != null) {
                this.promoCode = new PromoCode(json.optJSONObject("promoCode"));
            }
        }

        public String getOffValue() {
            return offValue;
        }

        public PromoCode getPromoCode() {
            return promoCode;
        }
    }
}
