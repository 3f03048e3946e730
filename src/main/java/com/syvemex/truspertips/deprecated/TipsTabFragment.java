/*
 * Puts the tips list fragment into the base host frame when the view is set up; getChildFragment
 * returns null until initView has run.
 */
package com.syvemex.truspertips.deprecated;

import androidx.fragment.app.Fragment;

/**
 * The old main page's Home tab: hosts the tips list (TipsSingleLaneFragment).
 */
public class TipsTabFragment extends FrameHostFragment {

    private Fragment childFragment;

    @Override
    protected void initView() {
        childFragment = host(new TipsSingleLaneFragment());
    }

    public Fragment getChildFragment() {
        return childFragment;
    }
}
