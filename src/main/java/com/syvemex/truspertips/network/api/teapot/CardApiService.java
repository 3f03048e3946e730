/*
 * Declares the card endpoints as a Retrofit interface. A Retrofit instance builds the
 * implementation, and each method returns an unsent Call that goes out only when the caller
 * executes or enqueues it. Card listings, lookups, create, modify and delete share the tp/r1/a/car
 * prefix, and the poll calls sit under car/p/{pollName}. Every method returns
 * Call<MarketPlaceHttpResponseResult> and carries a ResponseConverter annotation with typ
 * "teapot". Where a clazz is given, it names the answer class: CardData for one card, CardDataList
 * for several, or CardPollCounts.
 */
package com.syvemex.truspertips.network.api.teapot;

import com.syvemex.truspertips.api.netbean.CardData;
import com.syvemex.truspertips.api.netbean.CardDataList;
import com.syvemex.truspertips.api.netbean.CardPollCounts;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.UserDataListResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CardApiService {
    /**
     * Each entry in params is appended as a query parameter. Retrofit throws
     * IllegalArgumentException when the request is built if the map, or any key or value in it, is
     * null.
     */
    @ResponseConverter(typ = "teapot", clazz = CardDataList.class)
    @GET("tp/r1/a/car/c")
    Call<MarketPlaceHttpResponseResult> getAllCards(@QueryMap Map<String, String> params);

    /**
     * The int id is written into the path, so id 42 requests tp/r1/a/car/i/42. ModifyCard (PUT)
     * and deleteCard (DELETE) use the same path.
     */
    @ResponseConverter(typ = "teapot", clazz = CardData.class)
    @GET("tp/r1/a/car/i/{id}")
    Call<MarketPlaceHttpResponseResult> getCardById(@Path("id") int id);

    @ResponseConverter(typ = "teapot", clazz = CardDataList.class)
    @GET("tp/r1/a/car/n/{prefix}")
    Call<MarketPlaceHttpResponseResult> findCardsByNamePrefix(@Path("prefix") String prefix, @QueryMap Map<String, String> params);

    /**
     * Identical to findCardsByNamePrefix except for the o segment in the path.
     */
    @ResponseConverter(typ = "teapot", clazz = CardDataList.class)
    @GET("tp/r1/a/car/o/{prefix}")
    Call<MarketPlaceHttpResponseResult> findCardsByOwnerPrefix(@Path("prefix") String prefix, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = CardDataList.class)
    @GET("tp/r1/a/car/d/{deck}")
    Call<MarketPlaceHttpResponseResult> getCardsFromDeck(@Path("deck") String deck, @QueryMap Map<String, String> params);

    /**
     * Posts to the same path getAllCards reads. No Content-Type header is set, so the media type
     * comes from the RequestBody the caller built.
     */
    @ResponseConverter(typ = "teapot", clazz = CardData.class)
    @POST("tp/r1/a/car/c")
    Call<MarketPlaceHttpResponseResult> createCard(@Body RequestBody body, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = CardData.class)
    @PUT("tp/r1/a/car/i/{id}")
    Call<MarketPlaceHttpResponseResult> ModifyCard(@Path("id") int id, @Body RequestBody body, @QueryMap Map<String, String> params);

    /**
     * Sets only typ, with no clazz for the answer body, and sends no body or query map.
     */
    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/car/i/{id}")
    Call<MarketPlaceHttpResponseResult> deleteCard(@Path("id") int id);

    /**
     * The only card call that sets a converter and list=true, declaring its answer as a list of
     * UserData. All three path values are strings, so cardId and value are URL-encoded like any
     * other text.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/car/p/{pollName}/i/{cardId}/v/{value}/r")
    Call<MarketPlaceHttpResponseResult> getPollValueRespondents(@Path("pollName") String plollName, @Path("cardId") String cardId, @Path("value") String value, @QueryMap Map<String, String> params);

    /**
     * The mc segment returns CardPollCounts, while getMyPollSelections' m segment returns a
     * CardDataList.
     */
    @ResponseConverter(typ = "teapot", clazz = CardPollCounts.class)
    @GET("tp/r1/a/car/p/{pollName}/mc")
    Call<MarketPlaceHttpResponseResult> getMyPollCounts(@Path("pollName") String plollName, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = CardDataList.class)
    @GET("tp/r1/a/car/p/{pollName}/m")
    Call<MarketPlaceHttpResponseResult> getMyPollSelections(@Path("pollName") String plollName, @QueryMap Map<String, String> params);

    /**
     * The Content-Type header replaces whatever media type the caller's RequestBody carries, so
     * the weight is always sent as text/plain.
     */
    @ResponseConverter(typ = "teapot", clazz = CardPollCounts.class)
    @Headers("Content-Type: text/plain")
    @POST("tp/r1/a/car/p/{pollName}/m/i/{cardId}")
    Call<MarketPlaceHttpResponseResult> submitPollSelection(@Path("pollName") String pollTitle, @Path("cardId") String cardId, @Body RequestBody selectionWeight, @QueryMap Map<String, String> params);

    /**
     * One selection is identified by poll, card and value, all three placed in the path. The
     * DELETE has no body and the answer is CardPollCounts.
     */
    @ResponseConverter(typ = "teapot", clazz = CardPollCounts.class)
    @DELETE("tp/r1/a/car/p/{pollName}/m/i/{cardId}/v/{value}")
    Call<MarketPlaceHttpResponseResult> retractPollSelection(@Path("pollName") String plollName, @Path("cardId") String cardId, @Path("value") String value, @QueryMap Map<String, String> params);
}
