/*
 * Callback for replies already converted to MarketPlaceHttpResponseResult, judging success by the
 * result's isSuccessRequest rather than the HTTP code alone. It recovers a result from the error
 * body when the converter gave none, stamps the HTTP code, and hands the result's data to
 * onSuccess or the result alone to onError.
 */
package com.syvemex.truspertips.network.callback;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Response;

public abstract class HttpResultResponseCallback extends BaseResponseCallback<MarketPlaceHttpResponseResult> {

	public HttpResultResponseCallback() {
		super();
	}

	public HttpResultResponseCallback(HttpResponseHandler delegateHandler) {
		super(delegateHandler);
	}

	@Override
	protected void parseResponse(Response<MarketPlaceHttpResponseResult> response) {
		MarketPlaceHttpResponseResult httpResponseResult = response.body();

		// A failed reply has no converted body, so its raw error text is read; blank text or a
		// read error leaves the result null for the fallback below.
		if (httpResponseResult == null && !response.isSuccessful()) {
			try {
				String responseData =  response.errorBody().string();
				if (!TextUtils.isEmpty(responseData)) {
					httpResponseResult = new MarketPlaceHttpResponseResult(responseData);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (httpResponseResult == null) {
			httpResponseResult = new MarketPlaceHttpResponseResult();
		}

		httpResponseResult.setResultCode(response.code());

		// A 204 whose result has no resultData is marked with error code 204 before the success
		// check.
		if (response.code() == 204) {
			if (TextUtils.isEmpty(httpResponseResult.resultData)) {
				httpResponseResult.setErrorCode(HttpURLConnection.HTTP_NO_CONTENT);
			}
		}

		if (httpResponseResult.isSuccessRequest()) {
			onSuccess(httpResponseResult, httpResponseResult.getData());
		} else {
			onError(httpResponseResult, null);
		}
	}

}
