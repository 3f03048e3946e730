/*
 * Reuses GroupAdapter's rows for search results and stores a context itself, because
 * GroupAdapter's constructor takes only the list.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;

import com.syvemex.truspertips.adpater.profile.GroupAdapter;
import com.syvemex.truspertips.api.netbean.group.GroupData;

import java.util.List;

/**
 * Groups found by a search, shown like the user's groups list.
 */
public class SearchGroupRecyclerAdapter extends GroupAdapter {

    public SearchGroupRecyclerAdapter(Context context, List<GroupData> objects) {
        super(objects);
        this.mContext = context;
    }
}
