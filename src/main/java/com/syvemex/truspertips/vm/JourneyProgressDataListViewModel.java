/*
 * Stores each journey's progress under the journey id taken from the progress object itself, so
 * callers pass only the data and never a separate key.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;

/**
 * Journey progress, one LiveData per journey id.
 */
public class JourneyProgressDataListViewModel extends ShareListViewModel<JourneyProgressData> {

    /**
     * Stores the progress under its own journey id; null is ignored.
     */
    public void setValue(JourneyProgressData data) {
        if (data != null) {
            super.setValue(data.getJourneyId(), data);
        }
    }
}
