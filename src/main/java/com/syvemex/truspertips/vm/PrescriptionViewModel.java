/*
 * Holds one live Prescription value through ShareViewModel's lazy storage.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.model.marketplace.Prescription;

public class PrescriptionViewModel extends ShareViewModel<Prescription> {
}
