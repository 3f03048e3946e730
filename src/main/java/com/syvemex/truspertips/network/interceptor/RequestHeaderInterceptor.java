/*
 * Decorates every outgoing OkHttp request with client-identity headers from
 * BuildEnvironmentManager, a single app User-Agent and default JSON content headers, then adds the
 * bearer token only for hosts judged internal. It picks per-call timeouts from an InternalTimeout
 * marker header or from slow endpoint paths, logs the request and response with the token masked,
 * and proceeds down the chain. A 401 from an internal host triggers an AUTH_OUT broadcast,
 * throttled through the static report401Time shared by all instances.
 */
package com.syvemex.truspertips.network.interceptor;

import android.content.Intent;
import android.text.TextUtils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestHeaderInterceptor implements Interceptor {

    private static String TAG = "RequestHeaderInterceptor";
    /**
     * Wall-clock millis of the last AUTH_OUT broadcast; starting at 0 lets the first qualifying
     * 401 through at once.
     */
    protected static long report401Time = 0L;

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        // Captured before any edits, so the Content-Type and Accept checks below see only what the
        // caller set.
        Set<String> originalHeaders = originalRequest.headers().names();

        Request.Builder builder = originalRequest.newBuilder()
                .header("X-TP-APP", BuildEnvironmentManager.getInstance().getTeapotHeaderVersionCode())
                .header("X-TP-DEVICE", BuildEnvironmentManager.getInstance().getTeapotHeaderDevice())
                .header("X-TP-LOCALE", BuildEnvironmentManager.getInstance().getTeapotHeaderLocale())
                .header("X-TP-CLIENT", BuildEnvironmentManager.getInstance().getTeapotHeaderClient())
                .header("X-TP-ENV", BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment())
                .header("X-TP-UNIQUE", BuildEnvironmentManager.getInstance().getTeapotHeaderUnique());
        // Removing first leaves exactly one User-Agent, even if the caller supplied its own.
        builder.removeHeader("User-Agent").addHeader("User-Agent", MuselyHelper.getUserAgent());
        if (!originalHeaders.contains("Content-Type")) {
            builder.header("Content-Type", "application/json");
        }

        if (!originalHeaders.contains("Accept")) {
            builder.header("Accept", "application/json");
        }

        // A request counts as internal when its URL host contains "trusper" or "musely" after
        // lowercasing, or is the host of the configured servers (a local stand-in). A null or
        // empty URL is also treated as internal, so it still gets the token.
        boolean isInternalUrl = false;
        HttpUrl httpUrl = originalRequest.url();
        String url = "";
        if (httpUrl != null) {
            url = httpUrl.toString();
            if (!TextUtils.isEmpty(url)) {
                url = url.toLowerCase();
                String host = httpUrl.host().toLowerCase();
                HttpUrl server = HttpUrl.parse(BuildEnvironmentManager.getInstance().getTeapotServerAddress());
                if (host.contains("trusper") || host.contains("musely") || (server != null && host.equals(server.host()))) {
                    isInternalUrl = true;
                }
            } else {
                isInternalUrl = true;
            }
        } else {
            isInternalUrl = true;
        }

        // Read once here so the 401 check below can tell whether the token changed while this call
        // was in flight.
        String token = SystemApi.TOKEN_STR;
        if (isInternalUrl && !TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }

        // InternalTimeout is only a caller-side marker: it is stripped before sending and raises
        // all three timeouts to 100 s.
        if (originalHeaders.contains("InternalTimeout")) {
            builder.removeHeader("InternalTimeout");
            chain = chain.withConnectTimeout(100, TimeUnit.SECONDS)
                    .withReadTimeout(100, TimeUnit.SECONDS)
                    .withWriteTimeout(100, TimeUnit.SECONDS);
        } else if (!TextUtils.isEmpty(url) && (url.contains("/tp/r1/as") || url.contains("f/c/visit"))) {
            chain = chain.withConnectTimeout(60, TimeUnit.SECONDS)
                    .withReadTimeout(200, TimeUnit.SECONDS)
                    .withWriteTimeout(200, TimeUnit.SECONDS);
        }

        Request request = builder.build();

        // t1 is taken before logging, so the reported time includes it; for example 250,000,000 ns
        // elapsed prints as 250.0ms.
        long t1 = System.nanoTime();
        LogUtils.d(TAG, request.toString());
        // Keep the bearer token out of the log
        Headers loggedHeaders = request.headers();
        if (loggedHeaders.get("Authorization") != null) {
            loggedHeaders = loggedHeaders.newBuilder().set("Authorization", "Bearer ***").build();
        }
        LogUtils.d(TAG, String.format("Request headers:\n%s", loggedHeaders));

        okhttp3.Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        LogUtils.d(TAG, response.toString());
        LogUtils.d(TAG, String.format("Response headers in %.1fms:\n%s", (t2 - t1) / 1e6d, response.headers()));

        if (response.code() == 401 && isInternalUrl) {
            // Broadcast at most once per 3000 ms, and only if the token is empty or still the one
            // this request was built with, so a 401 for a token already replaced meanwhile is
            // ignored. Example: after a broadcast at time T, a 401 at T+1000 is skipped and one at
            // T+3500 broadcasts again.
            if (System.currentTimeMillis() - report401Time > 3000 && (TextUtils.isEmpty(token) || token.equals(SystemApi.TOKEN_STR))) {
                Intent intent = new Intent();
                intent.setAction(Constants.AUTH_OUT);
                ChajiApplication.getInstance().sendBroadcast(intent);
                report401Time = System.currentTimeMillis();
            }
        }

        return response;
    }
}
