/*
 * Declares the teashop Retrofit calls for a product's questions and answers. Each call carries the
 * product id in the path, and its reply is read into a QAListVO by the converter that its
 * ResponseConverter annotation picks.
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.model.marketplace.qa.QAListVO;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Product questions and answers.
 */
@ApiEnv(RetrofitApiType.teashop)
public interface QAApiService {

    /**
     * The caller's map is sent as query string pairs, so any extra keys go through that map.
     */
    @GET("qa/product/{productId}")
    @ResponseConverter(clazz = QAListVO.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getProductQAList(@Path("productId") String productId, @QueryMap Map<String, String> params);

    /**
     * The reply is read into a QAListVO as well, and the body is sent exactly as the caller built
     * it.
     */
    @POST("qa/product/{productId}/question")
    @ResponseConverter(clazz = QAListVO.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> postProductQuestion(@Path("productId") String productId, @Body RequestBody body);
}
