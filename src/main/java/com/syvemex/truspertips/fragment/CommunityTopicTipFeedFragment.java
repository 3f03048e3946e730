package com.syvemex.truspertips.fragment;

/**
 * Community Topic Tip Feed page. Shows what its starter passed (IntentKey.FROM).
 */
public class CommunityTopicTipFeedFragment extends SimplePageFragment {
}
