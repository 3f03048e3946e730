/*
 * Declares the teapot-environment Retrofit calls used by the debug pages. searchMessage sends its
 * map as query parameters. The ResponseConverter annotation names TipListResponse as the converter
 * and MessageData as the list item type, so results come back in the same form the tip lists use.
 */
package com.syvemex.truspertips.debug;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.TipListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Teapot calls of the debug pages. searchMessage lists messages (tips and posts) by group, user,
 * order key and page ("g", "foi", "k", "a", "n"), answered like the tip lists.
 */
@ApiEnv(RetrofitApiType.teapot)
public interface DebugApiService {

    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vts/s")
    Call<MarketPlaceHttpResponseResult> searchMessage(@QueryMap Map<String, String> params);
}
