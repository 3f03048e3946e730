/*
 * Declares the post and tip-request endpoints under tp/r1/a/vtr as a Retrofit interface tagged
 * ApiEnv teapot. Only getPosts names an answer class (ThreadDataList); every other call sets just
 * the ResponseConverter typ. Posts are addressed by a long id in the path, and the responses calls
 * use the separate vtr/re/{id} path.
 */
package com.syvemex.truspertips.network.api.teapot;

import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

@ApiEnv(RetrofitApiType.teapot)
public interface PostApiService {

    @ResponseConverter(typ = "teapot", clazz = ThreadDataList.class)
    @GET("tp/r1/a/vtr/th")
    Call<MarketPlaceHttpResponseResult> getPosts(@QueryMap Map<String, String> params);

    /**
     * Creates with a PUT on the collection path, not a POST. No Content-Type header is set, so the
     * body's own media type is kept.
     */
    @ResponseConverter(typ = "teapot")
    @PUT("tp/r1/a/vtr")
    Call<MarketPlaceHttpResponseResult> createPost(@Body RequestBody body);

    /**
     * The path ends in the fixed segments sp/H after the id. The Content-Type header makes the
     * body go out as text/plain, whatever media type the RequestBody was built with.
     */
    @ResponseConverter(typ = "teapot")
    @Headers("Content-Type: text/plain")
    @PUT("tp/r1/a/vtr/{id}/sp/H")
    Call<MarketPlaceHttpResponseResult> hideTipRequest(@Path("id") long id, @Body RequestBody body);

    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/vtr/{id}")
    Call<MarketPlaceHttpResponseResult> deletePost(@Path("id") long id);

    /**
     * Differs from deletePost only by the re segment in the path.
     */
    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/vtr/re/{id}")
    Call<MarketPlaceHttpResponseResult> deleteTipRequestResponse(@Path("id") long id);

    /**
     * Writes the body to the b segment under vtr/re/{id}, sent as text/plain.
     */
    @ResponseConverter(typ = "teapot")
    @Headers("Content-Type: text/plain")
    @PUT("tp/r1/a/vtr/re/{id}/b")
    Call<MarketPlaceHttpResponseResult> modifyTipRequestResponse(@Path("id") long id, @Body RequestBody body);

    /**
     * PUT on vtr/{id} modifies the post, while deletePost uses DELETE on the same path. The body
     * is forced to text/plain.
     */
    @ResponseConverter(typ = "teapot")
    @Headers("Content-Type: text/plain")
    @PUT("tp/r1/a/vtr/{id}")
    Call<MarketPlaceHttpResponseResult> modifyPost(@Path("id") long id, @Body RequestBody body);

}
