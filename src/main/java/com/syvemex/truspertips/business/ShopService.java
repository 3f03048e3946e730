/*
 * Fronts the marketplace shop endpoints of ShopApi. Each public method builds any query string it
 * needs on the calling thread, wraps the ShopApi call in a Runnable handed to the manager Thread
 * class, and starts it without returning a result. Results come back only through the supplied
 * HttpResponseHandler. The ShopApi reference and the service instance are static and shared, and
 * getInstance is what fills in api, so it must run before any request method.
 */
package com.syvemex.truspertips.business;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.ShopApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopService {

    private static ShopService instance;
    /**
     * Set lazily by getInstance, and every request method dereferences it. A ShopService made with
     * new before any getInstance call would hit a NullPointerException when its Runnable runs.
     */
    private static ShopApi api;

    /**
     * Both statics are created under the class lock, so concurrent first calls fetch one ShopApi
     * and build one ShopService. The return reads instance after the lock is released.
     */
    public static ShopService getInstance() {
        synchronized (ShopService.class) {
            if (api == null) { api = ShopApi.getInstance(); }
            if (instance == null) { instance = new ShopService(); }
        }
        return instance;
    }

    public void getMyShop(final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike most methods here, this wraps the caller's handler in a new one that
                // skips forwarding when handler is null, so a null handler is tolerated.
                api.getMyShop(new HttpResponseHandler() {
                    @Override
                    public void onSuccess(HttpResponseResult result, Object data) {
                        if (handler != null) {
                            handler.onSuccess(result, data);
                        }
                    }

                    @Override
                    public void onError(HttpResponseResult result, Object data) {
                        if (handler != null) {
                            handler.onError(result, data);
                        }
                    }
                });
            }
        }).start();
    }

    public void getShop(final String shopId, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same null-guarding wrapper as getMyShop.
                api.getShop(shopId, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(HttpResponseResult result, Object data) {
                        if (handler != null) {
                            handler.onSuccess(result, data);
                        }
                    }

                    @Override
                    public void onError(HttpResponseResult result, Object data) {
                        if (handler != null) {
                            handler.onError(result, data);
                        }
                    }
                });
            }
        }).start();
    }

    public void getOtherShop(final String userId, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // userId is concatenated as is, without URL encoding, so a null userId produces
                // the text "extUserId=null".
                api.getOtherShop("extUserId=" + userId, handler);
            }
        }).start();
    }

    public void getShopList(final String params, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getShopList(params, handler);
            }
        }).start();
    }

    public void searchShop(final String params, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.searchShop(params, handler);
            }
        }).start();
    }

    public void getShopShareUrl(final String shopId, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getShopShareUrl(shopId, handler);
            }
        }).start();
    }

    public void getShopShareEmailTemplate(final String storeId, final String imageUrl, final HttpResponseHandler handler) {
        // Stays null when imageUrl is null or empty, or if encoding throws, and that null is
        // passed on as the params argument.
        String temp = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            // Example: "a b.jpg" becomes "a%20b.jpg". URLEncoder then encodes its '%' as "%25",
            // giving "a%2520b.jpg", and the final replace restores "a%20b.jpg". A "%20" already
            // present in the input ends the same way, while characters such as '/' and ':' stay
            // percent-encoded.
            try {
                // spaces end up as %20 rather than "+" in the encoded value
                temp = "imgUrl=" + URLEncoder.encode(imageUrl.replace(" ", "%20"), "UTF-8").replace("%2520", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Copied into a final local so the Runnable can capture it, which means the encoding work
        // runs on the caller's thread before start.
        final String params = temp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getShopShareEmailTemplate(storeId, params, handler);
            }
        }).start();
    }

    @Deprecated
    public void shareToFriends(final String storeId, String recipients, String message, final HttpResponseHandler handler) {
        // A null or empty recipients value falls back to "FRIENDS". The message is put as given,
        // even when null.
        if (TextUtils.isEmpty(recipients)) { recipients = "FRIENDS"; }
        HashMap<String, String> params = new HashMap<>();
        params.put("recipients", recipients);
        params.put("message", message);
        final String paramsString = TrusperUtils.generateUrlParamFromMap(params, null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                api.shareToFriends(storeId, paramsString, handler);
            }
        }).start();
    }

    public void getShopFacet(final String params, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getShopFacet(params, handler);
            }
        }).start();
    }

    public void getShopListByCategory(final String params, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getShopListByCategory(params, handler);
            }
        }).start();
    }

    /**
     * The Runnable captures the caller's list reference rather than a copy, so changes made to it
     * before uploadImages reads it are seen.
     */
    public void uploadImages(final List<String> urls, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.uploadImages(urls, handler);
            }
        }).start();
    }

    public void getShopSuggestList(final String param, final HttpResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getShopSuggestList(param, responseHandler);
            }
        }).start();
    }

    public void getTopBrandList(final Map<String, String> paramMap, final HttpResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.getTopBrandList(paramMap, responseHandler);
            }
        }).start();
    }
}
