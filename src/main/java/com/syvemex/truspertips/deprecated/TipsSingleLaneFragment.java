package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The old Home tab's tips list: hosts a SubTipsSingleLaneFragment (fragment). The main page asks
 * it to reload, to show the out-of-stock notice, and to switch between the tips and the
 * marketplace look.
 */
public class TipsSingleLaneFragment extends BasicFragment {

    public SubTipsSingleLaneFragment fragment;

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
        fragment = new SubTipsSingleLaneFragment();
        fragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().replace(rootView.getId(), fragment).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
    }

    /** Reloads the list. */
    public void getShopData() {
        if (fragment != null && fragment.isAdded()) {
            fragment.setRefresh();
        }
    }

    public void showOutOfStockPopWindows() {
        TrusperUtils.showToast("Sorry, this item is out of stock.");
    }

    /** Switches to the marketplace look (or back). */
    public void turnMPUI(boolean mpUI) {
        if (rootView != null) {
            rootView.setBackgroundColor(mpUI ? 0xFFF7F7F7 : 0xFFFFFFFF);
        }
    }
}
