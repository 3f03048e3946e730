package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Face Rx Questionnaire Pregnant page. Shows what its starter passed.
 */
public class FaceRxQuestionnairePregnantFragment extends SimplePageFragment {
}
