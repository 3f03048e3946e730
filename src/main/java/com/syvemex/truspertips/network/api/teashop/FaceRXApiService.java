/*
 * Declares a Retrofit interface for the teashop backend. It covers reading prescriptions by user
 * or by id, changing their plan, dose, payment, dates and state, placing and renewing orders,
 * reporting referral channels, checking availability and issuing rewards. Each method only
 * describes a request: Retrofit builds the implementation, and a returned Call sends nothing until
 * execute() or enqueue() runs, and it can run only once unless cloned. URL segments come from
 * @Path arguments, filters from @QueryMap maps, and payloads from prebuilt OkHttp RequestBody
 * objects. Every method returns MarketPlaceHttpResponseResult, and most also carry a
 * ResponseConverter annotation with typ "teashop".
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.LoyaltyRewardStat;
import com.syvemex.truspertips.model.config.FaceRxStates;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.PaymentApprovalVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.PrescriptionOrdersVO;
import com.syvemex.truspertips.model.marketplace.RewardPoint;
import com.syvemex.truspertips.model.marketplace.TrafficSourceChannel;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.AutoHttpResponseConverter;
import com.syvemex.truspertips.network.converter.OrderListResponse;
import com.syvemex.truspertips.network.converter.TrafficSourceMapResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The ApiEnv value selects the teashop RetrofitApiType, the same name used as the typ string in
 * every ResponseConverter annotation below.
 */
