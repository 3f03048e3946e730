/*
 * Prepares requests for a separate backend: sets a single app User-Agent, defaults Content-Type
 * and Accept to JSON when the caller left them out, and adds a bearer token from TaUserPreference
 * only while that stored token is reported valid. Unlike RequestHeaderInterceptor it adds no X-TP
 * headers, keeps the chain's timeouts, logs nothing and does not react to a 401.
 */
package com.syvemex.truspertips.network.interceptor;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.io.IOException;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TeaDoctorRequestHeaderInterceptor implements Interceptor {

    private static String TAG = "TeaDoctorRequestHeaderInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        Set<String> originalHeaders = originalRequest.headers().names();

        Request.Builder builder = originalRequest.newBuilder();
        builder.removeHeader("User-Agent").addHeader("User-Agent", MuselyHelper.getUserAgent());
        if (!originalHeaders.contains("Content-Type")) {
            builder.header("Content-Type", "application/json");
        }

        if (!originalHeaders.contains("Accept")) {
            builder.header("Accept", "application/json");
        }

        // With no valid token the request still goes out, just without an Authorization header.
        if (TaUserPreference.getInstance(ChajiApplication.getInstance()).isTeaDoctorTokenValid()) {
            String token = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorToken();
            builder.header("Authorization", "Bearer " + token);
        }

        okhttp3.Response response = chain.proceed(builder.build());

        response.code();

        return response;
    }
}
