/*
 * Declares the teashop calls that look up shops, one a plain list query and one a faceted search.
 * Both send the caller's map as query parameters.
 */
package com.syvemex.truspertips.network.api.teashop;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiEnv;
import com.syvemex.truspertips.network.RetrofitApiType;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.model.marketplace.FacetShop;
import com.syvemex.truspertips.model.marketplace.Shop;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Stores (shops) of the marketplace.
 */
@ApiEnv(RetrofitApiType.teashop)
public interface ShopApiService {

    /**
     * list = true makes the converter return a list of Shop, not one Shop.
     */
    @GET("shop/list")
    @ResponseConverter(clazz = Shop.class, list = true, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getShopList(@QueryMap Map<String, String> params);

    /**
     * Unlike getShopList, the reply is read into a single FacetShop object.
     */
    @GET("shop/facet/search")
    @ResponseConverter(clazz = FacetShop.class, typ = "teashop")
    Call<MarketPlaceHttpResponseResult> getShopFacetSearch(@QueryMap Map<String, String> params);
}
