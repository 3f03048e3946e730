/*
 * Sends each request through the shared client, adding the KDSESSID cookie when one is known. Any
 * new KDSESSID in the reply's Set-Cookie headers is stored in the static MarketplaceApi.KDSESSID,
 * and the body is wrapped in a MarketPlaceHttpResponseResult. That session value is shared by all
 * threads and used by every later teashop request.
 */
package com.syvemex.truspertips.api.http;

import android.text.TextUtils;

import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking teashop requests. The result is a MarketPlaceHttpResponseResult parsed from the
 * teashop envelope (error, errorCode, moreInfo, data) with the HTTP status as its result code.
 * The teashop session id (KDSESSID cookie) is sent back once the server has set it.
 */
public class MarketplaceHttpHelper extends BaseHttpHelper {

    /**
     * One shared instance, created lazily under the class lock.
     */
    private static MarketplaceHttpHelper instance;

    public static MarketplaceHttpHelper getInstance() {
        synchronized (MarketplaceHttpHelper.class) {
            if (instance == null) {
                instance = new MarketplaceHttpHelper();
            }
            return instance;
        }
    }

    public HttpResponseResult get(String url, boolean withHeaders, String contentType, String accept) throws IOException {
        // withHeaders is not used; the client's interceptor adds the app headers either way.
        return send("GET", url, null, contentType, accept);
    }

    public HttpResponseResult post(String url, String body, String contentType, String accept) throws IOException {
        return send("POST", url, body, contentType, accept);
    }

    public HttpResponseResult put(String url, String body, String contentType, String accept) throws IOException {
        return send("PUT", url, body, contentType, accept);
    }

    public HttpResponseResult delete(String url, String body, String contentType, String accept) throws IOException {
        return send("DELETE", url, body, contentType, accept);
    }

    private HttpResponseResult send(String method, String url, String body, String contentType, String accept) throws IOException {
        Request request = buildRequest(method, url, body, contentType, accept);
        if (!TextUtils.isEmpty(MarketplaceApi.KDSESSID)) {
            // header() replaces any Cookie header the request already had, so only the session
            // cookie is sent.
            request = request.newBuilder().header("Cookie", "KDSESSID=" + MarketplaceApi.KDSESSID).build();
        }
        try (Response response = getClient().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String data = responseBody != null ? responseBody.string() : "";
            // The session is read from every reply, error statuses included, before the body is
            // parsed.
            readSessionId(response.headers("Set-Cookie"));
            // An empty body skips the parsing constructor and gives a default result.
            MarketPlaceHttpResponseResult result = TextUtils.isEmpty(data)
                    ? new MarketPlaceHttpResponseResult() : new MarketPlaceHttpResponseResult(data);
            // Set after construction so that the result code is always the HTTP status.
            result.setResultCode(response.code());
            result.setResultData(data);
            return result;
        }
    }

    /**
     * Takes the text between "KDSESSID=" and the first ';', or to the end if there is no ';':
     * "KDSESSID=ab12; Path=/" gives "ab12". If several cookies match, the last one wins, and the
     * prefix match is case-sensitive.
     */
    private static void readSessionId(List<String> cookies) {
        if (cookies == null) return;
        for (String cookie : cookies) {
            if (cookie != null && cookie.startsWith("KDSESSID=")) {
                int end = cookie.indexOf(';');
                MarketplaceApi.KDSESSID = cookie.substring("KDSESSID=".length(), end > 0 ? end : cookie.length());
            }
        }
    }
}
