/*
 * Holds one shared ItemData value and reports whether it is marked for update.
 */
package com.syvemex.truspertips.vm;

import androidx.lifecycle.MutableLiveData;

import com.syvemex.truspertips.adpater.delegate.ItemData;

public class ItemDataViewModel extends ShareViewModel<ItemData> {

    /**
     * False when no value has been stored yet.
     */
    public boolean isNew() {
        MutableLiveData<ItemData> liveData = getLiveData();
        ItemData itemData = liveData.getValue();
        if ((itemData != null) && (itemData.update)) {
            return true;
        } else {
            return false;
        }
    }
}
