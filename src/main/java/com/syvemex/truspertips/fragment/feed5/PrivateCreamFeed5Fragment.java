/*
 * Shows the private-cream feed page on the shared base feed. It supplies the layout, the names and
 * rx type "private-cream", and logs a page view each time the view is initialized. In debug builds
 * it attaches a debug action to the shop button that opens the older private-cream feed fragment
 * with this fragment's arguments.
 */
package com.syvemex.truspertips.fragment.feed5;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.PrivateCreamFeedFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

public class PrivateCreamFeed5Fragment extends Feed5BaseFragment {

    @Override
    protected int getProductPrice() {
        // Uses the base price with no fallback of its own.
        return super.getProductPrice();
    }

    @Override
    protected void initView() {
        super.initView();

        GlobalAnalytics.getInstance().log("VIEW_PRIVATE_CREAM_PAGE", createEventTrackingParams());
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_private_cream_5;
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            // Attached before super.setEvent, so the base class wires the shop button afterwards.
            // The older page receives the same arguments.
            DebugTools.setViewDebug(shopButton, v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                        PrivateCreamFeedFragment.class, getArguments(),
                        0
                );
            }, "Old Version");
        }

        super.setEvent();
    }

    @Override
    protected String getEventTrackingProductName() {
        return "Private Cream";
    }

    @Override
    protected String getProductName() {
        return "The Private Cream";
    }

    @Override
    public String getRxType() {
        return "private-cream";
    }
}
