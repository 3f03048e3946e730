/*
 * Sends shop requests through BasicApi.sendMarket, each with its own parser. objectParser reads
 * one Shop, FacetShop or ShareEmail, listParser reads lists of Shop, a custom DATAParser reads the
 * share link, and some calls use none. Shop ids fill "{shopId}" through withShop, and query text
 * is joined through appendQuery. uploadImages alone builds its own multipart request with
 * BaseHttpHelper and wraps the reply as a MarketPlaceHttpResponseResult. It then uses the same
 * parseData and reportError steps that report to the handler.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import android.util.Pair;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.http.BaseHttpHelper;
import com.syvemex.truspertips.api.manage.user.BasicApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.marketplace.FacetShop;
import com.syvemex.truspertips.model.marketplace.ShareEmail;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Blocking teashop requests about shops (stores).
 */
public class ShopApi extends BasicApi {

    /**
     * Created lazily under the class lock.
     */
    private static ShopApi instance;

    public static ShopApi getInstance() {
        synchronized (ShopApi.class) {
            if (instance == null) instance = new ShopApi();
        }
        return instance;
    }

    private static String withShop(String url, String shopId) {
        // Replaces every "{shopId}". A null shopId becomes the text "null".
        return url.replace("{shopId}", String.valueOf(shopId));
    }

    public void getMyShop(HttpResponseHandler handler) {
        // No id or query is needed; the request is for the current user's shop.
        sendMarket("GET", MarketplaceApi.SHOP_MY, null, JSON, handler, objectParser(Shop.class));
    }

    public void getShop(String shopId, HttpResponseHandler handler) {
        sendMarket("GET", withShop(MarketplaceApi.SHOP_DETAIL, shopId), null, JSON, handler, objectParser(Shop.class));
    }

    public void getOtherShop(String params, HttpResponseHandler handler) {
        // params become the query, and the data maps to a single Shop.
        sendMarket("GET", appendQuery(MarketplaceApi.SHOP_OTHER, params), null, JSON, handler, objectParser(Shop.class));
    }

    public void getShopList(String params, HttpResponseHandler handler) {
        // Each entry of the data list maps to a Shop. The search, category, suggestion and
        // top-brand calls below follow the same pattern.
        sendMarket("GET", appendQuery(MarketplaceApi.SHOP_LIST, params), null, JSON, handler, listParser(Shop.class));
    }

    public void searchShop(String params, HttpResponseHandler handler) {
        sendMarket("GET", appendQuery(MarketplaceApi.SHOP_SEARCH, params), null, JSON, handler, listParser(Shop.class));
    }

    public void getShopListByCategory(String params, HttpResponseHandler handler) {
        sendMarket("GET", appendQuery(MarketplaceApi.SHOP_LIST_BY_CATEGORY, params), null, JSON, handler, listParser(Shop.class));
    }

    public void getShopSuggestList(String params, HttpResponseHandler handler) {
        sendMarket("GET", appendQuery(MarketplaceApi.SHOP_SUGGEST, params), null, JSON, handler, listParser(Shop.class));
    }

    public void getTopBrandList(Map<String, String> params, HttpResponseHandler handler) {
        // The map is first turned into query text by TrusperUtils.getHttpData.
        sendMarket("GET", appendQuery(MarketplaceApi.SHOP_TOP_BRANDS, TrusperUtils.getHttpData(params)), null, JSON, handler, listParser(Shop.class));
    }

    public void getShopFacet(String params, HttpResponseHandler handler) {
        // The data maps to one FacetShop object.
        sendMarket("GET", appendQuery(MarketplaceApi.SHOP_FACET, params), null, JSON, handler, objectParser(FacetShop.class));
    }

    /**
     * onSuccess gets the share link (data.shareUrl) as a String.
     */
    public void getShopShareUrl(String shopId, HttpResponseHandler handler) {
        sendMarket("GET", withShop(MarketplaceApi.SHOP_SHARE_URL, shopId), null, JSON, handler, new DATAParser() {
            @Override
            protected Pair<Boolean, Object> parseDataObject(Object data) {
                if (data instanceof JSONObject) {
                    // optString with a null fallback returns null when shareUrl is absent, and the
                    // pair then reports failure.
                    String url = ((JSONObject) data).optString("shareUrl", null);
                    return new Pair<Boolean, Object>(url != null, url);
                }
                // A bare string counts as success. Anything else, null included, reports failure.
                return new Pair<Boolean, Object>(data instanceof String, data);
            }
        });
    }

    public void getShopShareEmailTemplate(String shopId, String params, HttpResponseHandler handler) {
        sendMarket("GET", appendQuery(withShop(MarketplaceApi.SHOP_SHARE_EMAIL, shopId), params), null, JSON, handler, objectParser(ShareEmail.class));
    }

    public void shareToFriends(String shopId, String params, HttpResponseHandler handler) {
        // params are sent as a form-encoded POST body, with no parser.
        sendMarket("POST", withShop(MarketplaceApi.SHOP_SHARE_TO_FRIENDS, shopId), params, "application/x-www-form-urlencoded", handler, null);
    }

    /**
     * Uploads local image files; onSuccess gets their web addresses as a list of String.
     */
    public void uploadImages(List<String> paths, HttpResponseHandler handler) {
        // Declared outside the try so reportError receives whatever result existed at the failure.
        // It stays null if the upload itself threw.
        HttpResponseResult result = null;
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            int count = 0;
            // A null list adds no files.
            if (paths != null) {
                for (String path : paths) {
                    File file = new File(path);
                    // Missing paths are skipped silently, so three paths with one missing give a
                    // count of 2.
                    if (file.exists()) {
                        // Every part uses the field name "file" and is labelled image/jpeg,
                        // whatever the real file type.
                        builder.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")));
                        count++;
                    }
                }
            }
            // OkHttp refuses to build a multipart body with no parts. When no file was found, one
            // empty "file" field is added instead.
            if (count == 0) {
                builder.addFormDataPart("file", "");
            }
            // Blocks until the server answers.
            HttpResponseResult raw = BaseHttpHelper.postMultipart(MarketplaceApi.SHOP_UPLOAD_IMAGES, builder.build(), JSON);
            // The code and body are set on the wrapper explicitly before it is parsed.
            result = new MarketPlaceHttpResponseResult(raw);
            result.setResultCode(raw.getResultCode());
            result.setResultData(raw.getResultData());
            // Each entry of the data list becomes one image address as a String.
            parseData(handler, result, listParser(String.class));
        } catch (Exception e) {
            // Any exception, from reading a file or from the request, reaches the handler as an
            // error together with the result so far.
            reportError(e, result, handler);
        }
    }
}
