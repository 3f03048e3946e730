/*
 * Builds prescription product configurations from marketplace Product objects, keeps them in a
 * static list mirrored to persistent preferences, and resolves family codes, product ids and sku
 * ids to one another. fetchRemoteConfigs loads the buyable product list, converts each product
 * with fromPrescriptionProduct, replaces the static list and saves it. It then starts separate
 * detail fetches for the rosacea pill and body cream products, whose results are appended through
 * addExtraProductConfig. Every lookup reads through getConfigs, which reloads from preferences
 * when the in-memory list is empty. The static configs list and rosaceaPillProduct are shared
 * state and are changed from network callbacks as well as from callers.
 */
package com.syvemex.truspertips.model.config;

import android.text.TextUtils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.FeedCartProductStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serializable so that whole lists of configs can be handed to TaPersistentPreferences for saving
 * and later read back by getConfigs.
 */
public class FaceRxProductConfig implements Serializable {

    private static final String TAG = FaceRxProductConfig.class.getSimpleName();

    public String productId;
    public double price;
    public String name;
    public String img;
    public String skuId;
    public String skuImg;
    public double skuPrice;
    public String code;
    /**
     * Holds the id of the first sku that reports hasOTC(); later OTC skus never replace it. It is
     * still read by getRxProductConfigById as one of the searchable identifiers.
     */
    @Deprecated
    public String skuIdHasOTC;
    /**
     * Holds the id of the last non-OTC sku whose getOtc() object is non-null, because later
     * matches overwrite earlier ones. It is set only by fromPrescriptionProduct and not by
     * parseRxProductConfig.
     */
    @Deprecated
    public String skuIdNoOTC;
    /**
     * Comma-joined ids of every sku in product order, for example "A,B,C". getRxProductConfigById
     * splits it to match any sku id that is not otherwise mapped.
     */
    public String skuIds;
    public double skuRecurrencyPrescriptionPrice;
    public double skuOneTimePrescriptionPrice;
    public double rating;
    public int reviewsCount;
    public Sku.Otc skuOtc;
    /**
     * Set only when the primary sku reports hasOptIn(). For the rosacea-rx config,
     * getRosaceaPillProductId returns this value as the pill product id.
     */
    public String optInProductId;

    /**
     * Both values come from the primary sku's "RECURRENCE" prescription info. They stay 0 when
     * that info is absent or when the config was parsed from JSON.
     */
    public double recurrenceDiscountRate;
    public int refillInterval;

    /**
     * Copied straight from the product; getLatestPrescriptionStatus reads the status for a given
     * code.
     */
    public String latestPrescriptionExternalId;
    public String latestPrescriptionStatus;

    // supported skuIds mapping
    public HashMap<String, String> codeSkuIds;

    // the latest extra fetched rosacea pill product
    public static Product rosaceaPillProduct;

    /**
     * In-memory cache shared by all static lookups. getConfigs, addExtraProductConfig and clearAll
     * change its contents in place, while setConfigs swaps the whole reference.
     */
    private static List<FaceRxProductConfig> configs = new ArrayList<>();

    /**
     * Returns null for a null object, so callers must check the result before use.
     */
    public static FaceRxProductConfig parseJSON(JSONObject json) {
        if (null != json) {
            return new FaceRxProductConfig(json);
        }
        return null;
    }

