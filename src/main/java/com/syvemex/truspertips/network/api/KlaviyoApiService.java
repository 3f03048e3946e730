/*
 * Sends Klaviyo track and identify events as GET requests whose only argument is the Base64 data
 * value. For track, the map from composeKlaviyoTrackDataMap must go through map2Base64 first,
 * while composeKlaviyoIdentifyData already returns encoded text.
 */
package com.syvemex.truspertips.network.api;

import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.OriginalResponseConverter;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Klaviyo's event API: data is the Base64 payload from ApiServiceHelper; the reply is "1" when
 * the event was taken and "0" when not.
 */
@ApiEnv(RetrofitApiType.klaviyo)
public interface KlaviyoApiService {

    /**
     * Accept text/html matches the plain 1 or 0 reply, which is handed back as a String.
     */
    @OriginalResponseConverter
    @Headers("Accept: text/html")
    @GET("api/track")
    Call<String> track(@Query("data") String data);

    @OriginalResponseConverter
    @Headers("Accept: text/html")
    @GET("api/identify")
    Call<String> identify(@Query("data") String data);
}
