/*
 * Declares a single Retrofit GET call whose full address and both content headers are supplied by
 * the caller.
 */
package com.syvemex.truspertips.api;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.HttpResponseConverter;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

/**
 * Free-form requests to a full URL; the reply text is kept as the result data. A null header
 * value sends no such header.
 */
public interface RetrofitApi {

    @ResponseConverter(typ = "teapot", converter = HttpResponseConverter.class)
    @GET
    Call<MarketPlaceHttpResponseResult> get(@Url String url, @Header("Content-Type") String contentType, @Header("Accept") String accept);
}