    /**
     * Picks the primary sku by preferring a non-OTC sku and otherwise using the first sku. The
     * family code is the product's rx service category, or its rx service family when the category
     * is empty. Returns null only for a null product. When the product has no skus, codeSkuIds and
     * skuIds stay null and every sku field keeps its default value.
     */
    public static FaceRxProductConfig fromPrescriptionProduct(Product product) {
        if (product != null) {
            FaceRxProductConfig config = new FaceRxProductConfig();
            config.productId = product.getId();
            config.name = product.getName();
            config.code = product.getRxServiceCategory();
            if (TextUtils.isEmpty(config.code)) {
                config.code = product.getRxServiceFamily();
            }
            config.img = product.getImg();
            config.price = product.getPrice();
            config.rating = product.getRating();
            config.reviewsCount = product.getReviewsCount();
            config.latestPrescriptionExternalId = product.getLatestPrescriptionExternalId();
            config.latestPrescriptionStatus = product.getLatestPrescriptionStatus();

            // Only this primary sku supplies skuId, the prices, skuOtc and optInProductId; the
            // remaining skus feed only the id mappings below.
            Sku sku = product.getSkuByOTC(false);
            if (null == sku) {
                sku = product.getFirstSkus();
            }
            if (null != sku) {
                config.skuId = sku.getId();
                config.skuImg = sku.getImg();
                config.skuPrice = sku.getPrice();
                config.skuRecurrencyPrescriptionPrice = sku.getRecurrencePrescriptionPrice();
                config.skuOneTimePrescriptionPrice = sku.getOneTimePrescriptionPrice();

                // If the sku has no "RECURRENCE" entry, the discount rate and refill interval stay
                // at 0.
                PrescriptionInfo info = sku.getPrescriptionInfo("RECURRENCE");
                if (null != info) {
                    config.recurrenceDiscountRate = info.getRecurrenceDiscountRate();
                    config.refillInterval = info.getRefillInterval();
                }
                config.skuOtc = sku.getOtc();
                if (sku.hasOptIn()) {
                    config.optInProductId = sku.getOptInProductId();
                }
            }

            // Runs in two passes so that non-OTC skus win each category. For skus A (non-OTC,
            // "face-rx"), B (OTC, "face-rx") and C (OTC, "spot-rx"), the result is codeSkuIds
            // {face-rx: A, spot-rx: C}, skuIds "A,B,C" and skuIdHasOTC B. Within the first pass, a
            // later non-OTC sku with the same category overwrites an earlier one.
            Sku[] skus = product.getSkus();
            if (null != skus && skus.length > 0) {
                List<String> skuIds = new ArrayList<>();
                config.codeSkuIds = new HashMap<>();
                // map the non-OTC skus first
                for (int i = 0; i < skus.length; i++) {
                    if (skus[i].hasOTC()) {
                        continue;
                    }
                    String prescriptionCode = skus[i].getRxServiceCategory();
                    if (!TextUtils.isEmpty(prescriptionCode)) {
                        config.codeSkuIds.put(prescriptionCode, skus[i].getId());
                    }
                }

                for (int i = 0; i < skus.length; i++) {
                    String skuId = skus[i].getId();
                    String code = skus[i].getRxServiceCategory();

                    // Ensure the previous skuId and code kept for the compatible
                    if (skus[i].hasOTC()) {
                        // Keeps only the first OTC sku, because later ones see a non-empty field.
                        if (TextUtils.isEmpty(config.skuIdHasOTC)) {
                            config.skuIdHasOTC = skuId;
                        }
                    } else {
                        // A non-OTC sku can still carry an Otc object; only those skus set
                        // skuIdNoOTC, and the last one found wins.
                        if (skus[i].getOtc() != null) {
                            config.skuIdNoOTC = skuId;
                        }
                    }
                    // map the remaining categories that are not mapped yet
                    if (!TextUtils.isEmpty(code) && !config.codeSkuIds.containsKey(code)) {
                        config.codeSkuIds.put(code, skuId);
                    }
                    skuIds.add(skuId);
                }
                config.skuIds = TextUtils.join(",", skuIds);
            }
            return config;
        }
        return null;
    }

    public FaceRxProductConfig() {
    }

    public FaceRxProductConfig(JSONObject jsonObject) {
        parseRxProductConfig(jsonObject);
    }

    /**
     * Reads only a subset of the fields. code, codeSkuIds, rating, reviewsCount, optInProductId,
     * the prescription fields and skuIdNoOTC are not restored, so such a config can be matched
     * only through its ids. Missing string keys become "" through optString, and missing numbers
     * become 0.
     */
    public void parseRxProductConfig(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        this.productId = jsonObject.optString("productId");
        this.price = jsonObject.optDouble("price", 0);
        this.name = jsonObject.optString("name");
        this.img = jsonObject.optString("img");
        this.skuId = jsonObject.optString("skuId");
        this.skuImg = jsonObject.optString("skuImg");
        this.skuPrice = jsonObject.optDouble("skuPrice", 0);
        this.skuRecurrencyPrescriptionPrice = jsonObject.optDouble("skuRecurrencyPrescriptionPrice", 0);
        this.skuOneTimePrescriptionPrice = jsonObject.optDouble("skuOneTimePrescriptionPrice", 0);
        this.skuIdHasOTC = jsonObject.optString("skuIdHasOTC");
        this.skuIds = jsonObject.optString("skuIds");
        // The nested object may be absent, so Sku.Otc.parseJSON receives null from optJSONObject
        // in that case.
        this.skuOtc = Sku.Otc.parseJSON(jsonObject.optJSONObject("skuOtc"));
    }

