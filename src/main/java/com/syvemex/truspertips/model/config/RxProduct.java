/*
 * Holds the prescription product entries from app configuration and looks them up. Each entry is
 * filled from one JSON object by parseRxProductConfig. The list comes from AppConfigHelper and is
 * cached in a static list that getConfigs fills on first use or on a forced reload. The static
 * lookups search that cache by code, product id or SKU id, and derive a code, a price, a price
 * string or filtered code lists from the first match.
 */
package com.syvemex.truspertips.model.config;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RxProduct
        implements Serializable {

    /**
     * Shared by every caller: getConfigs returns this same list object, so a change made through
     * it is seen everywhere.
     */
    private static List<RxProduct> configs = new ArrayList<>();
    public String skuId;
    public String setSkuId;
    public String defaultSkuId;
    public String productId;
    /**
     * parseRxProductConfig does not fill this field, so it stays null until setCode or a direct
     * assignment sets it. Lookups by code only match after that.
     */
    public String code;
    public String disabled;

    public double price;
    public String hide;
    @Deprecated
    public String stayAndSaveValue;
    @Deprecated
    public String bundleStayAndSaveValue;
    @Deprecated
    public double prescriptionChangeDoctorVisitFee;

    public static RxProduct parseJSON(JSONObject responseJsonObject) {
        if (responseJsonObject != null) {
            return new RxProduct(responseJsonObject);
        }
        return null;
    }

    public RxProduct() {
    }

    public RxProduct(JSONObject productJson) {
        parseRxProductConfig(productJson);
    }

    /**
     * Missing string keys become empty strings and missing numbers become 0, because optString and
     * optDouble fall back to those. A null object leaves every field untouched.
     */
    public void parseRxProductConfig(JSONObject productJson) {
        if (productJson == null) {
            return;
        }
        this.productId = productJson.optString("productId");
        this.price = productJson.optDouble("price", 0);
        this.disabled = productJson.optString("disabled");
        this.hide = productJson.optString("hide");
        this.skuId = productJson.optString("skuId");
        this.setSkuId = productJson.optString("setSkuId");
        this.defaultSkuId = productJson.optString("defaultSkuId");
        this.stayAndSaveValue = productJson.optString("stayAndSaveValue");
        this.bundleStayAndSaveValue = productJson.optString("bundleStayAndSaveValue");
        this.prescriptionChangeDoctorVisitFee = productJson.optDouble("prescriptionChangeDoctorVisitFee", 0);
    }

    public static List<RxProduct> getConfigs() {
        return getConfigs(false);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Only emptiness is checked. Any non-empty text, whatever it says, counts as disabled.
     */
    public boolean isDisabled() {
        return !TextUtils.isEmpty(disabled);
    }

    /**
     * A disabled entry is also hidden.
     */
    public boolean isHide() {
        return !TextUtils.isEmpty(hide) || isDisabled();
    }

    /**
     * Reloads when forced or when the cache is empty. A null or empty reload leaves the old
     * contents, so a failed refresh keeps the last list. A non-empty reload replaces the contents
     * in place.
     */
    public static List<RxProduct> getConfigs(boolean syncApi) {
        if (syncApi || configs == null || configs.isEmpty()) {
            List<RxProduct> rxProductConfigs = AppConfigHelper.getRxProductConfigs();
            if (rxProductConfigs != null && !rxProductConfigs.isEmpty()) {
                configs.clear();
                configs.addAll(rxProductConfigs);
            }
        }

        return configs;
    }

    /**
     * Returns the first entry in list order whose chosen field equals id exactly. Returns null for
     * an empty id or when nothing matches. The cache is only loaded when it is empty.
     */
    public static RxProduct getRxProductConfigById(String id, String idType) {
        List<RxProduct> configs = getConfigs();
        HashMap<String, String> kv = new HashMap<>();
        if (configs != null && !configs.isEmpty() && !TextUtils.isEmpty(id)) {
            for (RxProduct config : configs) {
                kv.clear();
                // keys are lower case so the id type matches case-insensitively
                kv.put("code", config.code);
                kv.put("productid", config.productId);
                kv.put("skuid", config.skuId);
                kv.put("setskuid", config.setSkuId);

                // idType is lowercased to pick the key, so "skuId" becomes "skuid". A type outside
                // the four keys gets null and never matches.
                if (!TextUtils.isEmpty(idType)) {
                    if (id.equals(kv.get(idType.toLowerCase()))) {
                        return config;
                    }
                    // both skuId and setSkuId are possible
                    if (idType.equalsIgnoreCase("skuId") && id.equals(kv.get("setskuid"))) {
                        return config;
                    }
                } else { // unknown id type, return the first config if any id field is matched.
                    String[] toArray = kv.values().toArray(new String[0]);
                    for (String value : toArray) {
                        if (id.equals(value)) {
                            return config;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives "" when nothing matches, but null when the matched entry has no code.
     */
    public static String getCodeById(String productId, String idType) {
        RxProduct config = getRxProductConfigById(productId, idType);
        return config != null ? config.code : "";
    }

    public static String getCodeBySkuId(String skuId) {
        return getCodeById(skuId, "skuId");
    }

    public static String getCodeByProductId(String productId) {
        return getCodeById(productId, "productId");
    }

    public static double getRxPrice(String familyCode) {
        RxProduct rxProductConfigById = getRxProductConfigById(familyCode, "code");
        return rxProductConfigById != null ? rxProductConfigById.price : 0;
    }

    /**
     * Prices of 0 or less, including an unknown code, give "" instead of a formatted zero.
     */
    public static String getRxPriceStr(String familyCode) {
        double rxPrice = getRxPrice(familyCode);
        return rxPrice > 0 ? TrusperUtils.formatPriceToEqualInt(rxPrice) : "";
    }

    @Deprecated
    public static String getRxStaySaveValue(String familyCode, boolean isBundleValue) {
        RxProduct rxProduct = getRxProductConfigById(familyCode, "code");
        if (rxProduct != null) {
            return isBundleValue ? rxProduct.bundleStayAndSaveValue : rxProduct.stayAndSaveValue;
        }
        return "";
    }

    /**
     * Forces a reload on every call. It keeps entries the filter accepts (a null filter accepts
     * all) and drops entries with an empty code.
     */
    public static List<String> getAllCodes(CodeFilter codeFilter) {
        List<String> codes = new ArrayList<>();
        List<RxProduct> rxProducts = getConfigs(true);
        if (rxProducts != null && !rxProducts.isEmpty()) {
            for (RxProduct r : rxProducts) {
                if (codeFilter == null || codeFilter.filter(r)) {
                    if (!TextUtils.isEmpty(r.code)) {
                        codes.add(r.code);
                    }
                }
            }
        }
        return codes;
    }

    public interface CodeFilter {
        boolean filter(RxProduct rxProduct);
    }


    public static List<String> getSupportedFamilyCodes() {
        return getAllCodes(rxProduct -> !rxProduct.isDisabled());
    }

    /**
     * Hidden covers disabled, so for the same configs these codes are a subset of
     * getSupportedFamilyCodes.
     */
    public static List<String> getBuyableFamilyCode() {
        return getAllCodes(rxProduct -> !rxProduct.isHide());
    }

}
