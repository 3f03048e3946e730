/*
 * Holds one marketplace product read from a server JSON object and derives the display and
 * purchase values that callers ask for. The JSON constructor and parseJSON both go through
 * parseProduct, which fills fields key by key and builds nested shops, SKUs, constraints, reviews,
 * assets and tips. It also builds further Product instances recursively for sample boxes, newer
 * versions and gift-pack originals. The getters then combine those fields: image, rating,
 * shop-name and prescription-type lookups fall back between alternate fields, and the SKU helpers
 * scan the skus array for a matching, priciest or lowest-stock entry. getAllImages caches its
 * merged, sorted list in a field that later calls reuse.
 */
package com.syvemex.truspertips.model.marketplace;

import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Product implements Serializable {
	private final String TAG = getClass().getName();
	private String				id;;
	private List<GoodForType>	goodForTypes;
	/**
	 * The numeric fields initialised to -1 keep that value when parseProduct finds their key
	 * missing or null, so -1 reads as not supplied. lowPrice, highPrice and the other numbers
	 * declared without an initializer start at 0 instead.
	 */
	private long				createdAt		= -1;
	private long				updatedAt		= -1;
	private String				name;
	@Deprecated
	private String				img;
	private String				userId;
	private String				shopId;
	/**
	 * Starts as DRAFT and stays DRAFT when the status key is absent or holds a name outside
	 * ProductStatus, because parseProduct catches the failed valueOf and moves on.
	 */
	private ProductStatus		status			= ProductStatus.DRAFT;
	private String				description;
	private String				archive;
	@Deprecated
	private double				marketPrice		= -1;
	private double				price			= -1;
	private double				discountedPrice	= -1;
	private int					sales			= -1;
	private boolean				freePostage		= false;
	private String				thirdItemId;
	private int					isCommission	= 0;
	private double				commissionRate	= -1;
	private String				fakeSales;
	private int					amount			= -1;
	private int					imgWidth		= -1;
	private int					imgHeight		= -1;
	private boolean				recommend		= false;
	private long				recommendAt		= -1;
	private double				discount		= -1;
	private long				scheduledAt		= -1;
	private long				publishedAt		= -1;
	private long				unpublishedAt	= -1;
	private boolean				updateLock		= false;
	private long				delayAt			= -1;
	private int					delayed			= 0;
	private boolean				synchronousFlag	= false;
	private boolean				productSP		= false;
	private boolean				marketRecommend	= false;
	private long				marketRecommendAt= -1;
	private Sku[]				skus;
	private SkuMapping[]		skuMappings;
	private Tag[]				tags;
	private Category			category;
	private Object[]			relateds;
	private String				url;
	private String				commission;
	private String				fragments;
	private double				productScore	=-1;
	private String				shopName;
	private boolean				isDistribution	= false;
	private double				maxPrice		= -1;
	@Deprecated
	private String				imgUrl;
	private Shop				shop;
	private Shop				promoterShop;
	private double				rating			= 0.0;
	private String				ownerExtUserId;
	private String				promoterExtUserId;
	private int					reviewsCount	= 0;
	private int					reviewCommentsCount	= 0;
	
	private String				editorialName;
	private String				editorialDesc;
	private String				productDetail;
	private String				sizeStr;
	private String				weightStr;
	private String				countryOfOrigin;
	private String				ingredients;
	private String				keyBenefits;
	private String				howTos;
	private List<FeatureDetail>	featureDetails;
	private List<ProductAssetVO> videos;
	private List<ProductAssetVO> images;
	/**
	 * Lazily filled cache owned by getAllImages. Once it is non-empty it is returned as is, even
	 * if images, skus or editorialAssets change afterwards.
	 */
	private List<ProductAssetVO>	allImages;
	private List<ProductAssetVO> editorialAssets;
	private EditorialContent	editorialContent;
	private boolean				shopVisible;
	/**
	 * Defaults to true, so a product parsed without the availableForPurchase key counts as
	 * purchasable by this flag alone; canBuy still checks visibility, stock and status.
	 */
	private boolean				availableForPurchase	= true;
	private Product				sampleBox;
	private int					numOfContainedProduct;
	private ViewType			viewType;
	private ProductType			productType;
	private Constraints			constraints;
	private boolean				hasSample;
	private boolean				isNewSample;
	private int					catId					= -1;
	private boolean				preOrderEnabled;
	/**
	 * When this is set, from JSON or through the setter, getLowestStockSku returns it directly and
	 * skips its scan of the skus array.
	 */
	private Sku					lowestStockSku;
	private OrderItemComment	myReview;
	private List<OrderItemComment> reviews;
	private String				unavailableReason;
	private Product				newerVersionProduct;
	private boolean				hasNewerVersion;
	private long				seedValue;
	private double				cashbackRate;
	private boolean				reviewable;
	private List<ProductSpecialAssets>	specialAssetsList;
	public Sku					tmpSku;
	private Sku					selectedSku;
	/*
	 * Indicates whether the current user has liked this product
	 */
	private boolean				isInWishList;
	private EffectiveDiscount effectiveDiscount;
	private int unitSold;
	private Product giftPackOriginalProduct;
	private boolean				isFriendPicked;
	@Deprecated
	private EffectiveDiscount effectiveMuseDiscount;
	private List<Concern> concerns;
	/**
	 * Raw JSON text as received. parseProduct decodes it into tipList and keeps both.
	 */
	private String				tipListString;
	private List<MessageData>	tipList;
	private double				monthlyPrice;
	@Deprecated
	private String rxServiceCategory;
	private String rxServiceFamily;
	/**
	 * String map whose "area" entry is what getExtraArea reads.
	 */
	private HashMap<String, String> extraObj;
	private Prescription latestPrescription;
	
	public Product() {
	}
	
	/**
	 * Requires a non-null object, because parseProduct calls isNull on it straight away; parseJSON
	 * is the entry point that checks for null and returns null instead.
	 */
	public Product(JSONObject productJSON) {
		parseProduct(productJSON);
	}
	
	/**
	 * Returns null for a null input, which lets parseProduct pass optJSONObject results straight
	 * in for nested products such as the gift-pack original.
	 */
	public static Product parseJSON(JSONObject json) {
		if (null != json) {
			return new Product(json);
		}
		return null;
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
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
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 *  
	 * @return the first img even when there's a list of images
	 */
	public String getImg(){
		List<ProductAssetVO> list = this.getAllImages();
		if(list.size()>0){
			return list.get(0).getUrl();
		}

		if(!TextUtils.isEmpty(this.img)){
			return this.img;
		}
		return this.getImgUrl();
	}
	
	@Deprecated
	public void setImg(String img) {
		this.img = img;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getShopId() {
		return shopId;
	}
	
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	
	public ProductStatus getStatus() {
		return status;
	}
	
	public void setStatus(ProductStatus status) {
		this.status = status;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getArchive() {
		return archive;
	}
	
	public void setArchive(String archive) {
		this.archive = archive;
	}
	
	@Deprecated
	public double getMarketPrice() {
		return this.marketPrice;
	}
	
	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}
	
	public double getPrice() {
		return this.price;
	}
	
	public void setPrice(double price) {
		this.price = price;
	}
	
	public int getSales() {
		return sales;
	}
	
	public void setSales(int sales) {
		this.sales = sales;
	}
	
	public boolean isFreePostage() {
		return freePostage;
	}
	
	public void setFreePostage(boolean freePostage) {
		this.freePostage = freePostage;
	}
	
	public String getThirdItemId() {
		return thirdItemId;
	}
	
	public void setThirdItemId(String thirdItemId) {
		this.thirdItemId = thirdItemId;
	}
	
	public int isCommission() {
		return isCommission;
	}
	
	public void setIsCommission(int isCommission) {
		this.isCommission = isCommission;
	}
	
	public double getCommissionRate() {
		return commissionRate;
	}
	
	public void setCommissionRate(double commissionRate) {
		this.commissionRate = commissionRate;
	}
	
	public String getFakeSales() {
		return fakeSales;
	}
	
	public void setFakeSales(String fakeSales) {
		this.fakeSales = fakeSales;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public int getImgWidth() {
		return imgWidth;
	}
	
	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}
	
	public int getImgHeight() {
		return imgHeight;
	}
	
	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}
	
	public boolean isRecommend() {
		return recommend;
	}
	
	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}
	
	public long getRecommendAt() {
		return recommendAt;
	}
	
	public void setRecommendAt(long recommendAt) {
		this.recommendAt = recommendAt;
	}
	
	public double getDiscount() {
		return discount;
	}
	
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	
	public long getScheduledAt() {
		return scheduledAt;
	}
	
	public void setScheduledAt(long scheduledAt) {
		this.scheduledAt = scheduledAt;
	}
	
	public long getPublishedAt() {
		return publishedAt;
	}
	
	public void setPublishedAt(long publishedAt) {
		this.publishedAt = publishedAt;
	}
	
	public long getUnpublishedAt() {
		return unpublishedAt;
	}
	
	public void setUnpublishedAt(long unpublishedAt) {
		this.unpublishedAt = unpublishedAt;
	}
	
	public boolean isUpdateLock() {
		return updateLock;
	}
	
	public void setUpdateLock(boolean updateLock) {
		this.updateLock = updateLock;
	}
	
	public long getDelayAt() {
		return delayAt;
	}
	
	public void setDelayAt(long delayAt) {
		this.delayAt = delayAt;
	}
	
	public int isDelayed() {
		return delayed;
	}
	
	public void setDelayed(int delayed) {
		this.delayed = delayed;
	}
	
	public boolean isSynchronousFlag() {
		return synchronousFlag;
	}
	
	public void setSynchronousFlag(boolean synchronousFlag) {
		this.synchronousFlag = synchronousFlag;
	}
	
	public boolean isProductSP() {
		return productSP;
	}
	
	public void setProductSP(boolean productSP) {
		this.productSP = productSP;
	}
	
	public boolean isMarketRecommend() {
		return marketRecommend;
	}
	
	public void setMarketRecommend(boolean marketRecommend) {
		this.marketRecommend = marketRecommend;
	}
	
	public long getMarketRecommendAt() {
		return marketRecommendAt;
	}
	
	public void setMarketRecommendAt(long marketRecommendAt) {
		this.marketRecommendAt = marketRecommendAt;
	}
	
	public Sku[] getSkus() {
		return skus;
	}
	
	/**
	 * Returns null for a null or empty array; otherwise returns element 0, which can itself be
	 * null.
	 */
	public Sku getFirstSkus() {
		if (skus != null && skus.length > 0) {
			return skus[0];
		}
		return null;
	}
	
	/**
	 * Seeds the candidate with the first SKU, then replaces it only when a later SKU's discounted
	 * price is strictly higher, so on a tie the earlier SKU stays. Null entries are skipped, and a
	 * null first entry is replaced by the first non-null one found. For example, discounted prices
	 * 10, 25, 25 return the SKU at index 1. Returns null when there are no SKUs.
	 */
	public Sku getMostExpensiveSku() {
		Sku sku = getFirstSkus();
		if (skus != null && skus.length > 1) {
			for (int i = 1; i < skus.length; i++) {
				Sku skuTemp = skus[i];
				if (skuTemp != null) {
					if (sku == null) {
						sku = skus[i];
					} else if (sku.getDiscountedPrice() < skuTemp
							.getDiscountedPrice()) {
						sku = skus[i];
					}
				}
			}
		}
		return sku;
	}
	
	public void setSkus(Sku[] skus) {
		this.skus = skus;
	}
	
	public SkuMapping[] getSkuMappings() {
		return skuMappings;
	}
	
	public void setSkuMappings(SkuMapping[] skuMappings) {
		this.skuMappings = skuMappings;
	}
	
	public Tag[] getTags() {
		return tags;
	}
	
	public void setTags(Tag[] tags) {
		this.tags = tags;
	}
	
	public Category getCategory() {
		return category;
	}
	
	public void setCategory(Category category) {
		this.category = category;
	}
	
	public Object[] getRelateds() {
		return relateds;
	}
	
	public void setRelateds(Object[] relateds) {
		this.relateds = relateds;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getCommission() {
		return commission;
	}
	
	public void setCommission(String commission) {
		this.commission = commission;
	}
	
	public String getFragments() {
		return fragments;
	}
	
	public void setFragments(String fragments) {
		this.fragments = fragments;
	}
	
	public double getProductScore() {
		// Only a positive productScore counts; otherwise this returns rating. getRating does the
		// reverse, so both getters return whichever score was supplied. For example, productScore
		// -1 (never parsed) and rating 4.5 make both return 4.5.
		if(productScore>0){
			return productScore;
		}
		return rating;
	}
	
	public void setProductScore(double productScore) {
		this.productScore = productScore;
	}
	
	public String getShopName() {
		// Uses the explicit shopName first, then the nested shop's name, and returns the empty
		// string when neither is present.
		if(!TextUtils.isEmpty(shopName)){
			return shopName;
		}
		if(shop!=null){
			return shop.getName();
		}
		return "";
	}
	
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	public boolean isDistribution() {
		return isDistribution;
	}
	
	public void setIsDistribution(boolean isDistribution) {
		this.isDistribution = isDistribution;
	}
	
	public double getMaxPrice() {
		return maxPrice;
	}
	
	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}
	
	@Deprecated
	public String getImgUrl() {
		return imgUrl;
	}
	
	@Deprecated
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	public Shop getShop() {
		return shop;
	}
	
	public void setShop(Shop shop) {
		this.shop = shop;
	}
	
	public Shop getPromoterShop() {
		return promoterShop;
	}
	
	public void setPromoterShop(Shop promoterShop) {
		this.promoterShop = promoterShop;
	}
	
	public double getRating() {
		// Mirror of getProductScore: rating 0 and productScore 3.8 return 3.8. When both are
		// non-positive the two getters differ, since here productScore is returned (for example
		// -1) while getProductScore returns rating (0).
		if(rating>0){
			return rating;
		}
		return productScore;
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
	
	public double getDiscountedPrice() {
		return discountedPrice;
	}
	
	public void setDiscountedPrice(double discountedPrice) {
		this.discountedPrice = discountedPrice;
	}
	
	public int getIsCommission() {
		return isCommission;
	}
	
	public int getDelayed() {
		return delayed;
	}
	
	public boolean isReviewable() {
		return reviewable;
	}
	
	public void setReviewable(boolean reviewable) {
		this.reviewable = reviewable;
	}
	
	public String getOwnerExtUserId() {
		return ownerExtUserId;
	}
	
	public void setOwnerExtUserId(String ownerExtUserId) {
		this.ownerExtUserId = ownerExtUserId;
	}
	
	public String getPromoterExtUserId() {
		return promoterExtUserId;
	}
	
	public void setPromoterExtUserId(String promoterExtUserId) {
		this.promoterExtUserId = promoterExtUserId;
	}
	
	public int getReviewCommentsCount() {
		return reviewCommentsCount;
	}
	
	public void setReviewCommentsCount(int reviewCommentsCount) {
		this.reviewCommentsCount = reviewCommentsCount;
	}
	
	public String getEditorialDesc() {
		return editorialDesc;
	}
	
	public void setEditorialDesc(String editorialDesc) {
		this.editorialDesc = editorialDesc;
	}
	
	public String getEditorialName() {
		return editorialName;
	}
	
	public void setEditorialName(String editorialName) {
		this.editorialName = editorialName;
	}
	
	public String getProductDetail() {
		return productDetail;
	}
	
	public void setProductDetail(String productDetail) {
		this.productDetail = productDetail;
	}
	
	private double lowPrice;
	private double highPrice;
	@Deprecated
	private double highMsrp;
	
	public double getLowPrice() {
		return lowPrice;
	}
	
	public void setLowPrice(double lowPrice) {
		this.lowPrice = lowPrice;
	}
	
	public double getHighPrice() {
		return highPrice;
	}
	
	public void setHighPrice(double highPrice) {
		this.highPrice = highPrice;
	}
	
	@Deprecated
	public double getHighMsrp() {
		return highMsrp;
	}
	
	public void setHighMsrp(double highMsrp) {
		this.highMsrp = highMsrp;
	}
	
	public Sku getSelectedSku() {
		return selectedSku;
	}
	
	public void setSelectedSku(Sku selectedSku) {
		this.selectedSku = selectedSku;
	}
	
	public boolean isInWishList() {
		return isInWishList;
	}
	
	public void setInWishList(boolean isInWishList) {
		this.isInWishList = isInWishList;
	}
	
	public List<FeatureDetail> getFeatureDetails() {
		return featureDetails;
	}
	
	public void setFeatureDetails(List<FeatureDetail> featureDetails) {
		this.featureDetails = featureDetails;
	}
	
	public List<ProductAssetVO> getVideos() {
		return videos;
	}
	
	public void setVideos(List<ProductAssetVO> videos) {
		this.videos = videos;
	}
	
	public List<ProductAssetVO> getImages() {
		return images;
	}
	
	public void setImages(List<ProductAssetVO> images) {
		this.images = images;
	}
	
	/**
	 * Builds the merged list only while the cache is empty. It adds product images first, then
	 * each SKU's images in array order, then editorial assets, and sorts the result ascending by
	 * getOrder. Collections.sort is stable, so assets with equal order keep that source order. If
	 * every source is empty the cache stays empty and the merge runs again on the next call. The
	 * returned list is the cached field itself, so a caller that modifies it changes what later
	 * calls, including getImg, see.
	 */
	public List<ProductAssetVO> getAllImages() {
		if(allImages==null){
			allImages = new ArrayList<ProductAssetVO>();
		}
		if (allImages.isEmpty()) {
			if(images!=null){
				allImages.addAll(images);
			}
			
			if(skus!=null){
				for(Sku sku: skus){
					List<ProductAssetVO> assets = sku.getImages();
					if(assets!=null){
						allImages.addAll(assets);
					}
				}
			}
			
			if(editorialAssets!=null){
				allImages.addAll(editorialAssets);
			}
			
			if(allImages.size()>1) {
				Collections.sort(allImages, new Comparator<ProductAssetVO>() {
					@Override
					public int compare(ProductAssetVO pav0, ProductAssetVO pav1) {
						if(pav0!=null && pav1!=null){
						 return pav0.getOrder()-pav1.getOrder();
						}
						return 0;
					}
				});
			}
		}
		return allImages;
	}
	
	public String getSizeStr() {
		return sizeStr;
	}
	
	public void setSizeStr(String sizeStr) {
		this.sizeStr = sizeStr;
	}
	
	public String getWeightStr() {
		return weightStr;
	}
	
	public void setWeightStr(String weightStr) {
		this.weightStr = weightStr;
	}
	
	public String getCountryOfOrigin() {
		return countryOfOrigin;
	}
	
	public void setCountryOfOrigin(String countryOfOrigin) {
		this.countryOfOrigin = countryOfOrigin;
	}
	
	public String getIngredients() {
		return ingredients;
	}
	
	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}
	
	public String getHowTos() {
		return howTos;
	}
	
	public void setHowTos(String howTos) {
		this.howTos = howTos;
	}
	
	public boolean isShopVisible() {
		return shopVisible;
	}
	
	public void setShopVisible(boolean shopVisible) {
		this.shopVisible = shopVisible;
	}
	
	public boolean isAvailableForPurchase() {
		return availableForPurchase;
	}
	
	public EditorialContent getEditorialContent() {
		return editorialContent;
	}
	
	public void setEditorialContent(EditorialContent editorialContent) {
		this.editorialContent = editorialContent;
	}
	
	public void setAvailableForPurchase(boolean availableForPurchase) {
		this.availableForPurchase = availableForPurchase;
	}
	
	public List<GoodForType> getGoodForTypes() {
		return goodForTypes;
	}
	
	public void setGoodForTypes(List<GoodForType> goodForTypes) {
		this.goodForTypes = goodForTypes;
	}
	
	public int getNumOfContainedProduct() {
		return numOfContainedProduct;
	}
	
	public void setNumOfContainedProduct(int numOfContainedProduct) {
		this.numOfContainedProduct = numOfContainedProduct;
	}
	
	public Product getSampleBox() {
		return sampleBox;
	}
	
	public void setSampleBox(Product sampleBox) {
		this.sampleBox = sampleBox;
	}
	
	public ViewType getViewType() {
		return viewType;
	}
	
	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}
	
	public ProductType getProductType() {
		return productType;
	}
	
	public void setProductType(ProductType productType) {
		this.productType = productType;
	}
	
	public Constraints getConstraints() {
		return constraints;
	}
	
	public void setConstraints(Constraints constraints) {
		this.constraints = constraints;
	}
	
	public boolean isHasSample() {
		return hasSample;
	}
	
	public void setHasSample(boolean hasSample) {
		this.hasSample = hasSample;
	}
	
	public boolean isNewSample() {
		return isNewSample;
	}
	
	public void setNewSample(boolean isNewSample) {
		this.isNewSample = isNewSample;
	}
	
	public int getCatId() {
		return catId;
	}
	
	public void setCatId(int catId) {
		this.catId = catId;
	}
	
	public String getKeyBenefits() {
		return keyBenefits;
	}
	
	public void setKeyBenefits(String keyBenefits) {
		this.keyBenefits = keyBenefits;
	}
	
	public int getSkuAmount() {
		// Sums every SKU's amount and returns 0 when skus is null. Negative amounts are not
		// clamped here, unlike in getLowestStockSKuAmount: amounts 2, 3 and -1 give 4.
		int count = 0;
		if (skus != null) {
			for (Sku sku : skus) {
				count += sku.getAmount();
			}
		}
		return count;
	}
	
	public boolean isPreOrderEnabled() {
		return preOrderEnabled;
	}
	
	public void setPreOrderEnabled(boolean preOrderEnabled) {
		this.preOrderEnabled = preOrderEnabled;
	}
	
	public void setLowestStockSku(Sku sku) {
		this.lowestStockSku = sku;
	}

	public OrderItemComment getMyReview() {
		return myReview;
	}

	public void setMyReview(OrderItemComment myReview) {
		this.myReview = myReview;
	}

	public List<OrderItemComment> getReviews() {
		return reviews;
	}

	public void setReviews(List<OrderItemComment> reviews) {
		this.reviews = reviews;
	}

	public List<ProductAssetVO> getEditorialAssets() {
		return editorialAssets;
	}

	public void setEditorialAssets(List<ProductAssetVO> editorialAssets) {
		this.editorialAssets = editorialAssets;
	}
	
	public String getUnavailableReason() {
		return unavailableReason;
	}
	
	public void setUnavailableReason(String unavailableReason) {
		this.unavailableReason = unavailableReason;
	}
	
	public Product getNewerVersionProduct() {
		return newerVersionProduct;
	}
	
	public void setNewerVersionProduct(Product newerVersionProduct) {
		this.newerVersionProduct = newerVersionProduct;
	}
	
	public boolean isHasNewerVersion() {
		return hasNewerVersion;
	}
	
	public void setHasNewerVersion(boolean hasNewerVersion) {
		this.hasNewerVersion = hasNewerVersion;
	}
	
	public long getSeedValue() {
		return seedValue;
	}
	
	public void setSeedValue(long seedValue) {
		this.seedValue = seedValue;
	}
	
	public double getCashbackRate() {
		return cashbackRate;
	}
	
	public void setCashbackRate(double cashbackRate) {
		this.cashbackRate = cashbackRate;
	}

	public List<ProductSpecialAssets> getSpecialAssetsList() {
		return specialAssetsList;
	}
		
	public void setSpecialAssetsList(List<ProductSpecialAssets> specialAssetsList) {
		this.specialAssetsList = specialAssetsList;
	}

	public long[] getProductSpecialTipIds(){
		// Builds an array parallel to specialAssetsList, where index i holds the tip id of entry
		// i. An empty list yields an empty array while a null list yields null, so callers must
		// handle both.
		if(specialAssetsList!=null){
			long[] tipIds = new long[specialAssetsList.size()];
			for(int i=0; i<specialAssetsList.size(); i++){
				tipIds[i] = specialAssetsList.get(i).getTipId();
			}
			return tipIds;
		}
		return null;
	}
	
	public EffectiveDiscount getEffectiveDiscount() {
		return effectiveDiscount;
	}

	public void setEffectiveDiscount(EffectiveDiscount effectiveDiscount) {
		this.effectiveDiscount = effectiveDiscount;
	}

	public EffectiveDiscount getEffectiveMuseDiscount() {
		return effectiveMuseDiscount;
	}
	
	public void setEffectiveMuseDiscount(EffectiveDiscount effectiveDiscount) {
		this.effectiveMuseDiscount = effectiveDiscount;
	}

	public int getUnitSold() {
		return unitSold;
	}

	public void setUnitSold(int unitSold) {
		this.unitSold = unitSold;
	}

	public Product getGiftPackOriginalProduct() {
		return giftPackOriginalProduct;
	}

	public void setGiftPackOriginalProduct(Product giftPackOriginalProduct) {
		this.giftPackOriginalProduct = giftPackOriginalProduct;
	}

	public boolean isFriendPicked() {
		return isFriendPicked;
	}
	
	public void setFriendPicked(boolean isFriendPicked) {
		this.isFriendPicked = isFriendPicked;
	}
	
	public List<com.syvemex.truspertips.model.marketplace.Concern> getConcerns() {
		return concerns;
	}
	
	public void setConcerns(List<com.syvemex.truspertips.model.marketplace.Concern> concerns) {
		this.concerns = concerns;
	}

	public String getTipListString() {
		return tipListString;
	}
	
	public void setTipListString(String tipListString) {
		this.tipListString = tipListString;
	}
	
	public List<MessageData> getTipList() {
		return tipList;
	}
	
	public void setTipList(List<MessageData> tipList) {
		this.tipList = tipList;
	}
	
	public double getMonthlyPrice() {
		return monthlyPrice;
	}
	
	public void setMonthlyPrice(double monthlyPrice) {
		this.monthlyPrice = monthlyPrice;
	}

	/**
	 * 
	 * @return category; or family
	 */
	@Deprecated
	public String getRxServiceCategory() {
		// Prefers the category, then the family, then the empty string. After parseProduct both
		// fields are at least empty strings, because optString supplies "" for missing keys.
		if(!TextUtils.isEmpty(rxServiceCategory)){
			return rxServiceCategory;
		}
		if(!TextUtils.isEmpty(rxServiceFamily)){
			return rxServiceFamily;
		}
		return "";
	}
	
	public void setRxServiceCategory(String rxServiceCategory) {
		this.rxServiceCategory = rxServiceCategory;
	}

	public String getRxServiceFamily() {
		// Reverse preference of getRxServiceCategory. Its last resort is rxServiceCategory
		// unchanged, which is null on a Product built with the no-arg constructor and never parsed
		// or set.
		if(!TextUtils.isEmpty(rxServiceFamily)){
			return rxServiceFamily;
		}
		return rxServiceCategory;
	}
	
	public void setRxServiceFamily(String rxServiceFamily) {
		this.rxServiceFamily = rxServiceFamily;
	}

	public HashMap<String, String> getExtraObj() {
		return extraObj;
	}
	
	public void setExtraObj(HashMap<String, String> extraObj) {
		this.extraObj = extraObj;
	}
	
	public Prescription getLatestPrescription() {
		return latestPrescription;
	}
	
	public void setLatestPrescription(Prescription latestPrescription) {
		this.latestPrescription = latestPrescription;
	}
	
	/**
	 * Label entry read from one element of the goodForTypes array.
	 */
	public static class GoodForType implements Serializable {
		String	id;
		String	name;
		String manageLabel;
		
		public GoodForType() {
		}
		
		/**
		 * optString stores the empty string, not null, for any missing key, so these getters
		 * return "" rather than null after JSON construction.
		 */
		public GoodForType(JSONObject json) {
			this.id = json.optString("id");
			this.name = json.optString("name");
			this.manageLabel = json.optString("manageLabel");
		}
		
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getManageLabel() {
			return manageLabel;
		}
		
		public void setManageLabel(String id) {
			this.manageLabel = id;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Rule set parsed from the product's constraints object. Fields left unparsed keep Java
	 * defaults: 0 for the counts and limits, false for the flags, null for id and productType.
	 */
	public static class Constraints implements Serializable {
		private String	id;
		private ProductType	productType;
		private int	capacity;
		private boolean	visible;
		private boolean	returnable;
		private boolean	reviewable;
		private boolean	cancelable;
		private boolean	promotable;
		private boolean	freeShipping;
		private int		childSkuLimit;
		private int		cartLimit;
		
		public Constraints() {
		}
		
		public Constraints(JSONObject json) {
			parseConstraints(json);
		}
		
		/**
		 * Reads each key only when it is present and non-null. A value of the wrong type makes the
		 * getter throw JSONException, which the outer catch logs; that stops the remaining keys in
		 * the order written here, so every field after the failing one keeps its default. An
		 * unknown productType name is caught by its own inner catch, and parsing continues with
		 * capacity.
		 */
		public void parseConstraints(JSONObject json) {
			try {
				if (!json.isNull("id")) {
					id = json.getString("id");
				}
				if (!json.isNull("productType")) {
					try {
						productType = ProductType.valueOf(json.getString("productType"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!json.isNull("capacity")) {
					capacity = json.getInt("capacity");
				}
				if (!json.isNull("childSkuLimit")) {
					childSkuLimit = json.getInt("childSkuLimit");
				}
				if (!json.isNull("visible")) {
					visible = json.getBoolean("visible");
				}
				if (!json.isNull("returnable")) {
					returnable = json.getBoolean("returnable");
				}
				if (!json.isNull("reviewable")) {
					reviewable = json.getBoolean("reviewable");
				}
				if (!json.isNull("cancelable")) {
					cancelable = json.getBoolean("cancelable");
				}
				if (!json.isNull("freeShipping")) {
					freeShipping = json.getBoolean("freeShipping");
				}
				if (!json.isNull("promotable")) {
					promotable = json.getBoolean("promotable");
				}
				if (!json.isNull("cartLimit")) {
					cartLimit = json.getInt("cartLimit");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public boolean isCancelable() {
			return cancelable;
		}
		
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}
		
		public int getCapacity() {
			return capacity;
		}
		
		public void setCapacity(int capacity) {
			this.capacity = capacity;
		}
		
		public int getCartLimit() {
			return cartLimit;
		}
		
		public void setCartLimit(int cartLimit) {
			this.cartLimit = cartLimit;
		}
		
		public int getChildSkuLimit() {
			return childSkuLimit;
		}
		
		public void setChildSkuLimit(int childSkuLimit) {
			this.childSkuLimit = childSkuLimit;
		}
		
		public boolean isFreeShipping() {
			return freeShipping;
		}
		
		public void setFreeShipping(boolean freeShipping) {
			this.freeShipping = freeShipping;
		}
		
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public ProductType getProductType() {
			return productType;
		}
		
		public void setProductType(ProductType productType) {
			this.productType = productType;
		}
		
		public boolean isPromotable() {
			return promotable;
		}
		
		public void setPromotable(boolean promotable) {
			this.promotable = promotable;
		}
		
		public boolean isReturnable() {
			return returnable;
		}
		
		public void setReturnable(boolean returnable) {
			this.returnable = returnable;
		}
		
		public boolean isReviewable() {
			return reviewable;
		}
		
		public void setReviewable(boolean reviewable) {
			this.reviewable = reviewable;
		}
		
		public boolean isVisible() {
			return visible;
		}
		
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}
	
	/**
	 * Fills this instance in place. Keys guarded by isNull overwrite a field only when present and
	 * non-null, while the opt-based assignments near the end run on every call. A guarded value of
	 * the wrong type throws JSONException, which the outer catch logs, so every field after it in
	 * this order keeps its previous value. Unknown enum names are caught locally and do not stop
	 * the parse. Nested products are parsed recursively and catch their own failures.
	 */
	public void parseProduct(JSONObject json) {
		try {
			if (!json.isNull("id")) {
				this.id = json.getString("id");
			}
			
			// Each array element must be a JSON object; any other element makes getJSONObject
			// throw and ends parsing of this product at this point.
			if(!json.isNull("goodForTypes")){
				this.goodForTypes = new ArrayList<GoodForType>();
				
				JSONArray array = json.getJSONArray("goodForTypes");
				
				for(int i=0; i<array.length(); i++){
					GoodForType type = new GoodForType(array.getJSONObject(i));
					this.goodForTypes.add(type);
				}
			}
			
			// Nested shop, editorial and promoter objects are built directly from their
			// sub-objects. A value that is not an object throws and ends the parse like any
			// wrong-typed key.
			if (!json.isNull("shop")) {
				this.shop = new Shop(json.getJSONObject("shop"));
			}

			
			if (!json.isNull("editorialContent")) {
				this.editorialContent = new EditorialContent(json.getJSONObject("editorialContent"));
			}
			
			if (!json.isNull("promoterShop")) {
				this.promoterShop = new Shop(json.getJSONObject("promoterShop"));
			}
			
			if (!json.isNull("rating")) {
				this.rating = json.getDouble("rating");
			}
			
			if (!json.isNull("reviewsCount")) {
				this.reviewsCount = json.getInt("reviewsCount");
			}
			
			if (!json.isNull("reviewable")) {
				this.reviewable = json.getBoolean("reviewable");
			}
			
			if (!json.isNull("createdAt")) {
				this.createdAt = json.getLong("createdAt");
			}
			if (!json.isNull("updatedAt")) {
				this.updatedAt = json.getLong("updatedAt");
			}
			if (!json.isNull("name")) {
				this.name = json.getString("name");
			}
			if (!json.isNull("img")) {
				this.img = json.getString("img");
			}
			if (!json.isNull("userId")) {
				this.userId = json.getString("userId");
			}
			if (!json.isNull("shopId")) {
				this.shopId = json.getString("shopId");
			}
			// valueOf matches constant names exactly and throws IllegalArgumentException
			// otherwise. The inner catch keeps status at its previous value, DRAFT on a fresh
			// object, and lets parsing go on.
			if (!json.isNull("status")) {
				try {
					this.status = ProductStatus.valueOf(json
							.getString("status"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!json.isNull("description")) {
				this.description = json.getString("description");
			}
			if (!json.isNull("archive")) {
				this.archive = json.getString("archive");
			}
			if (!json.isNull("marketPrice")) {
				this.marketPrice = json.getDouble("marketPrice");
			}
			if (!json.isNull("price")) {
				this.price = json.getDouble("price");
			}
			if (!json.isNull("sales")) {
				this.sales = json.getInt("sales");
			}
			if (!json.isNull("freePostage")) {
				this.freePostage = json.getBoolean("freePostage");
			}
			if (!json.isNull("thirdItemId")) {
				this.thirdItemId = json.getString("thirdItemId");
			}
			if (!json.isNull("isCommission")) {
				this.isCommission = json.getInt("isCommission");
			}
			if (!json.isNull("commissionRate")) {
				this.commissionRate = json.getDouble("commissionRate");
			}
			if (!json.isNull("fakeSales")) {
				this.fakeSales = json.getString("fakeSales");
			}
			if (!json.isNull("amount")) {
				this.amount = json.getInt("amount");
			}
			if (!json.isNull("imgWidth")) {
				this.imgWidth = json.getInt("imgWidth");
			}
			if (!json.isNull("imgHeight")) {
				this.imgHeight = json.getInt("imgHeight");
			}
			if (!json.isNull("recommend")) {
				this.recommend = json.getBoolean("recommend");
			}
			if (!json.isNull("recommendAt")) {
				this.recommendAt = json.getLong("recommendAt");
			}
			if (!json.isNull("discount")) {
				this.discount = json.getDouble("discount");
			}
			if (!json.isNull("scheduledAt")) {
				this.scheduledAt = json.getLong("scheduledAt");
			}
			if (!json.isNull("publishedAt")) {
				this.publishedAt = json.getLong("publishedAt");
			}
			if (!json.isNull("unpublishedAt")) {
				this.unpublishedAt = json.getLong("unpublishedAt");
			}
			if (!json.isNull("updateLock")) {
				this.updateLock = json.getBoolean("updateLock");
			}
			if (!json.isNull("delayAt")) {
				this.delayAt = json.getLong("delayAt");
			}
			if (!json.isNull("delayed")) {
				this.delayed = json.getInt("delayed");
			}
			if (!json.isNull("synchronousFlag")) {
				this.synchronousFlag = json.getBoolean("synchronousFlag");
			}
			if (!json.isNull("productSP")) {
				this.productSP = json.getBoolean("productSP");
			}
			
			if (!json.isNull("marketRecommend")) {
				this.marketRecommend = json.getBoolean("marketRecommend");
			}
			if (!json.isNull("marketRecommendAt")) {
				this.marketRecommendAt = json.getLong("marketRecommendAt");
			}
			
			// The array is sized to the JSON length and filled by index. If an element is not an
			// object, the throw leaves that slot and every later slot null as well as ending the
			// parse, so the array can hold nulls.
			if (!json.isNull("skus")) {
				JSONArray array = json.getJSONArray("skus");
				this.skus = new Sku[array.length()];
				for (int i = 0; i < array.length(); i++) {
					skus[i] = new Sku(array.getJSONObject(i));
				}
			}
			if (!json.isNull("skuMappings")) {
				JSONArray array = json.getJSONArray("skuMappings");
				this.skuMappings = new SkuMapping[array.length()];
				for (int i = 0; i < array.length(); i++) {
					skuMappings[i] = new SkuMapping(array.getJSONObject(i));
				}
			}
			if (!json.isNull("tags")) {
				JSONArray array = json.getJSONArray("tags");
				this.tags = new Tag[array.length()];
				for (int i = 0; i < array.length(); i++) {
					tags[i] = new Tag(array.getJSONObject(i));
				}
			}
			
			if (!json.isNull("category")) {
				this.category = new Category(json.getJSONObject("category"));
			}
			
			if (!json.isNull("url")) {
				this.url = json.getString("url");
			}
			if (!json.isNull("commission")) {
				this.commission = json.getString("commission");
			}
			if (!json.isNull("fragments")) {
				this.fragments = json.getString("fragments");
			}
			if (!json.isNull("productScore")) {
				this.productScore = json.getDouble("productScore");
			}

			if (!json.isNull("shopName")) {
				this.shopName = json.getString("shopName");
			}

			if (!json.isNull("isDistribution")) {
				this.isDistribution = json.getBoolean("isDistribution");
			}

			if (!json.isNull("maxPrice")) {
				this.maxPrice = json.getDouble("maxPrice");
			}
			if (!json.isNull("discountedPrice")) {
				this.discountedPrice = json.getDouble("discountedPrice");
			}
			if (!json.isNull("imgUrl")) {
				this.imgUrl = json.getString("imgUrl");
			}

			if (!json.isNull("ownerExtUserId")) {
				this.ownerExtUserId = json.getString("ownerExtUserId");
			}
			if (!json.isNull("promoterExtUserId")) {
				this.promoterExtUserId = json.getString("promoterExtUserId");
			}
			
			if (!json.isNull("reviewCommentsCount")) {
				this.reviewCommentsCount = json.getInt("reviewCommentsCount");
			}

			if (!json.isNull("editorialName")) {
				this.editorialName = json.getString("editorialName");
			}
			if (!json.isNull("editorialDesc")) {
				this.editorialDesc = json.getString("editorialDesc");
			}

			if (!json.isNull("productDetail")) {
				this.productDetail = json.getString("productDetail");
			}
			if (!json.isNull("lowPrice")) {
				this.lowPrice = json.getDouble("lowPrice");
			}
			if (!json.isNull("highPrice")) {
				this.highPrice = json.getDouble("highPrice");
			}
			if (!json.isNull("highMsrp")) {
				this.highMsrp = json.getDouble("highMsrp");
			}
			
			if (!json.isNull("selectedSku")) {
				this.selectedSku = new Sku(json.getJSONObject("selectedSku"));
			}
			
			if (!json.isNull("isInWishList")) {
				this.isInWishList = json.getBoolean("isInWishList");
			}
			
			if (!json.isNull("sizeStr")) {
				sizeStr = json.getString("sizeStr");
			}
			
			if (!json.isNull("weightStr")) {
				weightStr = json.getString("weightStr");
			}
			
			if (!json.isNull("countryOfOrigin")) {
				countryOfOrigin = json.getString("countryOfOrigin");
			}
			
			if (!json.isNull("ingredients")) {
				ingredients = json.getString("ingredients");
			}
			
			if (!json.isNull("howTos")) {
				howTos = json.getString("howTos");
			}
			
			if (!json.isNull("featureDetails")) {
				featureDetails = new ArrayList<FeatureDetail>();
				JSONArray array = json.getJSONArray("featureDetails");
				for(int i=0; i<array.length(); i++){
					FeatureDetail fd = new FeatureDetail(array.getJSONObject(i));
					featureDetails.add(fd);
				}
			}
			
			if (!json.isNull("videos")) {
				videos = new ArrayList<ProductAssetVO>();
				JSONArray array = json.getJSONArray("videos");
				for (int i = 0; i < array.length(); i++) {
					ProductAssetVO pa = new ProductAssetVO(array.getJSONObject(i));
					videos.add(pa);
				}
			}
			
			if (!json.isNull("images")) {
				images = new ArrayList<ProductAssetVO>();
				JSONArray array = json.getJSONArray("images");
				for (int i = 0; i < array.length(); i++) {
					ProductAssetVO pa = new ProductAssetVO(array.getJSONObject(i));
					images.add(pa);
				}
			}
			
			// Read from the snake_case key editorial_assets. getAllImages appends these after
			// product and SKU images.
			if (!json.isNull("editorial_assets")) {
				editorialAssets = new ArrayList<ProductAssetVO>();
				JSONArray array = json.getJSONArray("editorial_assets");
				for (int i = 0; i < array.length(); i++) {
					ProductAssetVO pa = new ProductAssetVO(array.getJSONObject(i));
					editorialAssets.add(pa);
				}
			}
			
			if (!json.isNull("shopVisible")) {
				shopVisible = json.getBoolean("shopVisible");
			}
			
			// An explicit availableForPurchase key wins. Otherwise the flag is set true when
			// archive equals "false" ignoring case and amount is positive. Both of those fields
			// are parsed above, so this block must stay after them.
			if (!json.isNull("availableForPurchase")) {
				availableForPurchase = json.getBoolean("availableForPurchase");
			} else if("false".equalsIgnoreCase(archive) && amount>0){
				availableForPurchase = true;
			}
			
			// Parsed as a full nested Product. Failures inside it are caught by its own
			// parseProduct and do not stop this one, but a sampleBox value that is not an object
			// does.
			if(!json.isNull("sampleBox")){
				sampleBox = new Product(json.getJSONObject("sampleBox"));
			}
			
			if(!json.isNull("numOfContainedProduct")){
				numOfContainedProduct = json.getInt("numOfContainedProduct");
			}
			
			// An unknown view type name is logged and leaves viewType at its previous value, null
			// on a fresh object.
			if(!json.isNull("viewType")){
				try {
					viewType = ViewType.valueOf(json.getString("viewType"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			if(!json.isNull("productType")){
				try {
					productType = ProductType.valueOf(json.getString("productType"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			if(!json.isNull("constraints")){
				constraints = new Constraints(json.getJSONObject("constraints"));
			}
			
			if(!json.isNull("hasSample")){
				hasSample = json.getBoolean("hasSample");
			}
			
			if(!json.isNull("isNewSample")){
				isNewSample = json.getBoolean("isNewSample");
			}
			
			if(!json.isNull("catId")){
				catId = json.getInt("catId");
			}
			
			if(!json.isNull("keyBenefits")){
				keyBenefits = json.getString("keyBenefits");
			}		
			
			if(!json.isNull("preOrderEnabled")){
				preOrderEnabled = json.getBoolean("preOrderEnabled");
			}
			
			if(!json.isNull("lowestStockSku")){
				lowestStockSku = new Sku(json.getJSONObject("lowestStockSku"));
			}
			if(!json.isNull("myReview")){
				myReview = new OrderItemComment(json.getJSONObject("myReview"));
			}
			
			// Accepts either a single review object or an array of them. Any other value type,
			// such as a string, leaves reviews as an empty list.
			if(!json.isNull("reviews")){
				Object plainObj = json.get("reviews");
				reviews = new ArrayList<>();
				if(plainObj instanceof JSONObject){
					reviews.add(new OrderItemComment((JSONObject) plainObj));
				} else if(plainObj instanceof JSONArray){
					JSONArray array = (JSONArray) plainObj;
					for(int i=0; i<array.length(); i++){
						reviews.add(new OrderItemComment(array.getJSONObject(i)));
					}
				}
			}
			
			if (!json.isNull("unavailableReason")) {
				unavailableReason = json.getString("unavailableReason");
			}
			
			if (!json.isNull("newerVersionProduct")) {
				newerVersionProduct = new Product(json.getJSONObject("newerVersionProduct"));
			}

			if (!json.isNull("hasNewerVersion")) {
				hasNewerVersion = json.getBoolean("hasNewerVersion");
			}
			
			if(!json.isNull("seedValue")){
				seedValue = json.getLong("seedValue");
			}

			if(!json.isNull("cashbackRate")){
				cashbackRate = json.getDouble("cashbackRate");
			}

			// Feeds getProductSpecialTipIds, which reads one tip id per entry.
			if(!json.isNull("special_type_assets")){
				specialAssetsList = new ArrayList<>();
				JSONArray array = json.getJSONArray("special_type_assets");
				for(int i=0; i<array.length(); i++){
					specialAssetsList.add(new ProductSpecialAssets(array.getJSONObject(i)));
				}
			}
			
			// From here the opt accessors never throw for missing or mismatched keys, so these
			// fields are reset on every parse: unitSold becomes 0 and isFriendPicked false when
			// absent, and giftPackOriginalProduct becomes null through parseJSON's null check.
			effectiveDiscount = EffectiveDiscount.parseJSON(json.optJSONObject("effectiveDiscount"));
			unitSold = json.optInt("unitSold");
			giftPackOriginalProduct = Product.parseJSON(json.optJSONObject("giftPackOriginalProduct"));
			isFriendPicked = json.optBoolean("isFriendPicked");
			effectiveMuseDiscount = EffectiveDiscount.parseJSON(json.optJSONObject("effectiveMuseDiscount"));
            
			// has() means a present concerns key, even with a null or non-array value, produces an
			// empty list, while an absent key leaves concerns as it was. Entries that parse to
			// null are dropped rather than stored.
			if(json.has("concerns")){
				concerns = new ArrayList<>();
				final JSONArray array = json.optJSONArray("concerns");
				if(array != null && array.length() > 0){
					for(int i = 0; i < array.length(); i++){
						final Concern concern = Concern.parseJSON(array.getJSONObject(i));
						if(concern != null){
							concerns.add(concern);
						}
					}
				}
			}
			
			// optString gives "" for a missing key, so tipList is rebuilt only when text is
			// present. JSONTokener.nextValue reads the first JSON value: an array is used
			// directly, a single object is wrapped in a one-element array, and any other value
			// leaves tipList empty. Malformed text throws JSONException, which is swallowed here
			// so the parse continues with monthlyPrice. Elements that are not objects or that
			// parse to null are skipped.
			tipListString = json.optString("tipListString");
			if(!TextUtils.isEmpty(tipListString)){
				tipList = new ArrayList<>();
				try{
					final Object value = new JSONTokener(tipListString).nextValue();							
					JSONArray tipArray = null;
					if(value instanceof JSONArray){						
						tipArray = (JSONArray)value;
					}else if(value instanceof JSONObject){						
						tipArray = new JSONArray();
						tipArray.put(value);
					}
					
					if(tipArray != null && tipArray.length() > 0){
						for(int i = 0; i < tipArray.length(); i++){
							final MessageData tipData = MessageData.parseJSON(tipArray.optJSONObject(i));						
							if(tipData != null){
								tipList.add(tipData);
							}
						}
					}
				}catch (JSONException e) {
				}		
			}
			
			// optDouble returns NaN for a missing or non-numeric key, so monthlyPrice can be NaN
			// rather than 0.
			monthlyPrice = json.optDouble("monthlyPrice");
			
			// optString stores "" rather than null when a key is missing; getRxType, isRxProduct
			// and the fallback getters test these with TextUtils.isEmpty.
			rxServiceCategory = json.optString("rxServiceCategory");
			rxServiceFamily = json.optString("rxServiceFamily");
			extraObj = TrusperUtils.JSON2Map(json.optJSONObject("extraObj"));
			latestPrescription = Prescription.parseJSON(json.optJSONObject("latestPrescription"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject potting() {
		return new JSONObject();
	}
	
	/**
	 * parseProduct maps the status text onto these constants by exact name. Only PUBLISHED passes
	 * the status checks in canBuy and isNotAvailable.
	 */
	public enum ProductStatus {
		DRAFT, SCHEDULED, PUBLISHED, UNPUBLISHED
	}
	
	/**
	 * Requires all four conditions. For example, a published, shop-visible, available product with
	 * amount 0 returns false, and the same product with amount 3 returns true. amount is the
	 * product-level count from the amount key, not the SKU total from getSkuAmount.
	 */
	public boolean canBuy(){
		return this.availableForPurchase && this.shopVisible && this.amount>0 && ProductStatus.PUBLISHED.equals(status);
	}
	
	/**
	 * Not the negation of canBuy, because it ignores stock and availableForPurchase. A visible,
	 * published product with amount 0 returns false here and also false from canBuy.
	 */
	public boolean isNotAvailable(){
		return !this.shopVisible || !ProductStatus.PUBLISHED.equals(status);
	}
	
	public enum ViewType {
		REGULAR, CONTAINER, NO_OP
	}
	
	/**
	 * Names must match exactly, case included, for parseProduct and parseConstraints to map the
	 * productType text.
	 */
	public enum ProductType {
		REGULAR, GIFTCARD, RX_PROMO_CODE, GIFTPACK, SAMPLE_BOX, ONE_TIME_PURCHASE, MUSE_KIT, ADDON, PRESCRIPTION, RX_SERVICE, RX_CONSULT, SAMPLE;
		/**
		 * Returns true only for GIFTCARD, GIFTPACK and RX_PROMO_CODE; every other constant, and
		 * null, gives false.
		 */
		public static boolean isVirtualProduct(ProductType pt) {
			return (GIFTCARD == pt) || (GIFTPACK == pt) || (RX_PROMO_CODE == pt);
		}
	}
	
	/**
	 * Returns 0 both when no SKU is found and when the chosen SKU's amount is negative, so callers
	 * always get a count of zero or more.
	 */
	public int getLowestStockSKuAmount(){
		final Sku skuVO = getLowestStockSku();
		int skuAmount = skuVO != null ? skuVO.getAmount() : 0;
	
		if(skuAmount < 0){
			skuAmount = 0;
		}
	
		return skuAmount;
	}

	/**
	 * Keeps the SKU with the smallest positive amount. The candidate is replaced whenever it has
	 * no stock, so a stocked SKU always beats an unstocked one. Trace for amounts 0, 5, 3, 0: take
	 * 0; replace with 5 because the candidate is at 0; replace with 3 because 3 is less than 5;
	 * keep 3 because the final 0 is not positive. When no SKU has stock, the last non-null SKU is
	 * returned. Null entries are skipped, and the result is null without SKUs.
	 */
	public Sku getLowestStockSku(){
		if(lowestStockSku != null){
			return lowestStockSku;
		}

		Sku sku = null; 

		final Sku[] skuVOS = getSkus();
		if(skuVOS != null){
			for(Sku skuVO : skuVOS){
				if(skuVO != null){
					if(sku == null || 
							sku.getAmount() <= 0 ||
							(skuVO.getAmount() > 0 && skuVO.getAmount() < sku.getAmount())
					){
						sku = skuVO;
					}
				}
			}
		}

		return sku;
	}
	
	public Sku getSkuBySkuId(String skuId){
		// A null or empty id returns null without scanning. Otherwise it returns the first SKU
		// whose id equals skuId exactly, case included.
		if (TextUtils.isEmpty(skuId)) {
			return null;
		}
		final Sku[] skus = this.getSkus();
		if (null != skus) {
			for (Sku sku : skus) {
				if (null != sku && skuId.equals(sku.getId())) {
					return sku;
				}
			}
		}
		return null;
	}
	
	/**
	 * @param spec single or multiple tokens that make up the sku spec string
	 * @see #getSkuByOTC(boolean)
	 * @see #getSkuListByOTC(boolean)
	 * @see #getSkuByServiceType(String)
	 */
	@Deprecated
	public Sku getSkuBySpec(String spec){
		// Matches by case-insensitive substring and returns the first SKU in array order. For
		// example, spec "otc" matches a SKU whose spec is "OTC-30". String.valueOf turns a null
		// SKU spec into the text null instead of throwing.
		if (TextUtils.isEmpty(spec)) {
			return null;
		}
		final Sku[] skus = this.getSkus();
		if (null != skus) {
			for (Sku sku : skus) {
				if (null != sku && String.valueOf(sku.getSpec()).toUpperCase().contains(spec.toUpperCase())) {
					return sku;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first SKU whose hasOTC value equals otc, or null if none does.
	 */
	public Sku getSkuByOTC(boolean otc){
		final Sku[] skus = this.getSkus();
		if (null != skus) {
			for (Sku sku : skus) {
				if (null != sku && sku.hasOTC() == otc) {
					return sku;
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects every SKU matching otc in array order. It returns an empty list, never null, when
	 * skus is null or nothing matches.
	 */
	public List<Sku> getSkuListByOTC(boolean otc) {
		final List<Sku> skuList = new ArrayList<>();
		final Sku[] skus = this.getSkus();
		if (null != skus) {
			for (Sku sku : skus) {
				if (null != sku && sku.hasOTC() == otc) {
					skuList.add(sku);
				}
			}
		}
		return skuList;
	}
	
	/**
	 * Unlike getSkuBySpec, this needs an exact, case-sensitive match against each SKU's service
	 * category, and returns the first match.
	 */
	public Sku getSkuByServiceType(String type){
		if (TextUtils.isEmpty(type)) {
			return null;
		}
		final Sku[] skus = this.getSkus();
		if (null != skus) {
			for (Sku sku : skus) {
				if (null != sku && type.equals(sku.getRxServiceCategory())) {//the difference to getSkuBySpec
					return sku;
				}
			}
		}
		return null;
	}
	
	/**
	 * Classifies the product by getRxType. Skin and spot types take the first SKU without OTC, and
	 * the rosacea type takes the SKU whose service category is "rosacea-cream". Any other type
	 * returns null. Skin and spot are checked first, so a type passing both tests takes the OTC
	 * route.
	 */
	public Sku getCreamOnlySku(){
		final String type = this.getRxType();
		if (MuselyHelper.isSkinRxType(type) || MuselyHelper.isSpotRxType(type)) {
			return getSkuByOTC(false);
		}else if (MuselyHelper.isRosaceaType(type)) {
			return getSkuByServiceType("rosacea-cream");
		}
		return null;
	}
	
	public boolean isPrescriptionType() {
		return productType == ProductType.PRESCRIPTION;
	}
	
	public boolean isRxProduct() {
		// True when productType is PRESCRIPTION or either service field has text. On a parsed
		// product both service fields are at least "", so they only count when they have content.
		return isPrescriptionType() || !TextUtils.isEmpty(rxServiceCategory) || !TextUtils.isEmpty(rxServiceFamily);
	}
	
	/**
	 * Uses the category, then the family, and only when both are empty falls back to a lookup by
	 * product id with "" as the default.
	 */
	public String getRxType() {
		if(!TextUtils.isEmpty(rxServiceCategory)) {
			return rxServiceCategory;
		}
		if(!TextUtils.isEmpty(rxServiceFamily)) {
			return rxServiceFamily;
		}
		return MuselyHelper.getRxTypeByProduct(this.id, "");
	}

	/**
	 * Returns null when there is no map or no "area" entry in it.
	 */
	public String getExtraArea() {
		if(this.extraObj != null) {
			return this.extraObj.get("area");
		}
		return null;
	}

	public boolean haveBought(){
		// True only when the product is not available for purchase and its reason is exactly the
		// text "14003"; any other reason, or an available product, returns false.
		return !availableForPurchase && "14003".equals(unavailableReason);
	}
	
	public boolean isGiftCardType(){
		return ProductType.GIFTCARD == this.getProductType();
	}

	/**
	 * Returns "" when no prescription was parsed, so callers need not null-check
	 * latestPrescription themselves.
	 */
	public String getLatestPrescriptionExternalId() {
		final Prescription latest = this.latestPrescription;
		if(latest != null) {
			return latest.getExternalId();
		}
		return "";
	}
	
	/**
	 * Same fallback as getLatestPrescriptionExternalId: "" when there is no latest prescription.
	 */
	public String getLatestPrescriptionStatus() {
		final Prescription latest = this.latestPrescription;
		if(latest != null) {
			return latest.getStatus();
		}
		return "";
	}
	
	public static class FeatureDetail implements Serializable {
		private String id;
		private String name;
		private String iconUrl;
		private String description;
		private boolean official;
		/**
		 * optString and optBoolean give "" and false for missing keys, so an incomplete element
		 * still yields a usable object.
		 */
		public FeatureDetail(JSONObject json){
			id = json.optString("id");
			name = json.optString("name");
			iconUrl = json.optString("iconUrl");
			description = json.optString("description");	
			official = json.optBoolean("official");
		}
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getIconUrl() {
			return iconUrl;
		}
		
		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public boolean isOfficial() {
			return official;
		}
		
		public void setOfficial(boolean official) {
			this.official = official;
		}
	}
}
