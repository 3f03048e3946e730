package com.syvemex.truspertips.fragment;

/**
 * Covid19 Notice page. Shows what its starter passed.
 */
public class Covid19NoticePopupFragment extends SimplePageFragment {
}
