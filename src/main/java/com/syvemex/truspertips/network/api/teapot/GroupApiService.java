/*
 * Declares the teapot group calls: browsing all groups, the current user's groups and search
 * results, loading one group's profile, and asking to join. The three list calls share
 * GroupDataListResponse with list = true and yield GroupData lists, while the profile uses
 * GroupDataResponse for a single GroupData. The paths have no leading slash, so Retrofit resolves
 * them against the path of the teapot base URL.
 */
package com.syvemex.truspertips.network.api.teapot;

import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.network.converter.GroupDataListResponse;
import com.syvemex.truspertips.network.converter.GroupDataResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Groups on teapot; lists come as {"gdl":{"gd":...}}, a profile as {"gd":{...}}.
 */
@ApiEnv(RetrofitApiType.teapot)
public interface GroupApiService {

    @ResponseConverter(typ = "teapot", clazz = GroupData.class, converter = GroupDataListResponse.class, list = true)
    @GET("tp/r1/a/vg/a")
    Call<MarketPlaceHttpResponseResult> getAllGroups(@QueryMap Map<String, String> params);

    /**
     * The query map carries whatever keys the caller sets. Retrofit rejects a null key or value in
     * it.
     */
    @ResponseConverter(typ = "teapot", clazz = GroupData.class, converter = GroupDataListResponse.class, list = true)
    @GET("tp/r1/a/vmp/g")
    Call<MarketPlaceHttpResponseResult> getMyGroups(@QueryMap Map<String, String> params);

    @ResponseConverter(typ = "teapot", clazz = GroupData.class, converter = GroupDataListResponse.class, list = true)
    @GET("tp/r1/a/vg/s")
    Call<MarketPlaceHttpResponseResult> searchGroups(@QueryMap Map<String, String> params);

    /**
     * gid is a long written in decimal, so gid 42 gives tp/r1/a/vg/g/42.
     */
    @ResponseConverter(typ = "teapot", clazz = GroupData.class, converter = GroupDataResponse.class)
    @GET("tp/r1/a/vg/g/{gid}")
    Call<MarketPlaceHttpResponseResult> getGroupProfile(@Path("gid") long gid, @QueryMap Map<String, String> params);

    /**
     * Asks to join the group (a pending membership until accepted).
     */
    @ResponseConverter(typ = "teapot")
    @POST("tp/r1/a/vg/g/{gid}/pu")
    Call<MarketPlaceHttpResponseResult> joinGroup(@Path("gid") long gid);
}
