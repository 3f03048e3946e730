/*
 * Declares the teashop calls that act on an existing subscription, namely an update and the start
 * of a PayPal express checkout. Both put the subscription id into the path and send a request body
 * that the caller builds. Their replies go through the teashop envelope into Subscription or
 * PaymentApprovalVO values.
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.model.marketplace.PaymentApprovalVO;
import com.syvemex.truspertips.model.marketplace.Subscription;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Product subscriptions (auto refills).
 */
@ApiEnv(RetrofitApiType.teashop)
public interface SubscriptionApiService {

    /**
     * The reply is read into one Subscription, so a caller can refresh its copy from the result's
     * data instead of reloading.
     */
    @PUT("subscription/{subscriptionId}")
    @ResponseConverter(clazz = Subscription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> updateSubscription(@Path("subscriptionId") String subscriptionId, @Body RequestBody body);

    /**
     * Answers one PayPal approval link per shop of the subscription.
     */
    @POST("subscription/{subscriptionId}/paypal/expressCheckout")
    @ResponseConverter(clazz = PaymentApprovalVO.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> requestPaypalExpressCheckoutRedirectLinks(@Path("subscriptionId") String subscriptionId, @Body RequestBody body);
}
