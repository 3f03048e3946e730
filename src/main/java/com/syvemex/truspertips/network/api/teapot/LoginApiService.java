/*
 * Declares the teapot sign-up calls: requesting an emailed pre-registration code, and registering
 * a full or a guest account. Both registration calls use LoginDataResponse to read the "l" object
 * into LoginData, so a successful reply has the shape of a login. The pre-registration call
 * declares no payload, so its outcome shows only in the reply's status, 409 for a taken address.
 */
package com.syvemex.truspertips.network.api.teapot;

import com.syvemex.truspertips.api.netbean.LoginData;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.LoginDataResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * Sign-up with an emailed verification code. Registration answers like login,
 * {"l":{"to":token,"i":id,"u":{...}}}, read into LoginData from the "l" object.
 */
@ApiEnv(RetrofitApiType.teapot)
public interface LoginApiService {

    /**
     * The body is the email address as text; 409 means the address is taken.
     */
    @ResponseConverter(typ = "teapot")
    @Headers("Content-Type: text/plain")
    @POST("tp/r1/a/s/prc")
    Call<MarketPlaceHttpResponseResult> requestPreRegistrationCode(@Body RequestBody email);

    /**
     * A new account is created with POST, while registerGuestUser uses PUT on its own path with
     * the same converter.
     */
    @ResponseConverter(typ = "teapot", clazz = LoginData.class, converter = LoginDataResponse.class)
    @POST("tp/r1/a/s/r")
    Call<MarketPlaceHttpResponseResult> registerNewUser(@QueryMap Map<String, String> params, @Body RequestBody body);

    @ResponseConverter(typ = "teapot", clazz = LoginData.class, converter = LoginDataResponse.class)
    @PUT("tp/r1/a/s/g")
    Call<MarketPlaceHttpResponseResult> registerGuestUser(@QueryMap Map<String, String> params, @Body RequestBody body);
}
