/*
 * Declares the user, friend, follow, folder, notation and configuration-setting endpoints as a
 * Retrofit interface tagged ApiEnv teapot. Each method returns an unsent Call, except getMyInfo,
 * which returns an RxJava 3 Observable. ResponseConverter names the answer class and, for most
 * reads, a converter class. It sets list=true on calls whose answer is a list of users, folders,
 * messages or credentials. Paths under vmp back the getMy calls, paths under vu/u/{userId} back
 * the calls that take another user's long id, and friend changes sit under mf.
 */
package com.syvemex.truspertips.network.api.teapot;

import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.CredentialsDataListResponse;
import com.syvemex.truspertips.network.converter.FolderDataListResponse;
import com.syvemex.truspertips.network.converter.JSONResponseConverter;
import com.syvemex.truspertips.network.converter.TipListResponse;
import com.syvemex.truspertips.network.converter.UserActivityNumberResponse;
import com.syvemex.truspertips.network.converter.UserDataCacheResponse;
import com.syvemex.truspertips.network.converter.UserDataListResponse;
import com.syvemex.truspertips.network.converter.UserDataResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

@ApiEnv(RetrofitApiType.teapot)
public interface UserApiService {

    /**
     * Most paged user lists here share this annotation shape: UserData read by
     * UserDataListResponse with list=true. Params become query parameters, and a null key or value
     * makes Retrofit throw IllegalArgumentException.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/a")
    Call<MarketPlaceHttpResponseResult> getAllUsers(@QueryMap Map<String, String> params);

    /**
     * Retrofit needs an RxJava 3 call adapter registered for this return type. Because of the
     * Response wrapper, a non-2xx answer is emitted as an item rather than an error; only
     * transport failures reach onError. The path and annotation are the same as getMyProfile.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataCacheResponse.class)
    @GET("tp/r1/a/vmp")
    Observable<Response<MarketPlaceHttpResponseResult>> getMyInfo();

    /**
     * The fixed query ac=1 is part of the relative URL and is sent with every call; with no
     * QueryMap, nothing else is added.
     */
    @ResponseConverter(typ = "teapot", clazz = InfoMessageCountData.class, converter = UserActivityNumberResponse.class)
    @GET("tp/r1/a/vi/nu?ac=1")
    Call<MarketPlaceHttpResponseResult> getUserUnacknowledgedMessagesNumber();

    /**
     * Same request and annotation as getMyInfo, returned as a plain Call. A Call can be executed
     * or enqueued once; clone it to send again.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataCacheResponse.class)
    @GET("tp/r1/a/vmp")
    Call<MarketPlaceHttpResponseResult> getMyProfile();

    /**
     * Uses UserDataResponse for a single user, not the UserDataCacheResponse that both vmp profile
     * calls use. For example, id 7 requests tp/r1/a/vu/u/7.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataResponse.class)
    @GET("tp/r1/a/vu/u/{userId}")
    Call<MarketPlaceHttpResponseResult> getOtherProfile(@Path("userId") long id);

    /**
     * This call and the next two differ only in the last path segment: fr here, fd for
     * getOtherFollowing and fg for getOtherFollowers.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/u/{userId}/fr")
    Call<MarketPlaceHttpResponseResult> getOtherFriends(@Path("userId") long id, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/u/{userId}/fd")
    Call<MarketPlaceHttpResponseResult> getOtherFollowing(@Path("userId") long id, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/u/{userId}/fg")
    Call<MarketPlaceHttpResponseResult> getOtherFollowers(@Path("userId") long id, @QueryMap Map<String, String> params);

    /**
     * Unlike the neighbouring user lists, the answer is a list of MessageData read by
     * TipListResponse.
     */
    @ResponseConverter(typ = "teapot", clazz = MessageData.class, converter = TipListResponse.class, list = true)
    @GET("tp/r1/a/vu/u/{userId}/t")
    Call<MarketPlaceHttpResponseResult> getOnTheBall(@Path("userId") long id, @QueryMap Map<String, String> params);

