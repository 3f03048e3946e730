/*
 * Turns a response body into a MarketPlaceHttpResponseResult whose resultData keeps the raw text
 * and whose data is the converted payload. A JSON object is first read as an envelope by
 * parseJSON, and either the envelope's data or the whole text goes to the parseJsonStr hook;
 * arrays also go there, and any other text to parsePrimitiveStr. Both hooks return their input
 * unchanged here, so subclasses choose the target types.
 */
package com.syvemex.truspertips.network.converter;

import android.text.TextUtils;

import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpResponseConverter extends AbstractResponseConverter<MarketPlaceHttpResponseResult> {

    @Override
    public MarketPlaceHttpResponseResult convert(ResponseBody responseBody) throws IOException {
        return convert(responseBody.string());
    }

    public MarketPlaceHttpResponseResult convert(String result) throws IOException {
        Object object = result;

        MarketPlaceHttpResponseResult httpResponseResult = new MarketPlaceHttpResponseResult();
        httpResponseResult.setResultData(result);

        // Outside isTeashop mode the error code is preset to 200 before any parsing.
        if (!isTeashop) {
            httpResponseResult.setErrorCode(HttpURLConnection.HTTP_OK);
        }

        if (!TextUtils.isEmpty(result)) {
            Object json = null;
            try {
                json = new JSONTokener(result).nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) json;
                String data = result;
                // The envelope is parsed first, so an enveloped reply hands its "data" part on;
                // a scalar "data" (number, boolean, text) is passed on as it is.
                httpResponseResult.parseJSON(jsonObject);
                Object envelopeData = null;
                // Example: {"error":0,"data":[...]} counts as enveloped and only the data text
                // goes to parseJsonStr; {"id":1} does not, so the whole text goes.
                boolean enveloped = isTeashop || (jsonObject.has("error") && jsonObject.has("data"));
                if (enveloped) {
                    envelopeData = httpResponseResult.getData();
                    if (envelopeData == JSONObject.NULL) envelopeData = null;
                    data = envelopeData == null ? null : envelopeData.toString();
                }

                if (enveloped && !(envelopeData instanceof JSONObject) && !(envelopeData instanceof JSONArray)) {
                    object = envelopeData;
                } else {
                    object = parseJsonStr(data);
                }
            } else if (json instanceof JSONArray) {
                // JSON arrays go to the subclass hook as well
                object = parseJsonStr(result);
            } else {
                // Text that fails to tokenize leaves json null, so the default hook returns null
                // data.
                object = parsePrimitiveStr(result, json);
            }
        }

        // Overwrites any data parseJSON stored; empty text leaves the text itself as data.
        httpResponseResult.setData(object);

        return httpResponseResult;
    }

    protected Object parseJsonStr(String str) {
        return str;
    }

    protected Object parsePrimitiveStr(String str, Object object) {
        return object;
    }

}
