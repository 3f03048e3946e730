/*
 * Describes an applied promo code read from JSON: the code text, its original and remaining
 * balance, remaining use count, a maximum amount, a special platform type and a message for when
 * the code is removed.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

public class PromoCode implements Serializable {
    private String alertMessageWhenRemoveCode;
    private int maxAmount;
    private double originalBalance;
    private String promoCode;
    private double remainBalance;
    private int remainUseCount;
    private String specialPlatformCodeType;

    public PromoCode() {
    }

    /**
     * String fields stay null when missing or JSON null; maxAmount and remainUseCount are ints and
     * the balances are doubles, each 0 when absent, so a remainUseCount of 0 can mean none left or
     * not sent.
     */
    public PromoCode(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("alertMessageWhenRemoveCode")) {
            this.alertMessageWhenRemoveCode = json.optString("alertMessageWhenRemoveCode");
        }
        this.maxAmount = json.optInt("maxAmount", this.maxAmount);
        this.originalBalance = json.optDouble("originalBalance", this.originalBalance);
        if (!json.isNull("promoCode")) {
            this.promoCode = json.optString("promoCode");
        }
        this.remainBalance = json.optDouble("remainBalance", this.remainBalance);
        this.remainUseCount = json.optInt("remainUseCount", this.remainUseCount);
        if (!json.isNull("specialPlatformCodeType")) {
            this.specialPlatformCodeType = json.optString("specialPlatformCodeType");
        }
    }

    public String getAlertMessageWhenRemoveCode() {
        return alertMessageWhenRemoveCode;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public double getOriginalBalance() {
        return originalBalance;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public double getRemainBalance() {
        return remainBalance;
    }

    public int getRemainUseCount() {
        return remainUseCount;
    }

    public String getSpecialPlatformCodeType() {
        return specialPlatformCodeType;
    }
}
