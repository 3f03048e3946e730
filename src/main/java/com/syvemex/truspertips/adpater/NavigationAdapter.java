/*
 * Feeds a ViewPager with fragment pages from a list of title and fragment pairs. The second value
 * of each pair is the page, and the first is the title used by getPageTitle and by getTabView.
 * Because each page is dropped and looked up again on notifyDataSetChanged, editing the caller's
 * list changes pages and titles together after a refresh.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syvemex.truspertips.R;

import java.util.List;

/**
 * Pages of titled fragments for a ViewPager; getTabView gives each page a tab view with its title
 * and a badge.
 */
public class NavigationAdapter extends FragmentStatePagerAdapter {

    protected Context mContext;
    protected List<Pair<String, Fragment>> fragments;

    /**
     * The list is kept by reference, so pages added or removed by the caller show after
     * notifyDataSetChanged.
     */
    public NavigationAdapter(Context context, FragmentManager fm, List<Pair<String, Fragment>> fragments) {
        super(fm);
        this.mContext = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position).second;
    }

    @Override
    public int getCount() {
        // A null list means no pages. getItem and getPageTitle index the list directly, so a
        // position must be below getCount.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).first;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages may be removed or replaced, so every page is looked up again after a change.
        return POSITION_NONE;
    }

    public View getTabView(int position) {
        // The tab is inflated with no parent, so the layout parameters on the XML root are not
        // applied. Only the title is filled in.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_navigation_tab, null);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(getPageTitle(position));
        return view;
    }
}
