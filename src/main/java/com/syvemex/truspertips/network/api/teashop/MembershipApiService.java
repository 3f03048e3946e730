/*
 * Declares one teashop call that changes the Muse membership pay type from a request body.
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

/**
 * Muse membership settings on teashop.
 */
@ApiEnv(RetrofitApiType.teashop)
public interface MembershipApiService {

    /**
     * No clazz is set, so no payload type is declared for the reply.
     */
    @PUT("membership/payType")
    @ResponseConverter(typ = "teashop")
    Call<MarketPlaceHttpResponseResult> updateMembershipPayType(@Body RequestBody body);
}
