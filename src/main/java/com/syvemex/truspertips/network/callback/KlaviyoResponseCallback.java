/*
 * Turns a plain-text reply into the shared onSuccess or onError call, wrapping it in a result that
 * carries the status code and the body text.
 */
package com.syvemex.truspertips.network.callback;

import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;

import retrofit2.Response;

/**
 * Klaviyo answers HTTP 200 with "1" for an accepted event and "0" for a refused one; anything else
 * ends in onFailed.
 */
public abstract class KlaviyoResponseCallback extends BaseResponseCallback<String> {

    @Override
    protected void parseResponse(Response<String> response) {
        HttpResponseResult result = new MarketPlaceHttpResponseResult();
        result.setResultCode(response.code());
        String body = response.body();
        result.setResultData(body);
        // trim lets a trailing newline through. A null body, or any text other than "1", goes to
        // onError with the body passed on as data.
        if (response.isSuccessful() && body != null && "1".equals(body.trim())) {
            onSuccess(result, body);
        } else {
            onError(result, body);
        }
    }
}
