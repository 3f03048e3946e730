package com.syvemex.truspertips.fragment.journey;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Journey Survey Questions page. Shows what its starter passed.
 */
public class JourneySurveyQuestionsFragment extends SimplePageFragment {
}
