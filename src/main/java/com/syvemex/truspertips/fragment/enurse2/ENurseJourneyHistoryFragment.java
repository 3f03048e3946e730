package com.syvemex.truspertips.fragment.enurse2;

import com.syvemex.truspertips.fragment.enurse.JourneyPhotosHistoryFragment;

/**
 * The history of an eNurse journey (Constants.INTENT_JOURNEY_ID, Constants.TYPE): its check-up photos over time, as JourneyPhotosHistoryFragment shows them.
 */
public class ENurseJourneyHistoryFragment extends JourneyPhotosHistoryFragment {
}
