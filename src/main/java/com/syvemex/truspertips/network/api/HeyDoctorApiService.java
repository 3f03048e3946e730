/*
 * Declares the HeyDoctor chat calls on the heydoctor server: fetching the message list, sending
 * one message and marking one message read. Each method names its payload type through
 * ResponseConverter, which tells the converter layer how to fill the
 * MarketPlaceHttpResponseResult.
 */
package com.syvemex.truspertips.network.api;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.heydoc.HeyDocMessage;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.ListResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The HeyDoctor chat: messages between the user and the doctor. Lists come as {"list":[...]}.
 */
@ApiEnv(RetrofitApiType.heydoctor)
public interface HeyDoctorApiService {

    /**
     * list = true together with the ListResponse converter marks the payload as a list of
     * HeyDocMessage, taken from the list envelope.
     */
    @ResponseConverter(typ = "heydoctor", clazz = HeyDocMessage.class, converter = ListResponse.class, list = true)
    @GET("messages")
    Call<MarketPlaceHttpResponseResult> getMessages(@QueryMap Map<String, String> params);

    @ResponseConverter(typ = "heydoctor", clazz = HeyDocMessage.class)
    @POST("messages")
    Call<MarketPlaceHttpResponseResult> sendMessage(@Body RequestBody body);

    /**
     * No clazz is given, so the default Object.class stands and no payload type is declared.
     */
    @ResponseConverter(typ = "heydoctor")
    @PUT("messages/{messageId}/read")
    Call<MarketPlaceHttpResponseResult> markMessageAsRead(@Path("messageId") int messageId);
}
