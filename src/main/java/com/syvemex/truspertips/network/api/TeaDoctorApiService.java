/*
 * Declares the Retrofit endpoints for the teadoc service: the current user's profile, visit
 * questions and answers, visits and their merging, assets, shipping addresses, treatments,
 * prescriptions, file upload and download, channels and their items, feedback, consent, and the
 * two login methods. Callers get an implementation from Retrofit, build a Call from a method, then
 * run it with execute or enqueue. Each Call runs at most once and must be cloned to retry. Every
 * method returns Call of MarketPlaceHttpResponseResult, so the model type for each endpoint is
 * given only by the clazz in its ResponseConverter annotation, which always has typ set to teadoc.
 */
package com.syvemex.truspertips.network.api;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetData;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelItemData;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelItemDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocFileInfo;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;
import com.syvemex.truspertips.model.teadoc.TeaDocShippingAddressData;
import com.syvemex.truspertips.model.teadoc.TeaDocTreatmentActivityDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocTreatmentDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.TeaDocQuestionDataListResponseConverter;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * The ApiEnv value tags the whole interface with the teadoc api type. None of the relative paths
 * below starts with a slash, so each is resolved against the path of whatever base URL the
 * Retrofit instance holds.
 */
@ApiEnv(RetrofitApiType.teadoc)
public interface TeaDoctorApiService {
    /**
     * The explicit Content-Type header replaces the media type the passed RequestBody carries, so
     * the body is always sent as application/json. The reply is declared as TeaDocUserData, the
     * same type getCurrentUser reads from this path.
     */
    @PUT("u/me")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocUserData.class)
    @Headers("Content-Type: application/json")
    Call<MarketPlaceHttpResponseResult> updateCurrentUser(@Body RequestBody requestData);

    /**
     * The Java parameter is named visitIds, but binding goes by the annotation value, which must
     * match the {visitId} placeholder exactly or Retrofit throws when the method is first used.
     * Unlike the single-question calls, list = true and a dedicated converter class are given, so
     * this reply is declared as a list of TeaDocQuestionData.
     */
    @GET("v/i/{visitId}/q")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocQuestionData.class, list = true, converter = TeaDocQuestionDataListResponseConverter.class)
    Call<MarketPlaceHttpResponseResult> getAllAnsweredQuestions(@Path("visitId") String visitIds);

    /**
     * Path values are percent-encoded, including any slash, so an id cannot add extra path
     * segments. Both ids together address one question inside a visit.
     */
    @GET("v/i/{visitIds}/q/i/{questionId}")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocQuestionData.class)
    Call<MarketPlaceHttpResponseResult> getQuestionDetails(@Path("visitIds") String visitIds, @Path("questionId") String questionId);

    /**
     * The query map entries are appended as query parameters. Retrofit rejects a null map, a null
     * key or a null value with an exception when the request is built.
     */
    @POST("v/i/{visitIds}/q/i/{questionId}/a")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocQuestionData.class)
    Call<MarketPlaceHttpResponseResult> submitAnswer(@Path("visitIds") String visitIds, @Path("questionId") String questionId, @QueryMap Map<String, String> queryMap, @Body RequestBody requestData);

    /**
     * Same list shape and converter as getAllAnsweredQuestions, but scoped to the current user
     * through u/me instead of a visit, so no id is passed.
     */
    @GET("u/me/q")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocQuestionData.class, list = true, converter = TeaDocQuestionDataListResponseConverter.class)
    Call<MarketPlaceHttpResponseResult> getAllBasicAnsweredQuestions();

    @GET("u/me/q/i/{questionId}")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocQuestionData.class)
    Call<MarketPlaceHttpResponseResult> getBasicQuestionDetails(@Path("questionId") String questionId);

    @POST("u/me/q/i/{questionId}/a")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocQuestionData.class)
    Call<MarketPlaceHttpResponseResult> submitBasicAnswer(@Path("questionId") String questionId, @QueryMap Map<String, String> queryMap, @Body RequestBody requestData);

    @GET("v/i/{visitIds}/q/fua")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocQuestionData.class)
    Call<MarketPlaceHttpResponseResult> getFirstUnansweredQuestion(@Path("visitIds") String visitIds);

    /**
     * An empty query map sends no parameters, so any filtering or paging comes only from the
     * entries the caller supplies.
     */
    @GET("u/me/tr")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocTreatmentDataList.class)
    Call<MarketPlaceHttpResponseResult> getMyTreatmentsWithPrescription(@QueryMap Map<String, String> queryMap);

    @GET("u/me/v")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocVisitDataList.class)
    Call<MarketPlaceHttpResponseResult> getMyVisitList(@QueryMap Map<String, String> queryMap);

    @GET("u/me/q/fuab")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocQuestionData.class)
    Call<MarketPlaceHttpResponseResult> getBasicFirstUnansweredQuestion();

    /**
     * Content-Type is text/plain while Accept asks for JSON, so the RequestBody is sent as plain
     * text whatever media type it was built with.
     */
    @Headers({
            "Content-Type: text/plain",
            "Accept: application/json"
    })
    @POST("v")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocVisitData.class)
    Call<MarketPlaceHttpResponseResult> createVisit(@Body RequestBody requestData);

    /**
     * Unlike createVisit, the body here is sent as JSON, and the reply is declared as a
     * TeaDocVisitDataList rather than a single visit.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("v/bcm")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocVisitDataList.class)
    Call<MarketPlaceHttpResponseResult> createBulkMergedVisits(
            @QueryMap Map<String, String> queryMap,
            @Body RequestBody text
    );

    /**
     * No body and no model class are given, so everything the server gets comes from the query
     * map. For this PUT, Retrofit sends an empty body. mergeVisit below does the same with a visit
     * id added to the path.
     */
    @PUT("v/mv")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> mergeVisits(@QueryMap Map<String, String> queryMap);

    /**
     * Posts to the same path with the same headers as createVisit. The only difference is the
     * query map added to the URL, and both declare TeaDocVisitData as the reply.
     */
    @Headers({
            "Content-Type: text/plain",
            "Accept: application/json"
    })
    @POST("v")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocVisitData.class)
    Call<MarketPlaceHttpResponseResult> createNewVisit(@QueryMap Map<String, String> queryMap, @Body RequestBody text);

    @GET("v/i/{visitId}")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocVisitData.class)
    Call<MarketPlaceHttpResponseResult> getVisit(@Path("visitId") String visitId);

    @PUT("v/i/{visitId}/mv")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> mergeVisit(@Path("visitId") String vId, @QueryMap Map<String, String> queryMap);

    @GET("u/me/att")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocTreatmentActivityDataList.class)
    Call<MarketPlaceHttpResponseResult> getTreatmentHistory(@QueryMap Map<String, String> queryMap);

    /**
     * Posts one item to as and declares one TeaDocAssetData back. submitAssets posts to ass and
     * declares a TeaDocAssetDataList, and updateAsset later changes a single asset by its id.
     */
    @POST("v/i/{visitId}/as")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocAssetData.class)
    Call<MarketPlaceHttpResponseResult> submitAsset(@Path("visitId") String visitId, @Body RequestBody requestData);

    @POST("v/i/{visitIds}/ass")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocAssetDataList.class)
    Call<MarketPlaceHttpResponseResult> submitAssets(@Path("visitIds") String visitId, @Body RequestBody requestData);

    /**
     * Takes no query map. submitAllShippingAddress hits the identical path and adds
     * caller-supplied query parameters, and both force a JSON content type.
     */
    @POST("v/i/{visitIds}/sa/d")
    @Headers("Content-Type: application/json")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocShippingAddressData.class)
    Call<MarketPlaceHttpResponseResult> submitShippingAddress(@Path("visitIds") String visitId, @Body RequestBody requestData);

    @POST("v/i/{visitIds}/sa/d")
    @Headers("Content-Type: application/json")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocShippingAddressData.class)
    Call<MarketPlaceHttpResponseResult> submitAllShippingAddress(@Path("visitIds") String visitId,@QueryMap Map<String, String> queryParam, @Body RequestBody requestData);

    @GET("u/me")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocUserData.class)
    Call<MarketPlaceHttpResponseResult> getCurrentUser();

    @PUT("v/i/{visitId}/as/i/{assetId}")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocAssetData.class)
    Call<MarketPlaceHttpResponseResult> updateAsset(@Path("visitId") String visitId, @Path("assetId") String assetId, @Body RequestBody requestData);

    @GET("u/me/pr")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocPrescriptionDataList.class)
    Call<MarketPlaceHttpResponseResult> getTeaDocPrescriptionList(@QueryMap Map<String, String> queryMap);

    /**
     * The Part annotation has no name, so each list element must be a MultipartBody.Part that
     * already carries its own headers. An empty or null list leaves the form with no parts, and
     * OkHttp throws when building a multipart body with none.
     */
    @POST("f/c/VISIT")
    @Multipart
    @ResponseConverter(typ = "teadoc", clazz = TeaDocFileInfo.class)
    Call<MarketPlaceHttpResponseResult> createFile(
            @QueryMap Map<String, String> queryMap,
            @Part List<MultipartBody.Part> files);

    /**
     * Same upload as createFile, but to the CHANNEL path segment instead of VISIT.
     */
    @POST("f/c/CHANNEL")
    @Multipart
    @ResponseConverter(typ = "teadoc", clazz = TeaDocFileInfo.class)
    Call<MarketPlaceHttpResponseResult> createChannelFile(
            @QueryMap Map<String, String> queryMap,
            @Part List<MultipartBody.Part> files);

    @GET("u/me/chn")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocChannelDataList.class)
    Call<MarketPlaceHttpResponseResult> getMyChannels(@QueryMap Map<String, String> map);

    @GET("u/me/chn/f/ci")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocChannelItemDataList.class)
    Call<MarketPlaceHttpResponseResult> getMyFirstChannelItems(@QueryMap Map<String, String> map);

    /**
     * Streaming keeps Retrofit from reading the whole response body into memory before returning,
     * so a large file can be read as it arrives. The int id is written into the path as its
     * decimal text, and no model class is named for this reply.
     */
    @Streaming
    @GET("f/i/{id}/d")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> getFile(@Path("id") int fileId);

    /**
     * Same path shape as getMyTreatmentsWithPrescription, with an explicit user id in place of me,
     * and declares the same TeaDocTreatmentDataList reply.
     */
    @GET("u/i/{userId}/tr")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocTreatmentDataList.class)
    Call<MarketPlaceHttpResponseResult> getTreatmentsWithPrescription(@Path("userId") String userId, @QueryMap Map<String, String> queryMap);

    @GET("chn/i/{channelId}/ci")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocChannelItemDataList.class)
    Call<MarketPlaceHttpResponseResult> getChannelItems(@Path("channelId") String channelId, @QueryMap Map<String, String> queryMap);

    @POST("chn/i/{channelId}/ci")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocChannelItemData.class)
    Call<MarketPlaceHttpResponseResult> addChannelItem(@Path("channelId") String channelId, @Body RequestBody requestBody);

    /**
     * Both ids go into the path, so a feedback body is posted against one channel item.
     * submitFeedback below posts to the feedback id alone.
     */
    @POST("fb/i/{feedbackId}/ci/i/{channelItemId}")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocChannelFeedbackData.class)
    Call<MarketPlaceHttpResponseResult> submitChannelFeedback(@Path("feedbackId") String feedbackId, @Path("channelItemId") String channelItemId, @Body RequestBody requestBody);

    @GET("u/ad")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocUserData.class)
    Call<MarketPlaceHttpResponseResult> getDoctorAddressInfo(@QueryMap Map<String, String> map);

    @GET("u/me/fb/tui/{doctorId}/f")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocChannelFeedbackData.class)
    Call<MarketPlaceHttpResponseResult> getFeedback(@Path("doctorId") String doctorId);

    @POST("fb/i/{feedbackId}")
    @ResponseConverter(typ = "teadoc", clazz = TeaDocChannelFeedbackData.class)
    Call<MarketPlaceHttpResponseResult> submitFeedback(@Path("feedbackId") String feedbackId, @Body RequestBody requestBody);

    @POST("chn/i/{channelId}/cfic")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> createChannelFeedbackTest(@Path("channelId") String channelId);

    /**
     * grantSMSConsent and revokeMSConsent share the cs path and differ only in HTTP verb, PUT
     * versus DELETE. Retrofit sends an empty body for the PUT.
     */
    @PUT("u/me/cs")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> grantSMSConsent(@QueryMap Map<String, String> queryMap);

    @DELETE("u/me/cs")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> revokeMSConsent(@QueryMap Map<String, String> queryMap);

    @PUT("u/me/cov")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> giveConsent(@Body RequestBody requestBody);

    /**
     * This login overload puts the email in the path, where it is percent-encoded. Both overloads
     * send the body as plain text, ask for a plain-text reply, and name no model class.
     */
    @Headers({
            "Content-Type: text/plain",
            "Accept: text/plain"
    })
    @POST("lo/s/p/{email}")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> login(@Path("email") String email,@Body RequestBody requestData, @QueryMap Map<String, String> queryMap);

    /**
     * Java picks this overload when no email argument is passed, and the request then goes to a
     * fixed path with the same headers.
     */
    @Headers({
            "Content-Type: text/plain",
            "Accept: text/plain"
    })
    @POST("lo/s/tps")
    @ResponseConverter(typ = "teadoc")
    Call<MarketPlaceHttpResponseResult> login(@Body RequestBody requestData, @QueryMap Map<String, String> queryMap);
}
