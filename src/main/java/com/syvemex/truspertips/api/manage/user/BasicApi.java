/*
 * Turns teashop HTTP replies into handler callbacks. sendMarket picks the MarketplaceHttpHelper
 * call by method name. parseData then checks the reply, takes out its "data" member and runs it
 * through a DATAParser before calling onSuccess or onError. Any exception on that path, a
 * JSONException from a malformed body included, ends in reportError, which builds a result when
 * none came back. objectParser and listParser are the usual parsers; both build beans through
 * newInstance, which looks for a public constructor taking a JSONObject.
 */
package com.syvemex.truspertips.api.manage.user;

import android.text.TextUtils;
import android.util.Pair;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.http.MarketplaceHttpHelper;
import com.syvemex.truspertips.api.manage.marketplace.DATAParser;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the teashop managers: replies carry the envelope {"error","errorCode","moreInfo","data"}
 * and count as successful when the HTTP code is a success and errorCode is 0.
 */
public class BasicApi extends BaseApi {

    private static final String TAG = "BasicApi";

    /**
     * The inherited int overload checks the HTTP code first, so a failed status is never wrapped
     * or read. Only then does the teashop envelope decide, through
     * MarketPlaceHttpResponseResult.isSuccessRequest.
     */
    public boolean isSuccessRequest(HttpResponseResult result) {
        if (result == null || !isSuccessRequest(result.getResultCode())) {
            return false;
        }
        return toMarketResult(result).isSuccessRequest();
    }

    /**
     * A result that already is a marketplace result is returned as it is, so it is never wrapped
     * twice.
     */
    protected static MarketPlaceHttpResponseResult toMarketResult(HttpResponseResult result) {
        if (result instanceof MarketPlaceHttpResponseResult) {
            return (MarketPlaceHttpResponseResult) result;
        }
        return new MarketPlaceHttpResponseResult(result);
    }

    /**
     * Reads the "data" part through the parser and reports the outcome to the handler; an error
     * hands on the data that its envelope carries.
     */
    protected void parseData(HttpResponseHandler handler, HttpResponseResult result, DATAParser parser) throws JSONException {
        // Without a handler the body is not read at all, so no JSONException can come from it
        // either.
        if (handler == null) return;
        if (result != null && isSuccessRequest(result)) {
            Object data = null;
            // An empty body is not an error: the parser then receives null as data.
            if (!TextUtils.isEmpty(result.getResultData())) {
                JSONObject json = new JSONObject(result.getResultData());
                // A JSON null "data" becomes Java null rather than JSONObject.NULL. Parsers
                // therefore see null, a JSONObject, a JSONArray or a plain scalar.
                data = json.isNull("data") ? null : json.get("data");
            }
            // Without a parser the raw data counts as parsed. A parser that returns null, or false
            // as first, sends even a successful request on to the error branch below.
            Pair<Boolean, Object> pair = parser != null ? parser.parse(data) : new Pair<Boolean, Object>(true, data);
            if (pair != null && Boolean.TRUE.equals(pair.first)) {
                handler.onSuccess(result, pair.second);
                return;
            }
        }
        // A business error may carry data of its own (an unpaid order's orders): it goes with the error
        Object failed = null;
        // Error data is only looked for when the body starts with "{", so text or array bodies
        // reach onError with null. A successful reply that the parser rejected also comes through
        // here, and its data is parsed a second time.
        if (result != null && parser != null && result.getResultData() != null && result.getResultData().trim().startsWith("{")) {
            JSONObject json = new JSONObject(result.getResultData());
            // A missing or null "data" gives no pair, so failed stays null.
            Pair<Boolean, Object> pair = json.isNull("data") ? null : parser.parse(json.get("data"));
            failed = pair != null && Boolean.TRUE.equals(pair.first) ? pair.second : null;
        }
        handler.onError(result, failed);
    }

    /**
     * Reports a failed request: a missing result becomes one with code 404.
     */
    protected void reportError(Exception e, HttpResponseResult result, HttpResponseHandler handler) {
        LogUtils.w(TAG, "request failed: " + e);
        // The handler always gets a non-null result, even when the helper threw before returning
        // one. A result that did arrive keeps its own code.
        if (result == null) {
            result = new HttpResponseResult();
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
        }
        if (handler != null) {
            handler.onError(result, null);
        }
    }

