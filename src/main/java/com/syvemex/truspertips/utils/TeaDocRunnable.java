/*
 * Holds the inputs and results of a doctor-visit check. It is a LoginRunnable whose public fields
 * the check fills before it runs the callback, so the callback reads visits and prescriptions
 * straight from these fields instead of from parameters.
 */
package com.syvemex.truspertips.utils;

import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;

import java.util.List;

/**
 * The runnable of a doctor-visit check: MuselyHelper.checkTeaDocAvailableVisit fills in the
 * user's first visit and, when checkPrescription is set, the prescriptions of the same type before
 * it runs.
 */
public class TeaDocRunnable extends LoginRunnable {

    public TeaDocVisitData firstVisit;
    public TeaDocVisitData firstUnLinkedVisit;
    /** Whether the check also loads the prescriptions. */
    public boolean checkPrescription = true;
    /**
     * Starts as true, so it stays true unless the check sets it otherwise.
     */
    public boolean canBuy = true;
    public boolean isVisitLinked;
    public List<Prescription> prescriptions;
    public Prescription firstPrescription;
    public Prescription firstNonClosedPrescription;
}
