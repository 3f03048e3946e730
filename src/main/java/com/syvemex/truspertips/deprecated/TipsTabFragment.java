package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.BasicFragment;

/**
 * The old main page's Home tab: hosts the tips list (TipsSingleLaneFragment).
 */
public class TipsTabFragment extends BasicFragment {

    private Fragment childFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            FrameLayout layout = new FrameLayout(inflater.getContext());
            layout.setId(View.generateViewId());
            rootView = layout;
        }
        return rootView;
    }

    @Override
    protected void initView() {
        childFragment = new TipsSingleLaneFragment();
        childFragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().replace(rootView.getId(), childFragment).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
    }

    public Fragment getChildFragment() {
        return childFragment;
    }
}
