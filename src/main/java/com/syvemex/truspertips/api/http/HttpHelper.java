/*
 * Static GET, POST, PUT and DELETE wrappers that pass straight to BaseHttpHelper.request, with a
 * fresh result each time.
 */
package com.syvemex.truspertips.api.http;

import com.syvemex.truspertips.api.result.HttpResponseResult;

import java.io.IOException;

/**
 * Blocking teapot requests: the result holds the HTTP status code and the body text, whatever the
 * status; only a network failure throws.
 */
public class HttpHelper extends BaseHttpHelper {

    /**
     * @param withHeaders kept for the callers' form; the app headers are always sent
     */
    public static HttpResponseResult get(String url, boolean withHeaders, String contentType, String accept) throws IOException {
        // The body is null, so buildRequest sends a plain GET, adding the Content-Type header only
        // if one is given.
        return request("GET", url, null, contentType, accept);
    }

    public static HttpResponseResult post(String url, String body, String contentType, String accept) throws IOException {
        return request("POST", url, body, contentType, accept);
    }

    public static HttpResponseResult put(String url, String body, String contentType, String accept) throws IOException {
        return request("PUT", url, body, contentType, accept);
    }

    public static HttpResponseResult delete(String url, String body, String contentType, String accept) throws IOException {
        // A null or empty body sends a DELETE with no body; any other body goes out with
        // contentType as its media type.
        return request("DELETE", url, body, contentType, accept);
    }
}
