/*
 * Retrofit callback that reports each completed response to a server through TrusperUtils, then
 * turns it into an HttpResponseResult and routes it to onSuccess or onError. Each of those runs
 * the inherited BasicHttpResponseHandler handling first and then forwards to delegateHandler when
 * one is set. Transport failures skip reporting and parsing and go straight to onError. Subclasses
 * replace parseResponse to decide success differently.
 */
package com.syvemex.truspertips.network.callback;

import com.google.gson.GsonBuilder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.utils.TrusperUtils;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseResponseCallback<T> extends BasicHttpResponseHandler implements Callback<T> {
	/**
	 * Shared by all instances; serializing special floats lets a NaN or Infinity in a body be
	 * written out instead of making Gson throw during the report.
	 */
	protected static GsonBuilder gsonBuilder = new GsonBuilder().serializeSpecialFloatingPointValues();

	protected Call<T> call;
	protected Response<T> response;

	protected HttpResponseHandler delegateHandler;

	public BaseResponseCallback<T> setDelegateHandler(HttpResponseHandler delegateHandler) {
		this.delegateHandler = delegateHandler;
		return this;
	}

	public BaseResponseCallback() {
		super();
	}

	public BaseResponseCallback(HttpResponseHandler delegateHandler) {
		super();
		this.delegateHandler = delegateHandler;
	}

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		this.call = call;
		this.response = response;

		Request request = call.request();

		// Reporting errors, even an OutOfMemoryError from serializing a large body, are only
		// printed, so parseResponse below still runs.
		try {
			TrusperUtils.sendReportToServer(
					request.url().toString(),
					response.code(),
					gsonBuilder.create().toJson(response.body()),
					request.headers().toMultimap(),
					request.method()
			);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		parseResponse(response);
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		this.call = call;
		// No HttpResponseResult exists here; the throwable's message, or empty text when t is
		// null, goes out as the data.
		onError(null, t != null ? t.getMessage() : "");
	}

	protected void parseResponse(Response<T> response) {
		HttpResponseResult httpResponseResult = new MarketPlaceHttpResponseResult();
		httpResponseResult.setResultCode(response.code());

		// Retrofit's isSuccessful means a 2xx code; only then is the body passed on, and onError
		// gets the code alone.
		if (response.isSuccessful()) {
			onSuccess(httpResponseResult, response.body());
		} else {
			onError(httpResponseResult, null);
		}
	}

	@Override
	public void onSuccess(HttpResponseResult result, Object data) {
		super.onSuccess(result, data);

		if (delegateHandler != null) {
			delegateHandler.onSuccess(result, data);
		}
	}

	@Override
	public void onError(HttpResponseResult result, Object data) {
		super.onError(result, data);

		if (delegateHandler != null) {
			delegateHandler.onError(result, data);
		}
	}

}
