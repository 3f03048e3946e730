/*
 * Models the whole cart returned by the server: per-group CartData entries under "list", cart-wide
 * fee and balance totals, promotion results, gift card and seed balances, and the payment methods
 * allowed. The JSON constructor fills every field independently, using the current value as
 * fallback, so missing keys leave zeros, false and null lists. getCartCodes then walks the list,
 * each CartData's items and their rxServiceCategory values to build a distinct code list,
 * optionally mapped through MuselyHelper.getFamilyCode. Nothing here recomputes totals; each fee
 * is whatever the server sent.
 */
package com.syvemex.truspertips.model.marketplace;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.MuselyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartObject implements Serializable {
    /**
     * Seed amounts are longs while the gift card amounts are doubles, so the two kinds of balance
     * are read with different opt methods.
     */
    private long applicableSeedBalance;
    private double applicableTrusperGiftCardBalance;
    private double appliedTrusperGiftCardFee;
    private List<String> buyableFamilyCodes;
    /**
     * Full Product objects, unlike the string lists beside it; null elements in the JSON array are
     * skipped.
     */
    private List<Product> buyableRxProducts;
    private List<String> cartFamilyCodes;
    private int cartItemsAmount;
    private double cashbackFee;
    /**
     * customerOrderEmail stays null when absent or JSON null; an empty string from the server is
     * kept as empty.
     */
    private String customerOrderEmail;
    private double discountFee;
    private double discountedDoctorVisitFee;
    /**
     * doctorConsultFee, doctorVisitFee and discountedDoctorVisitFee are three separate server
     * values; none is derived from another here.
     */
    private double doctorConsultFee;
    private double doctorVisitFee;
    private PromoCode firstPromoCode;
    private double handlingFee;
    /**
     * One CartData per group. getCartCodes walks this list, and an absent key leaves it null,
     * which getCartCodes treats as an empty cart.
     */
    private List<CartData> list;
    private double orderPrice;
    private String otcPromoCode;
    /**
     * postTrusperGiftCardBalance is taken as sent, not computed from trusperGiftCardBalance minus
     * appliedTrusperGiftCardFee.
     */
    private double postTrusperGiftCardBalance;
    /**
     * promoApplyErrorCode is read independently of promoApplyValid and promoApplyErrorMsg, so the
     * three may need checking together.
     */
    private int promoApplyErrorCode;
    private String promoApplyErrorMsg;
    /**
     * The applied code as text, while firstPromoCode holds a full PromoCode object; the two come
     * from different keys and are not linked here.
     */
    private String promoCode;
    private String promocodeDescription;
    private double referralCashbackFee;
    /**
     * An int rate, unlike the double referralCashbackFee; a fractional value such as 5.5 is
     * truncated to 5.
     */
    private int referralCashbackRate;
    private double rxStaySaveDiscount;
    private long seedBalance;
    private double shippingFee;
    private double subscriptionSavingFee;
    private List<String> supportedPaymentMethods;
    private List<String> supportedPaymentTypes;
    private double taxFee;
    /**
     * totalPrice and orderPrice are both read as sent; this class does not add fees, tax or
     * discounts to check them.
     */
    private double totalPrice;
    private double trusperGiftCardBalance;
    private boolean didPurchaseSample;
    private boolean eligibleForFreeMembershipByPurchase;
    private boolean hasSubscription;
    private boolean promoApplyValid;
    private boolean promoCodeEnabled;
    private boolean supportGiftCard;

    public CartObject() {
    }

    public CartObject(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each opt call takes the field's current default as fallback, so a missing or
        // unconvertible value leaves 0; numeric strings such as "20" are still converted.
        this.applicableSeedBalance = json.optLong("applicableSeedBalance", this.applicableSeedBalance);
        this.applicableTrusperGiftCardBalance = json.optDouble("applicableTrusperGiftCardBalance", this.applicableTrusperGiftCardBalance);
        this.appliedTrusperGiftCardFee = json.optDouble("appliedTrusperGiftCardFee", this.appliedTrusperGiftCardFee);
        JSONArray buyableFamilyCodesArray = json.optJSONArray("buyableFamilyCodes");
        if (buyableFamilyCodesArray != null) {
            this.buyableFamilyCodes = new ArrayList<>();
            for (int i = 0; i < buyableFamilyCodesArray.length(); i++) {
                // Non-string codes are stored as text, so the list holds strings even if the
                // server sends numbers.
                this.buyableFamilyCodes.add(buyableFamilyCodesArray.optString(i));
            }
        }
        JSONArray buyableRxProductsArray = json.optJSONArray("buyableRxProducts");
        if (buyableRxProductsArray != null) {
            this.buyableRxProducts = new ArrayList<>();
            for (int i = 0; i < buyableRxProductsArray.length(); i++) {
                JSONObject item = buyableRxProductsArray.optJSONObject(i);
                // Null or non-object elements are skipped, so the list may be shorter than the
                // JSON array.
                if (item != null) {
                    this.buyableRxProducts.add(new Product(item));
                }
            }
        }
        JSONArray cartFamilyCodesArray = json.optJSONArray("cartFamilyCodes");
        if (cartFamilyCodesArray != null) {
            this.cartFamilyCodes = new ArrayList<>();
            for (int i = 0; i < cartFamilyCodesArray.length(); i++) {
                this.cartFamilyCodes.add(cartFamilyCodesArray.optString(i));
            }
        }
        // cartItemsAmount is the server's count and is not recounted from the CartData items.
        this.cartItemsAmount = json.optInt("cartItemsAmount", this.cartItemsAmount);
        this.cashbackFee = json.optDouble("cashbackFee", this.cashbackFee);
        if (!json.isNull("customerOrderEmail")) {
            this.customerOrderEmail = json.optString("customerOrderEmail");
        }
        this.discountFee = json.optDouble("discountFee", this.discountFee);
        this.discountedDoctorVisitFee = json.optDouble("discountedDoctorVisitFee", this.discountedDoctorVisitFee);
        this.doctorConsultFee = json.optDouble("doctorConsultFee", this.doctorConsultFee);
        this.doctorVisitFee = json.optDouble("doctorVisitFee", this.doctorVisitFee);
        // Only a JSON object builds firstPromoCode; a plain string under the key leaves it null.
        if (json.optJSONObject("firstPromoCode") != null) {
            this.firstPromoCode = new PromoCode(json.optJSONObject("firstPromoCode"));
        }
        this.handlingFee = json.optDouble("handlingFee", this.handlingFee);
        JSONArray listArray = json.optJSONArray("list");
        if (listArray != null) {
            this.list = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                if (item != null) {
                    // Each element becomes a CartData, which in turn builds its CartItems and
                    // shop.
                    this.list.add(new CartData(item));
                }
            }
        }
        this.orderPrice = json.optDouble("orderPrice", this.orderPrice);
        if (!json.isNull("otcPromoCode")) {
            this.otcPromoCode = json.optString("otcPromoCode");
        }
        this.postTrusperGiftCardBalance = json.optDouble("postTrusperGiftCardBalance", this.postTrusperGiftCardBalance);
        // Defaults to 0 when absent, so 0 cannot be told apart from a missing code.
        this.promoApplyErrorCode = json.optInt("promoApplyErrorCode", this.promoApplyErrorCode);
        if (!json.isNull("promoApplyErrorMsg")) {
            this.promoApplyErrorMsg = json.optString("promoApplyErrorMsg");
        }
        if (!json.isNull("promoCode")) {
            this.promoCode = json.optString("promoCode");
        }
        if (!json.isNull("promocodeDescription")) {
            this.promocodeDescription = json.optString("promocodeDescription");
        }
        this.referralCashbackFee = json.optDouble("referralCashbackFee", this.referralCashbackFee);
        this.referralCashbackRate = json.optInt("referralCashbackRate", this.referralCashbackRate);
        this.rxStaySaveDiscount = json.optDouble("rxStaySaveDiscount", this.rxStaySaveDiscount);
        this.seedBalance = json.optLong("seedBalance", this.seedBalance);
        this.shippingFee = json.optDouble("shippingFee", this.shippingFee);
        this.subscriptionSavingFee = json.optDouble("subscriptionSavingFee", this.subscriptionSavingFee);
        // Both payment lists stay null when their key is absent, and an empty array gives an empty
        // list, so callers can tell "none sent" from "none allowed".
        JSONArray supportedPaymentMethodsArray = json.optJSONArray("supportedPaymentMethods");
        if (supportedPaymentMethodsArray != null) {
            this.supportedPaymentMethods = new ArrayList<>();
            for (int i = 0; i < supportedPaymentMethodsArray.length(); i++) {
                this.supportedPaymentMethods.add(supportedPaymentMethodsArray.optString(i));
            }
        }
        JSONArray supportedPaymentTypesArray = json.optJSONArray("supportedPaymentTypes");
        if (supportedPaymentTypesArray != null) {
            this.supportedPaymentTypes = new ArrayList<>();
            for (int i = 0; i < supportedPaymentTypesArray.length(); i++) {
                this.supportedPaymentTypes.add(supportedPaymentTypesArray.optString(i));
            }
        }
        this.taxFee = json.optDouble("taxFee", this.taxFee);
        this.totalPrice = json.optDouble("totalPrice", this.totalPrice);
        this.trusperGiftCardBalance = json.optDouble("trusperGiftCardBalance", this.trusperGiftCardBalance);
        // The booleans keep false when absent; Android's optBoolean also accepts the strings
        // "true" and "false".
        this.didPurchaseSample = json.optBoolean("didPurchaseSample", this.didPurchaseSample);
        this.eligibleForFreeMembershipByPurchase = json.optBoolean("eligibleForFreeMembershipByPurchase", this.eligibleForFreeMembershipByPurchase);
        this.hasSubscription = json.optBoolean("hasSubscription", this.hasSubscription);
        this.promoApplyValid = json.optBoolean("promoApplyValid", this.promoApplyValid);
        this.promoCodeEnabled = json.optBoolean("promoCodeEnabled", this.promoCodeEnabled);
        this.supportGiftCard = json.optBoolean("supportGiftCard", this.supportGiftCard);
    }

    public long getApplicableSeedBalance() {
        return applicableSeedBalance;
    }

    public double getApplicableTrusperGiftCardBalance() {
        return applicableTrusperGiftCardBalance;
    }

    public double getAppliedTrusperGiftCardFee() {
        return appliedTrusperGiftCardFee;
    }

    public List<String> getBuyableFamilyCodes() {
        return buyableFamilyCodes;
    }

    public List<Product> getBuyableRxProducts() {
        return buyableRxProducts;
    }

    public List<String> getCartFamilyCodes() {
        return cartFamilyCodes;
    }

    public int getCartItemsAmount() {
        return cartItemsAmount;
    }

    public double getCashbackFee() {
        return cashbackFee;
    }

    public String getCustomerOrderEmail() {
        return customerOrderEmail;
    }

    public double getDiscountFee() {
        return discountFee;
    }

    public double getDiscountedDoctorVisitFee() {
        return discountedDoctorVisitFee;
    }

    public double getDoctorConsultFee() {
        return doctorConsultFee;
    }

    public double getDoctorVisitFee() {
        return doctorVisitFee;
    }

    public PromoCode getFirstPromoCode() {
        return firstPromoCode;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public List<CartData> getList() {
        return list;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public String getOtcPromoCode() {
        return otcPromoCode;
    }

    public double getPostTrusperGiftCardBalance() {
        return postTrusperGiftCardBalance;
    }

    public int getPromoApplyErrorCode() {
        return promoApplyErrorCode;
    }

    public String getPromoApplyErrorMsg() {
        return promoApplyErrorMsg;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getPromocodeDescription() {
        return promocodeDescription;
    }

    public double getReferralCashbackFee() {
        return referralCashbackFee;
    }

    public int getReferralCashbackRate() {
        return referralCashbackRate;
    }

    public double getRxStaySaveDiscount() {
        return rxStaySaveDiscount;
    }

    public long getSeedBalance() {
        return seedBalance;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public double getSubscriptionSavingFee() {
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

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getTrusperGiftCardBalance() {
        return trusperGiftCardBalance;
    }

    public boolean isDidPurchaseSample() {
        return didPurchaseSample;
    }

    public boolean isEligibleForFreeMembershipByPurchase() {
        return eligibleForFreeMembershipByPurchase;
    }

    public boolean isHasSubscription() {
        return hasSubscription;
    }

    public boolean isPromoApplyValid() {
        return promoApplyValid;
    }

    public boolean isPromoCodeEnabled() {
        return promoCodeEnabled;
    }

    public boolean isSupportGiftCard() {
        return supportGiftCard;
    }

    /**
     * The Rx service categories of the items in the cart, each once, in cart order; with
     * familyCodes each is turned into its family code.
     */
    public List<String> getCartCodes(boolean familyCodes) {
        // A fresh list on each call, so callers may change it; it is empty when list is null or no
        // item has a category.
        List<String> codes = new ArrayList<>();
        if (list == null) {
            return codes;
        }
        for (CartData data : list) {
            // Null groups and groups without an item list are skipped rather than failing.
            if (data == null || data.getCartItems() == null) {
                continue;
            }
            for (CartItem item : data.getCartItems()) {
                String code = item == null ? null : item.getRxServiceCategory();
                // TextUtils.isEmpty drops both null and empty categories, so items without one add
                // nothing.
                if (TextUtils.isEmpty(code)) {
                    continue;
                }
                if (familyCodes) {
                    // Mapping happens before the duplicate check, so two categories with the same
                    // family code add a single entry.
                    code = MuselyHelper.getFamilyCode(code);
                }
                // Trace: items with categories "A", "", "B", "A" give ["A", "B"], because the
                // empty one is skipped and the second "A" is already present.
                if (!codes.contains(code)) {
                    codes.add(code);
                }
            }
        }
        return codes;
    }
}