    /**
     * Friends come from mf/f, while following and followers below come from vmp/fd and vmp/fg, yet
     * all three use the same list annotation.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/mf/f")
    Call<MarketPlaceHttpResponseResult> getMyFriends(@QueryMap Map<String, String> params);


    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vmp/fd")
    Call<MarketPlaceHttpResponseResult> getMyFollowing(@QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vmp/fg")
    Call<MarketPlaceHttpResponseResult> getMyFollowers(@QueryMap Map<String, String> params);


    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vmp/ff")
    Call<MarketPlaceHttpResponseResult> getTrusperFBUsers(@QueryMap Map<String, String> params);

    /**
     * The fixed frr query is sent alongside the map's entries. If params also holds a frr key,
     * Retrofit appends it, so both values are sent.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/mf/r?frr=fofbf,fof+")
    Call<MarketPlaceHttpResponseResult> getTrusperUsers(@QueryMap Map<String, String> params);


    /**
     * Search terms travel only in params; the email and mobile searches below put the term in the
     * path instead.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/s")
    Call<MarketPlaceHttpResponseResult> searchUser(@QueryMap Map<String, String> params);

    /**
     * The email is a path segment, so a '?' or '#' in it is percent-encoded rather than ending the
     * path.
     */
    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/e/{email}/p")
    Call<MarketPlaceHttpResponseResult> searchUserByEmail(@Path("email") String email, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/mp/{mobile}/p")
    Call<MarketPlaceHttpResponseResult> searchUserByMobile(@Path("mobile") String mobile, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vmp/lbt/{topicId}")
    Call<MarketPlaceHttpResponseResult> getRecommendedMusesByTopic(@Path("topicId") long id, @QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = UserData.class, converter = UserDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/rm")
    Call<MarketPlaceHttpResponseResult> getRecommendedMuses(@QueryMap Map<String, String> params);

    /**
     * The fixed ve=1 query goes with every update. No Content-Type header is set, so the
     * RequestBody's own media type is sent.
     */
    @ResponseConverter(typ = "teapot")
    @PUT("tp/r1/a/vmp?ve=1")
    Call<MarketPlaceHttpResponseResult> modifyUser(@Body RequestBody body);

    /**
     * The user id -1 is fixed in the path, so the URL never varies. The answer is one
     * CredentialsData, whereas getCredentials reads a list.
     */
    @ResponseConverter(typ = "teapot", clazz = CredentialsData.class)
    @POST("tp/r1/a/mu/i/-1/c")
    Call<MarketPlaceHttpResponseResult> postReportPermission(@Body RequestBody body);

    @ResponseConverter(typ = "teapot", clazz = FolderData.class, converter = FolderDataListResponse.class, list = true)
    @GET("tp/r1/a/vu/u/{userId}/fo")
    Call<MarketPlaceHttpResponseResult> getFolders(@Path("userId") long id, @QueryMap Map<String, String> params);


    @ResponseConverter(typ = "teapot", clazz = FolderData.class, converter = FolderDataListResponse.class, list = true)
    @GET("tp/r1/a/vmp/fo")
    Call<MarketPlaceHttpResponseResult> getMyFolders(@QueryMap Map<String, String> params);


    /**
     * Asks for text/plain through Accept and declares the answer as Integer with no converter
     * class, unlike getUserUnacknowledgedMessagesNumber, which reads InfoMessageCountData.
     */
    @ResponseConverter(typ = "teapot", clazz = Integer.class)
    @GET("tp/r1/a/vr/ni")
    @Headers("Accept: text/plain")
    Call<MarketPlaceHttpResponseResult> getUserMessageNumber();

    @ResponseConverter(typ = "teapot", clazz = CredentialsData.class, converter = CredentialsDataListResponse.class, list = true)
    @GET("tp/r1/a/vmp/c")
    Call<MarketPlaceHttpResponseResult> getCredentials();

    /**
     * Each of the four deletes under mf takes a user id after its own segment: ffb, ifb, f or iu.
     * None sends a body or names an answer class.
     */
    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/mf/ffb/{userId}")
    Call<MarketPlaceHttpResponseResult> deleteFBFriend(@Path("userId") long id);

    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/mf/ifb/{userId}")
    Call<MarketPlaceHttpResponseResult> deletePendingFBFriend(@Path("userId") long id);

    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/mf/f/{userId}")
    Call<MarketPlaceHttpResponseResult> deleteFriend(@Path("userId") long id);

    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/mf/iu/{userId}")
    Call<MarketPlaceHttpResponseResult> deletePendingFriend(@Path("userId") long id);

    /**
     * Retrofit's built-in converters only handle RequestBody, so the int, long and String bodies
     * in this interface rely on a converter registered on the Retrofit instance. The header then
     * overrides that converter's media type with text/plain.
     */
    @ResponseConverter(typ = "teapot")
    @PUT("tp/r1/a/vu/u/{userId}/f")
    @Headers("Content-Type: text/plain")
    Call<MarketPlaceHttpResponseResult> follow(@Path("userId") long id, @Body int body);

    /**
     * Unlike follow, the user id is the body itself, sent as text/plain, rather than a path value.
     */
    @ResponseConverter(typ = "teapot")
    @POST("tp/r1/a/mf/fi")
    @Headers("Content-Type: text/plain")
    Call<MarketPlaceHttpResponseResult> addFriend(@Body long id);

    /**
     * Posts to the same mf/ffb path that deleteFBFriend extends with a user id.
     */
    @ResponseConverter(typ = "teapot")
    @POST("tp/r1/a/mf/ffb")
    @Headers("Content-Type: text/plain")
    Call<MarketPlaceHttpResponseResult> addFBFriend(@Body long id);

    /**
     * Sends a single int as text/plain to a fixed path; no key or id is in the URL.
     */
    @ResponseConverter(typ = "teapot")
    @PUT("tp/r1/a/vmp/soi/nfbf")
    @Headers("Content-Type: text/plain")
    Call<MarketPlaceHttpResponseResult> saveFacebokFans(@Body int value);

    /**
     * Issues a PUT with no body to the same path putNotation writes to; the server answers a PUT
     * without a body with the stored value.
     */
    @ResponseConverter(typ = "teapot")
    @PUT("tp/r1/a/vmp/un/k/{key}")
    @Headers("Content-Type: text/plain")
    Call<MarketPlaceHttpResponseResult> getNotation(@Path("key") String key);

    /**
     * Sends value as the text/plain body to the key's path. The key is URL-encoded, so a key
     * containing a slash stays one segment.
     */
    @ResponseConverter(typ = "teapot")
    @PUT("tp/r1/a/vmp/un/k/{key}")
    @Headers("Content-Type: text/plain")
    Call<MarketPlaceHttpResponseResult> putNotation(@Path("key") String key, @Body String value);

    /**
     * The only notation call that uses DELETE; it removes the value stored under the key.
     */
    @ResponseConverter(typ = "teapot")
    @DELETE("tp/r1/a/vmp/un/k/{key}")
    @Headers("Content-Type: text/plain")
    Call<MarketPlaceHttpResponseResult> deleteNotation(@Path("key") String key);

    /**
     * Sends JSON headers and names no clazz or converter, so only the result wrapper is declared.
     * The matching set call sends text/plain and names JSONResponseConverter.
     */
    @ResponseConverter(typ = "teapot")
    @GET("tp/r1/a/vmp/cs/{key}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<MarketPlaceHttpResponseResult> getMyConfigurationSetting(@Path("key") String key);

    /**
     * The caller's RequestBody is written under key, and the header overrides its media type with
     * text/plain. The answer goes through JSONResponseConverter with no clazz.
     */
    @ResponseConverter(typ = "teapot", converter = JSONResponseConverter.class)
    @PUT("tp/r1/a/vmp/cs/{key}")
    @Headers("Content-Type: text/plain")
    Call<MarketPlaceHttpResponseResult> setMyConfigurationSetting(@Path("key") String key, @Body RequestBody body);


}
