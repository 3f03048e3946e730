/*
 * Shared request plumbing for the service classes. execute picks the app or teashop HTTP helper by
 * method and turns an exception or a null reply into a result with code 5001. request and
 * requestForHandler run execute on a new Thread, then pass the result to dispatch or to a Handler
 * message. shop goes through ShopCaller and BasicApi instead. objectOf and listOf build Parsers
 * that turn response bodies into beans through each class's JSONObject constructor, and join and
 * query build the URLs.
 */
package com.syvemex.truspertips.business.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.http.HttpHelper;
import com.syvemex.truspertips.api.http.MarketplaceHttpHelper;
import com.syvemex.truspertips.api.manage.user.BasicApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The request step the services share: runs one call on a worker Thread and hands the outcome to
 * the caller's handler (onSuccess with the response body for 200/201/204, onError otherwise), or
 * posts 5000 (body as obj) / 5001 to a plain Handler.
 */
public class ServiceRequest {

    private static final String TAG = "ServiceRequest";
    /**
     * Passed as both media-type arguments of every helper call made by execute and ShopCaller.
     */
    public static final String JSON = "application/json";

    /**
     * Used as message what codes. 5001 is also the result code given to a call that threw or got
     * no reply, which isSuccess counts as failure.
     */
    public static final int MSG_SUCCESS = 5000;
    public static final int MSG_FAILED = 5001;

    /**
     * Turns a successful response into the object handed to onSuccess.
     */
    public interface Parser {
        Object parse(HttpResponseResult result) throws Exception;
    }

    public static String teashop(String path) {
        // The host comes from BuildEnvironmentManager, so teashop URLs follow the build
        // environment.
        return join(BuildEnvironmentManager.getInstance().getTeashopServerAddress(), path);
    }

    /**
     * Puts exactly one slash between host and path: "h/"+"/p" and "h"+"p" both give "h/p". A full
     * http or https URL in path is returned unchanged, and a null part counts as empty.
     */
    private static String join(String host, String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (host == null) {
            host = "";
        }
        if (host.endsWith("/") && path.startsWith("/")) {
            return host + path.substring(1);
        }
        if (!host.endsWith("/") && !path.startsWith("/")) {
            return host + "/" + path;
        }
        return host + path;
    }

    /**
     * Adds a query string, with "?" or "&" as the URL needs.
     */
    public static String query(String url, String params) {
        // Null or empty params leave the URL untouched.
        if (TextUtils.isEmpty(params)) {
            return url;
        }
        if (params.startsWith("?") || params.startsWith("&")) {
            params = params.substring(1);
        }
        // A URL that already ends in a separator takes the params directly, so no separator is
        // doubled.
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + params;
        }
        // Example: ("/x?a=1", "&b=2") drops the leading "&", and since the URL already holds "?"
        // it gives "/x?a=1&b=2".
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    public static boolean isSuccess(HttpResponseResult result) {
        // Only 200, 201 and 204 count; other 2xx codes and redirects go to onError.
        return result != null && (result.getResultCode() == 200 || result.getResultCode() == 201
                || result.getResultCode() == 204);
    }

    /**
     * Runs the call on the current thread.
     *
     * @param method GET, POST, PUT or DELETE
     * @param shop   true for the teashop server (its session and envelope), false for teapot
     */
    public static HttpResponseResult execute(String method, String url, String body, boolean shop) {
        HttpResponseResult result;
        try {
            // Any method other than POST, PUT or DELETE, including null, is sent as GET.
            if (shop) {
                MarketplaceHttpHelper helper = MarketplaceHttpHelper.getInstance();
                if ("POST".equals(method)) {
                    result = helper.post(url, body, JSON, JSON);
                } else if ("PUT".equals(method)) {
                    result = helper.put(url, body, JSON, JSON);
                } else if ("DELETE".equals(method)) {
                    result = helper.delete(url, body, JSON, JSON);
                } else {
                    result = helper.get(url, true, JSON, JSON);
                }
            } else {
                if ("POST".equals(method)) {
                    result = HttpHelper.post(url, body, JSON, JSON);
                } else if ("PUT".equals(method)) {
                    result = HttpHelper.put(url, body, JSON, JSON);
                } else if ("DELETE".equals(method)) {
                    result = HttpHelper.delete(url, body, JSON, JSON);
                } else {
                    result = HttpHelper.get(url, true, JSON, JSON);
                }
            }
        } catch (Exception e) {
            // Exceptions never escape; the log line names the method and URL, and the caller sees
            // a 5001 result.
            LogUtils.w(TAG, method + " " + url + " failed: " + e);
            result = new HttpResponseResult();
            result.setResultCode(MSG_FAILED);
        }
        // A helper may return null. Replacing it here lets callers such as requestForHandler read
        // the result without a null check.
        if (result == null) {
            result = new HttpResponseResult();
            result.setResultCode(MSG_FAILED);
        }
        return result;
    }

