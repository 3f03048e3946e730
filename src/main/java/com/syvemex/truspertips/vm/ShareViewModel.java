/*
 * Holds one lazily created MutableLiveData. release discards it when it has no active observers
 * and the model isn't persistent, so the next getLiveData builds a fresh instance.
 */
package com.syvemex.truspertips.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvemex.truspertips.utils.LogUtils;

public class ShareViewModel<T> extends ViewModel {
    protected MutableLiveData<T> data;
    protected boolean persistent; //是否一直持有


    /**
     * The two branches differ only in the log line; the same instance is returned until release
     * clears it.
     */
    public MutableLiveData<T> getLiveData() {
        if (data == null) {
            data = new MutableLiveData<>();
            LogUtils.d(getClass().getSimpleName(), String.format("getLiveData: %s, new data: %s", this, data));
        } else {
            LogUtils.d(getClass().getSimpleName(), String.format("getLiveData: %s, data: %s", this, data));
        }
        return data;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        LogUtils.d(getClass().getSimpleName(), String.format("onCleared: %s, data: %s", this, data));
    }

    public void release() {
        if (data != null && !data.hasActiveObservers() && !persistent) {
            LogUtils.d(getClass().getSimpleName(), String.format("release: %s, data: %s", this, data));
            data = null;
        }
    }

    /**
     * Returns this so the call can be chained after obtaining the model.
     */
    public ShareViewModel<T> setPersistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }
}
