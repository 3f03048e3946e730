/*
 * Holds one purchasable variant of a product, filled from a JSON object, and derives display
 * values from it. The JSON constructor runs parseSku once. parseSku sets each field only when its
 * key is present and not null, so the other fields keep their defaults. Free-form data goes
 * through getExtra, which reads the parsed extraObj map first and otherwise tokenizes the raw
 * extra string; the nested Otc value and every getExtra* helper read from it. Prescription lookups
 * scan prescriptionInfos for a type string. In parseSku, extraObj must be assigned before the otc
 * lookup, because getExtra reads it.
 */
package com.syvemex.truspertips.model.marketplace;

import android.text.TextUtils;

import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuyInfo;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Sku implements Serializable {

    private String id;

    /**
     * The -1 default means "not in the JSON", because parseSku only overwrites a field when its
     * key is non-null. The same holds for createdAt, marketPrice, order, price and updatedAt.
     */
    private int amount = -1;

    private long createdAt = -1;

    @Deprecated
    private String skuId;

    private double marketPrice = -1;

    private int order = -1;

    private double price = -1;

    private String productId;

    private String skuUrl;

    private String spec;

    private String spec1;
    private String spec2;
    private String spec3;
    private String spec4;
    private String spec5;

    private long updatedAt = -1;

    /**
     * Unlike price and marketPrice, this defaults to 0, so a missing value reads the same as a
     * zero discounted price.
     */
    private double discountedPrice;

    private String thirdSkuId;

    private String img;

    /**
     * Stays null when the key is absent or null. A JSON empty array gives an empty list instead.
     */
    private List<Variation> variations;

    private long purchased;

    private String originalProductId;

    private String originalPromoterId;

    private String cartItemId;

    private int containerCapacity;

    /**
     * getImage reads these in list order and takes the first asset that yields a non-empty URL.
     * Null when the key is absent.
     */
    private List<ProductAssetVO> images;

    private double handlingFee;

    /**
     * Defaults to true, so a SKU whose JSON lacks the key counts as purchasable.
     */
    private boolean availableForPurchase = true;

    private String unavailableReason;

    private long rewardSeed;

    private long seedValue;

    /**
     * Filled from the "subscribeInfo" key, which may hold one object (giving a one-element list)
     * or an array. Any other value type leaves an empty list, and an absent key leaves null.
     */
    private List<SubscribeInfo> subscribeInfoList;

    private GroupBuyInfo groupBuyInfo;

    /**
     * getPrescriptionInfo searches this list by type. Only assigned when the key exists in the
     * JSON.
     */
    private List<PrescriptionInfo> prescriptionInfos;

    private String description;

    private int size;

    private String sizeUnit;

    /**
     * Raw JSON text that getExtra tokenizes on every call, but only while extraObj is null.
     */
    @Deprecated
    private String extra;
    /**
     * When non-null, this map wins outright in getExtra: a key missing here is not looked up in
     * extra.
     */
    private Map<String, Object> extraObj;

    /**
     * Set only by parseSku, from the "otc" entry that getExtra returns. There is no setter, so
     * Skus built with the no-arg constructor keep null.
     */
    private Otc otc;

    private String rxServiceCategory;


    /**
     * Its fields are public and filled by parseOtc. A missing numeric key becomes 0, a missing
     * string becomes "" through optString, and a missing showDiscount becomes false.
     */
    public static class Otc implements Serializable {
        public String title;
        public String description;
        public double price;
        public double oneTimePrice;
        public double originPrice;
        public boolean showDiscount;
        public String promoCode;

        /**
         * Returns null for null input rather than an empty Otc, so callers must null-check the
         * result.
         */
        public static Otc parseJSON(JSONObject jsonObject) {
            if (jsonObject != null) {
                return new Otc(jsonObject);
            }
            return null;
        }

        public Otc() {
        }

        public Otc(JSONObject jsonObject) {
            parseOtc(jsonObject);
        }

        /**
         * Can be called again to overwrite every field. A null argument leaves the current values
         * untouched.
         */
        public void parseOtc(JSONObject json) {
            if (json == null) {
                return;
            }

            title = json.optString("title");

            description = json.optString("description");

            price = json.optDouble("price", 0);

            oneTimePrice = json.optDouble("oneTimePrice", 0);

            originPrice = json.optDouble("originPrice", 0);

            showDiscount = json.optBoolean("showDiscount");

            promoCode = json.optString("promoCode");
        }

        /**
         * Truncates toward zero. For example, originPrice 30 and price 20 give r = 10/30 = 0.333
         * and a result of 33. It returns 0 when price is zero or less, or when originPrice is not
         * above price.
         */
        @Deprecated
        public int getDiscountPercent() {
            if (price > 0 && originPrice > price) {
                double r = (originPrice - price) / originPrice;
                if (r > 0) {
                    return (int) (r * 100);
                }
            }
            return 0;
        }
    }

    /**
     * Null in gives null out, unlike the constructor, which needs a non-null object.
     */
    public static Sku parseJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new Sku(jsonObject);
        }
        return null;
    }

    public Sku() {

    }

    /**
     * json must be non-null. parseSku calls json.isNull directly, and the NullPointerException
     * that follows is not caught there.
     */
    public Sku(JSONObject json) {
        parseSku(json);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Deprecated
    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSkuUrl() {
        return skuUrl;
    }

    public void setSkuUrl(String skuUrl) {
        this.skuUrl = skuUrl;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSpec1() {
        return spec1;
    }

    public void setSpec1(String spec1) {
        this.spec1 = spec1;
    }

    public String getSpec2() {
        return spec2;
    }

    public void setSpec2(String spec2) {
        this.spec2 = spec2;
    }

    public String getSpec3() {
        return spec3;
    }

    public void setSpec3(String spec3) {
        this.spec3 = spec3;
    }

    public String getSpec4() {
        return spec4;
    }

    public void setSpec4(String spec4) {
        this.spec4 = spec4;
    }

    public String getSpec5() {
        return spec5;
    }

    public void setSpec5(String spec5) {
        this.spec5 = spec5;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public String getThirdSkuId() {
        return thirdSkuId;
    }

    public void setThirdSkuId(String thirdSkuId) {
        this.thirdSkuId = thirdSkuId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<Variation> getVariations() {
        return variations;
    }

    public void setVariations(List<Variation> variations) {
        this.variations = variations;
    }

    public String getCartItemId() {
        return cartItemId;
    }

    public void setCartItemId(String cartItemId) {
        this.cartItemId = cartItemId;
    }

    public String getOriginalProductId() {
        return originalProductId;
    }

    public void setOriginalProductId(String originalProductId) {
        this.originalProductId = originalProductId;
    }

    public String getOriginalPromoterId() {
        return originalPromoterId;
    }

    public void setOriginalPromoterId(String originalPromoterId) {
        this.originalPromoterId = originalPromoterId;
    }

    public long getPurchased() {
        return purchased;
    }

    public void setPurchased(long purchased) {
        this.purchased = purchased;
    }

    public int getContainerCapacity() {
        return containerCapacity;
    }

    public void setContainerCapacity(int containerCapacity) {
        this.containerCapacity = containerCapacity;
    }

    public List<ProductAssetVO> getImages() {
        return images;
    }

    public void setImages(List<ProductAssetVO> images) {
        this.images = images;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public void setHandlingFee(double handlingFee) {
        this.handlingFee = handlingFee;
    }

    public boolean isAvailableForPurchase() {
        return availableForPurchase;
    }

    public void setAvailableForPurchase(boolean availableForPurchase) {
        this.availableForPurchase = availableForPurchase;
    }

    public String getUnavailableReason() {
        return unavailableReason;
    }

    public void setUnavailableReason(String unavailableReason) {
        this.unavailableReason = unavailableReason;
    }

    public long getRewardSeed() {
        return rewardSeed;
    }

    public void setRewardSeed(long rewardSeed) {
        this.rewardSeed = rewardSeed;
    }

    public long getSeedValue() {
        return seedValue;
    }

    public void setSeedValue(long seedValue) {
        this.seedValue = seedValue;
    }

    public List<SubscribeInfo> getSubscribeInfoList() {
        return subscribeInfoList;
    }

    public void setSubscribeInfoList(List<SubscribeInfo> subscribeInfoList) {
        this.subscribeInfoList = subscribeInfoList;
    }

    public GroupBuyInfo getGroupBuyInfo() {
        return groupBuyInfo;
    }

    public void setGroupBuyInfo(GroupBuyInfo groupBuyInfo) {
        this.groupBuyInfo = groupBuyInfo;
    }

    public List<PrescriptionInfo> getPrescriptionInfos() {
        return prescriptionInfos;
    }

    public void setPrescriptionInfos(List<PrescriptionInfo> prescriptionInfos) {
        this.prescriptionInfos = prescriptionInfos;
    }

    /**
     * Returns the first entry whose getPrescriptionType equals type exactly, with case counting.
     * Returns null when the list is null or empty, when type is null or empty, or when nothing
     * matches.
     */
    public PrescriptionInfo getPrescriptionInfo(String type) {
        if (prescriptionInfos != null && !prescriptionInfos.isEmpty() && !TextUtils.isEmpty(type)) {
            for (PrescriptionInfo info : prescriptionInfos) {
                if (type.equals(info.getPrescriptionType())) {
                    return info;
                }
            }
        }
        return null;
    }

    public PrescriptionInfo getRecurrencePrescriptionInfo() {
        return getPrescriptionInfo("RECURRENCE");
    }

    public PrescriptionInfo getOneTimePrescriptionInfo() {
        return getPrescriptionInfo("ONE_TIME");
    }

    /**
     * Returns 0 when no RECURRENCE entry exists, which is the same value as an entry whose reward
     * per tier is zero.
     */
    public double getRecurrencePrescriptionRewardPerTier() {
        PrescriptionInfo prescriptionInfo = getRecurrencePrescriptionInfo();
        if (prescriptionInfo != null) {
            return prescriptionInfo.getRewardPerTier();
        }
        return 0;
    }

    /**
     * Returns the matched entry's total fee, or 0 when no entry of that type exists. Callers can't
     * tell an absent prescription from a free one by this value alone.
     */
    public double getPrescriptionPrice(String type) {
        PrescriptionInfo info = getPrescriptionInfo(type);
        if (info != null) {
            return info.getTotalFee();
        }
        return 0;
    }

    public double getOneTimePrescriptionPrice() {
        return getPrescriptionPrice("ONE_TIME");
    }

    public double getRecurrencePrescriptionPrice() {
        return getPrescriptionPrice("RECURRENCE");
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSizeUnit() {
        return sizeUnit;
    }

    public void setSizeUnit(String sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Map<String, Object> getExtraObj() {
        return extraObj;
    }

    public void setExtraObj(Map<String, Object> extraObj) {
        this.extraObj = extraObj;
    }

    public String getRxServiceCategory() {
        return rxServiceCategory;
    }

    public void setRxServiceCategory(String rxServiceCategory) {
        this.rxServiceCategory = rxServiceCategory;
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either leaves the default. A
     * typed getter that meets the wrong type, such as "amount":"abc", throws JSONException. That
     * skips every later assignment and keeps the earlier ones, leaving a partially filled Sku.
     */
    private void parseSku(JSONObject json) {

        try {
            if (!json.isNull("id")) {
                this.id = json.getString("id");
            }
            if (!json.isNull("amount")) {
                this.amount = json.getInt("amount");
            }
            if (!json.isNull("createdAt")) {
                this.createdAt = json.getLong("createdAt");
            }
            if (!json.isNull("skuId")) {
                this.skuId = json.getString("skuId");
            }
            if (!json.isNull("marketPrice")) {
                this.marketPrice = json.getDouble("marketPrice");
            }
            if (!json.isNull("order")) {
                this.order = json.getInt("order");
            }
            if (!json.isNull("price")) {
                this.price = json.getDouble("price");
            }
            if (!json.isNull("productId")) {
                this.productId = json.getString("productId");
            }
            if (!json.isNull("skuUrl")) {
                this.skuUrl = json.getString("skuUrl");
            }
            if (!json.isNull("spec")) {
                this.spec = json.getString("spec");
            }
            if (!json.isNull("spec1")) {
                this.spec1 = json.getString("spec1");
            }
            if (!json.isNull("spec2")) {
                this.spec2 = json.getString("spec2");
            }
            if (!json.isNull("spec3")) {
                this.spec3 = json.getString("spec3");
            }
            if (!json.isNull("spec4")) {
                this.spec4 = json.getString("spec4");
            }
            if (!json.isNull("spec5")) {
                this.spec5 = json.getString("spec5");
            }
            if (!json.isNull("updatedAt")) {
                this.updatedAt = json.getLong("updatedAt");
            }
            if (!json.isNull("discountedPrice")) {
                this.discountedPrice = json.getDouble("discountedPrice");
            }
            if (!json.isNull("thirdSkuId")) {
                this.thirdSkuId = json.getString("thirdSkuId");
            }
            if (!json.isNull("img")) {
                this.img = json.getString("img");
            }

            // Each element must be a JSON object. The list is assigned before the loop, so a bad
            // element ends parsing with variations only partly filled.
            if (!json.isNull("variations")) {
                JSONArray jsonArray = json.getJSONArray("variations");
                this.variations = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Variation variation = new Variation(jsonArray.getJSONObject(i));
                    this.variations.add(variation);
                }
            }

            if (!json.isNull("purchased")) {
                this.purchased = json.getLong("purchased");
            }

            if (!json.isNull("originalProductId")) {
                this.originalProductId = json.getString("originalProductId");
            }

            if (!json.isNull("originalPromoterId")) {
                this.originalPromoterId = json.getString("originalPromoterId");
            }

            if (!json.isNull("cartItemId")) {
                this.cartItemId = json.getString("cartItemId");
            }

            if (!json.isNull("containerCapacity")) {
                this.containerCapacity = json.getInt("containerCapacity");
            }

            if (!json.isNull("images")) {
                // images becomes an empty list before getJSONArray runs. If "images" is not an
                // array, the field stays empty and parsing stops there.
                images = new ArrayList<>();
                JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    ProductAssetVO assetVO = new ProductAssetVO(array.getJSONObject(i));
                    images.add(assetVO);
                }
            }

            if (!json.isNull("handlingFee")) {
                handlingFee = json.getDouble("handlingFee");
            }

            if (!json.isNull("availableForPurchase")) {
                availableForPurchase = json.getBoolean("availableForPurchase");
            }

            if (!json.isNull("unavailableReason")) {
                unavailableReason = json.getString("unavailableReason");
            }

            if (!json.isNull("rewardSeed")) {
                rewardSeed = json.getLong("rewardSeed");
            }

            if (!json.isNull("seedValue")) {
                seedValue = json.getLong("seedValue");
            }

            if (!json.isNull("subscribeInfo")) {
                // get is used here instead of getJSONArray because the server may send either a
                // single object or an array under this key.
                Object obj = json.get("subscribeInfo");
                subscribeInfoList = new ArrayList<SubscribeInfo>();
                if (obj instanceof JSONObject) {
                    SubscribeInfo subscribeInfo = new SubscribeInfo((JSONObject) obj);
                    subscribeInfoList.add(subscribeInfo);
                } else if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i++) {
                        SubscribeInfo subscribeInfo = new SubscribeInfo(array.getJSONObject(i));
                        subscribeInfoList.add(subscribeInfo);
                    }
                }
            }

            // optJSONObject yields null when the key is missing or not an object, and that null is
            // handed to GroupBuyInfo.parseJSON.
            groupBuyInfo = GroupBuyInfo.parseJSON(json.optJSONObject("groupBuyInfo"));

            // Uses has rather than isNull, so an explicit JSON null is still passed to the
            // converter through opt.
            if (json.has("prescriptionInfos")) {
                prescriptionInfos = TrusperUtils.convertFromJSONArray(null, json.opt("prescriptionInfos"), item -> PrescriptionInfo.parseJSON(item));
            }

            // optString returns "" for a missing key. After parsing, description, sizeUnit, extra
            // and rxServiceCategory are therefore "" rather than null when absent.
            description = json.optString("description");

            // optInt defaults to 0, which makes getSizeDesc return "" when size is missing.
            size = json.optInt("size");

            sizeUnit = json.optString("sizeUnit");

            // Becomes "" when absent, which getExtra treats as having no raw extras.
            extra = json.optString("extra");

            // Must come before the otc lookup below, because getExtra consults extraObj first.
            extraObj = TrusperUtils.JSONToMap(json.optJSONObject("extraObj"));

            // The entry comes back as a Map when it was read from extraObj, or as a JSONObject
            // when it was tokenized from the extra string. Any other shape leaves otc null.
            Object otcObj = getExtra("otc");
            if (otcObj instanceof Map) {
                otc = Otc.parseJSON(new JSONObject((Map) otcObj));
            } else if (otcObj instanceof JSONObject) {
                otc = Otc.parseJSON((JSONObject) otcObj);
            }

            rxServiceCategory = json.optString("rxServiceCategory");

        } catch (JSONException e) {
            // The exception is only printed. The Sku keeps whatever fields were assigned before
            // the failing key.
            e.printStackTrace();
        }
    }


    /**
     * Holds only the non-null specs and renders them through HashMap.toString, for example
     * "{spec1=Red, spec2=M}". The entry order follows HashMap iteration, not spec1 to spec5.
     */
    public String getValidSpecString() {
        Map specMap = new HashMap();
        if (spec1 != null) {
            specMap.put("spec1", spec1);
        }
        if (spec2 != null) {
            specMap.put("spec2", spec2);
        }
        if (spec3 != null) {
            specMap.put("spec3", spec3);
        }
        if (spec4 != null) {
            specMap.put("spec4", spec4);
        }
        if (spec5 != null) {
            specMap.put("spec5", spec5);
        }
        return specMap.toString();
    }

    /**
     * Appends in a fixed spec1-to-spec5 order, each as "key=value,", with a trailing comma. For
     * example, spec1 "Red" and spec3 "M" give "spec1=Red,spec3=M,". All-null specs give "".
     * Empty-string specs are still appended, since only null is skipped.
     */
    public String getValidSpecString2() {
        StringBuilder builder = new StringBuilder();
        if (spec1 != null) {
            builder.append(String.format("%s=%s,", "spec1", spec1));
        }
        if (spec2 != null) {
            builder.append(String.format("%s=%s,", "spec2", spec2));
        }
        if (spec3 != null) {
            builder.append(String.format("%s=%s,", "spec3", spec3));
        }
        if (spec4 != null) {
            builder.append(String.format("%s=%s,", "spec4", spec4));
        }
        if (spec5 != null) {
            builder.append(String.format("%s=%s,", "spec5", spec5));
        }
        return builder.toString();
    }

    /**
     * An unknown or null key returns "", while a known key whose spec is unset returns null.
     */
    public String getSpecValueBykey(String key) {
        if ("spec1".equals(key)) {
            return spec1;
        } else if ("spec2".equals(key)) {
            return spec2;
        } else if ("spec3".equals(key)) {
            return spec3;
        } else if ("spec4".equals(key)) {
            return spec4;
        } else if ("spec5".equals(key)) {
            return spec5;
        }
        return "";
    }

    /**
     * Chooses the field by imageType: 0 or below picks the thumbnail, 1 the main image, and 2 or
     * above the large image. For example, with assets [A with empty thumbnail and url "u1", B with
     * thumbnail "t2"], type 0 returns "u1". If no asset yields anything, it returns img, which may
     * be null.
     */
    public String getImage(int imageType) {

        String image = "";

        if (images != null && !images.isEmpty()) {
            for (ProductAssetVO assetVO : images) {
                if (assetVO != null) {
                    if (imageType <= 0) {
                        image = assetVO.getThumbnailImage();
                    } else if (imageType == 1) {
                        image = assetVO.getMainImage();
                    } else if (imageType >= 2) {
                        image = assetVO.getLargeImage();
                    }

                    // Each asset falls back to its generic URL when the requested size is empty.
                    if (TextUtils.isEmpty(image)) {
                        image = assetVO.getUrl();
                    }

                    // image can only be empty at the start of each pass, because the loop exits as
                    // soon as one asset yields a non-empty value.
                    if (!TextUtils.isEmpty(image)) {
                        break;
                    }
                }
            }
        }

        if (TextUtils.isEmpty(image)) {
            image = img;
        }

        return image;
    }

    /**
     * For example, size 50 with sizeUnit "ml" gives "50ml". A size of 0 or below, or an empty
     * unit, gives "".
     */
    public String getSizeDesc() {
        if (size > 0 && !TextUtils.isEmpty(sizeUnit)) {
            return String.format("%d%s", size, sizeUnit);
        }
        return "";
    }

    /**
     * While extraObj is non-null it is the only source: an empty or null key returns the whole
     * map, and other keys go through getValueForKeyPath. Otherwise the extra string is parsed on
     * every call. An empty key then returns the parsed value of any type, while a named key is
     * looked up only at the top level of an object. Malformed text, or a key asked of an array or
     * primitive, gives null.
     */
    public Object getExtra(String key) {
        if (extraObj != null) {
            if (TextUtils.isEmpty(key)) {
                return extraObj;
            }
            return TrusperUtils.getValueForKeyPath(extraObj, key);
        }

        if (!TextUtils.isEmpty(extra)) {
            try {
                Object obj = new JSONTokener(extra).nextValue();
                if (TextUtils.isEmpty(key)) {
                    return obj;
                }
                if (obj instanceof JSONObject) {
                    return ((JSONObject) obj).opt(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The product has OTC or not.
     */
    public boolean hasOTC() {
        // String.valueOf turns a Boolean true, or a string "true" in any case, into a match. A
        // missing key becomes "null", which gives false.
        return "true".equalsIgnoreCase(String.valueOf(getExtra("hasOTC")));
    }

    public Otc getOtc() {
        return otc;
    }

    public String getExtraRxDescription() {
        // Only String values count. A missing key or any other type gives "".
        Object obj = getExtra("rxDescription");
        if (obj instanceof String) {
            return (String) obj;
        }
        return "";
    }

    public String getExtraRxResult() {
        Object obj = getExtra("rxResult");
        if (obj instanceof String) {
            return (String) obj;
        }
        return "";
    }

    /**
     * Returns -1 when the key is absent or the value is not numeric, so the string "25" also gives
     * -1.
     */
    public double getExtraConsultationFee() {
        Object obj = getExtra("consultationFee");
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        return -1;
    }

    public String getExtraNoOTCImg() {
        Object obj = getExtra("noOTCImg");
        if (obj instanceof String) {
            return (String) obj;
        }
        return "";
    }

    /**
     * A JSONArray comes from the tokenized extra string, and its empty items are dropped;
     * optString turns non-string elements into text. A List comes from extraObj, and only its
     * String items are kept, empty ones included. Any other type, or a missing key, gives null
     * rather than an empty list.
     */
    public List<String> getExtraRxFor() {
        Object obj = getExtra("rxFor");
        if (obj instanceof JSONArray) {
            List<String> list = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) obj;
            for (int i = 0; i < jsonArray.length(); i++) {
                String item = jsonArray.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
            return list;

        } else if (obj instanceof List) {
            List<String> list = new ArrayList<>();
            for (Object item : (List) obj) {
                if (item instanceof String) {
                    list.add((String) item);
                }
            }
            return list;
        }
        return null;
    }

    public String getExtraDayCreamColor() {
        Object obj = getExtra("dayCreamColor");
        if (obj instanceof String) {
            return (String) obj;
        }
        return "";
    }

    /**
     * Numbers are accepted as well as strings. For example, an Integer 30 gives "30", while a
     * Double 30.0 gives "30.0".
     */
    public String getExtraDayCreamSPF() {
        Object obj = getExtra("dayCreamSPF");
        if (obj instanceof Number || obj instanceof String) {
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * For example, color "Beige" with SPF "30" gives "Beige (SPF 30)", and with no SPF gives
     * "Beige". An empty color with SPF "30" gives " (SPF 30)".
     */
    public String getExtraDayCreamColorAndSPFStr() {
        String color = getExtraDayCreamColor();
        String spf = getExtraDayCreamSPF();
        return !TextUtils.isEmpty(spf) ? color + String.format(" (SPF %s)", spf) : color;
    }

    /**
     * Matches the same way as hasOTC: a Boolean true or any-case "true" string counts, and
     * anything else is false.
     */
    public boolean hasOptIn() {
        return "true".equalsIgnoreCase(String.valueOf(getExtra("hasOptIn")));
    }

    public String getOptInProductId() {
        Object obj = getExtra("optInProductId");
        if (obj instanceof String) {
            return (String) obj;
        }
        return "";
    }

    /**
     * Returns null when opt-in is off. Returns "" when opt-in is on but the id is missing or not a
     * string.
     */
    public String getOptInProductIdSafely() {
        if (hasOptIn()) {
            return getOptInProductId();
        }
        return null;
    }
}
