/*
 * Connects an RxJava stream to the shared response handler. Each emitted Response turns into
 * exactly one onSuccess or onError call, and a stream error turns into onError with a null result
 * and the throwable's message.
 */
package com.syvemex.truspertips.network.callback;

import android.text.TextUtils;

import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import retrofit2.Response;

/**
 * RxJava observer of a Retrofit Response that reads it like HttpResultResponseCallback does: the
 * result's data on success, the parsed error body on a failed status, and onFailed with a null
 * result on a network error.
 */
public class HttpObserverResponseCallback extends BasicHttpResponseHandler implements Observer<Response<MarketPlaceHttpResponseResult>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Response<MarketPlaceHttpResponseResult> response) {
        MarketPlaceHttpResponseResult result = response.body();
        // Only a failed status with no parsed body has its error body read. That body can be read
        // only once, and an IOException leaves result null.
        if (result == null && !response.isSuccessful() && response.errorBody() != null) {
            try {
                String body = response.errorBody().string();
                if (!TextUtils.isEmpty(body)) {
                    result = new MarketPlaceHttpResponseResult(body);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty result is made when nothing could be parsed, so the status code is still
        // attached and onError receives a non-null result.
        if (result == null) {
            result = new MarketPlaceHttpResponseResult();
        }
        result.setResultCode(response.code());
        // The HTTP status and the result's own success flag must both agree, so a 200 whose body
        // reports failure goes to onError.
        if (response.isSuccessful() && result.isSuccessRequest()) {
            onSuccess(result, result.getData());
        } else {
            onError(result, null);
        }
    }

    @Override
    public void onError(Throwable e) {
        onError(null, e != null ? e.getMessage() : "");
    }

    @Override
    public void onComplete() {
    }
}
