/*
 * Keeps one MutableLiveData per tag in a map and creates entries on first lookup, so every get,
 * set or post goes through getLiveData. release removes only entries without active observers, and
 * does nothing when the model is persistent.
 */
package com.syvemex.truspertips.vm;

import androidx.lifecycle.MutableLiveData;

import com.syvemex.truspertips.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
按tag分别缓存数据,根据tag返回数据
 */
public class ShareListViewModel<T> extends ShareViewModel<T>  {
    /**
     * Whatever entry getLiveData returned last, for any tag; release does not reset it.
     */
    protected MutableLiveData<T> latestLiveData;
    protected HashMap<Object, MutableLiveData<T>> map = new HashMap();

    @Override
    public MutableLiveData getLiveData() {
        return getLiveData(null);
    }

    public MutableLiveData<T> getLiveData(Object tag) {
        // Null and the string "null" therefore share one entry.
        tag = tag == null ? "null" : tag;
        MutableLiveData<T> data = map.get(tag);
        if (data == null) {
            data = new MutableLiveData<>();
            map.put(tag, data);
        }
        latestLiveData = data;
        return data;
    }

    public MutableLiveData<T> getLatestLiveData() {
        return latestLiveData;
    }

    public void setValue(Object tag, T data) {
        getLiveData(tag).setValue(data);
    }

    /**
     * Reading an unknown tag still creates and keeps an empty entry, then returns null.
     */
    public T getValue(Object tag) {
        return getLiveData(tag).getValue();
    }

    public void postValue(Object tag, T data) {
        getLiveData(tag).postValue(data);
    }

    public void setValueIfAbsent(Object tag, T data) {
        if (getValue(tag) == null) {
            setValue(tag, data);
        }
    }

    @Override
    protected void onCleared() {
        LogUtils.d(getClass().getSimpleName(), String.format("onCleared: %s, map: %s", this, map));
    }

    @Override
    public void release() {
        if (persistent) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException while deleting
        // during iteration.
        Iterator<Map.Entry<Object, MutableLiveData<T>>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, MutableLiveData<T>> entry = iterator.next();
            MutableLiveData<T> mutableLiveData = entry.getValue();
            if (mutableLiveData != null && !mutableLiveData.hasActiveObservers()) {
                LogUtils.d(getClass().getSimpleName(), String.format("release: %s, tag: %s, data: %s", this, entry.getKey(), mutableLiveData));
                iterator.remove();
            }
        }
    }
}
