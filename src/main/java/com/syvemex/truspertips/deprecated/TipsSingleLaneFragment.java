/*
 * Wraps the tips list in the base host frame and passes the main page's requests on to it. A
 * reload reaches the hosted list only while that list is attached, the stock notice is a toast,
 * and the look switch only changes the root's background colour.
 */
package com.syvemex.truspertips.deprecated;

import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The old Home tab's tips list: hosts a SubTipsSingleLaneFragment (fragment). The main page asks
 * it to reload, to show the out-of-stock notice, and to switch between the tips and the
 * marketplace look.
 */
public class TipsSingleLaneFragment extends FrameHostFragment {

    public SubTipsSingleLaneFragment fragment;

    @Override
    protected void initView() {
        fragment = host(new SubTipsSingleLaneFragment());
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
        // There is no root before the view exists, so the call changes nothing then.
        if (rootView != null) {
            rootView.setBackgroundColor(mpUI ? 0xFFF7F7F7 : 0xFFFFFFFF);
        }
    }
}
