/*
 * Configures the shared category page for dark spot treatments. It supplies the layout, display
 * name and ordered category codes, and after the base views are bound it retitles the grouped
 * treatments section and switches the FAQ section to its dark-spot content.
 */
package com.syvemex.truspertips.fragment.feed5;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.TreatmentProductSection;

import java.util.List;

public class DarkSpotsCategoryFragment extends CategoryBaseFragment {

    @Override
    protected void initView() {
        // Must run first, because treatments2VH and questionsSection are created in the base
        // initView and would otherwise be null here.
        super.initView();
        treatments2VH.setTitle("Start Erasing Dark Spots\nToday");
        questionsSection.fitForDarkSpots();
    }

    @Override
    protected void initData() {
        // Logged before super.initData(), so the page-view event is sent before the base class
        // starts its product fetch.
        GlobalAnalytics.getInstance().log("VIEW_DARK_SPOT_TREATMENTS_PAGE");
        super.initData();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_category_dark_spot;
    }

    @Override
    protected List<String> categoryCodes() {
        return TreatmentProductSection.darkSpotCategoryCodes;
    }

    @Override
    protected String getCategoryName() {
        return "Dark Spots";
    }
}
