/*
 * Parses the pricing of a prescription from JSON: original and discounted fees, monthly totals,
 * OTC prices and discount, the recurrence discount, refill interval and reward per tier, plus a
 * type string that the two predicate methods test. Every numeric field is read with a default of
 * 0, so a missing key can't be told apart from a real zero.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PrescriptionInfo implements Serializable {
    private double extraOriginalTotalFee;
    private double extraOtcDiscountedPrice;
    private double monthlyOriginalTotalFee;
    private double monthlyTotalFee;
    private int otcDiscountPercent;
    private double otcOriginPrice;
    private double otcPrice;
    private String prescriptionType;
    private double recurrenceDiscountRate;
    private int refillInterval;
    private double rewardPerTier;
    private double totalFee;

    public PrescriptionInfo() {
    }

    /**
     * With null json nothing is read; otherwise only prescriptionType can stay null, because every
     * number falls back to 0 on a missing or non-numeric key.
     */
    public PrescriptionInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        this.extraOriginalTotalFee = json.optDouble("extraOriginalTotalFee", this.extraOriginalTotalFee);
        this.extraOtcDiscountedPrice = json.optDouble("extraOtcDiscountedPrice", this.extraOtcDiscountedPrice);
        this.monthlyOriginalTotalFee = json.optDouble("monthlyOriginalTotalFee", this.monthlyOriginalTotalFee);
        this.monthlyTotalFee = json.optDouble("monthlyTotalFee", this.monthlyTotalFee);
        // otcDiscountPercent is an int percent while recurrenceDiscountRate is a double, so the
        // two discounts are stored as different types.
        this.otcDiscountPercent = json.optInt("otcDiscountPercent", this.otcDiscountPercent);
        this.otcOriginPrice = json.optDouble("otcOriginPrice", this.otcOriginPrice);
        this.otcPrice = json.optDouble("otcPrice", this.otcPrice);
        if (!json.isNull("prescriptionType")) {
            this.prescriptionType = json.optString("prescriptionType");
        }
        this.recurrenceDiscountRate = json.optDouble("recurrenceDiscountRate", this.recurrenceDiscountRate);
        this.refillInterval = json.optInt("refillInterval", this.refillInterval);
        this.rewardPerTier = json.optDouble("rewardPerTier", this.rewardPerTier);
        this.totalFee = json.optDouble("totalFee", this.totalFee);
    }

    public double getExtraOriginalTotalFee() {
        return extraOriginalTotalFee;
    }

    public double getExtraOtcDiscountedPrice() {
        return extraOtcDiscountedPrice;
    }

    public double getMonthlyOriginalTotalFee() {
        return monthlyOriginalTotalFee;
    }

    public double getMonthlyTotalFee() {
        return monthlyTotalFee;
    }

    public int getOtcDiscountPercent() {
        return otcDiscountPercent;
    }

    public double getOtcOriginPrice() {
        return otcOriginPrice;
    }

    public double getOtcPrice() {
        return otcPrice;
    }

    public String getPrescriptionType() {
        return prescriptionType;
    }

    public double getRecurrenceDiscountRate() {
        return recurrenceDiscountRate;
    }

    public int getRefillInterval() {
        return refillInterval;
    }

    public double getRewardPerTier() {
        return rewardPerTier;
    }

    public double getTotalFee() {
        return totalFee;
    }

    /**
     * Compares ignoring case, so "one_time" also matches; a null type makes this and
     * isRecurrenceType both false, and the two are never both true.
     */
    public boolean isOneTimeType() {
        return "ONE_TIME".equalsIgnoreCase(prescriptionType);
    }

    public boolean isRecurrenceType() {
        return "RECURRENCE".equalsIgnoreCase(prescriptionType);
    }

    /**
     * Gives null for null input instead of an object full of zeros.
     */
    public static PrescriptionInfo parseJSON(JSONObject json) {
        return json == null ? null : new PrescriptionInfo(json);
    }
}
