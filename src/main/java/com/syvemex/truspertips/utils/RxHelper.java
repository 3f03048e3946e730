/*
 * Resolves an rx type string to product and SKU ids, display names and eligibility flags. The
 * three fixed types read their ids from AppConfigHelper; any other type is looked up in
 * FaceRxProductConfig. getRxProductId and getRxProductSkuId are thin views over that one resolved
 * pair. Deprecated members keep an older integer encoding (1, 2, 3) and a bundle-filling path.
 * Nothing is cached, so each call reads configuration again.
 */
package com.syvemex.truspertips.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.syvemex.truspertips.model.config.FaceRxProductConfig;

import java.util.List;

public class RxHelper {

    /**
     * Static-only; the private constructor prevents instances.
     */
    private RxHelper() {}

    public static Pair<String, String> getFaceRxProductAndSkuIds() {
        return new Pair<>(AppConfigHelper.getFaceRxProductId(), AppConfigHelper.getFaceRxProductSkuId());
    }

    public static Pair<String, String> getSpotRxProductAndSkuIds() {
        return new Pair<>(AppConfigHelper.getSpotRxProductId(), AppConfigHelper.getSpotRxProductSkuId());
    }

    public static Pair<String, String> getNeckRxProductAndSkuIds() {
        return new Pair<>(AppConfigHelper.getNeckRxProductId(), AppConfigHelper.getNeckRxProductSkuId());
    }

    /**
     * The first matching test wins, and spot and neck are tested before face. Returns null when no
     * test matches and no config is found.
     */
    public static Pair<String, String> getRxProductAndSkuIds(String rxType) {
        Pair<String, String> rxProduct = null;
        if (MuselyHelper.isSpotRxType(rxType)) {
            rxProduct = getSpotRxProductAndSkuIds();
        } else if (MuselyHelper.isNeckRxType(rxType)) {
            rxProduct = getNeckRxProductAndSkuIds();
        } else if (MuselyHelper.isFaceRxType(rxType)) {
            rxProduct = getFaceRxProductAndSkuIds();
        } else {
            FaceRxProductConfig config = FaceRxProductConfig.getRxProductConfigById(rxType, "");
            if (config != null) {
                // A SKU matched by the exact code is preferred; an empty match falls back to the
                // config's default skuId.
                String skuId = config.getMatchedSkuIdByCode(rxType);
                if (TextUtils.isEmpty(skuId)) {
                    skuId = config.skuId;
                }
                rxProduct = new Pair<>(config.productId, skuId);
            }
        }
        return rxProduct;
    }

    public static String getRxProductId(String rxType) {
        Pair<String, String> productAndSkuIds = getRxProductAndSkuIds(rxType);
        // Returns null when the type cannot be resolved.
        if (productAndSkuIds != null) {
            return productAndSkuIds.first;
        }
        return null;
    }

    public static String getRxProductSkuId(String rxType) {
        Pair<String, String> productAndSkuIds = getRxProductAndSkuIds(rxType);
        if (productAndSkuIds != null) {
            return productAndSkuIds.second;
        }
        return null;
    }

    /**
     * Returns the configured sku id with or without OTC, falling back to the default sku id
     */
    @Deprecated
    public static String getRxProductSkuId(String rxType, boolean needOtc) {
        FaceRxProductConfig config = FaceRxProductConfig.getRxProductConfigById(rxType, "");
        if (config != null) {
            // The OTC-specific SKU wins when it is non-empty. Otherwise the normal resolution
            // runs, and it may itself return null.
            String skuId = needOtc ? config.skuIdHasOTC : config.skuIdNoOTC;
            if (!TextUtils.isEmpty(skuId)) {
                return skuId;
            }
        }
        return getRxProductSkuId(rxType);
    }

    @Deprecated
    public static Bundle putRxProductIds(Bundle bundle, String rxType) {
        // A null bundle is replaced with a new one. Existing keys are overwritten only with
        // non-empty ids and are never cleared.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Pair<String, String> productAndSkuIds = getRxProductAndSkuIds(rxType);
        if (productAndSkuIds != null) {
            String productId = productAndSkuIds.first;
            String skuId = productAndSkuIds.second;
            if (!TextUtils.isEmpty(productId)) {
                bundle.putString(Constants.INTENT_PRODUCT_ID, productId);
            }
            if (!TextUtils.isEmpty(skuId)) {
                bundle.putString(Constants.INTENT_SKU_ID, skuId);
            }
        }
        return bundle;
    }

