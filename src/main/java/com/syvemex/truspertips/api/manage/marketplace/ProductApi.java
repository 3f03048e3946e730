/*
 * Wraps the marketplace product endpoints for listing, searching, detail, facet, sharing,
 * promotion, pre-order and category requests. Each public method builds a URL from a
 * MarketplaceApi or SystemApi template, replacing path placeholders such as {productId} with
 * String.replace and appending caller-supplied query text after '?' or '&'. It then performs the
 * request through MarketplaceHttpHelper, or HttpHelper for the share-notice and category calls;
 * the helper returns the HttpResponseResult directly, so the handler is called on the calling
 * thread. Responses are read from the JSON "data" field into model objects and delivered as
 * onSuccess or onError, and most methods turn a caught exception into onError with the result code
 * set to Constants.RESPONSE_EXCEPTION. The class is reached through the lazily created singleton
 * returned by getInstance.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import android.text.TextUtils;
import android.util.Pair;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.http.HttpHelper;
import com.syvemex.truspertips.api.http.MarketplaceHttpHelper;
import com.syvemex.truspertips.api.manage.tip.ShareTipManageApi;
import com.syvemex.truspertips.api.manage.user.BasicApi;
import com.syvemex.truspertips.api.netbean.tip.Suggestion;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.model.marketplace.BatchPromoteProductResponse;
import com.syvemex.truspertips.model.marketplace.Bucket;
import com.syvemex.truspertips.model.marketplace.ContainerProductListVO;
import com.syvemex.truspertips.model.marketplace.Facet;
import com.syvemex.truspertips.model.marketplace.FacetProduct;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.PurchasedProduct;
import com.syvemex.truspertips.model.marketplace.ShareEmail;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isSuccessRequest, parseData, DATAParser, reportError and getListFromJSON are inherited from
 * BasicApi, and newInstance and newListInstance below override its hooks.
 */
public class ProductApi extends BasicApi {

    /**
     * The one shared instance, created on the first getInstance call and never reset.
     */
    private static ProductApi instance;
    /**
     * The null check and the assignment run under the ProductApi class lock, so callers racing on
     * the first call still produce only one instance; the field is read again after the block is
     * released.
     */
    public static ProductApi getInstance() {
        synchronized (ProductApi.class) {
            if (instance == null) instance = new ProductApi();
        }
        return instance;
    }

    //商品列表
    @Deprecated
    public void getProductAll(String urlParams, HttpResponseHandler httpResponseHandler) {
        // On an exception the result code is set to 404 and the handler gets onError.
        HttpResponseResult result = new HttpResponseResult();
        // An empty or null urlParams leaves the bare endpoint. Any other value is appended
        // verbatim after '?', so it is expected to be already encoded as key=value pairs joined by
        // '&'.
        String url = MarketplaceApi.PRODUCT_ALL;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        try {
            // Every marketplace GET in this class passes the same flag and media-type arguments.
            // Here success is judged on the raw result code alone and no body is parsed, so
            // onSuccess receives null as its data.
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result.getResultCode())) {
                    httpResponseHandler.onSuccess(result, null);
                }else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (Exception e) {
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    /**
     * Parsing is left to getList, so on success the handler receives a List<Product>, empty rather
     * than null when the body holds no usable products.
     */
    public void getProductList(String urlParams, HttpResponseHandler httpResponseHandler) {
        String url = MarketplaceApi.PRODUCT_LIST;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        getList(url, httpResponseHandler);
    }

    //Get Product All Purchased List 查询用户购买的所有商品列表
    public void getProductAllPurchasedList(String urlParams, HttpResponseHandler httpResponseHandler) {
        // The URL rule is the same as for the other list calls. Because getList does the parsing,
        // items become Product objects, not the PurchasedProduct objects built by
        // getProductPurchasedList.
        String url = MarketplaceApi.PRODUCT_ALL_PURCHASED;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        getList(url, httpResponseHandler);
    }

    //查询推荐商品集合
    public void getProductAllFeaturedList(String urlParams, HttpResponseHandler httpResponseHandler) {
        // Featured products use the same getList parsing as the plain product list.
        String url = MarketplaceApi.PRODUCT_ALL_FEATURED;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        getList(url, httpResponseHandler);
    }

    //查询指定商店里的商品
    public void getProductListInShop(String shopId, String urlParams, HttpResponseHandler httpResponseHandler) {
        // shopId replaces {shopId} without encoding. A null shopId makes String.replace throw
        // NullPointerException before any request, and that exception reaches the caller because
        // the replace runs outside getList's try block.
        String url = MarketplaceApi.PRODUCT_LIST_IN_SHOP.replace("{shopId}", shopId);
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        getList(url, httpResponseHandler);
    }

    //查询容器内的商品集合
    public void getProductListForContainer(String productId, String urlParams, HttpResponseHandler httpResponseHandler) {
        // productId fills {productId}. result stays null until get() returns, so an exception from
        // the request itself reaches reportError with a null result.
        String url = MarketplaceApi.PRODUCT_LIST_FOR_CONTAINER.replace("{productId}", productId);
        HttpResponseResult result = null;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            // The raw result and the parser go to parseData. The parser turns a JSONObject data
            // value into a ContainerProductListVO and returns null for any other shape.
            parseData(httpResponseHandler, result, new DATAParser() {
                        @Override
                        protected Pair<Boolean, Object> parseDataObject(Object data) {
                            if (data instanceof JSONObject) {
                                return new Pair<Boolean, Object>(true, new ContainerProductListVO((JSONObject) data));
                            }
                            return null;
                        }
                    }
            );
        } catch (Exception e) {
            reportError(e, result, httpResponseHandler);
        }
    }

