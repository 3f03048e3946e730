/*
 * Holds one prescription record built from a JSON object, with its line items, and answers status,
 * type, payment and product questions from the parsed fields. parsePrescription fills the outer
 * fields and passes the items value to a helper with PrescriptionItem.parseJSON as the converter,
 * so an instance carries data only after a parse or setter calls. Many per-prescription getters
 * (SKU ids, alternative SKUs, price, selected SKU) read only the first item and fall back to
 * empty, null or zero values when the list is null or empty. Status and type checks compare fixed
 * uppercase strings case-insensitively, and category checks combine rxServiceCategory with lookups
 * in MuselyHelper. The class is Serializable, but the top-level product is transient, so after
 * deserialization getProduct falls back to the first item's product.
 */
package com.syvemex.truspertips.model.marketplace;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Prescription implements Serializable {
    /**
     * Identifiers and status come from optString, so an absent key leaves an empty string rather
     * than null; a setter may still store null.
     */
    private String id;
    private String externalId;
    /**
     * Matched case-insensitively against the eight values in getAllStatuses; any other value,
     * including an empty one, makes every status predicate false except isVisitCompleted, which is
     * true for anything but NEW.
     */
    private String status;
    /**
     * Date fields are read with optLong and are 0 when the key is absent.
     */
    private long lastOrderDate;
    private long createdAt;
    private long updatedAt;
    /**
     * Only replaced when the JSON has an items key, so it may be null; the delegating getters
     * below read only index 0.
     */
    private List<PrescriptionItem> items;
    /**
     * Compared with Calendar milliseconds in isExceed2Months, so it is held as epoch milliseconds
     * there.
     */
    private long startDate;
    private long nextPlannedDate;
    /**
     * Parsed with optInt, 0 when absent; nothing here uses it in a calculation.
     */
    private int refillInterval;
    private boolean cancelable;
    private boolean refundable;
    private boolean reactivatable;
    /**
     * Left untouched by parsePrescription unless the latestOrderRefund key is present.
     */
    private OrderRefundVO latestOrderRefund;
    private long estimateDeliverDate;
    /**
     * Defaults to true when the key is absent, unlike most booleans here, which default to false
     * through optBoolean.
     */
    protected boolean autoRefillable;

    /**
     * Like latestOrderRefund, kept from any earlier parse when the paymentMethod key is missing.
     */
    private PaymentMethod paymentMethod;
    private String promoCode;

    /**
     * Amounts come from optDouble, which yields NaN, not 0, when the key is absent, so arithmetic
     * on a missing amount produces NaN.
     */
    private double itemSubTotal;
    private double totalFee;
    private double discountFee;

    private String type; //ONE_TIME
    /**
     * Null when the JSON had no supportedPaymentTypes key, and an empty list when the key held
     * something that is not an array; the isSupport checks treat both as unsupported.
     */
    private List<String> supportedPaymentTypes;
    private boolean didPaymentFail;

    /**
     * Still parsed and exposed through two getters; getCurrentTierRewardFeeInt truncates it toward
     * zero.
     */
    @Deprecated
    private double currentTierRewardFee;
    private long rewardExpiredDate;
    private long expireDate;
    private int rewardTier;

    private long lastOrderShippedDate;
    private long estimateToShipDate;
    /**
     * When positive, isExceed2Months compares it to the current time and ignores startDate.
     */
    @Deprecated
    private long chatExpireDate;

    private boolean reviewable;
    private boolean reviewed;

    private int remainRefillCount;

    private String serviceType;
    /**
     * Read from a top-level key, while refPrescriptionExternalId and refPrescriptionStatus come
     * from a nested refPrescription object and stay null if that object never appears.
     */
    private String refPrescriptionId;
    protected String refPrescriptionExternalId;
    protected String refPrescriptionStatus;

    @Deprecated
    protected boolean autoLoadCoin;

    /**
     * hasNextRefill and changeable default to true when their keys are absent, switchable to false
     * and orderRetryCount to 0.
     */
    protected boolean hasNextRefill;
    protected boolean switchable;
    protected boolean changeable;
    protected int orderRetryCount;

    private boolean lastOrderRefundable;
    /**
     * Assigned on every parse, unlike latestOrderRefund, so a payload without lastOrder passes
     * null to OrderVO.parseJSON.
     */
    protected OrderVO lastOrder;
    protected boolean didShip;

    public boolean isChangeableNextRefillDate() {
        return changeableNextRefillDate;
    }

    /**
     * Defaults to true when the key is absent.
     */
    protected boolean changeableNextRefillDate;

    public boolean isAutoRefillable() {
        return autoRefillable;
    }

    public void setAutoRefillable(boolean autoRefillable) {
        this.autoRefillable = autoRefillable;
    }

    protected boolean renewable;

    /**
     * The category drives getRxType and several category checks; the family takes priority over it
     * only in getFamilyCode.
     */
    protected String rxServiceCategory;
    protected String rxServiceCode;
    protected String rxServiceFamily;

    /**
     * Refill window bounds, each 0 when absent.
     */
    private long earliestRefillDate;
    private long latestRefillDate;

    protected long preferStartDate;

    public List<PrescriptionItem> getItems() {
        return items;
    }

    /**
     * Transient, so Java serialization drops it; getProduct then falls back to the first item's
     * product.
     */
    protected transient Product product;

    /**
     * One line of a prescription: a SKU, quantity and price plus optional alternative SKUs for
     * dosage change and renewal, each held both as an id string and as a parsed Sku.
     */
    public static class PrescriptionItem implements Serializable {
        private String prescriptionId;
        private String skuId;
        private int quantity;
        private double price;
        private Product product; //include sku

        private String changeDosageSkuId;
        private String changeDosageWithoutDoctorConsultSkuId;
        private String renewSkuId;
        private String renewWithoutDoctorConsultSkuId;

        private Sku changeDosageSku;
        private Sku changeDosageWithoutDoctorConsultSku;
        private Sku renewSku;
        private Sku renewWithoutDoctorConsultSku;

        /**
         * Returns null for a null object, so callers can pass optJSONObject results straight in.
         */
        public static PrescriptionItem parseJSON(JSONObject jsonObject) {
            if (jsonObject != null) {
                return new PrescriptionItem(jsonObject);
            } else {
                return null;
            }
        }

        public PrescriptionItem() {
        }

        public PrescriptionItem(JSONObject jsonObject) {
            parsePrescriptionItem(jsonObject);
        }

        /**
         * Overwrites every field on each call; absent string keys become empty strings, an absent
         * quantity 0, and an absent price NaN from optDouble. Nested objects come from
         * optJSONObject, so a missing or non-object value passes null to Product.parseJSON or
         * Sku.parseJSON.
         */
        public void parsePrescriptionItem(JSONObject jsonObject) {
            if (null == jsonObject) {
                return;
            }
            prescriptionId = jsonObject.optString("prescriptionId");
            skuId = jsonObject.optString("skuId");
            quantity = jsonObject.optInt("quantity");
            price = jsonObject.optDouble("price");

            product = Product.parseJSON(jsonObject.optJSONObject("product"));

            changeDosageSkuId = jsonObject.optString("changeDosageSkuId");
            changeDosageWithoutDoctorConsultSkuId = jsonObject.optString("changeDosageWithoutDoctorConsultSkuId");
            renewSkuId = jsonObject.optString("renewSkuId");
            renewWithoutDoctorConsultSkuId = jsonObject.optString("renewWithoutDoctorConsultSkuId");

            changeDosageSku = Sku.parseJSON(jsonObject.optJSONObject("changeDosageSku"));
            changeDosageWithoutDoctorConsultSku = Sku.parseJSON(jsonObject.optJSONObject("changeDosageWithoutDoctorConsultSku"));
            renewSku = Sku.parseJSON(jsonObject.optJSONObject("renewSku"));
            renewWithoutDoctorConsultSku = Sku.parseJSON(jsonObject.optJSONObject("renewWithoutDoctorConsultSku"));
        }

        public String getPrescriptionId() {
            return prescriptionId;
        }

        public void setPrescriptionId(String prescriptionId) {
            this.prescriptionId = prescriptionId;
        }

        public String getSkuId() {
            return skuId;
        }

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public Product getProduct() {
            return product;
        }

        public void setProduct(Product product) {
            this.product = product;
        }

        /**
         * Prefers the explicit id; when it is empty or null, falls back to the parsed Sku's id,
         * and with no Sku returns the stored value unchanged, which may be empty or null. For
         * example, JSON with a changeDosageSku object but no changeDosageSkuId key stores "", so
         * the parsed Sku's id is returned.
         */
        public String getChangeDosageSkuId() {
            if (!TextUtils.isEmpty(changeDosageSkuId)) return changeDosageSkuId;

            Sku changeDosageSku = getChangeDosageSku();
            if (changeDosageSku != null) {
                return changeDosageSku.getId();
            }
            return changeDosageSkuId;
        }

        public void setChangeDosageSkuId(String changeDosageSkuId) {
            this.changeDosageSkuId = changeDosageSkuId;
        }

        /**
         * Same lookup order as getChangeDosageSkuId, but the last fallback is an empty string,
         * never null.
         */
        public String getChangeDosageWithoutDoctorConsultSkuId() {
            if (!TextUtils.isEmpty(changeDosageWithoutDoctorConsultSkuId))
                return changeDosageWithoutDoctorConsultSkuId;

            Sku changeDosageWithoutConsultSku = getChangeDosageWithoutDoctorConsultSku();
            if (changeDosageWithoutConsultSku != null) {
                return changeDosageWithoutConsultSku.getId();
            }
            return "";
        }

        public void setChangeDosageWithoutDoctorConsultSkuId(String changeDosageWithoutDoctorConsultSkuId) {
            this.changeDosageWithoutDoctorConsultSkuId = changeDosageWithoutDoctorConsultSkuId;
        }

        /**
         * Explicit id first, then renewSku's id, then the stored value, which may be empty or
         * null.
         */
        public String getRenewSkuId() {
            if (!TextUtils.isEmpty(renewSkuId)) {
                return renewSkuId;
            }
            Sku renewSku = getRenewSku();
            if (renewSku != null) {
                return renewSku.getId();
            }
            return renewSkuId;
        }

        public void setRenewSkuId(String renewSkuId) {
            this.renewSkuId = renewSkuId;
        }

        /**
         * Same three-step order as getRenewSkuId, applied to the no-consult renewal fields.
         */
        public String getRenewWithoutDoctorConsultSkuId() {
            if (!TextUtils.isEmpty(renewWithoutDoctorConsultSkuId)) {
                return renewWithoutDoctorConsultSkuId;
            }

            Sku renewWithoutConsultSku = getRenewWithoutDoctorConsultSku();
            if (renewWithoutConsultSku != null) {
                return renewWithoutConsultSku.getId();
            }
            return renewWithoutDoctorConsultSkuId;
        }

        public void setRenewWithoutDoctorConsultSkuId(String renewWithoutDoctorConsultSkuId) {
            this.renewWithoutDoctorConsultSkuId = renewWithoutDoctorConsultSkuId;
        }

        public Sku getChangeDosageSku() {
            return changeDosageSku;
        }

        public void setChangeDosageSku(Sku changeDosageSku) {
            this.changeDosageSku = changeDosageSku;
        }

        public Sku getChangeDosageWithoutDoctorConsultSku() {
            return changeDosageWithoutDoctorConsultSku;
        }

        public void setChangeDosageWithoutDoctorConsultSku(Sku changeDosageWithoutDoctorConsultSku) {
            this.changeDosageWithoutDoctorConsultSku = changeDosageWithoutDoctorConsultSku;
        }

        public Sku getRenewSku() {
            return renewSku;
        }

        public void setRenewSku(Sku renewSku) {
            this.renewSku = renewSku;
        }

        public Sku getRenewWithoutDoctorConsultSku() {
            return renewWithoutDoctorConsultSku;
        }

        public void setRenewWithoutDoctorConsultSku(Sku renewWithoutDoctorConsultSku) {
            this.renewWithoutDoctorConsultSku = renewWithoutDoctorConsultSku;
        }

        /**
         * Returns 0.0 when the alternative Sku was not parsed, so this value alone cannot tell a
         * zero price from a missing SKU; the other three price getters follow the same rule.
         */
        public double getChangeDosageSkuPrice() {
            if (changeDosageSku != null)
                return changeDosageSku.getPrice();
            return 0.0;
        }

        public double getChangeDosageWithoutDoctorConsultSkuPrice() {
            if (changeDosageWithoutDoctorConsultSku != null)
                return changeDosageWithoutDoctorConsultSku.getPrice();
            return 0.0;
        }

        public double getRenewSkuPrice() {
            if (renewSku != null)
                return renewSku.getPrice();
            return 0.0;
        }

        public double getRenewWithoutDoctorConsultSkuPrice() {
            if (renewWithoutDoctorConsultSku != null)
                return renewWithoutDoctorConsultSku.getPrice();
            return 0.0;
        }
    }


    /**
     * Null in gives null out; otherwise a new instance filled by parsePrescription.
     */
    public static Prescription parseJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new Prescription(jsonObject);
        } else {
            return null;
        }
    }

    /**
     * Leaves every field at its Java default; booleans that parsePrescription defaults to true,
     * such as changeable, stay false here until set.
     */
    public Prescription() {
    }

    public Prescription(JSONObject jsonObject) {
        parsePrescription(jsonObject);
    }

    /**
     * Scalar fields are overwritten on each call using opt defaults, but items, latestOrderRefund,
     * paymentMethod, supportedPaymentTypes and the two refPrescription fields are written only
     * when their keys or objects exist, so reusing an instance keeps old values for those when a
     * later payload omits them.
     */
    public void parsePrescription(JSONObject jsonObject) {
        // A null payload leaves the object unchanged.
        if (null == jsonObject) {
            return;
        }

        id = jsonObject.optString("id");
        externalId = jsonObject.optString("externalId");
        status = jsonObject.optString("status");

        lastOrderDate = jsonObject.optLong("lastOrderDate");
        createdAt = jsonObject.optLong("createdAt");
        updatedAt = jsonObject.optLong("updatedAt");

        // The raw value from opt, not optJSONArray, goes to TrusperUtils.convertFromJSONArray
        // along with PrescriptionItem::parseJSON, so handling of whatever shape the items value
        // has is left to that helper.
        if (jsonObject.has("items")) {
            items = TrusperUtils.convertFromJSONArray(null, jsonObject.opt("items"), PrescriptionItem::parseJSON);
        }
        startDate = jsonObject.optLong("startDate");

        nextPlannedDate = jsonObject.optLong("nextPlannedDate");
        estimateDeliverDate = jsonObject.optLong("estimateDeliverDate");
        refillInterval = jsonObject.optInt("refillInterval");
        cancelable = jsonObject.optBoolean("cancelable");
        refundable = jsonObject.optBoolean("refundable");
        lastOrderRefundable = jsonObject.optBoolean("lastOrderRefundable");

        reactivatable = jsonObject.optBoolean("reactivatable");
        if (jsonObject.has("latestOrderRefund")) {
            latestOrderRefund = OrderRefundVO.parseJSON(jsonObject.optJSONObject("latestOrderRefund"));
        }

        if (jsonObject.has("paymentMethod")) {
            paymentMethod = PaymentMethod.parseJSON(jsonObject.optJSONObject("paymentMethod"));
        }
        promoCode = jsonObject.optString("promoCode");

        itemSubTotal = jsonObject.optDouble("itemSubTotal");
        totalFee = jsonObject.optDouble("totalFee");
        discountFee = jsonObject.optDouble("discountFee");

        type = jsonObject.optString("type");

        didPaymentFail = jsonObject.optBoolean("didPaymentFail");

        if (jsonObject.has("supportedPaymentTypes")) {
            // The list is created before the array check, so a present but non-array value yields
            // an empty list rather than null.
            supportedPaymentTypes = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("supportedPaymentTypes");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString stores each entry as text, so non-string entries are kept in their
                    // string form.
                    supportedPaymentTypes.add(jsonArray.optString(i));
                }
            }
        }

        currentTierRewardFee = jsonObject.optDouble("currentTierRewardFee");

        earliestRefillDate = jsonObject.optLong("earliestRefillDate");
        latestRefillDate = jsonObject.optLong("latestRefillDate");

        reviewed = jsonObject.optBoolean("reviewed");
        reviewable = jsonObject.optBoolean("reviewable");

        lastOrderShippedDate = jsonObject.optLong("lastOrderShippedDate");
        estimateToShipDate = jsonObject.optLong("estimateToShipDate");
        chatExpireDate = jsonObject.optLong("chatExpireDate");

        remainRefillCount = jsonObject.optInt("remainRefillCount");

        rewardExpiredDate = jsonObject.optLong("rewardExpiredDate");
        expireDate = jsonObject.optLong("expireDate");
        rewardTier = jsonObject.optInt("rewardTier");
        serviceType = jsonObject.optString("serviceType");
        refPrescriptionId = jsonObject.optString("refPrescriptionId");
        autoLoadCoin = jsonObject.optBoolean("autoLoadCoin");
        renewable = jsonObject.optBoolean("renewable");

        lastOrder = OrderVO.parseJSON(jsonObject.optJSONObject("lastOrder"));
        didShip = jsonObject.optBoolean("didShip");

        rxServiceCategory = jsonObject.optString("rxServiceCategory");
        rxServiceCode = jsonObject.optString("rxServiceCode");
        rxServiceFamily = jsonObject.optString("rxServiceFamily");
        // These explicit defaults differ from the bare opt calls above: orderRetryCount 0,
        // changeable true, switchable false.
        orderRetryCount = jsonObject.optInt("orderRetryCount", 0);
        changeable = jsonObject.optBoolean("changeable", true);
        switchable = jsonObject.optBoolean("switchable", false);

        preferStartDate = jsonObject.optLong("preferStartDate");
        // autoRefillable, hasNextRefill and changeableNextRefillDate default to true, so a payload
        // lacking these keys turns them on.
        autoRefillable = jsonObject.optBoolean("autoRefillable", true);
        hasNextRefill = jsonObject.optBoolean("hasNextRefill", true);
        changeableNextRefillDate = jsonObject.optBoolean("changeableNextRefillDate", true);

        // Read with optJSONObject on every parse, so a missing key passes null to
        // Product.parseJSON; getProduct prefers this field only when the result is non-null.
        product = Product.parseJSON(jsonObject.optJSONObject("product"));

        // Only the nested reference's externalId and status are kept; a missing or non-object
        // refPrescription leaves both fields as they were.
        JSONObject refPrescription = jsonObject.optJSONObject("refPrescription");
        if (refPrescription != null) {
            refPrescriptionExternalId = refPrescription.optString("externalId");
            refPrescriptionStatus = refPrescription.optString("status");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastOrderDate() {
        return lastOrderDate;
    }

    public void setLastOrderDate(long lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setItems(List<PrescriptionItem> items) {
        this.items = items;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getNextPlannedDate() {
        return nextPlannedDate;
    }

    public void setNextPlannedDate(long nextPlannedDate) {
        this.nextPlannedDate = nextPlannedDate;
    }

    public int getRefillInterval() {
        return refillInterval;
    }

    public void setRefillInterval(int refillInterval) {
        this.refillInterval = refillInterval;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isRefundable() {
        return refundable;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public boolean isReactivatable() {
        return reactivatable;
    }

    public void setReactivatable(boolean reactivatable) {
        this.reactivatable = reactivatable;
    }

    public OrderRefundVO getLatestOrderRefund() {
        return latestOrderRefund;
    }

    public void setLatestOrderRefund(OrderRefundVO latestOrderRefund) {
        this.latestOrderRefund = latestOrderRefund;
    }

    public long getEstimateDeliverDate() {
        return estimateDeliverDate;
    }

    public void setEstimateDeliverDate(long estimateDeliverDate) {
        this.estimateDeliverDate = estimateDeliverDate;
    }

    /**
     * True only for CLOSED; REJECTED and EXPIRED give false here even though isTerminated returns
     * true for them.
     */
    public boolean canBuyNew() {
        return "CLOSED".equalsIgnoreCase(this.status);
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public double getItemSubTotal() {
        return itemSubTotal;
    }

    public void setItemSubTotal(double itemSubTotal) {
        this.itemSubTotal = itemSubTotal;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public double getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(double discountFee) {
        this.discountFee = discountFee;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getSupportedPaymentTypes() {
        return supportedPaymentTypes;
    }

    public void setSupportedPaymentTypes(List<String> supportedPaymentTypes) {
        this.supportedPaymentTypes = supportedPaymentTypes;
    }

    public long getRewardExpiredDate() {
        return rewardExpiredDate;
    }

    public void setRewardExpiredDate(long rewardExpiredDate) {
        this.rewardExpiredDate = rewardExpiredDate;
    }

    /**
     * The constant is the receiver, so a null type returns false rather than throwing; the same
     * holds for every status and type check below.
     */
    public boolean isOneTimeType() {
        return "ONE_TIME".equalsIgnoreCase(type);
    }

    public boolean isRecurrenceType() {
        return "RECURRENCE".equalsIgnoreCase(type);
    }

    /**
     * True for REJECTED, EXPIRED or CLOSED; isAbnormalTerminated drops EXPIRED from that set.
     */
    public boolean isTerminated() {
        return ("REJECTED".equalsIgnoreCase(status) || "EXPIRED".equalsIgnoreCase(status) || "CLOSED".equalsIgnoreCase(status));
    }

    public boolean isAbnormalTerminated() {
        return ("REJECTED".equalsIgnoreCase(status) || "CLOSED".equalsIgnoreCase(status));
    }

    public boolean isExpired() {
        return "EXPIRED".equalsIgnoreCase(status);
    }

    public boolean isClosed() {
        return "CLOSED".equalsIgnoreCase(status);
    }

    public boolean isRejected() {
        return "REJECTED".equalsIgnoreCase(status);
    }

    /**
     * An exact, case-sensitive list lookup, unlike the status checks, so a lowercase entry does
     * not match.
     */
    public boolean isSupportPaypal() {
        return (supportedPaymentTypes != null && supportedPaymentTypes.contains("PAYPAL"));
    }

    public boolean isSupportStripe() {
        return (supportedPaymentTypes != null && supportedPaymentTypes.contains("STRIPE"));
    }

    public boolean isSupportHealNow() {
        return (supportedPaymentTypes != null && supportedPaymentTypes.contains("HEALNOW"));
    }

    public boolean isDidPaymentFail() {
        return didPaymentFail;
    }

    public void setDidPaymentFail(boolean didPaymentFail) {
        this.didPaymentFail = didPaymentFail;
    }

    @Deprecated
    public int getCurrentTierRewardFeeInt() {
        // The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0; NaN from a
        // missing key casts to 0.
        return (int) currentTierRewardFee;
    }

    public double getCurrentTierRewardFee() {
        return currentTierRewardFee;
    }

    public void setCurrentTierRewardFee(double currentTierRewardFee) {
        this.currentTierRewardFee = currentTierRewardFee;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public boolean isReviewable() {
        return reviewable;
    }

    public void setReviewable(boolean reviewable) {
        this.reviewable = reviewable;
    }

    public long getLastOrderShippedDate() {
        return lastOrderShippedDate;
    }

    public void setLastOrderShippedDate(long lastOrderShippedDate) {
        this.lastOrderShippedDate = lastOrderShippedDate;
    }

    public long getEstimateToShipDate() {
        return estimateToShipDate;
    }

    public void setEstimateToShipDate(long estimateToShipDate) {
        this.estimateToShipDate = estimateToShipDate;
    }

    @Deprecated
    public long getChatExpireDate() {
        return chatExpireDate;
    }

    public void setChatExpireDate(long chatExpireDate) {
        this.chatExpireDate = chatExpireDate;
    }

    public int getRemainRefillCount() {
        return remainRefillCount;
    }

    public void setRemainRefillCount(int remainRefillCount) {
        this.remainRefillCount = remainRefillCount;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public int getRewardTier() {
        return rewardTier;
    }

    public void setRewardTier(int rewardTier) {
        this.rewardTier = rewardTier;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getRefPrescriptionId() {
        return refPrescriptionId;
    }

    public void setRefPrescriptionId(String refPrescriptionId) {
        this.refPrescriptionId = refPrescriptionId;
    }

    public String getRefPrescriptionExternalId() {
        return refPrescriptionExternalId;
    }

    public void setRefPrescriptionExternalId(String refPrescriptionExternalId) {
        this.refPrescriptionExternalId = refPrescriptionExternalId;
    }

    public String getRefPrescriptionStatus() {
        return refPrescriptionStatus;
    }

    public void setRefPrescriptionStatus(String refPrescriptionStatus) {
        this.refPrescriptionStatus = refPrescriptionStatus;
    }

    @Deprecated
    public boolean isAutoLoadCoin() {
        return autoLoadCoin;
    }

    public void setAutoLoadCoin(boolean autoLoadCoin) {
        this.autoLoadCoin = autoLoadCoin;
    }

    public boolean isHasNextRefill() {
        return hasNextRefill;
    }

    public void setHasNextRefill(boolean hasNextRefill) {
        this.hasNextRefill = hasNextRefill;
    }

    public void setChangeableNextRefillDate(boolean changeableNextRefillDate) {
        this.changeableNextRefillDate = changeableNextRefillDate;
    }


    public boolean isRenewable() {
        return renewable;
    }

    public void setRenewable(boolean renewable) {
        this.renewable = renewable;
    }

    public boolean isLastOrderRefundable() {
        return lastOrderRefundable;
    }

    public void setLastOrderRefundable(boolean lastOrderRefundable) {
        this.lastOrderRefundable = lastOrderRefundable;
    }

    public OrderVO getLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(OrderVO lastOrder) {
        this.lastOrder = lastOrder;
    }

    public boolean isDidShip() {
        return didShip;
    }

    public void setDidShip(boolean didShip) {
        this.didShip = didShip;
    }

    public String getRxServiceCategory() {
        return rxServiceCategory;
    }

    public void setRxServiceCategory(String rxServiceCategory) {
        this.rxServiceCategory = rxServiceCategory;
    }

    public String getRxServiceCode() {
        return rxServiceCode;
    }

    public void setRxServiceCode(String rxServiceCode) {
        this.rxServiceCode = rxServiceCode;
    }

    public String getRxServiceFamily() {
        return rxServiceFamily;
    }

    public void setRxServiceFamily(String rxServiceFamily) {
        this.rxServiceFamily = rxServiceFamily;
    }

    public int getOrderRetryCount() {
        return orderRetryCount;
    }

    public void setOrderRetryCount(int orderRetryCount) {
        this.orderRetryCount = orderRetryCount;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }

    public long getPreferStartDate() {
        return preferStartDate;
    }

    public void setPreferStartDate(long preferStartDate) {
        this.preferStartDate = preferStartDate;
    }

    /**
     * Builds a fresh ArrayList each call; a bare Arrays.asList list is fixed-size, and
     * getAllStatusExceptClosed removes from the result, which would throw
     * UnsupportedOperationException on it.
     */
    public static List<String> getAllStatuses() {
        return new ArrayList<>(Arrays.asList("NEW", "SUBMITTED", "REVIEWED", "ACTIVE", "INACTIVE", "REJECTED", "CLOSED", "EXPIRED"));
    }

    public static List<String> getAllStatusExceptClosed() {
        List<String> allStatuses = getAllStatuses();
        // Removes the CLOSED string from this call's copy, leaving seven statuses.
        allStatuses.remove("CLOSED");
        return allStatuses;
    }

    @Deprecated
    public boolean isAlive() {
        return "ACTIVE".equalsIgnoreCase(this.status);
    }

    public boolean isNew() {
        return "NEW".equalsIgnoreCase(this.status);
    }

    /**
     * SUBMITTED and REVIEWED both count as pending; NEW is separate and is the only status
     * isVisitCompleted rejects.
     */
    public boolean isPending() {
        return ("SUBMITTED".equalsIgnoreCase(this.status) || "REVIEWED".equalsIgnoreCase(this.status));
    }

    public boolean isActive() {
        return ("ACTIVE".equalsIgnoreCase(this.status));
    }

    public boolean isInactive() {
        return ("INACTIVE".equalsIgnoreCase(this.status));
    }

    /**
     * Covers ACTIVE and INACTIVE, while isAlive and isActive both check ACTIVE alone.
     */
    public boolean isNormal() {
        return ("ACTIVE".equalsIgnoreCase(this.status) || "INACTIVE".equalsIgnoreCase(this.status));
    }

    /**
     * Returns the first item's skuId, or an empty string when items is null or empty; later items
     * are never consulted.
     */
    public String getSkuId() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getSkuId();
        }
        return "";
    }

    /**
     * This and the next three getters return null when there is no first item, while the id
     * getters below return an empty string in that case.
     */
    public Sku getChangeDosageSku() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getChangeDosageSku();
        }
        return null;
    }

    public Sku getChangeDosageWithoutDoctorConsultSku() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getChangeDosageWithoutDoctorConsultSku();
        }
        return null;
    }

    public Sku getRenewSku() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getRenewSku();
        }
        return null;
    }

    public Sku getRenewWithoutDoctorConsultSku() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getRenewWithoutDoctorConsultSku();
        }
        return null;
    }

    /**
     * Price of the first item only, not a sum over items; 0 when there are no items, or NaN if
     * that item's price key was missing.
     */
    public double getPrice() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getPrice();
        }
        return 0;
    }

    public String getChangeDosageSkuId() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getChangeDosageSkuId();
        }
        return "";
    }

    public String getChangeDosageWithoutDoctorConsultSkuId() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getChangeDosageWithoutDoctorConsultSkuId();
        }
        return "";
    }

    public String getRenewSkuId() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getRenewSkuId();
        }
        return "";
    }

    public String getRenewWithoutDoctorConsultSkuId() {
        PrescriptionItem firstItem = getFirstItem();
        if (firstItem != null) {
            return firstItem.getRenewWithoutDoctorConsultSkuId();
        }
        return "";
    }

    /**
     * The guard behind the delegating getters: null for a null or empty list, otherwise index 0.
     */
    public PrescriptionItem getFirstItem() {
        if (items == null || items.isEmpty()) {
            return null;
        }
        return items.get(0);
    }

    /**
     * The category match is case-insensitive; when it fails, MuselyHelper.isFaceRx gets the
     * product id, which may be null, and the SKU id, which may be empty.
     */
    public boolean isFaceRx() {
        return "face-rx".equalsIgnoreCase(rxServiceCategory) || MuselyHelper.isFaceRx(getProductId(), getSkuId());
    }

    @Deprecated
    public boolean isFaceRxNightCreamOnly() {
        // The config value is the receiver of equals, so getSkuId returning an empty string with
        // no items just gives false.
        return AppConfigHelper.getFaceRxProductNightCreamOnlySkuId().equals(getSkuId());
    }

    /**
     * Reads the selected SKU of the first item's product; false when any link in that chain is
     * missing.
     */
    public boolean hasOTC() {
        Sku sku = getSelectedSku();
        if (sku != null) {
            return sku.hasOTC();
        }
        return false;
    }

    public boolean isSet() {
        // Uses case-sensitive equals on the category, while getRxStaySaveValue uses
        // equalsIgnoreCase for the same string, so a differently cased category counts only there.
        return hasOTC() || "rosacea-set".equals(getRxServiceCategory());
    }

    /**
     * Tests the selected SKU's getOtc reference directly, apart from what Sku.hasOTC returns.
     */
    public boolean hasAnotherSku() {
        Sku sku = getSelectedSku();
        return sku != null && sku.getOtc() != null;
    }

    /**
     * Same pattern as isFaceRx: a case-insensitive category match first, then a MuselyHelper
     * lookup by product and SKU ids.
     */
    public boolean isSpotRx() {
        return "spot-rx".equalsIgnoreCase(rxServiceCategory) || MuselyHelper.isSpotRx(getProductId(), getSkuId());
    }

    public boolean isNeckRx() {
        return "neck-rx".equalsIgnoreCase(rxServiceCategory) || MuselyHelper.isNeckRx(getProductId(), getSkuId());
    }

    /**
     * Unlike the face, spot and neck checks, this relies on the category string alone with no
     * helper lookup.
     */
    public boolean isSpotPeel() {
        return "spot-peel".equalsIgnoreCase(rxServiceCategory);
    }

    /**
     * Tests both getRxType and getFamilyCode, so a match on either is enough; the pill, hair-loss
     * and hair-pill checks below follow the same pattern.
     */
    public boolean isRosaceaType() {
        return MuselyHelper.isRosaceaType(getRxType()) || MuselyHelper.isRosaceaType(getFamilyCode());
    }

    public boolean isRosaceaPillType() {
        return MuselyHelper.isRosaceaPillType(getRxType()) || MuselyHelper.isRosaceaPillType(getFamilyCode());
    }

    public boolean isHairLossType() {
        return MuselyHelper.isHairLossType(getRxType()) || MuselyHelper.isHairLossType(getFamilyCode());
    }

    public boolean isHairPillType() {
        return MuselyHelper.isHairPillType(getRxType()) || MuselyHelper.isHairPillType(getFamilyCode());
    }

    /**
     * Only getRxType is tested here; the family code is not consulted.
     */
    public boolean isBodyCreamType() {
        return MuselyHelper.isBodyCreamType(getRxType());
    }

    /**
     * True for every status except NEW, including an empty or null status.
     */
    public boolean isVisitCompleted() {
        return !"NEW".equalsIgnoreCase(status);
    }

    /**
     * Prefers the top-level product; after deserialization that transient field is null, so the
     * first item's product is returned instead, and null when there are no items.
     */
    public Product getProduct() {
        if (product != null) return product;
        if (items != null && !items.isEmpty()) {
            return items.get(0).getProduct();
        }
        return null;
    }

    /**
     * Null when no product is found; the category checks still pass this value on to MuselyHelper.
     */
    public String getProductId() {
        Product product = getProduct();
        if (product != null) {
            return product.getId();
        }
        return null;
    }

    /**
     * Prefers the selected SKU's spec1 text, then the product name, then an empty string. For
     * example, a selected SKU with an empty spec1 falls through to getProduct().getName().
     */
    public String getProductName() {
        String skuName = getSelectedSkuName();
        if (!TextUtils.isEmpty(skuName)) {
            return skuName;
        }
        Product product = getProduct();
        if (product != null) {
            return product.getName();
        }
        return "";
    }

    /**
     * Same fallback order as getProductName: selected SKU image, then product image, then an empty
     * string.
     */
    public String getProductImgUrl() {
        String skuImgUrl = getSelectedSkuImgUrl();
        if (!TextUtils.isEmpty(skuImgUrl)) {
            return skuImgUrl;
        }
        Product product = getProduct();
        if (product != null) {
            return product.getImgUrl();
        }
        return "";
    }

    /**
     * Always goes through the first item's product, not the top-level product field, so a
     * prescription with only a top-level product has no selected SKU.
     */
    public Sku getSelectedSku() {
        if (items != null && !items.isEmpty()) {
            Product p = items.get(0).getProduct();

            if (p != null) {
                return p.getSelectedSku();
            }
        }
        return null;
    }

    /**
     * Returns null, not empty, when there is no selected SKU; getProductName treats null and empty
     * alike through TextUtils.isEmpty.
     */
    public String getSelectedSkuName() {
        Sku sku = getSelectedSku();
        if (sku != null) {
            return sku.getSpec1();
        }
        return null;
    }

    public String getSelectedSkuImgUrl() {
        Sku sku = getSelectedSku();
        if (sku != null) {
            return sku.getImg();
        }
        return null;
    }

    /**
     * rxServiceFamily wins when non-empty; otherwise the category is returned, which may itself be
     * empty or null.
     */
    public String getFamilyCode() {
        if (!TextUtils.isEmpty(rxServiceFamily)) {
            return rxServiceFamily;
        }
        return rxServiceCategory;
    }

    /**
     * The category wins when non-empty; otherwise the type is looked up from product and SKU ids,
     * so this and getFamilyCode agree only when no family is set and the category is non-empty.
     */
    public String getRxType() {
        if (!TextUtils.isEmpty(rxServiceCategory)) {
            return rxServiceCategory;
        }
        return MuselyHelper.getRxTypeByProduct(getProductId(), getSkuId());
    }

    public String getRxTypeStr() {
        return MuselyHelper.getRxTypeStr(getRxType());
    }

    public long getEarliestRefillDate() {
        return earliestRefillDate;
    }

    public void setEarliestRefillDate(long earliestRefillDate) {
        this.earliestRefillDate = earliestRefillDate;
    }

    public long getLatestRefillDate() {
        return latestRefillDate;
    }

    public void setLatestRefillDate(long latestRefillDate) {
        this.latestRefillDate = latestRefillDate;
    }

    @Deprecated
    public boolean isExceed2Months() {
        // Three cases: a positive chatExpireDate alone decides; otherwise a positive startDate in
        // the past is turned into whole days; anything else gives false.
        long now = Calendar.getInstance().getTimeInMillis();

        if (chatExpireDate > 0) {
            return (chatExpireDate < now);
        } else if (startDate > 0) {
            long diffInMillies = now - startDate;
            // A start date in the future makes the difference negative and falls through to false.
            if (diffInMillies >= 0) {
                // Milliseconds are divided by 86,400,000 and rounded, so a start 59.5 days ago
                // gives 60 and returns true, while 59.4 days gives 59 and false.
                int diffInDays = Math.round(diffInMillies * 1f / (1000 * 60 * 60 * 24));
                return diffInDays >= 60;
            }
        }

        return false;
    }

    /**
     * True when a review can still be written or already exists.
     */
    public boolean canReviewOrView() {
        return isReviewable() || isReviewed();
    }

    //CHANGE_DOSAGE RENEW
    public boolean isDosageChangeServiceType() {
        // Case-insensitive match on serviceType; an absent key parses to an empty string and
        // matches neither this nor isRenewServiceType.
        return "CHANGE_DOSAGE".equalsIgnoreCase(serviceType);
    }

    public boolean isRenewServiceType() {
        return "RENEW".equalsIgnoreCase(serviceType);
    }


    @Deprecated
    public List<Integer> getRxStaySaveValue() {
        // Starts from the selected SKU's OTC flag and, if that is false, also counts the
        // rosacea-set and hair-set categories, in any letter case, as having OTC before asking
        // AppConfigHelper with the family code.
        boolean hasOtc = this.hasOTC();
        if (!hasOtc) {
            String rxServiceCategory = getRxServiceCategory();
            hasOtc = "rosacea-set".equalsIgnoreCase(rxServiceCategory) || "hair-set".equalsIgnoreCase(rxServiceCategory);
        }
        return AppConfigHelper.getRxStaySaveValue(getFamilyCode(), hasOtc);
    }
}
