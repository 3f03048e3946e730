/*
 * Every public getter resolves a RetrofitApiType to a base URL, fetches or builds the Retrofit
 * cached for that type and URL, and asks it to create the service proxy. getRetrofit is the one
 * synchronized entry point to the shared cache. createClient picks the header interceptor for each
 * type, and the nested interceptor handles HeyDoctor requests. Inside getRetrofit the order
 * matters: the base URL is resolved before the key is built, so a changed server address yields a
 * fresh Retrofit instead of the old one.
 */
package com.syvemex.truspertips.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.network.api.KlaviyoApiService;
import com.syvemex.truspertips.network.api.TeaDoctorApiService;
import com.syvemex.truspertips.network.converter.ResponseConverterFactory;
import com.syvemex.truspertips.network.interceptor.RequestHeaderInterceptor;
import com.syvemex.truspertips.network.interceptor.TeaDoctorRequestHeaderInterceptor;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services of each server. Base URLs come from BuildEnvironmentManager and are
 * read on every call, so a changed setting takes effect for the next service; one Retrofit is kept
 * per base URL. Teapot and teashop requests go through RequestHeaderInterceptor, TeaDoctor requests
 * through TeaDoctorRequestHeaderInterceptor. Enqueued callbacks run on the main thread.
 */
public class ApiFactory {

    /**
     * Keyed by type name and base URL. Entries are never removed, so every address used stays
     * cached for the life of the process. Touch this map only inside the synchronized getRetrofit,
     * because HashMap is not thread-safe.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();
    /**
     * Serializing special floating-point values lets NaN and infinities be written instead of
     * making Gson throw.
     */
    private static final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    /**
     * Enqueued callbacks are handed to the main thread, whatever platform Retrofit detects.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting to the main looper runs each callback on the main thread.
            handler.post(command);
        }
    };

    public static <T> T getTeapotApi(Class<T> service) {
        return getRetrofit(RetrofitApiType.teapot).create(service);
    }

    public static <T> T getTeashopApi(Class<T> service) {
        return getRetrofit(RetrofitApiType.teashop).create(service);
    }

    public static <T> T getHeyDoctorApi(Class<T> service) {
        return getRetrofit(RetrofitApiType.heydoctor).create(service);
    }

    public static TeaDoctorApiService getTeaDoctorApi() {
        return getRetrofit(RetrofitApiType.teadoc).create(TeaDoctorApiService.class);
    }

    public static KlaviyoApiService getKlaviyoApi() {
        return getRetrofit(RetrofitApiType.klaviyo).create(KlaviyoApiService.class);
    }

    /**
     * Picks the server from the service's ApiEnv annotation; teapot when it has none.
     */
    public static <T> T getApi(Class<T> service) {
        // getAnnotation sees only an ApiEnv placed on this interface itself, because ApiEnv is not
        // marked as inherited; one on a super-interface is ignored.
        ApiEnv apiEnv = service.getAnnotation(ApiEnv.class);
        RetrofitApiType type = apiEnv != null ? apiEnv.value() : RetrofitApiType.teapot;
        return getRetrofit(type).create(service);
    }

    public static String getBaseUrl(RetrofitApiType type) {
        BuildEnvironmentManager env = BuildEnvironmentManager.getInstance();
        String url;
        switch (type) {
            case teashop:
                url = env.getTeashopServerAddress();
                break;
            case teadoc:
                url = env.getTeaDoctorServerAddress();
                break;
            case heydoctor:
                url = env.getHeyDoctorServerAddress();
                break;
            case klaviyo:
                url = env.getKlaviyoServerAddress();
                break;
            case teapot:
            default:
                url = env.getTeapotServerAddress();
                break;
        }
        // A null or empty address is replaced with the localhost URL, so that Retrofit.Builder
        // always receives a URL.
        if (TextUtils.isEmpty(url)) {
            url = "http://localhost/";
        }
        // Retrofit rejects a base URL whose path does not end in a slash, so one is appended: a
        // base ending in "/v1" becomes one ending in "/v1/".
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized Retrofit getRetrofit(RetrofitApiType type) {
        String baseUrl = getBaseUrl(type);
        // Including the type in the key keeps apart two types that share an address, since their
        // clients carry different interceptors.
        String key = type.name() + "|" + baseUrl;
        Retrofit retrofit = retrofits.get(key);
        if (retrofit == null) {
            // Converter factories are tried in the order they are added: ResponseConverterFactory
            // gets the first chance, scalars handle String and primitive bodies, and Gson, which
            // accepts any type, must stay last.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(createClient(type))
                    .addConverterFactory(ResponseConverterFactory.create(gson, type.name()))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build();
            retrofits.put(key, retrofit);
        }
        return retrofit;
    }

    protected static OkHttpClient createClient(RetrofitApiType type) {
        // Each Retrofit gets its own client with these timeouts: 30 seconds to connect and 60
        // seconds to read or write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        // Klaviyo requests get no header interceptor; teapot, teashop and any type not listed here
        // fall through to the default RequestHeaderInterceptor.
        switch (type) {
            case teadoc:
                builder.addInterceptor(new TeaDoctorRequestHeaderInterceptor());
                break;
            case heydoctor:
                builder.addInterceptor(new HeyDoctorHeaderInterceptor());
                break;
            case klaviyo:
                break;
            default:
                builder.addInterceptor(new RequestHeaderInterceptor());
                break;
        }
        return builder.build();
    }

    /**
     * Adds the user agent, JSON defaults and the HeyDoctor bearer token kept in user preferences.
     */
    static class HeyDoctorHeaderInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
            Request original = chain.request();
            // header() replaces any existing value, so this user agent always overrides one set by
            // the caller, while the JSON defaults below only fill in missing headers.
            Request.Builder builder = original.newBuilder()
                    .header("User-Agent", MuselyHelper.getUserAgent());
            if (original.header("Content-Type") == null) {
                builder.header("Content-Type", "application/json");
            }
            if (original.header("Accept") == null) {
                builder.header("Accept", "application/json");
            }
            // The token is read on every request, so a new or cleared token takes effect at once
            // without rebuilding the client; an empty token sends no Authorization header, and
            // "abc" sends "Bearer abc".
            String token = TaUserPreference.getInstance(ChajiApplication.getInstance()).getHeyDoctorToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header("Authorization", "Bearer " + token);
            }
            return chain.proceed(builder.build());
        }
    }
}
