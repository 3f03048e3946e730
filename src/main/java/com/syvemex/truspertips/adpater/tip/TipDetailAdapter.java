/*
 * Pages a fixed set of fragments through FragmentPagerAdapter, which keeps fragments it has
 * created in the FragmentManager, keyed by getItemId.
 */
package com.syvemex.truspertips.adpater.tip;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages of a tip's detail screen. Each page fragment gets a stable id from getItemIds(), so a
 * page whose fragment is replaced is rebuilt and the others keep theirs.
 */
public class TipDetailAdapter extends FragmentPagerAdapter {

    protected List<Fragment> fragments;
    /**
     * Filled by callers through getItemIds; a fragment with no entry falls back to its position as
     * its id.
     */
    protected Map<Fragment, Long> itemIds = new HashMap<>();

    public TipDetailAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setValue(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public Map<Fragment, Long> getItemIds() {
        return itemIds;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // For example, a fragment mapped to 42 is keyed by 42 on any page, while an unmapped
        // fragment on page 1 uses 1.
        Long id = itemIds.get(getItem(position));
        return id != null ? id : position;
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment still in the list reports its current page. A removed one returns
        // POSITION_NONE, so the pager drops it on the next notifyDataSetChanged.
        int index = fragments != null ? fragments.indexOf(object) : -1;
        return index >= 0 ? index : POSITION_NONE;
    }
}
