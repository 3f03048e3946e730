/*
 * Declares the teashop group-buy calls: listing group buys, one group buy's detail, starting one
 * from a body, and joining through an invite. Each reads GroupBuy through the default converter
 * inside the teashop envelope; the list call sets list = true.
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuy;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Group buys: one buyer opens a group at checkout, friends join it through an invite.
 */
@ApiEnv(RetrofitApiType.teashop)
public interface GroupBuyApiService {

    /**
     * The group buys the user started, joined or was invited to.
     */
    @GET("groupBuy/list")
    @ResponseConverter(clazz = GroupBuy.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getGroupBuyList(@QueryMap Map<String, String> params);

    @GET("groupBuy/{groupBuyId}")
    @ResponseConverter(clazz = GroupBuy.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getGroupBuyDetail(@Path("groupBuyId") String groupBuyId, @QueryMap Map<String, String> params);

    /**
     * The body is passed through unchanged, so its content type is whatever the caller built, for
     * example createJsonBody.
     */
    @POST("groupBuy")
    @ResponseConverter(clazz = GroupBuy.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> initiateGroupBuy(@Body RequestBody body);

    /**
     * Joining needs both the group buy id in the path and a body. The reply is read into a
     * GroupBuy.
     */
    @POST("groupBuy/{groupBuyId}/join")
    @ResponseConverter(clazz = GroupBuy.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> joinGroupBuyInvite(@Path("groupBuyId") String groupBuyId, @Body RequestBody body);
}
