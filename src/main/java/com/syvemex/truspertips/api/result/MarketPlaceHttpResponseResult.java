/*
 * Wraps an HTTP result in the shop's JSON envelope. Both constructors store the raw body through
 * setResultData, which picks the payload first; parseBody then reads the envelope fields and
 * settles the final payload in data. A result counts as successful only when both the HTTP status
 * and the envelope's errorCode allow it. data is transient, so Java serialization keeps the raw
 * body but drops the parsed payload.
 */
package com.syvemex.truspertips.api.result;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A teashop reply: the envelope {"error":"","errorCode":0,"moreInfo":"","data":...} on top of the
 * HTTP status and raw body. A positive errorCode is a business error.
 */
public class MarketPlaceHttpResponseResult extends HttpResponseResult {
    private transient Object data;
    private String error;
    private int errorCode;
    private String moreInfo;

    public MarketPlaceHttpResponseResult() {
    }

    /**
     * Reads the envelope from a raw body, e.g. an error body; a body that is no JSON object only
     * becomes resultData.
     */
    public MarketPlaceHttpResponseResult(String body) {
        setResultData(body);
        parseBody(body);
    }

    public MarketPlaceHttpResponseResult(HttpResponseResult result) {
        if (result == null) {
            return;
        }
        setResultCode(result.getResultCode());
        // Set before parseBody, so the payload picked by setResultData is in place; parseBody then
        // reads the same body again to fill error, errorCode and moreInfo.
        setResultData(result.getResultData());
        setResultMessage(result.getResultMessage());
        parseBody(result.getResultData());
    }

    /**
     * Keeps the raw body and, when it is an envelope with a non-null "data", takes that as the
     * payload, so HttpResponseConverter hands only the payload to its bean converter.
     */
    @Override
    public void setResultData(String resultData) {
        super.setResultData(resultData);
        if (TextUtils.isEmpty(resultData)) {
            return;
        }
        try {
            // nextValue accepts any JSON value, so a top-level array or string is tried here too,
            // but only an object with a non-null "data" sets the payload.
            Object json = new JSONTokener(resultData).nextValue();
            if (json instanceof JSONObject && !((JSONObject) json).isNull("data")) {
                data = ((JSONObject) json).opt("data");
            }
        } catch (JSONException e) {
            // not JSON: no payload
        }
    }

    private void parseBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            // The body's kind decides data: an object goes through parseJSON, an array becomes the
            // payload as it is, and a bare value or non-JSON text such as "Bad Gateway" is kept as
            // the original string.
            Object json = new JSONTokener(body).nextValue();
            if (json instanceof JSONObject) {
                parseJSON((JSONObject) json);
            } else if (json instanceof JSONArray) {
                data = json;
            } else {
                data = body;
            }
        } catch (JSONException e) {
            // plain-text body: kept in resultData only
            data = body;
        }
    }

    public void parseJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("error")) {
            error = json.optString("error");
        }
        // Checked with has, so a reply without "errorCode" keeps 0, which isSuccessRequest reads
        // as no error.
        if (json.has("errorCode")) {
            errorCode = json.optInt("errorCode", errorCode);
        }
        if (!json.isNull("moreInfo")) {
            moreInfo = json.optString("moreInfo");
        }
        if (json.has("data")) {
            data = json.opt("data");
        }
    }

    /**
     * True when the HTTP status (if known) is 2xx and the envelope carries no business error: an
     * errorCode of 0 or an HTTP success code (200, 201, 204).
     */
    public boolean isSuccessRequest() {
        // A resultCode of 0 means no HTTP status was set, as after the String constructor, so only
        // the envelope decides. For example, status 200 with errorCode 404 is false, and status 0
        // with errorCode 201 is true.
        boolean httpOk = resultCode == 0 || (resultCode >= 200 && resultCode < 300);
        boolean codeOk = errorCode == 0 || errorCode == HttpURLConnection.HTTP_OK
                || errorCode == HttpURLConnection.HTTP_CREATED || errorCode == HttpURLConnection.HTTP_NO_CONTENT;
        return httpOk && codeOk;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    @Override
    public String toString() {
        return "MarketPlaceHttpResponseResult{resultCode=" + resultCode + ", errorCode=" + errorCode
                + ", error=" + error + ", moreInfo=" + moreInfo + "}";
    }
}
