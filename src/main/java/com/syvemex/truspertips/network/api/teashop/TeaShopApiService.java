/*
 * Declares the one teashop call that fetches gift card balance details, returning the shared
 * result type that the annotated converter fills.
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.model.marketplace.GiftCardBalance;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Java callers' form of the gift card balance call of TeaShopApiServiceKt.
 */
@ApiEnv(RetrofitApiType.teashop)
public interface TeaShopApiService {

    /**
     * It takes no parameters, and the reply is read into one GiftCardBalance.
     */
    @GET("giftcard/balance/detail")
    @ResponseConverter(clazz = GiftCardBalance.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getGiftCardBalanceDetail();
}