    /**
     * Sends a teashop request and reports it through the parser (the "data" part as it is when
     * the parser is null).
     */
    protected void sendMarket(String method, String url, String body, String contentType, HttpResponseHandler handler, DATAParser parser) {
        // Declared outside the try so that reportError can pass on a reply that arrived before
        // parsing failed.
        HttpResponseResult result = null;
        try {
            MarketplaceHttpHelper helper = MarketplaceHttpHelper.getInstance();
            // Method names are matched exactly and case-sensitively. Any other value, such as
            // "get" in lower case, falls to GET and its body is dropped. A null method makes the
            // switch throw, and the catch below reports that as an error.
            switch (method) {
                case "POST":
                    result = helper.post(url, body, contentType, JSON);
                    break;
                case "PUT":
                    result = helper.put(url, body, contentType, JSON);
                    break;
                case "DELETE":
                    result = helper.delete(url, body, contentType, JSON);
                    break;
                default:
                    result = helper.get(url, true, contentType, JSON);
                    break;
            }
            // Parsing runs inside the try. A malformed body, or an exception thrown by the
            // handler's onSuccess, is therefore reported through reportError with the result kept.
            parseData(handler, result, parser);
        } catch (Exception e) {
            reportError(e, result, handler);
        }
    }

    /**
     * A parser building one clazz from an object "data" (or handing scalars on as they are).
     */
    protected DATAParser objectParser(final Class clazz) {
        return new DATAParser() {
            @Override
            protected Pair<Boolean, Object> parseDataObject(Object data) {
                // Only JSON objects are mapped. Arrays, strings, numbers and null pass through
                // unchanged and still count as success. A null from newInstance reaches onSuccess
                // as the data.
                if (data instanceof JSONObject && clazz != null) {
                    return new Pair<Boolean, Object>(true, newInstance((JSONObject) data, clazz));
                }
                return new Pair<Boolean, Object>(true, data);
            }
        };
    }

    /**
     * A parser building a list of clazz from an array "data" or the array under data.list.
     */
    protected DATAParser listParser(final Class clazz) {
        return new DATAParser() {
            @Override
            protected Pair<Boolean, Object> parseDataObject(Object data) {
                // getListFromJSON only throws here on array text that fails to parse. That case
                // yields null, which parseData treats as a failure.
                try {
                    return new Pair<Boolean, Object>(true, getListFromJSON(data, clazz));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Builds a list of mClass from a JSON array, or from the array under "list" of an object.
     */
    protected List getListFromJSON(Object data, Class mClass) throws JSONException {
        // An empty list, never null, comes back for data of any other shape, such as null, a
        // number or an object without a "list" array.
        List list = newListInstance(mClass);
        JSONArray array = null;
        if (data instanceof JSONArray) {
            array = (JSONArray) data;
        } else if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            // The optJSONArray check guards the strict getJSONArray, so a "list" that is absent or
            // not an array leaves array null instead of throwing.
            if (object.optJSONArray("list") != null) {
                array = object.getJSONArray("list");
            }
        } else if (data instanceof String && ((String) data).trim().startsWith("[")) {
            array = new JSONArray((String) data);
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                // Objects become beans. An item whose bean fails to build (null from newInstance)
                // is dropped, so the list can be shorter than the array.
                if (item instanceof JSONObject) {
                    Object obj = newInstance((JSONObject) item, mClass);
                    if (obj != null) list.add(obj);
                } else if (mClass == null || mClass.isInstance(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Builds one bean through its JSONObject constructor; the JSON itself when there is none.
     */
    protected Object newInstance(JSONObject json, Class mClass) {
        // With no class, the JSON object itself is the bean.
        if (mClass == null) return json;
        try {
            Constructor constructor = mClass.getConstructor(JSONObject.class);
            return constructor.newInstance(json);
        } catch (NoSuchMethodException e) {
            // A class without that constructor gets the raw JSONObject back, so a list of mClass
            // can hold JSONObjects.
            return json;
        } catch (Exception e) {
            // Any other failure, such as the constructor throwing, gives null, and getListFromJSON
            // leaves such items out.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new mutable ArrayList whatever mClass is. The method is protected, so a subclass
     * can override it to choose another list.
     */
    protected List newListInstance(Class mClass) {
        return new ArrayList();
    }
}
