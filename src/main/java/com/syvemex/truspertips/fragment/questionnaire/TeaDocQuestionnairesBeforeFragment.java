package com.syvemex.truspertips.fragment.questionnaire;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Tea Doc Questionnaires Before page. Shows what its starter passed.
 */
public class TeaDocQuestionnairesBeforeFragment extends SimplePageFragment {
}
