/*
 * A MutableLiveData subclass whose onInactive override only delegates, adding no behavior.
 */
package com.syvemex.truspertips.vm;

import androidx.lifecycle.MutableLiveData;

public class CustomLiveData<T> extends MutableLiveData<T>  {

    @Override
    protected void onInactive() {
        super.onInactive();
    }
}