    /**
     * Shared parser for the product list endpoints. The data field may be a JSON array of products
     * or an object that wraps them under "list", and each element becomes a Product. Example:
     * {"data":{"list":[{..},{..}]}} yields two Products. {"data":null} or {"data":{"list":null}}
     * yields an empty list that is still delivered through onSuccess.
     */
    private void getList(String url, HttpResponseHandler httpResponseHandler) {
        // Pre-filled so the catch block has an object to stamp with RESPONSE_EXCEPTION even when
        // get() throws before the assignment.
        HttpResponseResult result = new HttpResponseResult();
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result.getResultCode())) {
                    List<Product> mProducts = new ArrayList<Product>();
                    // The whole body is parsed here. Malformed JSON throws JSONException, which
                    // the catch below turns into onError.
                    JSONObject mProductJson = new JSONObject(result.getResultData());
                    if (!mProductJson.isNull("data")) {
                        JSONArray dataArray = null;
                        // get returns the value in whatever JSON type the server sent, and the
                        // branches below accept only an array or an object.
                        Object dataObject = mProductJson.get("data");
                        if(dataObject instanceof JSONArray){
                            dataArray = (JSONArray)dataObject;
                        }else if(dataObject instanceof JSONObject){
                            JSONObject data = (JSONObject) dataObject;
                            // A data object with no "list" array leaves dataArray null, which
                            // counts as no products rather than an error.
                            if (!data.isNull("list") && data.get("list") instanceof JSONArray) {
                                dataArray = data.getJSONArray("list");
                            }
                        }

                        if(dataArray != null && dataArray.length() > 0 ) {
                            // Each element must be a JSON object. getJSONObject throws on any
                            // other element type, which turns the whole call into onError and
                            // discards the products already built.
                            for (int i = 0; i < dataArray.length(); i++) {
                                Product product = new Product(dataArray.getJSONObject(i));
                                mProducts.add(product);
                            }
                        }
                    }

                    // Reached only when the result code passes isSuccessRequest, so an empty list
                    // here means the server answered successfully with no products.
                    httpResponseHandler.onSuccess(result, mProducts);
                } else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (Exception e) {
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //查询指定商品id集合的商品
    public void getMultiProductList(String productIds, HttpResponseHandler httpResponseHandler) {
        // productIds replaces {productIds} exactly as given, with no splitting or encoding, so the
        // caller supplies all ids pre-joined.
        String url = MarketplaceApi.PRODUCT_MULTI_LIST.replace("{productIds}", productIds);
        getList(url, httpResponseHandler);
    }

	//查询指定商品id集合的商品, 包含skuDetails
    public void getMultiProductDetailsList(String productIds, HttpResponseHandler httpResponseHandler) {
        // The same lookup with includeSkuDetails=1 appended as the only query parameter. Parsing
        // follows getList.
        String url = MarketplaceApi.PRODUCT_MULTI_LIST.replace("{productIds}", productIds) + "?includeSkuDetails=1";
        getList(url, httpResponseHandler);
    }

    //查询指定商品id集合的商品
    public void getMultiProductList(String productIds, String themeId, HttpResponseHandler httpResponseHandler) {
        // themeId is concatenated without encoding, and a null themeId becomes the literal text
        // "null" in the query.
        String url = MarketplaceApi.PRODUCT_MULTI_LIST.replace("{productIds}", productIds) + "?themeId=" + themeId;
        getList(url, httpResponseHandler);
    }

    /**
     * Non-empty params are appended after '?'. The body goes through parseData, and only a
     * JSONObject data value is turned into a Product; other shapes make the parser return null.
     */
    public void getProductDetail(String productId, String params, HttpResponseHandler httpResponseHandler) {
        String url = MarketplaceApi.PRODUCT_DETAIL.replace("{productId}", productId);
        HttpResponseResult result = null;
        if (!TextUtils.isEmpty(params)) {
            url = url + "?" + params;
        }
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            parseData(httpResponseHandler, result, new DATAParser() {
                        @Override
                        protected Pair<Boolean, Object> parseDataObject(Object data) {
                            if (data instanceof JSONObject) {
                                return new Pair<Boolean, Object>(true, new Product((JSONObject) data));
                            }
                            return null;
                        }
                    }
            );
        } catch (Exception e) {
            reportError(e, result, httpResponseHandler);
        }
    }


    //	Get Product Purchased List 	查询用户所有购买过的商品列表。
    public void getProductPurchasedList(String urlParams, HttpResponseHandler httpResponseHandler) {
        // Unlike getList, this call wraps the result in MarketPlaceHttpResponseResult and expects
        // data to be a JSONObject holding an optional "list" array of purchased items.
        HttpResponseResult result = new HttpResponseResult();
        String url = MarketplaceApi.PRODUCT_PURCHASED_LIST;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            // The wrapper's own isSuccessRequest decides success here, instead of the inherited
            // check on the result code.
            MarketPlaceHttpResponseResult productResult = new MarketPlaceHttpResponseResult(result);
            if (httpResponseHandler != null) {
                if (productResult.isSuccessRequest()) {
                    List<PurchasedProduct> mProducts = new ArrayList<PurchasedProduct>();
                    // The cast expects an object payload. An array payload throws
                    // ClassCastException, and a null data value throws NullPointerException at
                    // isNull; both are caught and end in onError.
                    JSONObject obj = (JSONObject)productResult.getData();
                    if (!obj.isNull("list")) {
                        JSONArray mProductArray = obj.getJSONArray("list");
                        for (int i = 0; i < mProductArray.length(); i++) {
                            PurchasedProduct product = new PurchasedProduct(mProductArray.getJSONObject(i));
                            mProducts.add(product);
                        }
                    }
                    // The handler receives the original HttpResponseResult, not the wrapper,
                    // together with the parsed list.
                    httpResponseHandler.onSuccess(result, mProducts);
                } else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (Exception e) {
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //搜索商品列表
    public void searchProduct(String urlParams, HttpResponseHandler httpResponseHandler) {
        // Follows the same shape as getProductPurchasedList but builds Product objects. On
        // success, a missing "list" yields an empty list.
        HttpResponseResult result = new HttpResponseResult();
        String url = MarketplaceApi.PRODUCT_SEARCH;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            MarketPlaceHttpResponseResult productResult = new MarketPlaceHttpResponseResult(result);
            if (httpResponseHandler != null) {
                if (productResult.isSuccessRequest()) {
                    List<Product> mProducts = new ArrayList<Product>();
                    JSONObject obj = (JSONObject)productResult.getData();
                    if (!obj.isNull("list")) {
                        JSONArray mProductArray = obj.getJSONArray("list");
                        for (int i = 0; i < mProductArray.length(); i++) {
                            Product product = new Product(mProductArray.getJSONObject(i));
                            mProducts.add(product);
                        }
                    }
                    httpResponseHandler.onSuccess(result, mProducts);
                } else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (Exception e) {
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //返回当前登录用户在MarketPLace可出售的商品的信息列表
    public void getMyShopSellableProducts(HttpResponseHandler httpResponseHandler){
        // Takes no query parameters, and the response data must be a bare JSON array of products.
        HttpResponseResult result = new HttpResponseResult();
        String url = MarketplaceApi.PRODUCT_MY_SHOP_SELLABLE;
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            MarketPlaceHttpResponseResult productResult = new MarketPlaceHttpResponseResult(result);
            if (httpResponseHandler != null) {
                if (productResult.isSuccessRequest()) {
                    List<Product> mProducts = new ArrayList<Product>();
                    // The cast expects an array. An object payload throws ClassCastException and
                    // becomes onError; unlike getProductCategoryList, there is no "list" fallback
                    // here.
                    JSONArray mProductArray = (JSONArray)productResult.getData();
                    for (int i = 0; i < mProductArray.length(); i++) {
                        Product product = new Product(mProductArray.getJSONObject(i));
                        mProducts.add(product);
                    }
                    httpResponseHandler.onSuccess(result, mProducts);
                } else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (Exception e) {
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    /**
     * Accepts both payload shapes: data as an object with "list" or data as a bare array. This
     * matches getList's tolerance but reads data through MarketPlaceHttpResponseResult.
     */
    public void getProductCategoryList(String urlParams, HttpResponseHandler httpResponseHandler) {
        HttpResponseResult result = new HttpResponseResult();
        String url = MarketplaceApi.PRODUCT_CATETORY_LIST;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            MarketPlaceHttpResponseResult productResult = new MarketPlaceHttpResponseResult(result);
            if (httpResponseHandler != null) {
                if (productResult.isSuccessRequest()) {
                    List<Product> mProducts = new ArrayList<Product>();
                    // A data value of any other type, including null, leaves mProductArray null,
                    // and the handler then receives an empty list through onSuccess.
                    Object dataArrayObj = productResult.getData();
                    JSONArray mProductArray = null;
                    if(dataArrayObj instanceof JSONObject){
                        JSONObject obj = (JSONObject)dataArrayObj;
                        if (!obj.isNull("list")) {
                            mProductArray = obj.getJSONArray("list");
                        }
                    }else if(dataArrayObj instanceof JSONArray){
                        mProductArray = (JSONArray) dataArrayObj;
                    }
                    if(mProductArray != null && mProductArray.length() > 0) {
                        for (int i = 0; i < mProductArray.length(); i++) {
                            Product product = new Product(mProductArray.getJSONObject(i));
                            mProducts.add(product);
                        }
                    }
                    httpResponseHandler.onSuccess(result, mProducts);
                } else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (Exception e) {
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //查询关联商品集合
    public void getProductRelatedList(String productId, String urlParams, HttpResponseHandler httpResponseHandler) {
        // productId fills {productId}. Parsing and error handling follow getList.
        String url = MarketplaceApi.PRODUCT_RELATED_LIST.replace("{productId}", productId);
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        getList(url, httpResponseHandler);
    }

    /**
     * Builds a share link in two steps. When shareSource is given, it first asks ShareTipManageApi
     * for an external share-code token, then fetches the product's shareUrl and appends the token
     * as a u parameter. The token request runs outside the try block, so exceptions it throws
     * reach the caller.
     */
    public void getProductShareUrl(String productId, String skuId, String shareSource, HttpResponseHandler httpResponseHandler) {
        // An empty token means no u parameter is added. It stays empty when shareSource is empty
        // or the token request does not succeed.
        String externalCodeToken = "";
        if (!TextUtils.isEmpty(shareSource)) {
            HashMap<String, String> params = new HashMap<String, String>();
            // String.valueOf returns a String argument unchanged, but a null productId becomes the
            // text "null" here. On the path placeholder below, a null productId throws instead.
            params.put("pi", String.valueOf(productId));
            params.put("sa", shareSource);
            params.put("ltz", Constants.LOCALE);
            HttpResponseResult shareTokenResult = ShareTipManageApi.getManager().getExternalShareCodeToken("ps", params);
            // A null or failed token result is ignored, and the link is still fetched without the
            // token.
            if (shareTokenResult != null && isSuccessRequest(shareTokenResult.getResultCode())) {
                externalCodeToken = shareTokenResult.getResultData();
            }
        }
        // skuId is appended without encoding, and a null skuId becomes the text "null".
        String url = MarketplaceApi.PRODUCT_SHARE_URL.replace("{productId}", productId) + "?skuId=" + skuId;

        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    JSONObject dataObj = new JSONObject(result.getResultData());
                    if (!dataObj.isNull("data")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        if (!dataJson.isNull("shareUrl")) {
                            String dataStr = dataJson.getString("shareUrl");
                            if (!TextUtils.isEmpty(externalCodeToken)) {
                                // The token is joined with '&'. Example: a shareUrl of "x?s=1" and
                                // the token "abc" give "x?s=1&u=abc".
                                dataStr = dataStr + "&" + "u=" + externalCodeToken;
                            }

                            httpResponseHandler.onSuccess(result, dataStr);
                            // Returning here skips the shared onError below. That onError covers a
                            // failed request and a body that lacks data or shareUrl.
                            return;
                        }
                    }
                }

                httpResponseHandler.onError(result, null);
            }
        } catch (Exception e) {
            // result is still null when get() itself threw, so a fresh object is made to carry
            // RESPONSE_EXCEPTION to onError.
            if (result == null) {
                result = new HttpResponseResult();
            }
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    public void getProductShareEmailTemplate(String productId, String skuId, String toEmail,
                                             HttpResponseHandler httpResponseHandler) {
        // toEmail is appended after '&' as raw query text, so the caller passes it already
        // formatted as a parameter.
        String url = MarketplaceApi.PRODUCT_SHARE_EMAIL.replace("{productId}", productId) + "?skuId=" + skuId;
        if (!TextUtils.isEmpty(toEmail)) {
            url = url + "&" + toEmail;
        }

        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    JSONObject dataObj = new JSONObject(result.getResultData());
                    if (!dataObj.isNull("data")) {
                        JSONObject jsonObject = dataObj.getJSONObject("data");
                        // Success yields a ShareEmail built from the data object. A success code
                        // with null or missing data falls through to onError.
                        ShareEmail email = new ShareEmail(jsonObject);
                        httpResponseHandler.onSuccess(result, email);
                        return;
                    }
                }

                httpResponseHandler.onError(result, null);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new HttpResponseResult();
            }
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    @Deprecated
    public void shareToFriends(String productId, String friendsIds, HttpResponseHandler httpResponseHandler) {
        // friendsIds is used as the whole query string after '?', and the request is a POST with
        // an empty body.
        String url = MarketplaceApi.PRODUCT_SHARE_TO_FRIENDS.replace("{productId}", productId);
        if (!TextUtils.isEmpty(friendsIds)) {
            url = url + "?" + friendsIds;
        }

        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().post(url, "","application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    JSONObject resultJson = new JSONObject(result.getResultData());
                    if (!resultJson.isNull("data")) {
                        // The call succeeds only with a data value that getBoolean can read as a
                        // boolean. Any other value throws JSONException and ends in onError.
                        Boolean result_data = resultJson.getBoolean("data");
                        httpResponseHandler.onSuccess(result, result_data);
                        return;
                    }
                }

                httpResponseHandler.onError(result, null);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new HttpResponseResult();
            }
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    public void promoteProducts(String postData, HttpResponseHandler httpResponseHandler) {
        String url = MarketplaceApi.PRODUCT_PROMOTED;

        HttpResponseResult result = null;
        try {
            // postData is sent as a form-encoded body, with null replaced by an empty body, while
            // the response is read as JSON.
            result = MarketplaceHttpHelper.getInstance().post(url, postData == null ? "" : postData, "application/x-www-form-urlencoded", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    JSONObject dataObj = new JSONObject(result.getResultData());
                    if (!dataObj.isNull("data")) {
                        JSONObject jsonObject = dataObj.getJSONObject("data");
                        // The data object becomes a BatchPromoteProductResponse. A success code
                        // without data falls through to onError.
                        BatchPromoteProductResponse response = new BatchPromoteProductResponse(jsonObject);
                        httpResponseHandler.onSuccess(result, response);
                        return;
                    }
                }
                httpResponseHandler.onError(result, null);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new HttpResponseResult();
            }
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //获取搜索商品时可筛选的品牌和类目信息。
    public void getProductFacet(String params, HttpResponseHandler httpResponseHandler) {
        // Non-empty params are appended after '?'. The data field is parsed below in one of two
        // shapes.
        String url = MarketplaceApi.PRODUCT_LIST_FACET;
        if (!TextUtils.isEmpty(params)) {
            url = url + "?" + params;
        }

        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    JSONObject dataObj = new JSONObject(result.getResultData());
                    if (!dataObj.isNull("data")) {
                        // data may be a single object or an array. A value of any other type
                        // reaches the return below without calling either handler method.
                        Object dataObject = dataObj.get("data");
                        if(dataObject instanceof JSONObject){
                            JSONObject dataJson = (JSONObject) dataObject;
                            Facet facet = new Facet(dataJson);
                            httpResponseHandler.onSuccess(result, facet);
                        }else if(dataObject instanceof JSONArray){
                            JSONArray dataArray = (JSONArray)dataObject;
                            List<Facet> facets = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj_item = dataArray.getJSONObject(i);
                                Facet facet = new Facet(dataObj_item);
                                facets.add(facet);
                            }
                            // A one-element array is unwrapped. Example: [facetA] is delivered as
                            // a single Facet, while [facetA, facetB] or [] is delivered as a
                            // List<Facet>, so the handler must check the type of the data it gets.
                            if(facets.size() == 1){
                                httpResponseHandler.onSuccess(result , facets.get(0));
                            }else {
                                httpResponseHandler.onSuccess(result, facets);
                            }
                        }
                        return;
                    }
                }

                httpResponseHandler.onError(result, null);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new HttpResponseResult();
            }
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //获取指定类目下的分布信息
    public void getProductFacetOnOneCategory(String catId, String params, HttpResponseHandler httpResponseHandler) {
        // catId fills {catId}. The data must be an object, which becomes a FacetProduct; an array
        // payload makes getJSONObject throw and ends in onError.
        String url = MarketplaceApi.PRODUCT_FACET_ON_ONE_CATEGORY.replace("{catId}", catId);
        if (!TextUtils.isEmpty(params)) {
            url = url + "?" + params;
        }

        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    JSONObject dataObj = new JSONObject(result.getResultData());
                    if (!dataObj.isNull("data")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        FacetProduct facetProduct = new FacetProduct(dataJson);
                        httpResponseHandler.onSuccess(result, facetProduct);
                        return;
                    }
                }

                httpResponseHandler.onError(result, null);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new HttpResponseResult();
            }
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //查询所有类目的分布信息
    public void getProductFacetAllCategory(String params, HttpResponseHandler httpResponseHandler) {
        // Parses exactly like getProductFacetOnOneCategory but has no path placeholder.
        String url = MarketplaceApi.PRODUCT_FACET_ALL_CATEGORY;
        if (!TextUtils.isEmpty(params)) {
            url = url + "?" + params;
        }

        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    JSONObject dataObj = new JSONObject(result.getResultData());
                    if (!dataObj.isNull("data")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        FacetProduct facetProduct = new FacetProduct(dataJson);
                        httpResponseHandler.onSuccess(result, facetProduct);
                        return;
                    }
                }

                httpResponseHandler.onError(result, null);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new HttpResponseResult();
            }
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //查询所有品牌的分布信息
    public void getProductFacetAllBrand(String params, HttpResponseHandler httpResponseHandler) {
        // Mirrors getProductFacet but builds Bucket objects.
        String url = MarketplaceApi.PRODUCT_FACET_ON_ALL_BRAND;
        if (!TextUtils.isEmpty(params)) {
            url = url + "?" + params;
        }

        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    JSONObject dataObj = new JSONObject(result.getResultData());
                    if (!dataObj.isNull("data")) {
                        Object dataObject = dataObj.get("data");
                        if(dataObject instanceof JSONObject){
                            JSONObject dataJson = (JSONObject)dataObject;
                            Bucket bucket = new Bucket(dataJson);
                            httpResponseHandler.onSuccess(result, bucket);
                        }else if(dataObject instanceof JSONArray){
                            JSONArray dataArray = (JSONArray)dataObject;
                            List<Bucket> buckets = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataJson = dataArray.getJSONObject(i);
                                Bucket facet = new Bucket(dataJson);
                                buckets.add(facet);
                            }
                            // Example: one bucket in the array is delivered as a Bucket, while two
                            // or zero are delivered as a List<Bucket>.
                            if(buckets.size() == 1){//如果只有一个，则把第一个返回出去。
                                httpResponseHandler.onSuccess(result , buckets.get(0));
                            }else {
                                httpResponseHandler.onSuccess(result, buckets);
                            }
                        }
                        // As in getProductFacet, a data value that is neither an object nor an
                        // array gets here without any callback.
                        return;
                    }
                }

                httpResponseHandler.onError(result, null);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new HttpResponseResult();
            }
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    /**
     * Posts postData as JSON (null becomes an empty body) and reports only success or failure,
     * with null data in both callbacks.
     */
    public void preOrder(String postData, HttpResponseHandler httpResponseHandler) {
        String url = MarketplaceApi.PRODUCT_PRE_ORDER;
        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().post(url, postData == null ? "" : postData, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    httpResponseHandler.onSuccess(result, null);
                } else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (Exception e) {
            // No result code is set on this path. onError receives whatever result holds, which is
            // null when post() itself threw.
            e.printStackTrace();
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    /**
     * Follows the same flow as preOrder against the subscribe endpoint, including a possibly null
     * result passed to onError after an exception.
     */
    public void subscribeWaitList(String postData, HttpResponseHandler httpResponseHandler) {
        String url = MarketplaceApi.PRODUCT_SUBSCRIBE;
        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().post(url, postData == null ? "" : postData, "application/json", "application/json");
            if (httpResponseHandler != null) {
                if (isSuccessRequest(result)) {
                    httpResponseHandler.onSuccess(result, null);
                } else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        }
    }

    //suggest
    public void getProductSuggestList(String urlParams, HttpResponseHandler httpResponseHandler) {
        // Non-empty urlParams are appended after '?'. The body is handed to parseData with a
        // parser that builds a Suggestion list.
        String url = MarketplaceApi.PRODUCT_SUGGEST;
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + "?" + urlParams;
        }
        HttpResponseResult result = null;
        try {
            result = MarketplaceHttpHelper.getInstance().get(url, true, "application/json", "application/json");
            parseData(httpResponseHandler, result, new DATAParser() {
                        @Override
                        protected Pair<Boolean, Object> parseDataObject(Object data) {
                            try {
                                // getListFromJSON converts data into Suggestion instances. When it
                                // throws JSONException, the stack trace is printed and the parser
                                // returns null instead of a list.
                                List<Suggestion> taList = getListFromJSON(data, Suggestion.class);

                                return new Pair<Boolean, Object>(true, taList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }
            );
        } catch (Exception e) {
            reportError(e, result, httpResponseHandler);
        }
    }

    /**
     * Creates mClass through its no-argument constructor and, for Suggestion only, fills it from
     * json with parseSuggestion; other classes come back unpopulated. When instantiation fails,
     * the stack trace is printed and null is returned.
     */
    @Override
    protected Object newInstance(JSONObject json, Class mClass) {
        try {
            Object obj = mClass.newInstance();
            if(obj instanceof Suggestion){
                ((Suggestion)obj).parseSuggestion(json);
            }
            return obj;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both branches return a new, empty raw ArrayList, so every class, Suggestion included, gets
     * the same list type.
     */
    @Override
    protected List newListInstance(Class mClass) {
        if(Suggestion.class.equals(mClass)){
            return new ArrayList();
        }
        return new ArrayList();
    }

    public void putShareProductNotice(String productId, String params, HttpResponseHandler httpResponseHandler){
        // The id is trimmed and prefixed with "mp:" before it fills {productId}. Example: " 42 "
        // becomes "mp:42", and a null productId becomes "mp:null".
        String url = SystemApi.SHARE_PRODUCT_NOTICE_SERVER.replace("{productId}", "mp:" + String.valueOf(productId).trim());
        if (!TextUtils.isEmpty(params)) {
            url = url + "?" + params;
        }
        HttpResponseResult result = null;
        try {
            // Uses the general HttpHelper with a PUT and an empty body, and reads the response as
            // text/plain.
            result = HttpHelper.put(url, "", "application/json", "text/plain");
            if (httpResponseHandler != null) {
                // On success the raw response text is passed as data. A null result from put goes
                // to onError unchanged.
                if(result != null && isSuccessRequest(result.getResultCode())){
                    httpResponseHandler.onSuccess(result, result.getResultData());
                }else {
                    httpResponseHandler.onError(result, null);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught, so runtime exceptions from the URL building or the
            // request propagate to the caller.
            reportError(e, result, httpResponseHandler);
        }
    }


    /**
     * When getLocal is false, a non-empty cached list from TaPersistentPreferences is returned at
     * once with a null result. Otherwise, including when the cache is empty, categories are
     * fetched from DOMAIN_CATEGORY, cached and delivered.
     */
    public void getAllMPCategories(boolean getLocal, HttpResponseHandler httpResponseHandler) {
        HttpResponseResult result = null;
        if(!getLocal) {
            List<MPCategory2> localCates = TaPersistentPreferences.getInstance(ChajiApplication.getContext()).getCachedMPCategories();
            if(localCates != null && localCates.size() > 0){
                if (httpResponseHandler != null) {
                    httpResponseHandler.onSuccess(null , localCates);
                }
                return;
            }
        }
        String url = MarketplaceApi.DOMAIN_CATEGORY;
        try {
            result = HttpHelper.get(url, true, "application/json", "application/json");
            // Only an array data value is accepted as a category list. An object or any other type
            // falls through to onError.
            if (result != null && isSuccessRequest(result)) {
                MarketPlaceHttpResponseResult taListResult = new MarketPlaceHttpResponseResult(result);
                if (taListResult.getData() instanceof JSONArray) {
                    // The array is re-serialised to text for MPCategory2 to parse. The list is
                    // saved to the cache before the handler is called, so a later call with
                    // getLocal false can be served locally.
                    List<MPCategory2> mpl_list1 = MPCategory2.fromJsonArray(taListResult.getData().toString());
                    if(mpl_list1 != null) {
                        TaPersistentPreferences.getInstance(ChajiApplication.getContext()).saveCachedMPCategories(mpl_list1);
                        if (httpResponseHandler != null) {
                            // Unlike the other methods, success here passes the
                            // MarketPlaceHttpResponseResult wrapper as the result.
                            httpResponseHandler.onSuccess(taListResult , mpl_list1);
                            return;
                        }
                    }
                }
            }
            // Reached when the request fails, data is not an array, parsing returns null, or the
            // handler is null after a successful fetch. In that last case the cache is still
            // written and nothing is delivered.
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(result, null);
            }
        } catch (IOException e) {
            // Only IOException is reported here. Other exceptions, such as a JSON parse failure
            // inside MarketPlaceHttpResponseResult, propagate to the caller.
            reportError(e, result, httpResponseHandler);
        }
    }
}
