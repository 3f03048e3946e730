/*
 * Every request goes through request, which maps a method name to the matching HttpHelper call. An
 * IOException there becomes a result that carries only a status code. The get, post, put and
 * delete helpers return that result directly, with 404 as the failure code. send adds the success
 * check, reports once to a handler, and uses 5001 for a failed send. appendQuery is the one place
 * where query text is joined to a URL.
 */
package com.syvemex.truspertips.api.manage.user;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.http.HttpHelper;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.LogUtils;

import java.io.IOException;

/**
 * Shared base of the blocking teapot managers: success codes, query joining and the common
 * request-and-report steps. The methods block, so they run off the main thread.
 */
public class BaseApi {

    /**
     * Media type strings passed to HttpHelper as content and accept types.
     */
    public static final String JSON = "application/json";
    public static final String TEXT = "text/plain";
    /** Result code given to handlers when the request could not be sent. */
    public static final int NETWORK_ERROR_CODE = 5001;

    /**
     * 200, 201, 202 and 204 count as success.
     */
    public boolean isSuccessRequest(int resultCode) {
        // Any other code counts as failure, including the 404 or 5001 set when a send fails.
        return resultCode == 200 || resultCode == 201 || resultCode == 202 || resultCode == 204;
    }

    /**
     * Joins query parameters to a URL whether or not either side already holds "?" or "&amp;".
     */
    public static String appendQuery(String url, String params) {
        // Null or empty params leave the URL unchanged.
        if (TextUtils.isEmpty(params)) return url;
        // Strips every leading "?" or "&", so "??a=1" becomes "a=1".
        while (params.startsWith("?") || params.startsWith("&")) {
            params = params.substring(1);
        }
        // Params made only of separators, such as "&", add nothing.
        if (TextUtils.isEmpty(params)) return url;
        // The URL already ends ready for a parameter, so no separator is added.
        if (url.endsWith("?") || url.endsWith("&")) return url + params;
        // "/x" with "a=1" gives "/x?a=1", and "/x?b=2" with "&a=1" gives "/x?b=2&a=1".
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    /**
     * Sends one teapot request; a network failure gives a result holding failCode.
     */
    protected HttpResponseResult request(String method, String url, String body, String contentType, String accept, int failCode) {
        try {
            // Names match exactly and in capitals. Any other value takes the GET branch.
            switch (method) {
                case "POST":
                    return HttpHelper.post(url, body, contentType, accept);
                case "PUT":
                    return HttpHelper.put(url, body, contentType, accept);
                case "DELETE":
                    return HttpHelper.delete(url, body, contentType, accept);
                default:
                    // The body argument is not used for GET.
                    return HttpHelper.get(url, true, contentType, accept);
            }
        } catch (IOException e) {
            LogUtils.w("BaseApi", method + " " + url + " failed: " + e);
            HttpResponseResult result = new HttpResponseResult();
            // Only the code is set on the returned result; no body is given.
            result.setResultCode(failCode);
            return result;
        }
    }

    protected HttpResponseResult get(String url) {
        // A failed GET returns 404, the same code as a real not-found reply.
        return request("GET", url, null, JSON, JSON, 404);
    }

    protected HttpResponseResult get(String url, String accept) {
        return request("GET", url, null, JSON, accept, 404);
    }

    protected HttpResponseResult post(String url, String body, String contentType, String accept) {
        return request("POST", url, body, contentType, accept, 404);
    }

    protected HttpResponseResult put(String url, String body, String contentType, String accept) {
        return request("PUT", url, body, contentType, accept, 404);
    }

    protected HttpResponseResult delete(String url) {
        // DELETE is sent with an empty body and JSON types.
        return request("DELETE", url, "", JSON, JSON, 404);
    }

    /**
     * Parses a reply into the object handed to onSuccess; the raw body by default.
     */
    protected interface Parser {
        /**
         * Any exception thrown here is caught by send and turned into onError.
         */
        Object parse(HttpResponseResult result) throws Exception;
    }

    /**
     * Sends the request and reports it: onSuccess with the parsed data on a success code, else
     * onError; a network failure ends in onError with code 5001, a parse failure in onError too.
     */
    protected void send(String method, String url, String body, String contentType, String accept,
                        HttpResponseHandler handler, Parser parser) {
        // The request is sent before the null handler check, so it still goes out when no handler
        // is given.
        HttpResponseResult result = request(method, url, body, contentType, accept, NETWORK_ERROR_CODE);
        if (handler == null) return;
        // Only the four success codes reach the parser.
        if (isSuccessRequest(result.getResultCode())) {
            Object data;
            try {
                // With no parser, the raw body string is the data.
                data = parser != null ? parser.parse(result) : result.getResultData();
            } catch (Exception e) {
                LogUtils.w("BaseApi", "parse failed for " + url + ": " + e);
                // The second onError argument is always null in this class.
                handler.onError(result, null);
                return;
            }
            // onSuccess runs outside the try, so an exception thrown by the handler reaches the
            // caller instead of becoming onError.
            handler.onSuccess(result, data);
        } else {
            // Both failed sends (5001) and server error codes take this path, with the result
            // carrying the code.
            handler.onError(result, null);
        }
    }
}
