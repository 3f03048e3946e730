/*
 * Sets up the shared Feed5 product page for the spot cream by supplying the layout, product names
 * and the "spot-rx" type that the base class reads. A page-view event is logged once the base view
 * is built. When the debug tool is enabled, extra debug actions are attached to the shop button
 * and price view before the base class wires its own events.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.os.Bundle;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.SpotFeedFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

public class SpotFeed5Fragment extends Feed5BaseFragment {

    @Override
    protected int getProductPrice() {
        return super.getProductPrice();
    }

    @Override
    protected void initView() {
        super.initView();
        GlobalAnalytics.getInstance().log("VIEW_SPOT_CREAM_PAGE", createEventTrackingParams());
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void setEvent() {
        // The debug hooks are installed before super.setEvent() runs.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(shopButton, v -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotFeedFragment.class, getArguments(), 0), "Old Version");

            DebugTools.setViewDebug(pricePerDayView, v -> {
                Bundle args = new Bundle();
                // The add-on page gets this page's rx type so it knows which product it is adding
                // to.
                args.putString("rxType", getRxType());
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), IntentManager.CommonFragment.getAddCleanserAndDayCreamBundleFragmentPageClass(), args, 0);
            } , "Add On");
        }
        super.setEvent();
    }

    @Override
    protected String getEventTrackingProductName() {
        return "Spot Cream";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_spot_cream_5;
    }

    @Override
    protected String getProductName() {
        return "The Spot Cream";
    }

    @Override
    public String getRxType() {
        return "spot-rx";
    }
}
