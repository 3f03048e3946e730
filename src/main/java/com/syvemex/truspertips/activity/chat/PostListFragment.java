/*
 * Narrows the inherited discussion query to one topic. It adds k=trct to the base parameters, and
 * adds ti with the topic id only when the topicId argument is positive.
 */
package com.syvemex.truspertips.activity.chat;

import com.syvemex.truspertips.fragment.DiscussionListFragment;

import java.util.Map;

/**
 * The discussions of a topic (arguments type, topicId, topicName; a topicId of -1 is all topics),
 * newest first. onRefresh loads them again after a discussion was added.
 */
public class PostListFragment extends DiscussionListFragment {

    @Override
    protected Map<String, String> listParams() {
        Map<String, String> params = super.listParams();
        params.put("k", "trct");
        // A missing bundle or key gives -1, and zero or negative ids also skip ti, so the list
        // covers all topics.
        int topicId = getArguments() == null ? -1 : getArguments().getInt("topicId", -1);
        if (topicId > 0) {
            params.put("ti", String.valueOf(topicId));
        }
        return params;
    }

    public void onRefresh() {
        // A detached fragment skips the reload.
        if (isAdded()) {
            reload();
        }
    }
}
