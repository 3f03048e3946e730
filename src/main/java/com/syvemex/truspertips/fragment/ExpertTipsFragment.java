/*
 * Reuses the whole tips grid, with its arguments, titles and paging, and only sends the same
 * queries to the tips service's expert tip list call.
 */
package com.syvemex.truspertips.fragment;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.business.tip.TipsService;

import java.util.Map;

/**
 * The expert tips page: the tip list's expert tips (k=ex) for the "params" argument, such as a topic (fti).
 */
public class ExpertTipsFragment extends CommunityTipsListFragment {

    @Override
    protected void loadTips(Map<String, String> queries, HttpResponseHandler handler) {
        TipsService.getInstance().getExpertTipList(queries, handler);
    }
}
