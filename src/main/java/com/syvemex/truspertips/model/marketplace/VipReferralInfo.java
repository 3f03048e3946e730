/*
 * Collects an expiry value, a quota, promo codes and referral usages from one JSON object, handing
 * each list entry to SimplePromoCode or PromoCodeReferralUser.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class VipReferralInfo implements Serializable {
    private long expiredDate;
    private List<SimplePromoCode> promoCodes;
    private int quota;
    private List<PromoCodeReferralUser> usages;

    public VipReferralInfo() {
    }

    public VipReferralInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // Kept as a raw long, not a Date; a missing or non-numeric key gives 0.
        this.expiredDate = json.optLong("expiredDate", this.expiredDate);
        JSONArray promoCodesArray = json.optJSONArray("promoCodes");
        if (promoCodesArray != null) {
            this.promoCodes = new ArrayList<>();
            for (int i = 0; i < promoCodesArray.length(); i++) {
                JSONObject item = promoCodesArray.optJSONObject(i);
                // Non-object entries are skipped in both loops, so each list may be shorter than
                // its array, and each list is null when its array is missing.
                if (item != null) {
                    this.promoCodes.add(new SimplePromoCode(item));
                }
            }
        }
        // optInt after the null check still gives 0 for a non-numeric value, so quota is 0 when
        // absent, null or unreadable.
        if (!json.isNull("quota")) {
            this.quota = json.optInt("quota");
        }
        JSONArray usagesArray = json.optJSONArray("usages");
        if (usagesArray != null) {
            this.usages = new ArrayList<>();
            for (int i = 0; i < usagesArray.length(); i++) {
                JSONObject item = usagesArray.optJSONObject(i);
                if (item != null) {
                    this.usages.add(new PromoCodeReferralUser(item));
                }
            }
        }
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public List<SimplePromoCode> getPromoCodes() {
        return promoCodes;
    }

    public int getQuota() {
        return quota;
    }

    public List<PromoCodeReferralUser> getUsages() {
        return usages;
    }
}
