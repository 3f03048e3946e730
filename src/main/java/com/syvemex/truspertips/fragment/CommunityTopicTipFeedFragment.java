package com.syvemex.truspertips.fragment;

/**
 * A topic's tip feed: the topic's expert and community tips, as the topic feed shows them.
 */
public class CommunityTopicTipFeedFragment extends CommunityTopicFeedFragment {
}
