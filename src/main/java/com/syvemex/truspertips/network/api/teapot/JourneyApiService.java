/*
 * Declares the teapot eNurse journey calls. Each maps its reply onto a journey bean through
 * ResponseConverter and the default converter. The reads (dashboard, one journey, progress,
 * calendar, daily summary, user data) take query maps. Enrolment sends the journey's type code as
 * a text body. Step updates address a journey and a step by int ids and send a body plus extra
 * headers. Enrolment and both step calls answer JourneyProgressData, so the reply holds the
 * progress after the change.
 */
package com.syvemex.truspertips.network.api.teapot;

import com.syvemex.truspertips.api.netbean.journey.JourneyAllCompositeData;
import com.syvemex.truspertips.api.netbean.journey.JourneyCalendarData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyData;
import com.syvemex.truspertips.api.netbean.journey.JourneyPeriodSummaryData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * eNurse journeys on teapot: the dashboard, a journey's progress and calendar, enrolment and the
 * completion of step actions. A journey is named by its id or its type code (for example
 * "facerx").
 */
@ApiEnv(RetrofitApiType.teapot)
public interface JourneyApiService {

    @ResponseConverter(typ = "teapot", clazz = JourneyDashboardData.class)
    @GET("tp/r1/a/vj/db")
    Call<MarketPlaceHttpResponseResult> getDashboard(@QueryMap Map<String, String> params);

    /**
     * journeyId is a String, so a type code such as facerx works here and in getProgress and
     * getCalendar. The step calls need numeric ids.
     */
    @ResponseConverter(typ = "teapot", clazz = JourneyData.class)
    @GET("tp/r1/a/vj/j/{journeyId}")
    Call<MarketPlaceHttpResponseResult> getJourney(@Path("journeyId") String journeyId);

    @ResponseConverter(typ = "teapot", clazz = JourneyProgressData.class)
    @GET("tp/r1/a/vj/j/{journeyId}/p")
    Call<MarketPlaceHttpResponseResult> getProgress(@Path("journeyId") String journeyId, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = JourneyCalendarData.class)
    @GET("tp/r1/a/vj/j/{journeyId}/cal")
    Call<MarketPlaceHttpResponseResult> getCalendar(@Path("journeyId") String journeyId, @QueryMap Map<String, String> params);

    /**
     * The body is the journey type code (or id) as text.
     */
    @ResponseConverter(typ = "teapot", clazz = JourneyProgressData.class)
    @Headers("Content-Type: text/plain")
    @POST("tp/r1/a/vj/e")
    Call<MarketPlaceHttpResponseResult> enrollJourney(@QueryMap Map<String, String> params, @Body RequestBody journey);

    /**
     * attachAssetsToStepProgress uses PUT, while completeAction uses POST. Both build the path
     * from two ints: journeyId 7 and stepId 3 give tp/r1/a/vj/j/7/s/3/as. The HeaderMap adds
     * per-call headers, and Retrofit rejects a null header name or value.
     */
    @ResponseConverter(typ = "teapot", clazz = JourneyProgressData.class)
    @PUT("tp/r1/a/vj/j/{journeyId}/s/{stepId}/as")
    Call<MarketPlaceHttpResponseResult> attachAssetsToStepProgress(@Path("journeyId") int journeyId, @Path("stepId") int stepId,
                                                                   @Body RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * Same path shape as attachAssetsToStepProgress, but ending in ca. The body content is left to
     * the caller.
     */
    @ResponseConverter(typ = "teapot", clazz = JourneyProgressData.class)
    @POST("tp/r1/a/vj/j/{journeyId}/s/{stepId}/ca")
    Call<MarketPlaceHttpResponseResult> completeAction(@Path("journeyId") int journeyId, @Path("stepId") int stepId,
                                                       @Body RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * Read into JourneyPeriodSummaryData. Whatever selects the period travels in the query map.
     */
    @ResponseConverter(typ = "teapot", clazz = JourneyPeriodSummaryData.class)
    @GET("tp/r1/a/vj/ds")
    Call<MarketPlaceHttpResponseResult> getJourneyDailySummary(@QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = JourneyAllCompositeData.class)
    @GET("tp/r1/a/vj/ud")
    Call<MarketPlaceHttpResponseResult> getUserJourneyData(@QueryMap Map<String, String> params);
}
