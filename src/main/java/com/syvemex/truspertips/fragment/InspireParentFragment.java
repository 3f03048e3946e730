/*
 * Hosts two child fragments in a ViewPager under a custom TabLayout, joined by
 * TabFragmentViewPager through this fragment's child fragment manager. A lambda builds the tab
 * view for each page position, with a label, a green and a grey icon and a color selector.
 * initData and setEvent do nothing.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.helper.TabFragmentViewPager;
import com.syvemex.truspertips.widget.custom.tablayout.TabLayout;

import java.util.Arrays;

@Deprecated
public class InspireParentFragment extends BasicFragment {
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected TabFragmentViewPager tabFragmentViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_main_inspire, container, false);
        // Setup runs here, before the view is returned, right after the layout is inflated into
        // rootView.
        initViewEvent();
        return rootView;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        tabFragmentViewPager = new TabFragmentViewPager(tabLayout, viewPager, getChildFragmentManager());
        // Page order must match the tab positions in the lambda: position 0 is Discover and
        // position 1 is Topics.
        tabFragmentViewPager.setup(Arrays.asList(new Fragment[]{
                new CommunityHomeTabFragment(),
                new MusesFragment(),
        }), position -> {
            if (position == 0) {
                return new TabFragmentViewPager.SimpleTabViewHolder(this.getContext())
                        .setIconRes(R.drawable.discover_green, R.drawable.discover_grey)
                        .setLabel("Discover", getResources().getColorStateList(
                                R.color.selector_tab_color));
            } else if (position == 1) {
                return new TabFragmentViewPager.SimpleTabViewHolder(this.getContext())
                        .setIconRes(R.drawable.topics_green, R.drawable.topics_grey)
                        .setLabel("Topics", getResources().getColorStateList(
                                R.color.selector_tab_color));
            }
            // Any position other than 0 or 1 gets no tab view.
            return null;
        });
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void setEvent() {

    }
}
