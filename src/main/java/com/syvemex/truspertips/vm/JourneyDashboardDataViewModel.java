/*
 * Holds one live JourneyDashboardData value through ShareViewModel's lazy storage.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;

public class JourneyDashboardDataViewModel extends ShareViewModel<JourneyDashboardData> {
}
