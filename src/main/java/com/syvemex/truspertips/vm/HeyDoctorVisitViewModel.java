/*
 * Holds one live HeyDocVisit value, created lazily and released by ShareViewModel.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.model.heydoc.HeyDocVisit;

public class HeyDoctorVisitViewModel extends ShareViewModel<HeyDocVisit> {
}
