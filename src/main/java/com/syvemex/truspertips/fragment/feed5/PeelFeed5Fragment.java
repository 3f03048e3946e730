/*
 * Shows the spot-peel feed page on the shared base feed. It supplies the layout, the names and rx
 * type "spot-peel", logs a page view, and wires a "learn more" link that opens the rx feed page
 * for "spot-rx". In debug builds the shop button also gets a debug action that opens the older
 * peel feed fragment with the same arguments.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.SpotPeelFeedFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

public class PeelFeed5Fragment extends Feed5BaseFragment {

    protected TextView learnAboutSpotCreamView;

    @Override
    protected int getProductPrice() {
        // Uses the base price with no fallback of its own.
        return super.getProductPrice();
    }

    @Override
    protected void initView() {
        super.initView();

        GlobalAnalytics.getInstance().log("VIEW_SPOT_PEEL_PAGE", createEventTrackingParams());

        // The link view is looked up in this page's layout after the base views are bound.
        learnAboutSpotCreamView = findViewById(R.id.learn_more_about_spot_cream);
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_peel_5;
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            // Attached before super.setEvent, so the base class wires the shop button afterwards.
            // This fragment's arguments are forwarded to the older page.
            DebugTools.setViewDebug(shopButton, v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                        SpotPeelFeedFragment.class, getArguments(),
                        0
                );
            }, "Old Version");
        }

        super.setEvent();

        // The link opens the spot-rx feed through MuselyHelper rather than a fragment launch.
        learnAboutSpotCreamView.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), "spot-rx");
        });
    }

    @Override
    protected String getEventTrackingProductName() {
        return "Spot Peel";
    }

    @Override
    protected String getProductName() {
        return "The Spot Peel";
    }

    @Override
    public String getRxType() {
        return "spot-peel";
    }
}
