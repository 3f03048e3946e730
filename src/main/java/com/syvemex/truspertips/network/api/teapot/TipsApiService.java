/*
 * Declares the teapot tip calls. Every list call shares TipListResponse with list = true and
 * yields MessageData lists, whatever the source: a feed, given ids, a name, the current user's
 * favourites or tips, another user's tips, related tips or search. Comments use
 * TipCommentListResponse but are read into MessageData too. A single tip goes through
 * TipDetailResponse, and deleting a comment declares no payload. Numeric ids are longs, written
 * into the path in decimal.
 */
package com.syvemex.truspertips.network.api.teapot;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.TipCommentListResponse;
import com.syvemex.truspertips.network.converter.TipDetailResponse;
import com.syvemex.truspertips.network.converter.TipListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Tip lists, details and comments on teapot. Lists come as {"mdl":{"md":...}} and are read into
 * MessageData lists; a detail comes as {"md":{...}}.
 */
@ApiEnv(RetrofitApiType.teapot)
public interface TipsApiService {

    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vts")
    Call<MarketPlaceHttpResponseResult> getTipList(@QueryMap Map<String, String> params);

    /**
     * ids fills one path segment as given. Retrofit percent-encodes a '/' in it instead of
     * splitting the path, and rejects a null value.
     */
    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vts/i/{ids}")
    Call<MarketPlaceHttpResponseResult> getTipsByIds(@Path("ids") String ids);

    /**
     * name is encoded the same way as ids, so a space becomes %20.
     */
    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vts/n/{name}")
    Call<MarketPlaceHttpResponseResult> getNamedTips(@Path("name") String name, @QueryMap Map<String, String> params);

    /**
     * Takes no user id, unlike getUserCreatedTips, which names the user in the path; userId 1001
     * there gives tp/r1/a/vu/u/1001/t.
     */
    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vmp/fvt")
    Call<MarketPlaceHttpResponseResult> getMyFavoredTips(@QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vmp/t")
    Call<MarketPlaceHttpResponseResult> getMyCreatedTips(@QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vu/u/{userId}/t")
    Call<MarketPlaceHttpResponseResult> getUserCreatedTips(@Path("userId") long userId, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vt/{tipId}/rtp")
    Call<MarketPlaceHttpResponseResult> getRelatedTips(@Path("tipId") long tipId, @QueryMap Map<String, String> params);

    /**
     * The path lacks the a segment the other tip calls have, yet the reply is read like every
     * other tip list.
     */
    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/s")
    Call<MarketPlaceHttpResponseResult> searchTips(@QueryMap Map<String, String> params);

    /**
     * The reply is {"md":{...}}.
     */
    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipDetailResponse.class)
    @GET("tp/r1/a/vt/{tipId}")
    Call<MarketPlaceHttpResponseResult> getTipDetail(@Path("tipId") long tipId, @QueryMap Map<String, String> params);

    /**
     * tipId picks the tip whose comments are listed. Each comment is read as a MessageData.
     */
    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipCommentListResponse.class, list = true)
    @GET("tp/r1/a/vttt/{tipId}")
    Call<MarketPlaceHttpResponseResult> getTipComments(@Path("tipId") long tipId, @QueryMap Map<String, String> params);

    /**
     * Only the comment id is needed. No clazz is set, so the default Object.class stands.
     */
    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/vttt/c/{commentId}")
    Call<MarketPlaceHttpResponseResult> deleteTipComment(@Path("commentId") long commentId);
}