    @Deprecated
    public static int getRxTypeInt(String rxType) {
        // Returns 0 for any type that all three tests reject. Unlike getRxProductAndSkuIds, face
        // is tested first here.
        int type = 0;
        if (MuselyHelper.isFaceRxType(rxType)) {
            type = 1;
        } else if (MuselyHelper.isSpotRxType(rxType)) {
            type = 2;
        } else if (MuselyHelper.isNeckRxType(rxType)) {
            type = 3;
        }
        return type;
    }

    public static String getRxTypeNameForENurse(String rxType) {
        // Replaces the set name that getRxTypeName returns for rosacea types with the cream name.
        if (MuselyHelper.isRosaceaType(rxType)) {
            return "The Rosacea Cream";
        }
        return getRxTypeName(rxType);
    }

    public static String getRxTypeName(String rxType) {
        if (MuselyHelper.isFaceRxType(rxType)) {
            return Constants.NIGHT_CREAM_PRODUCT_NAME;
        }
        if (MuselyHelper.isSpotRxType(rxType)) {
            return "The Spot Cream";
        }
        if (MuselyHelper.isNeckRxType(rxType)) {
            return "The Neck Cream";
        }
        if (MuselyHelper.isSpotPeelType(rxType)) {
            return "The Spot Peel";
        }
        if (MuselyHelper.isPrivateCreamType(rxType)) {
            return "The Private Cream";
        }
        // This exact-code test comes before the broader rosacea-type test, so "rosacea-cream" in
        // any letter case always gets the cream name.
        if ("rosacea-cream".equalsIgnoreCase(rxType)) {
            return "The Rosacea Cream";
        }
        if (MuselyHelper.isRosaceaType(rxType)) {
            return "The Red Set";
        }
        if (MuselyHelper.isRosaceaPillType(rxType)) {
            return "The Rosacea Pill";
        }
        if (MuselyHelper.isHairPillType(rxType)) {
            return "The Hair Pill";
        }
        if (MuselyHelper.isHairLossType(rxType)) {
            return "The Hair Solution";
        }
        if (MuselyHelper.isBodyCreamType(rxType)) {
            return "The Body Cream";
        }
        // The fallback looks up a config by code, not by id as getRxProductAndSkuIds does, and
        // returns "" when none matches.
        String rxName = "";
        FaceRxProductConfig config = FaceRxProductConfig.getRxProductConfigByCode(rxType);
        if (config != null) {
            rxName = config.name;
        }
        return rxName;
    }

    public static boolean isSupport60DayGuarantee(String rxType) {
        // Literal codes are compared case-insensitively, so "FACE-RX" qualifies.
        if ("face-rx".equalsIgnoreCase(rxType)
                || "spot-rx".equalsIgnoreCase(rxType)
                || MuselyHelper.isRosaceaType(rxType)
                || MuselyHelper.isBodyCreamType(rxType)) {
            return true;
        }
        return false;
    }

    public static boolean isSupport60DayGuarantee(List<String> rxTypes) {
        // A null or empty list gives false. Otherwise every element must qualify; for example,
        // ["face-rx", "spot-rx"] returns true.
        if (rxTypes == null || rxTypes.isEmpty()) {
            return false;
        }
        boolean yes = true;
        for (String rxType : rxTypes) {
            if (!isSupport60DayGuarantee(rxType)) {
                yes = false;
                break;
            }
        }
        return yes;
    }

    @Deprecated
    public static String getRxTypeByInt(int rxTypeInt) {
        String rxType = "";
        // Maps the old integer codes 1, 2 and 3 to literal type strings; any other number gives
        // "".
        switch (rxTypeInt) {
            case 1:
                rxType = "face-rx";
                break;
            case 2:
                rxType = "spot-rx";
                break;
            case 3:
                rxType = "neck-rx";
                break;
            default:
                break;
        }
        return rxType;
    }

}
