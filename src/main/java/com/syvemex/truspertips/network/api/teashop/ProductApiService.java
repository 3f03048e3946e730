/*
 * Declares the teashop product calls: details, many product lists, facet search, categories,
 * reviews, gift vouchers and Muse referral data. Every product list uses ProductListResponse with
 * list = true to read Product lists. Every other method keeps the default converter and names its
 * own payload class, with list = true for categories and code usage. Path ids are Strings, each
 * filling one segment, and query maps pass the caller's keys through unchanged. All replies follow
 * the teashop error/errorCode/data envelope.
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.FacetProduct;
import com.syvemex.truspertips.model.marketplace.GiftVoucher;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductImageReviews;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.PromoCodeReferralUser;
import com.syvemex.truspertips.model.marketplace.VipReferralInfo;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.ProductListResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Products, categories, reviews and Muse codes on teashop. Product lists come in data or
 * data.list and are read into Product lists.
 */
@ApiEnv(RetrofitApiType.teashop)
public interface ProductApiService {

    /**
     * unionId (the promoter) may be null, which sends no such query.
     */
    @GET("product/{productId}")
    @ResponseConverter(clazz = Product.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductDetail(@Path("productId") String productId, @Query("unionId") String unionId);

    /**
     * The catalogue list. Every filter is a key the caller puts in params, and Retrofit rejects a
     * null key or value there.
     */
    @GET("product/list")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductList(@QueryMap Map<String, String> params);

    /**
     * Same converter as getProductList, limited to one shop by shopId in the path.
     */
    @GET("product/shop/{shopId}/list")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductListInShop(@Path("shopId") String shopId, @QueryMap Map<String, String> params);

    /**
     * productIds fills one path segment as given. Retrofit percent-encodes a '/' inside it rather
     * than treating it as a separator.
     */
    @GET("product/multi/{productIds}")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getMultiProductList(@Path("productIds") String productIds, @QueryMap Map<String, String> params);

    @GET("product/newArrival")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getNewArrival(@QueryMap Map<String, String> params);

    /**
     * Lists products for one productId and reads them like the other lists.
     */
    @GET("product/{productId}/oftenBought")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getOftenBoughtProductList(@Path("productId") String productId, @QueryMap Map<String, String> params);

    /**
     * Takes no parameters, so the same request goes out every time.
     */
    @GET("product/all/giftpack")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductAllGiftpack();

    @GET("product/buzz")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductBuzz(@QueryMap Map<String, String> params);

    @GET("product/topRated")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getTopRatedProducts(@QueryMap Map<String, String> params);

    /**
     * The Rx products the user may buy now.
     */
    @GET("rx/product/buyable")
    @ResponseConverter(clazz = Product.class, converter = ProductListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getBuyableRxProductList(@QueryMap Map<String, String> params);

    /**
     * Facet search answers one FacetProduct object rather than a Product list, so it keeps the
     * default converter.
     */
    @GET("product/facet/search")
    @ResponseConverter(clazz = FacetProduct.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductFacetSearch(@QueryMap Map<String, String> params);

    /**
     * Categories are a list of MPCategory2 read by the default converter, not ProductListResponse.
     */
    @GET("product/category/list")
    @ResponseConverter(clazz = MPCategory2.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getShopCategories(@QueryMap Map<String, String> params);

    /**
     * Reviews come as one Comments object rather than a list. The query map carries the caller's
     * keys.
     */
    @GET("review/product/{productId}")
    @ResponseConverter(clazz = Comments.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductReviews(@Path("productId") String productId, @QueryMap Map<String, String> params);

    /**
     * The product's image reviews come as one ProductImageReviews object.
     */
    @GET("review/product/{productId}/images")
    @ResponseConverter(clazz = ProductImageReviews.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductImageReviews(@Path("productId") String productId, @QueryMap Map<String, String> params);

    @GET("review/{reviewId}")
    @ResponseConverter(clazz = OrderItemComment.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductReviewDetails(@Path("reviewId") String reviewId, @QueryMap Map<String, String> params);

    /**
     * A new review is posted against the product. modifyReview and deleteReview instead address
     * the review by its own id. Both this call and modifyReview answer an OrderItemComment.
     */
    @POST("review/product/{productId}")
    @ResponseConverter(clazz = OrderItemComment.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> reviewProduct(@Path("productId") String productId, @Body RequestBody body);

    @PUT("review/{reviewId}")
    @ResponseConverter(clazz = OrderItemComment.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> modifyReview(@Path("reviewId") String reviewId, @Body RequestBody body);

    /**
     * Deleting sets no clazz, which leaves the default Object.class as the payload type.
     */
    @DELETE("review/{reviewId}")
    @ResponseConverter(typ = "teashop")
    Call<MarketPlaceHttpResponseResult> deleteReview(@Path("reviewId") String reviewId);

    @PUT("review/{reviewId}/helpful")
    @ResponseConverter(clazz = OrderItemComment.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> voteReviewHelpful(@Path("reviewId") String reviewId, @QueryMap Map<String, String> params);

    /**
     * The gift voucher of a gift pack code: its products and the promo code holding its balance.
     */
    @GET("promotion/giftVoucher/{code}")
    @ResponseConverter(clazz = GiftVoucher.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getGiftVoucher(@Path("code") String code);

    /**
     * Answers true when the gift voucher was sent on.
     */
    @POST("promotion/giftVoucher/regift")
    @ResponseConverter(clazz = Boolean.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> regiftPromotionCodeGiftVoucher(@Body RequestBody body);

    /**
     * Takes no arguments and reads one PromoCode.
     */
    @GET("promotion/museCode/prescription")
    @ResponseConverter(clazz = PromoCode.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getMuseCodeForPrescription();

    /**
     * Usage is a list of PromoCodeReferralUser, read by the default converter with list = true.
     */
    @GET("promotion/museCode/prescription/usage")
    @ResponseConverter(clazz = PromoCodeReferralUser.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getMuseCodeUsageForPrescription();

    /**
     * One VipReferralInfo object, with no parameters.
     */
    @GET("promotion/vipReferral")
    @ResponseConverter(clazz = VipReferralInfo.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getVipReferralInfo();
}