    /**
     * Runs the call on a worker thread; the handler may be null.
     */
    public static void request(final String method, final String url, final String body, final boolean shop,
                               final Parser parser, final HttpResponseHandler handler) {
        // The caller returns at once; execute and then dispatch run inside the Runnable, so the
        // handler only ever sees a finished result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult result = execute(method, url, body, shop);
                dispatch(result, parser, handler);
            }
        }).start();
    }

    public static void request(String method, String url, String body, boolean shop, HttpResponseHandler handler) {
        // No parser, so onSuccess gets the raw body string.
        request(method, url, body, shop, null, handler);
    }

    /**
     * Hands a finished call to the handler: the parsed object on success, or onError when the call
     * or the parser failed.
     */
    public static void dispatch(HttpResponseResult result, Parser parser, HttpResponseHandler handler) {
        // With no handler the finished call is dropped, although execute has still run.
        if (handler == null) {
            return;
        }
        if (isSuccess(result)) {
            Object data;
            try {
                // Example: a 200 body "{}" with objectOf(null) gives an empty JSONObject; without
                // a parser, onSuccess gets the body text itself.
                data = parser != null ? parser.parse(result) : result.getResultData();
            } catch (Exception e) {
                LogUtils.w(TAG, "parse failed: " + e);
                // A parse failure goes to onError with null data, while result still carries the
                // success code.
                handler.onError(result, null);
                return;
            }
            handler.onSuccess(result, data);
        } else {
            // The raw body goes with onError too, so a handler can read the server's error text.
            handler.onError(result, result != null ? result.getResultData() : null);
        }
    }

    /**
     * Runs the call on a worker thread and posts 5000 with the response body, or 5001, to the
     * Handler (which may be null).
     */
    public static void requestForHandler(final String method, final String url, final String body,
                                         final boolean shop, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult result = execute(method, url, body, shop);
                if (handler != null) {
                    // obtainMessage and sendMessage deliver the message on the Handler's own
                    // looper thread.
                    Message msg = handler.obtainMessage(isSuccess(result) ? MSG_SUCCESS : MSG_FAILED);
                    // execute never returns null, so getResultData can be called here without a
                    // check.
                    msg.obj = result.getResultData();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * One ShopCaller is shared by every shop call, from whatever thread makes it.
     */
    private static final ShopCaller shopCaller = new ShopCaller();

    /**
     * Runs a teashop call on a worker thread and reads the envelope's "data": into one bean of
     * the class (its JSONObject constructor), a list of them (the array in data or data.list), or
     * data itself when the class is null.
     */
    public static void shop(final String method, final String url, final String body, final Class clazz,
                            final boolean list, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                shopCaller.send(method, url, body, clazz, list, handler);
            }
        }).start();
    }

    private static class ShopCaller extends BasicApi {
        void send(String method, String url, String body, Class clazz, boolean list, HttpResponseHandler handler) {
            // sendMarket, listParser and objectParser come from BasicApi; the subclass lets the
            // static shop method reach them.
            sendMarket(method, url, body, JSON, handler, list ? listParser(clazz) : objectParser(clazz));
        }
    }

    /**
     * Builds one bean of the class from the JSON body through the class's JSONObject constructor
     * (the JSONObject itself when the class is null).
     */
    public static Parser objectOf(final Class clazz) {
        return new Parser() {
            @Override
            public Object parse(HttpResponseResult result) throws Exception {
                // An empty body yields null, which dispatch still passes to onSuccess.
                if (TextUtils.isEmpty(result.getResultData())) {
                    return null;
                }
                // nextValue accepts any JSON value, so a top-level array, string or number is
                // returned as is instead of failing.
                Object json = new JSONTokener(result.getResultData()).nextValue();
                if (!(json instanceof JSONObject)) {
                    return json;
                }
                return newInstance((JSONObject) json, clazz);
            }
        };
    }

    /**
     * Builds a list of beans of the class from the JSON body: the body's array, or the first array
     * found inside its object (such as {"xl":{"x":[...]}}).
     */
    public static Parser listOf(final Class clazz) {
        return new Parser() {
            @Override
            public Object parse(HttpResponseResult result) throws Exception {
                List list = new ArrayList();
                String body = result.getResultData();
                if (TextUtils.isEmpty(body)) {
                    return list;
                }
                // findArray looks through at most three levels of objects, and an array held
                // directly by an object wins over one nested deeper.
                JSONArray array = findArray(new JSONTokener(body).nextValue(), 0);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Items that are not objects, e.g. the strings in ["a","b"], are added
                        // unchanged. Objects whose bean comes back null are skipped, so the list
                        // can be shorter than the array.
                        Object item = array.get(i);
                        if (item instanceof JSONObject) {
                            Object bean = newInstance((JSONObject) item, clazz);
                            if (bean != null) {
                                list.add(bean);
                            }
                        } else {
                            list.add(item);
                        }
                    }
                }
                return list;
            }
        };
    }

    /**
     * Returns the value itself when it is an array. For an object it returns the first array value
     * in the order keys() gives, else it searches the nested objects one by one while depth is
     * under 3. Example: {"xl":{"x":[1]}} finds [1] at depth 1.
     */
    private static JSONArray findArray(Object json, int depth) {
        if (json instanceof JSONArray) {
            return (JSONArray) json;
        }
        if (json instanceof JSONObject && depth < 3) {
            JSONObject object = (JSONObject) json;
            java.util.Iterator<String> keys = object.keys();
            List<Object> nested = new ArrayList<>();
            while (keys.hasNext()) {
                Object value = object.opt(keys.next());
                if (value instanceof JSONArray) {
                    return (JSONArray) value;
                }
                if (value instanceof JSONObject) {
                    nested.add(value);
                }
            }
            for (Object value : nested) {
                JSONArray array = findArray(value, depth + 1);
                if (array != null) {
                    return array;
                }
            }
        }
        return null;
    }

    /**
     * A class without a public JSONObject constructor gets the JSONObject back instead of a bean.
     * Any other failure, such as the constructor throwing, is logged and gives null.
     */
    public static Object newInstance(JSONObject json, Class clazz) {
        if (clazz == null) {
            return json;
        }
        try {
            Constructor constructor = clazz.getConstructor(JSONObject.class);
            return constructor.newInstance(json);
        } catch (NoSuchMethodException e) {
            return json;
        } catch (Exception e) {
            LogUtils.w(TAG, "cannot build " + clazz.getSimpleName() + ": " + e);
            return null;
        }
    }
}
