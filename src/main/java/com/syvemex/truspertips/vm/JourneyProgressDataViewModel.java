/*
 * Holds one live JourneyProgressData value through ShareViewModel's lazy storage.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;

public class JourneyProgressDataViewModel extends ShareViewModel<JourneyProgressData> {
}
