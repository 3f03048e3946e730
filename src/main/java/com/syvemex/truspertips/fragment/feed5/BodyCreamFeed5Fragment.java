/*
 * Product page for the body cream, built on Feed5BaseFragment. It supplies the layout, the rx type
 * and the display and tracking names, and logs a page view once views are bound. It shows the
 * large-bottle block in the price section after base data loading, and extends the base scrolling
 * with a "kp" target.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.os.Bundle;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

public class BodyCreamFeed5Fragment extends Feed5BaseFragment {

    /**
     * Found in initView and used only as a scroll target by scrollTo; it stays null when the
     * layout has no kp_section view.
     */
    private View kpSection;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_body_cream_5;
    }

    @Override
    protected int getProductPrice() {
        return super.getProductPrice();
    }

    @Override
    protected void initView() {
        super.initView();
        kpSection = findViewById(R.id.kp_section);
        GlobalAnalytics.getInstance().log("VIEW_BODY_CREAM_PAGE", createEventTrackingParams());
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after super.initData(), so this visibility setting is applied after the base class
        // has done its own data setup.
        setViewVisibility(R.id.body_cream_big_bottle_in_price_section, View.VISIBLE);
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(shopButton, v -> {
            }, "Old Version");
            DebugTools.setViewDebug(pricePerDayView, v -> {
                Bundle params = new Bundle();
                params.putString("rxType", getRxType());
            }, "Add On");
        }
        super.setEvent();
    }

    @Override
    public String getRxType() {
        return "body-cream";
    }

    @Override
    protected String getProductName() {
        return "The Body Cream";
    }

    @Override
    protected String getEventTrackingProductName() {
        return "Body Cream";
    }

    @Override
    protected void scrollTo(String type) {
        // The base class handles its own targets first. "kp" is matched ignoring case, so "KP"
        // also works, and the call does nothing when the scroll view or the kp section is missing.
        // The scroll goes to the section's top offset within its parent.
        super.scrollTo(type);
        if (scrollView == null) {
            return;
        }
        if ("kp".equalsIgnoreCase(type)) {
            if (kpSection != null) {
                scrollView.smoothScrollTo(0, kpSection.getTop());
            }
        }
    }
}
