/*
 * Builds and runs blocking OkHttp requests over one lazily created client, shared by every
 * subclass and by multipart uploads. buildRequest turns a method name, a URL, an optional body and
 * two optional headers into a Request. execute runs it and copies the status and body text into a
 * HttpResponseResult, so non-2xx replies come back as results rather than exceptions.
 * setRequestHeader fills a caller's map with the same app headers, for code that builds its
 * requests elsewhere.
 */
package com.syvemex.truspertips.api.http;

import android.text.TextUtils;

import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.interceptor.RequestHeaderInterceptor;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking requests on OkHttp for the older request path. Every request passes through
 * RequestHeaderInterceptor, so it carries the same X-TP headers, user agent and (for internal
 * hosts) bearer token as the Retrofit path. Meant to be called off the main thread.
 */
public class BaseHttpHelper {

    private static final String TAG = "BaseHttpHelper";

    /**
     * Shared by HttpHelper, MarketplaceHttpHelper and postMultipart, so they use one connection
     * pool and one interceptor. Reach it only through getClient.
     */
    private static OkHttpClient client;

    /**
     * Synchronized so that two threads arriving first cannot each build a client. The limits are
     * 30 s to connect and 60 s per read or write.
     */
    protected static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new RequestHeaderInterceptor())
                    .build();
        }
        return client;
    }

    /**
     * Puts the app's X-TP headers and user agent into the given map (the bearer token is left to
     * the caller).
     */
    public static void setRequestHeader(Map<String, String> headers) {
        // A null map is ignored, and existing entries with the same names are overwritten.
        if (headers == null) return;
        BuildEnvironmentManager env = BuildEnvironmentManager.getInstance();
        headers.put("X-TP-APP", env.getTeapotHeaderVersionCode());
        headers.put("X-TP-DEVICE", env.getTeapotHeaderDevice());
        headers.put("X-TP-LOCALE", env.getTeapotHeaderLocale());
        headers.put("X-TP-CLIENT", env.getTeapotHeaderClient());
        headers.put("X-TP-ENV", env.getTeapotHeaderEnvironment());
        headers.put("X-TP-UNIQUE", env.getTeapotHeaderUnique());
        headers.put("User-Agent", MuselyHelper.getUserAgent());
    }

    protected static Request.Builder newRequest(String url, String contentType, String accept) {
        Request.Builder builder = new Request.Builder().url(url);
        // An empty or null value leaves the header out, and header() replaces any value set
        // earlier.
        if (!TextUtils.isEmpty(contentType)) {
            builder.header("Content-Type", contentType);
        }
        if (!TextUtils.isEmpty(accept)) {
            builder.header("Accept", accept);
        }
        return builder;
    }

    protected static RequestBody createBody(String body, String contentType) {
        MediaType mediaType = TextUtils.isEmpty(contentType) ? null : MediaType.parse(contentType);
        // A null body becomes an empty one because OkHttp requires a body for POST and PUT. An
        // empty contentType yields a body with no media type.
        return RequestBody.create(body == null ? "" : body, mediaType);
    }

    protected static Request buildRequest(String method, String url, String body, String contentType, String accept) {
        Request.Builder builder = newRequest(url, contentType, accept);
        // GET never carries a body. DELETE uses the bodiless form only when body is empty;
        // otherwise DELETE and every other method get a body built from body and contentType.
        if ("GET".equals(method)) {
            builder.get();
        } else if ("DELETE".equals(method) && TextUtils.isEmpty(body)) {
            builder.delete();
        } else {
            builder.method(method, createBody(body, contentType));
        }
        return builder.build();
    }

    /**
     * Runs the request and copies the status code and the body text into the result. A network
     * failure throws IOException.
     */
    protected static HttpResponseResult execute(Request request, HttpResponseResult result) throws IOException {
        LogUtils.d(TAG, request.method() + " " + request.url());
        // try-with-resources closes the response so the connection is released, and string() reads
        // the whole body before that happens.
        try (Response response = getClient().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String data = responseBody != null ? responseBody.string() : "";
            // The code is copied whatever the status, so callers must check it themselves.
            result.setResultCode(response.code());
            result.setResultData(data);
            LogUtils.d(TAG, response.code() + " " + request.url());
        }
        return result;
    }

    /**
     * Posts a multipart body (for example the parts of a media asset).
     */
    public static HttpResponseResult postMultipart(String url, RequestBody multipartBody, String accept) throws IOException {
        // No Content-Type header is set here because the multipart body supplies its own type,
        // with the boundary.
        Request.Builder builder = new Request.Builder().url(url).post(multipartBody);
        if (!TextUtils.isEmpty(accept)) {
            builder.header("Accept", accept);
        }
        return execute(builder.build(), new HttpResponseResult());
    }

    protected static HttpResponseResult request(String method, String url, String body, String contentType, String accept) throws IOException {
        return execute(buildRequest(method, url, body, contentType, accept), new HttpResponseResult());
    }
}