@ApiEnv(RetrofitApiType.teashop)
public interface FaceRXApiService {
    /**
     * Retrofit appends the params map as query parameters and URL-encodes the extUserId path
     * value. It throws IllegalArgumentException before sending if the map is null, if any key or
     * value in it is null, or if extUserId is null.
     */
    @GET("rx/prescription/extUserId/{extUserId}/latestPerProduct")
    @ResponseConverter(clazz = Prescription.class, list = true, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getLatestPrescriptionsPerProduct(@Path("extUserId") String extUserId, @QueryMap Map<String, String> params);
    /**
     * Same user path without the latestPerProduct suffix; list = true declares the payload as a
     * list of Prescription rather than one object.
     */
    @GET("rx/prescription/extUserId/{extUserId}")
    @ResponseConverter(clazz = Prescription.class, list = true, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getPrescriptions(@Path("extUserId") String extUserId, @QueryMap Map<String, String> params);

    /**
     * Looks up one prescription by its external id; compare getPrescriptionById, which uses the
     * separate rx/prescription/id/{id} path.
     */
    @GET("rx/prescription/extId/{extId}")
    @ResponseConverter(clazz = Prescription.class, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getPrescription(@Path("extId") String extId);
    /**
     * Same single-Prescription result as getPrescription, but the key is the prescription's own id
     * rather than its external id.
     */
    @GET("rx/prescription/id/{id}")
    @ResponseConverter(clazz = Prescription.class, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getPrescriptionById(@Path("id") String id);

    /**
     * Returns a Prescription list for the prescriptions reachable from the given external id via
     * the switchables segment.
     */
    @GET("rx/prescription/extId/{extId}/switchables")
    @ResponseConverter(clazz = Prescription.class, converter = AutoHttpResponseConverter.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getSwitchablePrescriptions(@Path("extId") String extId);

    /**
     * Has no ResponseConverter annotation. The int and long query values are primitives, so both
     * are always sent. For example, id "abc", externalId 5 and externalUserId 9 build PUT
     * rx/prescription/abc/link?externalId=5&externalUserId=9.
     */
    @PUT("rx/prescription/{prescriptionId}/link")
    Call<MarketPlaceHttpResponseResult> linkExternalIdToPrescription(@Path("prescriptionId") String id, @Query("externalId") int externalId, @Query("externalUserId") long externalUserId);

    /**
     * Shares its path with getPrescriptionRefillOrders. This variant sends no query options and
     * reads the payload as an OrderVO list through OrderListResponse; the other reads it as one
     * PrescriptionOrdersVO.
     */
    @GET("rx/prescription/extId/{extId}/orders")
    @ResponseConverter(clazz = OrderVO.class, converter = OrderListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getPrescriptionOrders(@Path("extId") String extId);


    //getOrdersByUser
    @GET("rx/prescription/extUserId/{extUserId}/orders")
    @ResponseConverter(clazz = OrderVO.class, converter = OrderListResponse.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getPrescriptionOrdersByUser(@Path("extUserId") String extUserId, @QueryMap() Map<String, Object> option);

    /**
     * The Object values in option are turned into query strings by Retrofit's string converter, so
     * any value type may be passed as long as it is not null.
     */
    @GET("rx/prescription/extId/{extId}/orders")
    @ResponseConverter(clazz = PrescriptionOrdersVO.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getPrescriptionRefillOrders(@Path("extId") String extId, @QueryMap() Map<String, Object> option);

    /**
     * Lists the user's prescriptions under the renewable segment; only the extUserId path value is
     * sent.
     */
    @GET("rx/prescription/extUserId/{extUserId}/renewable")
    @ResponseConverter(clazz = Prescription.class, converter = AutoHttpResponseConverter.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getRenewablePrescriptions(@Path("extUserId") String extUserId);

    /**
     * The map, named prams here, is sent as query parameters on a PUT with no body.
     */
    @PUT("rx/prescription/extId/{extId}/plan")
    @ResponseConverter(clazz = Prescription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> switchPlan(@Path("extId") String extId, @QueryMap Map<String, String> prams);

    @PUT("rx/prescription/extId/{extId}/cancel")
    @ResponseConverter(clazz = Prescription.class, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> cancelPrescription(@Path("extId") String extId);

    /**
     * Differs from cancelPrescription only by sending the caller's RequestBody.
     */
    @PUT("rx/prescription/extId/{extId}/cancel")
    @ResponseConverter(clazz = Prescription.class, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> cancelPrescriptionWithReason(@Path("extId") String extId, @Body RequestBody body);

    @POST("rx/prescription/extId/{extId}/renew")
    @ResponseConverter(converter = AutoHttpResponseConverter.class, typ = "teashop")
    @Headers("Content-Type: application/json")
    Call<MarketPlaceHttpResponseResult> renewPrescription(@Path("extId") String extId, @Body RequestBody body);

    /**
     * Unlike switchPlan, the switch details travel in the request body rather than in query
     * parameters.
     */
    @PUT("rx/prescription/extId/{extId}/switch")
    @ResponseConverter(clazz = Prescription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> switchPrescription(@Path("extId") String extId, @Body RequestBody body);

    @PUT("rx/prescription/extId/{extId}/skip")
    @ResponseConverter(clazz = Prescription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> skipNextPrescription(@Path("extId") String extId);

    /**
     * Only typ is set on the annotation, so no result class is declared for testRenew or
     * testExpire.
     */
    @PUT("rx/prescription/extId/{extId}/testRenew")
    @ResponseConverter(typ = "teashop")
    Call<MarketPlaceHttpResponseResult> testRenew(@Path("extId") String extId);
    /**
     * Same shape as testRenew, differing only in the testExpire segment.
     */
    @PUT("rx/prescription/extId/{extId}/testExpire")
    @ResponseConverter(typ = "teashop")
    Call<MarketPlaceHttpResponseResult> testExpire(@Path("extId") String extId);

    /**
     * Targets the sku segment, with its options passed as query parameters.
     */
    @PUT("rx/prescription/extId/{extId}/sku")
    @ResponseConverter(clazz = Prescription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> refillProductOnly(@Path("extId") String extId, @QueryMap Map<String, String> params);

    /**
     * Two overloads share this PUT path. This one sends the given body.
     */
    @PUT("rx/prescription/extId/{extId}/reactive")
    @ResponseConverter(clazz = Prescription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> reactivePrescription(@Path("extId") String extId, @Body RequestBody body);

    /**
     * The no-argument overload; Retrofit fills in an empty body.
     */
    @PUT("rx/prescription/extId/{extId}/reactive")
    @ResponseConverter(clazz = Prescription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> reactivePrescription(@Path("extId") String extId);

    /**
     * Shares the user-level payment path with updateAllPrescriptionsPaymentMethod. This variant
     * sends a body, the other a query map, and both declare a Prescription list.
     */
    @PUT("rx/prescription/extUserId/{extUserId}/payment")
    @ResponseConverter(clazz = Prescription.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> updateAllPaymentMethod(@Path("extUserId") String extUserId, @Body RequestBody body);

    /**
     * Per-prescription counterpart of updateAllPaymentMethod, returning one Prescription;
     * updatePrescriptionPaymentMethod is the query-map form of the same path.
     */
    @PUT("rx/prescription/extId/{extId}/payment")
    @ResponseConverter(clazz = Prescription.class,  typ = "teashop")
    Call<MarketPlaceHttpResponseResult> updatePaymentMethod(@Path("extId") String extId, @Body RequestBody body);

    @PUT("rx/prescription/extUserId/{extUserId}/payment")
    @ResponseConverter(clazz = Prescription.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> updateAllPrescriptionsPaymentMethod(@Path("extUserId") String extUserId, @QueryMap Map<String, String> param);

    /**
     * Same path as updatePaymentMethod, but the payment details go in query parameters with an
     * empty body.
     */
    @PUT("rx/prescription/extId/{extId}/payment")
    @ResponseConverter(clazz = Prescription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> updatePrescriptionPaymentMethod(@Path("extId") String extId, @QueryMap Map<String, String> params);

    /**
     * Both refer-channel reports POST a caller-built body and declare a Boolean result.
     */
    @POST("rx/reportReferChannel")
    @ResponseConverter(clazz = Boolean.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> reportReferChannel(@Body RequestBody params);

    /**
     * Separate endpoint from reportReferChannel; the path alone distinguishes the two.
     */
    @POST("rx/reportReferChannelWithExtId")
    @ResponseConverter(clazz = Boolean.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> reportReferChannelWithExtId(@Body RequestBody params);

    /**
     * Same GET path as getAllReferChannelsV3. This one parses through TrafficSourceMapResponse,
     * while V3 declares a TrafficSourceChannel list, so the endpoint's JSON is read two ways.
     */
    @ResponseConverter(converter = TrafficSourceMapResponse.class, typ = "teashop")
    @GET("rx/referChannel/all/map")
    Call<MarketPlaceHttpResponseResult> getAllReferChannelsMap(@QueryMap Map<String, String> params);
    /**
     * Retrofit lets annotation order vary, so ResponseConverter above GET behaves the same as
     * below it.
     */
    @ResponseConverter(clazz = TrafficSourceChannel.class, list = true, typ = "teashop")
    @GET("rx/referChannel/all/map")
    Call<MarketPlaceHttpResponseResult> getAllReferChannelsV3(@QueryMap Map<String, String> params);

    /**
     * The plain all path, without the map suffix, declares a list of String.
     */
    @ResponseConverter(clazz= String.class, list = true, typ = "teashop")
    @GET("rx/referChannel/all")
    Call<MarketPlaceHttpResponseResult> getAllReferChannels(@QueryMap Map<String, String> params);

    /**
     * The Java parameter is named orderId, but its value fills the extId segment; the new date
     * travels in the query map.
     */
    @PUT("rx/prescription/extId/{extId}/refillDate")
    @ResponseConverter(clazz = Prescription.class,  typ = "teashop")
    Call<MarketPlaceHttpResponseResult> changeRefillDate(@Path("extId")String orderId, @QueryMap Map<String, String> params);
    /**
     * Same pattern as changeRefillDate, with the preferStartDate segment.
     */
    @PUT("rx/prescription/extId/{extId}/preferStartDate")
    @ResponseConverter(clazz = Prescription.class,  typ = "teashop")
    Call<MarketPlaceHttpResponseResult> changePreferStartDate(@Path("extId")String orderId, @QueryMap Map<String, String> params);

    /**
     * Declares a list of FaceRxStates from rx/available/all, filtered by the query map.
     */
    @GET("rx/available/all")
    @ResponseConverter(clazz = FaceRxStates.class, converter = AutoHttpResponseConverter.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getAllRxAvailableStates(@QueryMap Map<String, String> params);

    /**
     * Same rx/available prefix as getAllRxAvailableStates, but declares a single Boolean.
     */
    @GET("rx/available")
    @ResponseConverter(clazz = Boolean.class, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> checkPrescriptionProductAvailable(@QueryMap Map<String, String> params);

    /**
     * Declares a String result; the inputs come only from the query map.
     */
    @GET("rx/checkVisitChannel")
    @ResponseConverter(clazz = String.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> checkVisitChannel(@QueryMap Map<String, String> params);

    /**
     * Carries no ResponseConverter annotation, unlike its neighbours.
     */
    @POST("rx/report/notifyAvailable")
    Call<MarketPlaceHttpResponseResult> notifyAvailable(@Body RequestBody body);

    @POST("userReward/issueReward")
    @ResponseConverter(clazz = RewardPoint.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> issueReward(@QueryMap Map<String, String> params);

    /**
     * Reads a LoyaltyRewardStat under the rx prefix, whereas issueReward uses the userReward
     * prefix.
     */
    @GET("rx/rewardStat")
    @ResponseConverter(clazz = LoyaltyRewardStat.class, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getRewardStat(@QueryMap Map<String, String> params);

    //下单
    @POST("rx/prescription/submit")
    @ResponseConverter(clazz = Prescription.class, converter = AutoHttpResponseConverter.class, typ = "teashop")
    @Headers("Content-Type: application/json")
    Call<MarketPlaceHttpResponseResult> createAndPayPrescription(@Body RequestBody orderBody);

    //下单
    @POST("rx/prescription/submitMultiple")
    @ResponseConverter(clazz = Prescription.class, list = true, converter = AutoHttpResponseConverter.class, typ = "teashop")
    @Headers({"Content-Type: application/json", "InternalTimeout: 10000"})
    Call<MarketPlaceHttpResponseResult> submitMultiplePrescription(@Body RequestBody orderBody);

    //续方
    @POST("rx/prescription/renewMultiple")
    @ResponseConverter(converter = AutoHttpResponseConverter.class, typ = "teashop")
    @Headers("Content-Type: application/json")
    Call<MarketPlaceHttpResponseResult> renewMultiplePrescription(@Body RequestBody orderBody);

    /**
     * PUT on one prescription's submit segment with an empty body. It differs from the
     * collection-level POST rx/prescription/submit used by createAndPayPrescription, and from
     * submitMultiplePrescription, which also adds an InternalTimeout header.
     */
    @PUT("rx/prescription/extId/{extId}/submit")
    @ResponseConverter(typ = "teashop")
    Call<MarketPlaceHttpResponseResult> markVisitComplete(@Path("extId") String orderId);

    /**
     * Declares a PaymentApprovalVO list for one prescription's PayPal express checkout.
     */
    @ResponseConverter(clazz = PaymentApprovalVO.class, converter = AutoHttpResponseConverter.class, list = true, typ = "teashop")
    @POST("rx/prescription/extId/{extId}/paypal/expressCheckout")
    Call<MarketPlaceHttpResponseResult> requestPaypalExpressCheckoutRedirectLinks(@Path("extId") String extId, @Body RequestBody params);

    /**
     * The three autoLoadCoin methods split by scope and verb: a user-level PUT, a per-prescription
     * PUT declaring a Prescription, and a user-level GET declaring a Boolean.
     */
    @PUT("rx/prescription/extUserId/{extUserId}/autoLoadCoin")
    @ResponseConverter(typ = "teashop")
    Call<MarketPlaceHttpResponseResult> updateAutoLoadCoin(@Path("extUserId") String extUserId, @QueryMap() Map<String, Object> params);

    /**
     * Per-prescription form of the setting, returning the updated Prescription.
     */
    @PUT("rx/prescription/extId/{extId}/autoLoadCoin")
    @ResponseConverter(clazz = Prescription.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> autoLoadCoin(@Path("extId") String extId, @QueryMap() Map<String, Object> params);

    /**
     * Reads the user-level setting back as a Boolean; option values are stringified like the other
     * Object query maps.
     */
    @GET("rx/prescription/extUserId/{extUserId}/autoLoadCoin")
    @ResponseConverter(clazz = Boolean.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getAutoLoadCoin(@Path("extUserId") String extUserId, @QueryMap() Map<String, Object> option);

    /**
     * The JSON Content-Type header overrides whatever media type the RequestBody carries.
     */
    @POST("rx/prescription/extId/{extId}/changeDosage")
    @ResponseConverter(converter = AutoHttpResponseConverter.class, typ = "teashop")
    @Headers("Content-Type: application/json")
    Call<MarketPlaceHttpResponseResult> changeDosage(@Path("extId") String extId, @Body RequestBody orderBody);

    /**
     * Declares an OrderVO list but names no converter class, unlike the order lookups above.
     */
    @POST("rx/prescription/extId/{extId}/consultExtend")
    @ResponseConverter(clazz = OrderVO.class, list = true, typ = "teashop")
    @Headers("Content-Type: application/json")
    Call<MarketPlaceHttpResponseResult> consultExtend(@Path("extId") String extId, @Body RequestBody orderBody);

    @POST("rx/prescription/extId/{extId}/refundLastOrder")
    @ResponseConverter(clazz = Prescription.class, converter = AutoHttpResponseConverter.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> refundLastOrder(@Path("extId") String extId);
}
