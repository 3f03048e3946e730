package com.syvemex.truspertips.fragment;

/**
 * About US page. Shows what its starter passed (SETTING_MODE).
 */
public class AboutUSFragment extends SimplePageFragment {
}
