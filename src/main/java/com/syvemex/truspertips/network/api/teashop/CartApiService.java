/*
 * Declares the teashop cart calls, all using the teashop envelope and the default converter.
 * Reading the cart, adding items (one, several, or the guest cart after sign-in), updating,
 * deleting and saving for later all answer a CartObject, so each reply holds the whole cart after
 * the change. getCartCount answers only an Integer, and buyNow builds a separate cart. Item calls
 * take cart item ids as Strings in the path.
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;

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
 * The teashop cart. Every change answers the whole cart, read into CartObject.
 */
@ApiEnv(RetrofitApiType.teashop)
public interface CartApiService {

    @GET("cart")
    @ResponseConverter(clazz = CartObject.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getCart(@QueryMap Map<String, String> params);

    /**
     * Reads only an Integer, not the whole CartObject.
     */
    @GET("cart/count")
    @ResponseConverter(clazz = Integer.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getCartCount();

    /**
     * amount is a primitive and is always sent. A null unionId or interval drops that query, so
     * addToCart(id, 2, null, null) sends only productId and amount.
     */
    @POST("cart/item")
    @ResponseConverter(clazz = CartObject.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> addToCart(@Query("productId") String productId, @Query("amount") int amount,
                                                  @Query("unionId") String unionId, @Query("interval") String interval);

    /**
     * The body lists the skus and amounts to add in one go.
     */
    @POST("cart/items")
    @ResponseConverter(clazz = CartObject.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> addMultipleCart(@Body RequestBody body);

    /**
     * Sends the cart kept on the device before sign-in and answers the merged cart.
     */
    @POST("cart/guest")
    @ResponseConverter(clazz = CartObject.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> addToGuestCart(@Body RequestBody body);

    /**
     * quantity always goes out. promoCode is left out of the URL when it is null.
     */
    @PUT("cart/item/{cartItemId}")
    @ResponseConverter(clazz = CartObject.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> updateCart(@Path("cartItemId") String cartItemId, @Query("quantity") int quantity,
                                                   @Query("promoCode") String promoCode);

    /**
     * skuId is a query beside the path id. A null value omits it.
     */
    @DELETE("cart/item/{cartItemId}")
    @ResponseConverter(clazz = CartObject.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> deleteCart(@Path("cartItemId") String cartItemId, @Query("skuId") String skuId);

    @PUT("cart/item/{cartItemId}/saveForLater")
    @ResponseConverter(clazz = CartObject.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> saveForLater(@Path("cartItemId") String cartItemId);

    /**
     * A one-off cart for the skus in the parameters, without touching the user's cart.
     */
    @POST("cart/buyNow")
    @ResponseConverter(clazz = CartObject.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> buyNow(@QueryMap Map<String, Object> params);
}
