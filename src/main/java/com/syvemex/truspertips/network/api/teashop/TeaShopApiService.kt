/*
 * Declares Retrofit endpoints for gift cards and a pending reward balance, grouped under the
 * teashop API type. Each method pairs its HTTP route with a ResponseConverter that names the
 * payload class carried inside MarketPlaceHttpResponseResult. Only giftCardBalanceDetail is a
 * suspend call that returns a Response directly; each other method returns a Call that the caller
 * must execute or enqueue.
 */
package com.syvemex.truspertips.network.api.teashop

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult
import com.syvemex.truspertips.model.marketplace.GiftCard
import com.syvemex.truspertips.model.marketplace.GiftCardBalance
import com.syvemex.truspertips.model.marketplace.GiftCardBalanceActivityData
import com.syvemex.truspertips.network.ApiEnv
import com.syvemex.truspertips.network.RetrofitApiType
import com.syvemex.truspertips.network.annotations.ResponseConverter

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

import okhttp3.RequestBody

@ApiEnv(RetrofitApiType.teashop)
interface TeaShopApiServiceKt {

    /**
     * Each map entry becomes a query parameter, and the payload is a plain Int.
     */
    @GET("seed/pending/balance")
    @ResponseConverter(clazz = Int::class, typ = "teashop")
    fun getRewardPendingBalance(@QueryMap params: MutableMap<String, String>): Call<MarketPlaceHttpResponseResult>

    @GET("giftcard/activity/list")
    @ResponseConverter(clazz = GiftCardBalanceActivityData::class, typ = "teashop")
    fun getGiftCardActivityList(@QueryMap params: MutableMap<String, String>): Call<MarketPlaceHttpResponseResult>

    /**
     * Retrofit URL-encodes the code before placing it in the path.
     */
    @GET("giftcard/code/{code}")
    @ResponseConverter(clazz = GiftCard::class, typ = "teashop")
    fun getGiftCardCodeDetail(@Path("code") code: String): Call<MarketPlaceHttpResponseResult>

    @GET("giftcard/balance/detail")
    @ResponseConverter(clazz = GiftCardBalance::class, typ = "teashop")
    suspend fun giftCardBalanceDetail(): Response<MarketPlaceHttpResponseResult>

    /**
     * The caller builds the RequestBody, including its media type.
     */
    @POST("giftcard/user/redeem")
    @ResponseConverter(clazz = GiftCard::class, typ = "teashop")
    fun redeemGiftCard(@Body jsonBody: RequestBody): Call<MarketPlaceHttpResponseResult>
}