    public static List<FaceRxProductConfig> getConfigs() {
        return getConfigs(false);
    }

    public static void setConfigs(List<FaceRxProductConfig> configs) {
        FaceRxProductConfig.configs = configs;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuImg() {
        return skuImg;
    }

    public void setSkuImg(String skuImg) {
        this.skuImg = skuImg;
    }

    public double getSkuPrice() {
        return skuPrice;
    }

    public void setSkuPrice(double skuPrice) {
        this.skuPrice = skuPrice;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSkuIdHasOTC() {
        return skuIdHasOTC;
    }

    public void setSkuIdHasOTC(String skuIdHasOTC) {
        this.skuIdHasOTC = skuIdHasOTC;
    }

    public String getSkuIds() {
        return skuIds;
    }

    public void setSkuIds(String skuIds) {
        this.skuIds = skuIds;
    }

    public double getSkuRecurrencyPrescriptionPrice() {
        return skuRecurrencyPrescriptionPrice;
    }

    public void setSkuRecurrencyPrescriptionPrice(double skuRecurrencyPrescriptionPrice) {
        this.skuRecurrencyPrescriptionPrice = skuRecurrencyPrescriptionPrice;
    }

    public double getSkuOneTimePrescriptionPrice() {
        return skuOneTimePrescriptionPrice;
    }

    public void setSkuOneTimePrescriptionPrice(double skuOneTimePrescriptionPrice) {
        this.skuOneTimePrescriptionPrice = skuOneTimePrescriptionPrice;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    public void setReviewsCount(int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    /**
     * Uses the first positive price in the order recurrence prescription price, sku price, product
     * price. For example, 0, 29.5 and 40 give 29.5, which is then formatted. When none of them is
     * positive, it returns "", and getRxPriceByCode treats that as the signal to fall back.
     */
    public String getRxPrice() {
        double price = skuRecurrencyPrescriptionPrice > 0 ? skuRecurrencyPrescriptionPrice
                : skuPrice > 0 ? skuPrice : this.price > 0 ? this.price : 0;

        return price > 0 ? TrusperUtils.formatPriceToEqualInt(price) : "";
    }

    public double getRecurrenceDiscountRate() {
        return recurrenceDiscountRate;
    }

    public void setRecurrenceDiscountRate(double recurrenceDiscountRate) {
        this.recurrenceDiscountRate = recurrenceDiscountRate;
    }

    public int getRefillInterval() {
        return refillInterval;
    }

    public void setRefillInterval(int refillInterval) {
        this.refillInterval = refillInterval;
    }

    /**
     * Looks up an exact, case-sensitive key. An empty mapped sku id is treated as no match, so the
     * method returns null rather than "".
     */
    public String getMatchedSkuIdByCode(String code) {
        if (codeSkuIds != null && !TextUtils.isEmpty(code)) {
            String skuId = codeSkuIds.get(code);
            if (!TextUtils.isEmpty(skuId)) {
                return skuId;
            }
        }
        return null;
    }

    /**
     * Scans the map in reverse, comparing sku ids without regard to case. HashMap iteration order
     * is unspecified, so if two codes map to the same sku id, either code may be returned.
     */
    public String getMatchedCodeBySkuId(String skuId) {
        if (codeSkuIds != null && !TextUtils.isEmpty(skuId)) {
            for (String codeKey : codeSkuIds.keySet()) {
                if (skuId.equalsIgnoreCase(codeSkuIds.get(codeKey))) {
                    return codeKey;
                }
            }
        }
        return null;
    }

    /**
     * A code counts as supported when it is a category key in codeSkuIds or equals the family code
     * exactly. Both comparisons are case-sensitive.
     */
    public boolean isSupportedCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            if (codeSkuIds != null && codeSkuIds.containsKey(code)) {
                return true;
            }
            if (code.equals(this.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skipped entirely for anonymous users. The request asks for the full list with listAll=true.
     * Only onSucceed is overridden, so a failed request leaves the cached configs as they were.
     */
    public static void fetchRemoteConfigs() {
        // ignore for anonymous user
        if (MuselyHelper.isAnonymousUser()) {
            return;
        }
        LogUtils.d(TAG, "fetchRemoteConfigs for products");
        HashMap<String, String> params = new HashMap<>();
        params.put("listAll", "true");
        ApiFactory.getTeashopApi(ProductApiService.class).getBuyableRxProductList(params).enqueue(new BasicHttpResultResponseCallback() {

            @Override
            public void onSucceed(HttpResponseResult result, Object results) {
                // Null, non-list or empty results are ignored, which also skips the status update
                // and the extra product fetches.
                if (results != null && results instanceof List && !((List) results).isEmpty()) {
                    List<FaceRxProductConfig> configs = new ArrayList<>();
                    for (Product product : (List<Product>) results) {
                        FaceRxProductConfig config = FaceRxProductConfig.fromPrescriptionProduct(product);
                        if (config != null) {
                            // Configs without a family code are dropped, because the lookups by
                            // code could never reach them.
                            if (!TextUtils.isEmpty(config.code)) {
                                configs.add(config);
                            }
                        }
                    }
                    // The shared list is replaced only when at least one config survived, so an
                    // all-invalid response keeps the previous configs. The list is cleared and
                    // refilled in place, then saved so that getConfigs can restore it later.
                    if (!configs.isEmpty()) {
                        FaceRxProductConfig.configs.clear();
                        FaceRxProductConfig.configs.addAll(configs);
                        TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).saveFaceRxProductConfigs(FaceRxProductConfig.configs);
                    }
                    // update the latest product status for displaying on the products card
                    FeedCartProductStatus.updateProductsStatus((List) results);
                    // Runs after the new configs are in place, because it looks up the
                    // rosacea-pill and rosacea-rx configs to find the product id to fetch.
                    fetchRosaceaPillConfig();
                    // fetch extra Body Cream product if required
                    if (getRxProductConfigById("body-cream", null) == null) {
                        LogUtils.d(TAG, "Fetch extra product for body cream ");
                        getProductDetails(AppConfigHelper.getBodyCreamProductId(), new LoginRunnable() {

                            @Override
                            public void run() {
                                super.run();
                                if (obj instanceof Product) {
                                    Product product = (Product) obj;
                                    addExtraProductConfig(product);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Ignores null and non-Rx products. It replaces the first cached config whose identifiers
     * match the product id, or else appends a new one, and then saves the whole list. If
     * fromPrescriptionProduct returns null, the cache is left untouched.
     */
    public static void addExtraProductConfig(Product product) {
        if (product != null) {
            if (!product.isRxProduct()) {
                return;
            }
            // Matches the product id against any identifier field, not only productId, so a config
            // whose sku id equals this id would also be replaced.
            FaceRxProductConfig config = getRxProductConfigById(product.getId(), null);

            FaceRxProductConfig productConfig = FaceRxProductConfig.fromPrescriptionProduct(product);

            if (productConfig != null) {
                if (config != null) {
                    configs.remove(config);
                    LogUtils.d(TAG, "remove extra product to Config: " + config.code);
                }
                configs.add(productConfig);
                LogUtils.d(TAG, "add extra product to Config: " + productConfig.code);
                TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).saveFaceRxProductConfigs(configs);
            }
        }
    }

    /**
     * Resolves in three steps. It uses the cached pill product first, then the productId of a
     * config matching "rosacea-pill", and finally the opt-in product id of the rosacea-rx config.
     * It returns null when none of these is available.
     */
    public static String getRosaceaPillProductId() {
        if (rosaceaPillProduct != null) {
            return rosaceaPillProduct.getId();
        }

        FaceRxProductConfig config = getRxProductConfigById("rosacea-pill", null);
        if (config != null) {
            return config.getProductId();
        }

        config = getRxProductConfigById("rosacea-rx", null);
        if (config != null) {
            // Return the OptInProductId as the Pill productId provided on rosacea-rx (OptIn)
            return config.optInProductId;
        }
        return null;
    }

    // Fetch the rosacea pill product when its config or the cached product is missing
    @Deprecated
    public static void fetchRosaceaPillConfig() {
        FaceRxProductConfig rosaceaPillConfig = getRxProductConfigById("rosacea-pill", null);
        if (rosaceaPillConfig == null || rosaceaPillProduct == null) {
            String rosaceaPillProductId = getRosaceaPillProductId();
            LogUtils.d(TAG, "Fetch extra product(Rosacea Pill): " + rosaceaPillProductId);
            if (TextUtils.isEmpty(rosaceaPillProductId)) {
                return;
            }
            getProductDetails(rosaceaPillProductId, new LoginRunnable() {

                @Override
                public void run() {
                    super.run();
                    if (obj instanceof Product) {
                        rosaceaPillProduct = (Product) obj;
                        addExtraProductConfig((Product) obj);
                    }
                }
            });
        }
    }

    @Deprecated
    public static void addRosaceaPillProductIfAbsent(List<Product> products) {
        if (products == null) {
            return;
        }
        String rosaceaPillProductId = getRosaceaPillProductId();
        for (Product product : products) {
            // When the pill id is unknown, only the rx type check can detect a pill already in the
            // list.
            if (TextUtils.isEmpty(rosaceaPillProductId) || !rosaceaPillProductId.equals(product.getId())) {
                // the list already contains a rosacea pill product
                if (!MuselyHelper.isRosaceaPillType(product.getRxType())) {
                    continue;
                }
            }
            return;
        }
        if (rosaceaPillProduct != null) {
            products.add(rosaceaPillProduct);
        } else {
            // fetch the rosacea pill product since it is not cached yet
            fetchRosaceaPillConfig();
        }
    }

    /**
     * Does nothing for an empty id. On a successful response containing a Product, it passes the
     * product to the runnable through setObj and then calls run. The runnable is never called when
     * the request fails or the result is not a Product.
     */
    public static void getProductDetails(String productId, LoginRunnable runnable) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(productId, null).enqueue(new BasicHttpResultResponseCallback() {
            @Override
            public void onSucceed(HttpResponseResult result, Object results) {
                if (results != null && results instanceof Product) {

                    Product product = (Product) results;

                    if (null != runnable) {
                        runnable.setObj(product);
                        runnable.run();
                    }
                }
            }
        });
    }

    /**
     * Reloads from preferences when forced or when the cache is empty, reusing the same list
     * object so that earlier references see the new contents. If the stored list is empty, the
     * current contents stay as they are even on a forced refresh.
     */
    public static List<FaceRxProductConfig> getConfigs(boolean forceRefresh) {
        if (forceRefresh || configs == null || configs.isEmpty()) {
            List<FaceRxProductConfig> xList = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getFaceRxProductConfigs();
            if (xList != null && !xList.isEmpty()) {
                configs.clear();
                configs.addAll(xList);
            }
        }
        return configs;
    }

    /**
     * Search other matched configs with the productId
     *
     * @param code
     * @return
     */
    public static FaceRxProductConfig getRxProductConfigById(String code, String keyType) {
        List<FaceRxProductConfig> cfgs = getConfigs();
        HashMap<String, String> idMap = new HashMap<>();
        if (null != cfgs && !cfgs.isEmpty() && !TextUtils.isEmpty(code)) {
            for (FaceRxProductConfig config : cfgs) {
                // The map is reused across configs, so it must be cleared to keep one config's ids
                // from matching another config.
                idMap.clear();
                idMap.put("code", config.code);
                idMap.put("productId", config.productId);
                idMap.put("skuId", config.skuId);
                idMap.put("skuIdNoOTC", config.skuIdNoOTC);
                idMap.put("skuIdHasOTC", config.skuIdHasOTC);

                if (null != config.codeSkuIds) {
                    idMap.putAll(config.codeSkuIds);
                    Set<String> keys = config.codeSkuIds.keySet();
                    for (String key : keys) {
                        String _id = config.codeSkuIds.get(key);
                        if (!TextUtils.isEmpty(_id)) {
                            idMap.put(_id, key);
                        }
                    }
                }

                if (!TextUtils.isEmpty(keyType) && code.equals(idMap.get(keyType))) {
                    return config;
                }

                String[] ids = idMap.values().toArray(new String[0]);

                for (String _Id : ids) {
                    if (code.equals(_Id)) {
                        return config;
                    }
                }
                // match any of the config's sku ids
                if (!TextUtils.isEmpty(config.skuIds)) {
                    List<String> skuIds = Arrays.asList(config.skuIds.split(","));
                    if (skuIds.contains(code)) {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries the family code first for each config, but still falls back to matching any identifier
     * in that same config.
     */
    public static FaceRxProductConfig getRxProductConfigByCode(String code) {
        return getRxProductConfigById(code, "code");
    }

    /**
     * Returns the id itself when it is a supported code. It then tries to map a sku id back to its
     * category, and otherwise falls back to the family code. For example, sku S2 mapped from
     * "spot-rx" in a face-rx config returns "spot-rx", while that config's product id returns
     * "face-rx". It returns "" when no config matches.
     */
    public static String getCodeById(String id, String idType) {
        FaceRxProductConfig config = getRxProductConfigById(id, idType);
        if (config != null) {
            // return the id itself when it is a code supported by the config
            if (config.isSupportedCode(id)) {
                return id;
            }
            // map a skuId back to its prescription code
            String matchedCode = config.getMatchedCodeBySkuId(id);
            if (!TextUtils.isEmpty(matchedCode)) {
                return matchedCode;
            }
            return config.getCode();
        }
        return "";
    }

    /**
     * Always returns the matched config's family code, never a sku-specific category, and returns
     * "" when no config matches.
     */
    public static String getFamilyCodeById(String id, String idType) {
        FaceRxProductConfig config = getRxProductConfigById(id, idType);
        if (config != null) {
            return config.getCode();
        }
        return "";
    }

    public static String getCodeByProductId(String productId) {
        return getCodeById(productId, "productId");
    }

    /**
     * When no config matches the code and the code is a rosacea pill type, it falls back to the
     * pill id resolution. Otherwise it returns "".
     */
    public static String getProductIdByCode(String code) {
        FaceRxProductConfig code2ProductIdConfig = getRxProductConfigByCode(code);
        if (null != code2ProductIdConfig) {
            return code2ProductIdConfig.productId;
        }
        if (MuselyHelper.isRosaceaPillType(code)) {
            return FaceRxProductConfig.getRosaceaPillProductId();
        }
        return "";
    }

    /**
     * @param code prescriptionCode or service type as default
     * @return
     */
    public static String getProductSkuIdByCode(String code) {
        List<FaceRxProductConfig> cfgs = getConfigs();

        if (null != cfgs && !cfgs.isEmpty() && !TextUtils.isEmpty(code)) {
            for (FaceRxProductConfig config : cfgs) {
                // consider the coded skuId mapping first
                if (null != config.codeSkuIds) {
                    String skuId = config.codeSkuIds.get(code);
                    if (!TextUtils.isEmpty(skuId)) {
                        return skuId;
                    }
                }
                // return the default product skuId if the  family is same
                if (code.equalsIgnoreCase(config.code)) {
                    return config.skuId;
                }
            }
        }
        // FaceRx Product Type
        FaceRxProductConfig faceRxproductConfig = getRxProductConfigByCode(code);
        if (null != faceRxproductConfig) {
            return faceRxproductConfig.skuId;
        }
        return "";
    }

    /**
     * Uses the config's formatted price when it is non-empty; otherwise it takes the price string
     * from RxProduct for the same code.
     */
    public static String getRxPriceByCode(String code) {
        FaceRxProductConfig config = getRxProductConfigByCode(code);
        String priceStr = config != null ? config.getRxPrice() : "";
        return TextUtils.isEmpty(priceStr) ? RxProduct.getRxPriceStr(code) : priceStr;
    }

    /**
     * Returns null both when no config matches and when the matched config has no status.
     */
    public static String getLatestPrescriptionStatus(String code) {
        FaceRxProductConfig config = getRxProductConfigByCode(code);
        if (config != null) {
            return config.latestPrescriptionStatus;
        }
        return null;
    }

    public static String getLatestRosaceaPrescriptionStatus() {
        return getLatestPrescriptionStatus("rosacea-rx");
    }

    /**
     * A LinkedHashSet keeps the first-seen order and drops duplicates. The built-in list is used
     * only when RxProduct supplies no family codes.
     */
    public static Collection<String> getSupportedFamilyCodes() {

        HashSet<String> codes = new LinkedHashSet<>();

        codes.addAll(RxProduct.getSupportedFamilyCodes());

        if (codes.isEmpty()) {
            String[] arrays = new String[]{
                    "face-rx",
                    "spot-rx",
                    "neck-rx",
                    "spot-peel",
                    "private-cream",
                    "rosacea-rx",
                    "rosacea-pill",
                    "hair-rx",
                    "hair-pill",
                    "body-cream",
            };
            codes.addAll(Arrays.asList(arrays));
        }

        return codes;
    }

    /**
     * Get buy able rx family code.
     *
     * @return the buy able rx family code
     */
    public static Collection<String> getBuyableFamilyCodes() {
        HashSet<String> codes = new LinkedHashSet<>();
        codes.addAll(RxProduct.getBuyableFamilyCode());
        // fallback to supported family
        if (codes.isEmpty()) {
            codes.addAll(getSupportedFamilyCodes());
        }
        return codes;
    }

    /**
     * Saves the empty list as well as clearing memory. Without the save, getConfigs would find the
     * cache empty and reload the old stored configs.
     */
    public static void clearAll() {
        configs.clear();
        TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).saveFaceRxProductConfigs(configs);
    }

}
