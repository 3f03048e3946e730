/*
 * Sets the contract for request outcomes. BasicHttpResponseHandler implements both methods and
 * turns them into success, failure and finish hooks.
 */
package com.syvemex.truspertips.api;

import com.syvemex.truspertips.api.result.HttpResponseResult;

/**
 * Receives the outcome of one request. The request layers call exactly one of the two methods,
 * on whatever thread the request ran on.
 */
public abstract class HttpResponseHandler {

    public abstract void onSuccess(HttpResponseResult result, Object data);

    public abstract void onError(HttpResponseResult result, Object data);
}
