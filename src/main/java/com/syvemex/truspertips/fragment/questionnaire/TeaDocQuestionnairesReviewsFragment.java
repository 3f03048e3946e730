package com.syvemex.truspertips.fragment.questionnaire;

/**
 * Review of a visit's questionnaire answers (visitId, visitIdsStr or teaVisit; edit, renew, dosageChange): the page TeaDocBasicQuestionnairesReviewsFragment, which shows this class's layout.
 */
public class TeaDocQuestionnairesReviewsFragment extends TeaDocBasicQuestionnairesReviewsFragment {
}
