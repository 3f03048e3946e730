package com.syvemex.truspertips.activity.chat;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * The posts of a topic (arguments type, topicId, topicName). Shows what its starter passed;
 * onRefresh shows it again after a post was added.
 */
public class PostListFragment extends SimplePageFragment {

    public void onRefresh() {
        if (isAdded() && contentView != null) {
            initData();
        }
    }
}
