/*
 * Shows the neck-cream feed page on the shared base feed. It supplies the layout, the names and rx
 * type "neck-rx", and logs a page view on init. In debug builds it also attaches a debug action to
 * the shop button that opens the older neck feed fragment with the same arguments.
 */
package com.syvemex.truspertips.fragment.feed5;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.NeckProductFeedFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

public class NeckFeed5Fragment extends Feed5BaseFragment {

    @Override
    protected int getProductPrice() {
        // Uses the base price with no fallback of its own.
        return super.getProductPrice();
    }

    @Override
    protected void initView() {
        super.initView();

        // Logged every time the view is initialized.
        GlobalAnalytics.getInstance().log("VIEW_NECK_CREAM_PAGE", createEventTrackingParams());
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_neck_cream_5;
    }

    @Override
    protected void setEvent() {
        // The debug action is attached before super.setEvent, so the base class wires the shop
        // button afterwards.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(shopButton, v -> {
                // Forwards this fragment's own arguments, so the older page opens for the same
                // product context.
                IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                        NeckProductFeedFragment.class, getArguments(),
                        0
                );
            }, "Old Version");
        }
        super.setEvent();
    }

    @Override
    protected String getEventTrackingProductName() {
        return "Neck Cream";
    }

    @Override
    protected String getProductName() {
        return "The Neck Cream";
    }

    @Override
    public String getRxType() {
        return "neck-rx";
    }
}
