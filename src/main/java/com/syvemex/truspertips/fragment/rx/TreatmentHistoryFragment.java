/*
 * A two-tab container: the "Activity" tab holds the treatment history list and the "Treatment
 * Plan" tab holds the prescription list. Both child fragments get a copy of this fragment's
 * arguments. TabFragmentViewPager binds the tab layout, the pager and the children. Each tab
 * header is a TabViewHolder that draws a pink rounded background when selected. initData opens
 * preferredIndex, or the first tab by default. updatePrescriptionTab rewrites the second tab's
 * label with a count.
 */
package com.syvemex.truspertips.fragment.rx;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.TabFragmentViewPager;
import com.syvemex.truspertips.widget.custom.tablayout.TabLayout;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;

import java.util.Arrays;

@DebugClassPage(related = {TreatmentHistoryListFragment.class, TreatmentPrescriptionListFragment.class, TreatmentPrescriptionListV2Fragment.class})
public class TreatmentHistoryFragment extends BasicFragment {

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected TabFragmentViewPager tabFragmentViewPager;

    protected TreatmentHistoryListFragment historyFragment;
    protected TreatmentPrescriptionListV2Fragment prescriptionFragment;

    // -1 means no preference; a value set before initData runs picks the tab that opens first.
    protected int preferredIndex = -1;

    protected TabFragmentViewPager.SimpleTabViewHolderCreator tabViewHolderCreator;
    protected TabFragmentViewPager.TabViewHolder              prescriptionTabViewHolder;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_treatment_history_container;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        if (viewPager instanceof HackyViewPager) {
            ((HackyViewPager)viewPager).setLocked(true);
        }

        tabFragmentViewPager = new TabFragmentViewPager(tabLayout, viewPager, getChildFragmentManager());

        // The arguments are copied into one new Bundle that both children share, so this
        // fragment's own arguments object is not handed to them.
        Bundle arguments = new Bundle();
        if (getArguments() != null) {
            arguments.putAll(getArguments());
        }

        historyFragment = new TreatmentHistoryListFragment();
        historyFragment.setArguments(arguments);

        prescriptionFragment = new TreatmentPrescriptionListV2Fragment();
        prescriptionFragment.setArguments(arguments);

        ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_selected}, new int[0]},
                                                           new int[] {Color.WHITE, Colors.DARK_PINK});

        tabViewHolderCreator = new TabFragmentViewPager.SimpleTabViewHolderCreator(getContext(), Arrays.asList(
                new TabViewHolder(getContext(), "Activity"),
                new TabViewHolder(getContext(), "Treatment Plan")));

        tabFragmentViewPager.setup(Arrays.<Fragment>asList(historyFragment, prescriptionFragment), tabViewHolderCreator);

        // Holder for index 1, the Treatment Plan tab, kept so updatePrescriptionTab can relabel
        // it.
        prescriptionTabViewHolder = tabViewHolderCreator.createTabViewHolder(1);

    }

    @Override
    protected void initData() {

        setTitle("Treatment History");

        if (preferredIndex >= 0) {
            viewPager.setCurrentItem(preferredIndex);
        } else {
            viewPager.setCurrentItem(0);
        }

    }

    @Override
    protected void setEvent() {

    }

    // Example: size 3 gives the label "Treatment Plan(3)". Nothing happens if the holder is null
    // or is not a SimpleTabViewHolder.
    public void updatePrescriptionTab(int size) {
        if (prescriptionTabViewHolder != null && prescriptionTabViewHolder instanceof TabFragmentViewPager.SimpleTabViewHolder) {
            TabFragmentViewPager.SimpleTabViewHolder simpleTabViewHolder = (TabFragmentViewPager.SimpleTabViewHolder) prescriptionTabViewHolder;
            simpleTabViewHolder.updateLabel(String.format("Treatment Plan(%d)", size));
        }
    }

    // Tab header whose text is white when selected and dark pink otherwise. The selected tab is
    // filled dark pink, with its outer corners rounded by position.
    public static class TabViewHolder extends TabFragmentViewPager.SimpleTabViewHolder {

        protected PaintDrawable leftBg, rightBg, middleBg;

        public TabViewHolder(Context context, String label) {
            super(context);
            ColorStateList c = new ColorStateList(new int[][]{ { android.R.attr.state_selected }, new int[] { } }, new int[] {
                    Color.WHITE, Colors.DARK_PINK });
            setLabel(label, c);

            // Corner radius of 10dp, converted to pixels for this context.
            int deltaPx = TrusperUtils.dip2px(context, 10);

            // rounded outer corners for the first and last tab
            leftBg = new PaintDrawable(Colors.DARK_PINK);
            // Radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left;
            // this rounds only the left corners.
            leftBg.setCornerRadii(new float[] { deltaPx, deltaPx, 0, 0, 0, 0, deltaPx, deltaPx});

            rightBg = new PaintDrawable(Colors.DARK_PINK);
            rightBg.setCornerRadii(new float[] { 0, 0, deltaPx, deltaPx, deltaPx, deltaPx, 0, 0});

            middleBg = new PaintDrawable(Colors.DARK_PINK);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            // The background changes only when the root view's tag is a material TabLayout.Tab.
            // Position 0 gets the left shape and any other position the right shape; with two
            // tabs, that is the last tab.
            if (rootView.getTag() instanceof com.google.android.material.tabs.TabLayout.Tab) {
                com.google.android.material.tabs.TabLayout.Tab tab = (com.google.android.material.tabs.TabLayout.Tab) rootView.getTag();

                if (selected) {
                    if (tab.getPosition() == 0) {
                        rootView.setBackground(leftBg);
                    } else {
                        rootView.setBackground(rightBg);
                    }
                } else {
                    // An unselected tab has no background, so only its dark pink text shows.
                    rootView.setBackgroundResource(0);
                }
            }

        }

    }
}
