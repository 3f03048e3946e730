package com.syvemex.truspertips.fragment.enurse;

/**
 * "How did you hear about us?" after a FaceRx purchase: the traffic source survey (FaceRxTrafficSourceSurveyFragment).
 */
public class FaceRxHowToHearUsFragment extends FaceRxTrafficSourceSurveyFragment {
}
