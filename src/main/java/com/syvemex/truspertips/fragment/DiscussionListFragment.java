package com.syvemex.truspertips.fragment;

/**
 * Discussion List page. Shows what its starter passed.
 */
public class DiscussionListFragment extends SimplePageFragment {
}
