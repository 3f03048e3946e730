/*
 * Caches visits per tag: by visit id, or under the fixed "face-rx" and "spot-rx" tags.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.model.heydoc.HeyDocVisit;

public class HeyDoctorVisitListViewModel extends ShareListViewModel<HeyDocVisit> {

    public void setValue(HeyDocVisit itemData) {
        if (itemData != null) {
            super.postValue(itemData.getId(), itemData);
        }
    }

    public void setFaceRx(HeyDocVisit itemData) {
        if (itemData != null) {
            super.postValue("face-rx", itemData);
        }
    }

    /**
     * Because the setters post, reading right after setting may still return the previous visit or
     * null.
     */
    public HeyDocVisit getFaceRxVisit() {
        return super.getValue("face-rx");
    }

    public void setSpotRx(HeyDocVisit itemData) {
        if (itemData != null) {
            super.postValue("spot-rx", itemData);
        }
    }

    public HeyDocVisit getSpotRxVisit() {
        return super.getValue("spot-rx");
    }
}
