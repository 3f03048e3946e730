package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Face Rx Questionnaire Commitment page. Shows what its starter passed.
 */
public class FaceRxQuestionnaireCommitmentFragment extends SimplePageFragment {
}
