/*
 * Pages a list of fragments with FragmentStatePagerAdapter, which saves and destroys off-screen
 * pages and calls getItem again when they come back.
 */
package com.syvemex.truspertips.adpater.tip;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The tip pages of a topic, one fragment per page.
 */
public class TopicTipAdapter extends FragmentStatePagerAdapter {

    protected List<? extends Fragment> fragments;

    public TopicTipAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Stores the list only; notify the adapter after changing it.
     */
    public void setValue(List<? extends Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
